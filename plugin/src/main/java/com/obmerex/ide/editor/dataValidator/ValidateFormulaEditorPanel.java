/*
 * Builds a formula as plain text in a Text field. Three buttons insert at the caret: "$" plus the
 * data ID selected in a TrxDataPanel, "@" plus a function picked in a FunctionSelectDialog, or the
 * operator text from a combo. Data setters forward the data node, dictionary, its profile and
 * channel settings to the TrxDataPanel. The function profile and function node are kept for the
 * function dialog. getValue and getFormulaStr both return the field's raw text.
 */
package com.obmerex.ide.editor.dataValidator;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.Messages;
import com.obmerex.ide.editor.data.TrxDataPanel;
import com.obmerex.ide.editor.function.FunctionSelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class ValidateFormulaEditorPanel  extends Composite {

	Combo operatorCombo ;
	Text formulaText;	
	private TrxDataPanel trxDataPanel;
	
	private XMLNode functionNode;
	private EditorProfile functionProfile;
	private EditorProfile viewEditorProfile; 
	private XMLNode dataDictionary;
	private XMLNode datasNode;
	Vector datas = new Vector();
	
	private EditorProfile dataEditorProfile;

	public ValidateFormulaEditorPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		 
		Label label = new Label(this,SWT.NULL);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setText(Messages.getString("FormulaEditorPanel.formula_define__1")); 
		formulaText = new Text(this, SWT.BORDER);
		formulaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite  composite = new Composite(this, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		// Five columns hold one row: data button, function button, operator label, operator combo
		// and insert-operator button.
		gridLayout.numColumns = 5;
		composite.setLayout(gridLayout);
		
		Button insertDataButton  = new Button(composite, SWT.NULL);
		insertDataButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				insertViewComponent(); 
			}
		});
		insertDataButton.setToolTipText(Messages.getString("validateFormulaEditorPanel.Insert_tip"));
		insertDataButton.setText(Messages.getString("validateFormulaEditorPanel.Inset_Data_Paramater"));
		
		Button insertFunctionButton  = new Button(composite, SWT.NULL);
		insertFunctionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				  insertFunction();
			}
		});
		insertFunctionButton.setToolTipText(Messages.getString("ViewFormulaEditorPanel.Insert_a_function_define_3")); 
		insertFunctionButton.setText(Messages.getString("ViewFormulaEditorPanel.InsertFunction_4"));
		
		Label operatorLabel = new Label(composite,SWT.NULL);
		operatorLabel.setText(Messages.getString("validateFormulaEditorPanel.Operator"));
		
		// The combo is not read-only, so the inserted operator is whatever it shows, picked or
		// typed.
		operatorCombo = new Combo(composite,SWT.NULL);
		operatorCombo.setItems(new String[]{ 
				"+","-","*","/","=","<>",">=","<=",">","<",
				"!","!=","and","or"
		});
		
		Button insertOperatorButton = new Button(composite, SWT.NULL);
		insertOperatorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Text.insert replaces any selection or inserts at the caret; an empty combo
				// inserts nothing.
				formulaText.insert(operatorCombo.getText());
			}
		});
		insertOperatorButton.setText(Messages.getString("validateFormulaEditorPanel.Insert"));
	
		Label dataRefLabel = new Label(this,SWT.NULL);
		GridData  data = new GridData();
		data.horizontalSpan = 2; 
		dataRefLabel.setLayoutData(data);
		dataRefLabel.setText(Messages.getString("validateFormulaEditorPanel.OP_Data_Ref"));
		
		
		trxDataPanel = new TrxDataPanel(this, SWT.NULL,true);
		 
		GridData datapaneGridData =   new GridData(GridData.FILL_BOTH);
		datapaneGridData.horizontalSpan = 2;
		trxDataPanel.setLayoutData(datapaneGridData);
		setSize(400, 400);
	
	}
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * The empty override turns off SWT's subclass check for this Composite.
	 */
	protected void checkSubclass() {
	}
	
	public void setValue(Object value) {
		// A null value leaves the current text unchanged; any other value is shown through
		// toString.
		if(value != null && formulaText !=null) {
			formulaText.setText(value.toString());
		}
	}

	public void setDataXMLNode(XMLNode datasNode) {
		this.datasNode = datasNode;
		   // The data panel built from this node supplies the IDs that insertViewComponent
		   // inserts.
		   trxDataPanel.setDataXMLNode(datasNode);
	}

	public void setFunctionXMLNode(XMLNode node) {
		functionNode = node;
	}
	
	public Object  getValue() {
		return formulaText.getText();
	}
	 
 
	
	
	
	private void buildViewBeanTree(XMLNode aNode ,TreeItem treeItem) {
		for (int i = 0; i < aNode.getChilds().size(); i++) {
			XMLNode childNode = (XMLNode) aNode.getChilds().elementAt(i);

			if ("#text".equals(childNode.getNodeName()))
				continue;
			String name = childNode.getAttrValue("name");
			 
			TreeItem aItem = new TreeItem(treeItem, SWT.NULL);
			if(viewEditorProfile!= null) {
				Element element = viewEditorProfile.getElement(childNode.getNodeName());
				if(element!= null) {
					aItem.setImage(element.getImage());
				}
			}
			if(name != null)
				aItem.setText(name);
			aItem.setData(name);
			if(!childNode.getNodeName().equals("LinkBean")&&(childNode.getChilds().size() > 0 ))
			{
				buildViewBeanTree(childNode ,aItem ); 
			}
		}
	}
	
	final  void insertFunction(){
		FunctionSelectDialog  dialog = new FunctionSelectDialog(getShell());
		dialog.setProfile(functionProfile);
		// The dialog lists functions from the profile and node set through the setters, so those
		// must be set before the button is used.
		dialog.setFunctionNode(functionNode);
		
		String result = (String) dialog.open();
		if(result !=null) {
			// A cancelled dialog returns null and inserts nothing; a result "SUM" inserts "@SUM".
			formulaText.insert("@" + result);
		}
	}

	
	public void setViewEditorProfile(EditorProfile profile) {
		viewEditorProfile  = profile;
	}
	
	public void setFunctionProfile(EditorProfile profile) {
		functionProfile = profile;
	}
	
	final  void insertViewComponent(){
		try {
			// A selected ID "amount" inserts "$amount"; any exception in the lookup leaves the
			// formula untouched.
			String dataName = trxDataPanel.getSelectedDataID(); 
			formulaText.insert("$"+ dataName);
		} catch (Exception e) {
			 
		}
	}
	public String getFormulaStr() {
		return formulaText.getText();
	}
	public void setFormulaStr(String str) {
		formulaText.setText(str);
	}
	public void setDataDictionaryEditorProfile(EditorProfile profile) {
		dataEditorProfile	= profile;
		trxDataPanel.setDataDictionaryEditorProfile(profile);
	}
	
	public void setDataDictionary( XMLNode node) {
		dataDictionary = node;
		trxDataPanel.setDataDictionary(node); 
	}
	
	public void setChannelSettings(XMLNode node) {
		trxDataPanel.setChannelSettings(node);
	}
}

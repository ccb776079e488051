/*
 * Modal SWT dialog that edits one attribute definition held in an XMLNode. open builds the
 * widgets, then init loads them from attrNode, or creates a fresh "attr" node when none was set.
 * It then runs the event loop until the shell is disposed and returns result. The setters must be
 * called before open: OK looks up attrDefNode to check for a duplicate id, attributes is given to
 * the formula editor, and definedClassTypeNode is given to the class selector. OK checks the id,
 * copies every field back into attrNode and returns that node; Cancel returns null. The static
 * listener classes reach the dialog's package-visible fields through owner.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.AttrFormulaEditDialog;
import com.obmerex.ide.editorprofile.ValueListEditorDialog;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ElementAttributePropertyDlg extends Dialog {

	/**
	 * Set only by the OK and Cancel listeners; it stays null when the shell is closed any other
	 * way.
	 */
	protected Object result;
	protected Shell shell;
	private Text descText;
	private Combo attrTypeCombo;
	Text editorClassText;
	Text valueListText;
	private Text dftValueText;
	private Combo editableCombo;
	private Combo mustInputCombo;
	private Text attrNameText;
	Text attrIDText;
	Text enableFormulaText;
	Text mustInputFormulaText;

	/**
	 * Attribute definitions passed to AttrFormulaEditDialog, so that formulas can refer to them.
	 */
	private Vector attributes;
	/**
	 * Node whose children are searched for an id clash when OK is pressed; it must be set before
	 * then.
	 */
	XMLNode attrDefNode=null;
	/**
	 * The node being edited; OK writes the fields into it in place and returns it as the result.
	 */
	XMLNode attrNode;
	/**
	 * Set by init when no node was given; OK then treats any child with the same id as a clash.
	 */
	boolean isNewAttr = false;
	/**
	 * Passed to DefinedClassSelectDialog when the editor-class button is pressed.
	 */
	XMLNode definedClassTypeNode;

	public void setDefinedClassType(XMLNode definedClassTypeNode) {
		this.definedClassTypeNode = definedClassTypeNode;
	}

	public void setAttributes(Vector attributes) {
		this.attributes = attributes;
	}

	public void setAttrDefNode( XMLNode attrDefNode){
		this.attrDefNode=attrDefNode;
	}
	
	public void setAttrNode(XMLNode node){
		this.attrNode=node;
	}
	/**
	 * ElementAttributePropertyDlg constructor
	 * 
	 * @param parent
	 *            the parent
	 * @param style
	 *            the style
	 */
	public ElementAttributePropertyDlg(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * ElementAttributePropertyDlg constructor
	 * 
	 * @param parent
	 *            the parent
	 */
	public ElementAttributePropertyDlg(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog
	 * 
	 * @return the result
	 */
	public Object open() {
		// createContents must run before init, because init writes into the widgets it creates.
		createContents();
		init();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks until OK, Cancel or the window's close button disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(573, 378);
		shell.setText("Element Attributes");
		GridLayout shellLayout = new GridLayout();
		// Four columns place two label-and-field pairs on each row.
		shellLayout.numColumns=4;
		shell.setLayout(shellLayout);
		Label headerLabel = new Label(shell, SWT.NONE);
		GridData headerData= new GridData();
		headerData.horizontalSpan = 4;
		headerLabel.setLayoutData(headerData);
		headerLabel.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Attributes_settings_1")); //$NON-NLS-1$
		Label attrIdLabel = new Label(shell, SWT.NONE);
		attrIdLabel.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Attribute_ID__2")); //$NON-NLS-1$
		attrIDText = new Text(shell,SWT.BORDER);
		GridData attrIdData= new GridData();
		attrIDText.setLayoutData(attrIdData);
		Label attrNameLabel = new Label(shell, SWT.NONE);
		attrNameLabel.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Attribute_Name__3")); //$NON-NLS-1$
		attrNameText = new Text(shell,SWT.BORDER);
		GridData attrNameData= new GridData();
		attrNameText.setLayoutData(attrNameData);
		Label mustInputComboLabel = new Label(shell, SWT.NONE);
		mustInputComboLabel.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Must_Input__4")); //$NON-NLS-1$
		mustInputCombo = new Combo(shell, SWT.NONE);
		mustInputCombo.add("true");
		mustInputCombo.add("false");
		Label editableLabel = new Label(shell, SWT.NONE);
		editableLabel.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Editable__7")); //$NON-NLS-1$
		editableCombo= new Combo(shell, SWT.NONE);
		editableCombo.add("true");
		editableCombo.add("false");
		Label attrTypeLabel = new Label(shell, SWT.NONE);
		attrTypeLabel.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Attribute_Type__10")); //$NON-NLS-1$
		attrTypeCombo = new Combo(shell, SWT.NONE);
		GridData attrTypeData= new GridData();
		attrTypeData.widthHint =115;
		attrTypeCombo.setLayoutData(attrTypeData);
		// The empty entry lets the type be left unset; SWT.NONE makes the combo editable, so other
		// text can be typed too.
		attrTypeCombo.add("");
		attrTypeCombo.add("boolean");
		attrTypeCombo.add("string");
		
		
		Label dftValueLabel = new Label(shell, SWT.NONE);
		dftValueLabel.setText("Default Value:");
		
		dftValueText = new Text(shell, SWT.BORDER);
		GridData dftValueData= new GridData(GridData.FILL_HORIZONTAL);
		dftValueText.setLayoutData(dftValueData);
		
		// Nested grid that spans the whole row; each of its rows holds a label, a text spanning
		// two columns, and a button.
		Composite editComposite = new Composite(shell, SWT.NONE);
		GridData compositeGridData =new GridData(GridData.FILL_HORIZONTAL);
		compositeGridData.horizontalSpan = 4;
		editComposite.setLayoutData(compositeGridData);
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 4;
		editComposite.setLayout(compositeLayout);
		Label valueListLabel = new Label(editComposite, SWT.NONE);
		valueListLabel.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Value_List__15")); //$NON-NLS-1$
		valueListText = new Text(editComposite, SWT.BORDER);
		GridData valueListData= new GridData(GridData.FILL_HORIZONTAL);
		valueListData.horizontalSpan = 2;
		valueListText.setLayoutData(valueListData);
		
		Button valueListButton = new Button(editComposite, SWT.NONE);
		valueListButton.addSelectionListener(new ValueListButtonListener(this));
		GridData valueListButtonData= new GridData();
		valueListButtonData.widthHint =64;
		valueListButton.setLayoutData(valueListButtonData);
		valueListButton.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Edit_16")); //$NON-NLS-1$
		
		
		Label editorClassLabel = new Label(editComposite, SWT.NONE);
		editorClassLabel.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Edit_Class__17")); //$NON-NLS-1$
		editorClassText = new Text(editComposite, SWT.BORDER);
		GridData editorClassTextData= new GridData(GridData.FILL_HORIZONTAL);
		editorClassTextData.horizontalSpan = 2;
		editorClassText.setLayoutData(editorClassTextData);
		
		Button editClassButton = new Button(editComposite, SWT.NONE);
		GridData editClassButtonData= new GridData();
		editClassButtonData.widthHint =63;
		editClassButton.setLayoutData(editClassButtonData);
		editClassButton.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.>>_18")); //$NON-NLS-1$
		// Opens a class selector and replaces the editor-class text with the choice.
		editClassButton.addSelectionListener(new EditClassButtonListener(this));

		Label enableLabel = new Label(editComposite, SWT.NONE);
		enableLabel.setText("Enable Formula:"); //$NON-NLS-1$
		enableFormulaText = new Text(editComposite,SWT.BORDER);
		GridData enable_gridData=new GridData(GridData.FILL_HORIZONTAL);
		enable_gridData.horizontalSpan=2;
		enableFormulaText.setLayoutData(enable_gridData);
		
		Button enableFormulaButton = new Button(editComposite, SWT.NONE);
		enableFormulaButton.addSelectionListener(new EnableFormulaButtonListener(this));
		GridData enableButtonGridData = new GridData();
		enableButtonGridData.widthHint = 63;
		enableFormulaButton.setLayoutData(enableButtonGridData);
		enableFormulaButton.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Edit_16")); //$NON-NLS-1$
		
		
		Label mustInputLabel = new Label(editComposite, SWT.NONE);
		mustInputLabel.setText("MustInput Formula:"); //$NON-NLS-1$
		mustInputFormulaText = new Text(editComposite,SWT.BORDER);
		GridData mustInput_gridData = new GridData(GridData.FILL_HORIZONTAL);
		mustInput_gridData.horizontalSpan = 2;
		mustInputFormulaText.setLayoutData(mustInput_gridData);
		

		Button mustInputFormulaButton = new Button(editComposite, SWT.NONE);
		mustInputFormulaButton.addSelectionListener(new MustInputFormulaButtonListener(this));
		GridData mustInputButtonGridData = new GridData();
		mustInputButtonGridData.widthHint = 63;
		mustInputFormulaButton.setLayoutData(mustInputButtonGridData);
		mustInputFormulaButton.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Edit_16")); //$NON-NLS-1$
		
		Label descLabel = new Label(shell, SWT.NONE);
		GridData descLabelData= new GridData();
		descLabelData.horizontalSpan = 4;
		descLabel.setLayoutData(descLabelData);
		descLabel.setText(com.obmerex.ide.editorprofile.Messages.getString("ElementAttributePanel.Description__19")); //$NON-NLS-1$
		descText = new Text(shell, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI
				| SWT.BORDER);
		// Spans all four columns, with a height hint that shows about two lines of description.
		GridData descData =new GridData(GridData.FILL,
                GridData.CENTER, true, false, 4, 1);
		descData.heightHint = 35;
		descText.setLayoutData(descData);
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.END,
            GridData.CENTER, true, false, 4, 1));
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonComposite.setLayout(buttonLayout);
		
		Button okButton = new Button(buttonComposite, SWT.NONE);
		okButton.addSelectionListener(new OkButtonListener(this));
		// Both buttons get a fixed width of 100 pixels.
		okButton.setLayoutData(new GridData(100, SWT.DEFAULT));
		okButton.setText("OK");
		Button cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.addSelectionListener(new CancelButtonListener(this));
		cancelButton.setLayoutData(new GridData(100, SWT.DEFAULT));
		cancelButton.setText("Cancel");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
	}
	
	private void init(){
		// With no node, a new empty "attr" node is created and every field is left blank.
		if (attrNode == null) {
			isNewAttr = true;
			attrNode = new XMLNode("attr");
			return;
		}
		// An existing node must have an id, because Text.setText rejects null; every other value
		// below is checked for null first.
		attrIDText.setText(attrNode.getAttrValue("id"));

		if (attrNode.getAttrValue("name") != null)
			attrNameText.setText(attrNode.getAttrValue("name"));

		if (attrNode.getDocument() != null) {
			this.descText.setText(attrNode.getDocument());
		}
		if (attrNode.getAttrValue("attrType") != null)
			attrTypeCombo.setText(attrNode.getAttrValue("attrType"));

		if (attrNode.getAttrValue("editorClass") != null)
			editorClassText.setText(attrNode.getAttrValue("editorClass"));
		if (attrNode.getAttrValue("valueList") != null)
			valueListText.setText(attrNode.getAttrValue("valueList"));
		if (attrNode.getAttrValue("defaultValue") != null)
			dftValueText.setText(attrNode.getAttrValue("defaultValue"));
		if (attrNode.getAttrValue("editable") != null)
			editableCombo.setText(attrNode.getAttrValue("editable"));
		if (attrNode.getAttrValue("mustSet") != null)
			mustInputCombo.setText(attrNode.getAttrValue("mustSet"));
		if (attrNode.getAttrValue("enableFormula") != null)
			enableFormulaText.setText(attrNode.getAttrValue("enableFormula"));
		if (attrNode.getAttrValue("mustInputFormula") != null)
			mustInputFormulaText.setText(attrNode.getAttrValue("mustInputFormula"));
	}

	/**
	 * Writes every field, empty ones included, so a field cleared in the dialog is stored as an
	 * empty string.
	 */
	final void updateProperties() {
		attrNode.setAttrValue("id", attrIDText.getText());
		attrNode.setAttrValue("name", attrNameText.getText());
		attrNode.setDocument(descText.getText());
		attrNode.setAttrValue("attrType", attrTypeCombo.getText());
		attrNode.setAttrValue("editorClass", editorClassText.getText());
		
		attrNode.setAttrValue("valueList", valueListText.getText());
		attrNode.setAttrValue("defaultValue", dftValueText.getText());
		attrNode.setAttrValue("editable", editableCombo.getText());
		// The Must Input combo is stored under the key "mustSet", which is the key init reads it
		// from.
		attrNode.setAttrValue("mustSet", mustInputCombo.getText());
		attrNode.setAttrValue("enableFormula", this.enableFormulaText.getText());
		attrNode.setAttrValue("mustInputFormula",this.mustInputFormulaText.getText());
	}
	
	/**
	 * Opens the formula editor, starting from formulaStr and using the known attribute
	 * definitions; callers keep their old text when it returns null.
	 */
	final String editFormula(String formulaStr){
		AttrFormulaEditDialog dialog = new AttrFormulaEditDialog(shell);
		dialog.setAttributeDefine(attributes);
		dialog.setFormulaStr(formulaStr);
		return (String)dialog.open();
	}

	static final class ValueListButtonListener extends SelectionAdapter {
		final ElementAttributePropertyDlg owner;

		ValueListButtonListener(ElementAttributePropertyDlg dlg) {
			this.owner = dlg;
		}

		public void widgetSelected(SelectionEvent e) {
			// Any exception from the value-list dialog is caught and ignored, which leaves the
			// field as it was.
			try {
				ValueListEditorDialog dia = new ValueListEditorDialog(owner.shell,
						SWT.NULL);
				String valueListStr = owner.valueListText.getText();
				valueListStr = dia.open(valueListStr);
				// A null result from the dialog keeps the current text.
				if (valueListStr != null)
					owner.valueListText.setText(valueListStr);

			} catch (Exception ex) {

			}
		}
	}

	static final class EditClassButtonListener extends SelectionAdapter {
		final ElementAttributePropertyDlg owner;

		EditClassButtonListener(ElementAttributePropertyDlg dlg) {
			this.owner = dlg;
		}

		public void widgetSelected(SelectionEvent e) {
			DefinedClassSelectDialog dlg= new DefinedClassSelectDialog(owner.shell);
			dlg.setDefinedClassType(owner.definedClassTypeNode);
			// Asks for a class of kind "propertyEditor"; a null result keeps the current text.
			String result = dlg.open("propertyEditor");
			if(result!=null)
				owner.editorClassText.setText(result);
		}
	}

	static final class EnableFormulaButtonListener extends SelectionAdapter {
		final ElementAttributePropertyDlg owner;

		EnableFormulaButtonListener(ElementAttributePropertyDlg dlg) {
			this.owner = dlg;
		}

		public void widgetSelected(SelectionEvent e) {
			String formulaStr = owner.enableFormulaText.getText();
			formulaStr = owner.editFormula(formulaStr);
			// Only a non-null result from the formula editor replaces the field.
			if (formulaStr != null)
				owner.enableFormulaText.setText(formulaStr);
		}
	}

	static final class MustInputFormulaButtonListener extends SelectionAdapter {
		final ElementAttributePropertyDlg owner;

		MustInputFormulaButtonListener(ElementAttributePropertyDlg dlg) {
			this.owner = dlg;
		}

		public void widgetSelected(SelectionEvent e) {
			String formulaStr = owner.mustInputFormulaText.getText();
			formulaStr = owner.editFormula(formulaStr);
			// Same rule as the enable formula: a null result keeps the current text.
			if (formulaStr != null)
				owner.mustInputFormulaText.setText(formulaStr);
		}
	}

	static final class OkButtonListener extends SelectionAdapter {
		final ElementAttributePropertyDlg owner;

		OkButtonListener(ElementAttributePropertyDlg dlg) {
			this.owner = dlg;
		}

		public void widgetSelected(SelectionEvent e) {
			String attrId = owner.attrIDText.getText();
			// An empty id is rejected, and the dialog stays open for correction.
			if (attrId.length() == 0) {
				MessageDialog.openError(owner.shell, "error", "Please input proper attrId!");
				return;
			}
			// Looks for an existing definition with this id among attrDefNode's children.
			XMLNode aNode = owner.attrDefNode.findChildNode(attrId);
			// A new attribute clashes with any match. An edited one clashes only with a different
			// node, so keeping its own id is allowed: if node A with id "x" is saved as "x", it
			// finds A itself and passes.
			if (owner.isNewAttr && aNode != null) {
				MessageDialog.openError(owner.shell, "error", "duplicated attrId!");
				return;
			} else if (aNode != null && aNode != owner.attrNode) {
				MessageDialog.openError(owner.shell, "error", "duplicated attrId!");
				return;
			}
			// The checks run first, so rejected input leaves attrNode unchanged.
			owner.updateProperties();
			owner.result = owner.attrNode;
			// Disposing the shell ends the event loop in open, which then returns attrNode.
			owner.shell.dispose();
		}
	}

	static final class CancelButtonListener extends SelectionAdapter {
		final ElementAttributePropertyDlg owner;

		CancelButtonListener(ElementAttributePropertyDlg dlg) {
			this.owner = dlg;
		}

		public void widgetSelected(SelectionEvent e) {
			// Cancel returns null, and nothing is written into attrNode.
			owner.result = null;
			owner.shell.dispose();
		}
	}
}

/*
 * Builds an editor panel for a data type definition XMLNode and moves values between that node and
 * its text fields. The top rows hold the id, name and implementation class. Below them a
 * StackLayout shows one of two pages: a tabbed page with validate, convertor and input JavaScript,
 * each a function name plus a script body, and a document tab; or a flat new-version page with
 * only the three function names and the document. setNewVersion must be called before
 * setDataTypeDefXMLNode, which picks the visible page and fills its fields. getDataTypeDefXMLNode
 * writes the same fields back into the stored node and returns it.
 */
package com.obmerex.ide.editor.datatype;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class DataTypePropertyPanel extends Composite {

	/**
	 * Body of the convertorJS script, stored in that child's script/#cdata-section node; it
	 * appears only on the tabbed page.
	 */
	private Text convFuncDefText;

	/**
	 * function attribute of the convertorJS child, on the tabbed page.
	 */
	private Text convJSFuncText ;

	/**
	 * Same attribute as convJSFuncText, but on the new-version page; each new_ field mirrors a
	 * tabbed-page field, and only the visible page's fields are read or written.
	 */
	private Text new_convJSFuncText ;

	/**
	 * Body of the inputJS script, read from and written to script/#cdata-section on the tabbed
	 * page.
	 */
	private Text inJSFuncDefText ;
	
	private Text inputJSFunctionText ;
	
	private Text new_inputJSFunctionText ;
	
	
	/**
	 * Body of the validateJS script, read from and written to script/#cdata-section on the tabbed
	 * page.
	 */
	private Text vaJSFuncDefText;

	private Text validatorJSFuncText ;
	
	private Text new_validatorJSFuncText ;
	
	
	/**
	 * Holds the implClass attribute, which DataTypePropertyDlg requires to be non-empty.
	 */
	private Text implementClassText ;

	private Text dataTypeNameText ;
	
	/**
	 * Holds the id attribute, which DataTypePropertyDlg requires to be non-empty and not already
	 * in use.
	 */
	private Text dataTypeIDText;

	/**
	 * Document text on the tabbed page; new_dataTypeDocument holds it on the new-version page.
	 */
	private Text dataTypeDocument;
	
	private Text new_dataTypeDocument;
	
	/**
	 * Its topControl stays null until setDataTypeDefXMLNode sets it, so the area under the top
	 * rows shows neither page before then.
	 */
	private StackLayout stackLayout ;
	
	private TabFolder tabFolder;
	
	private Composite newVersionComp ;
	
	/**
	 * Shared parent of both pages, which occupy the same cell; only the stack's topControl is
	 * shown.
	 */
	private Composite stackComp ;
	/**
	 * The editable flag is applied to every text field and to the >> button. The three-column grid
	 * lets the id and name fields span two columns, while the implClass row keeps its third column
	 * for the button.
	 */
	public DataTypePropertyPanel(Composite parent, boolean editable, int style) {
		super(parent, style);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		setLayout(gridLayout);

		final Label dataTypeIDLabel = new Label(this, SWT.NONE);
		dataTypeIDLabel.setText(Messages.getString("DataDictionaryPanel.DataTypeID__21"));

		this.dataTypeIDText = new Text(this, SWT.BORDER);
		// A width hint of 128 fixes the id field's width instead of letting it stretch.
		final GridData gd_stockText = new GridData(GridData.BEGINNING, GridData.CENTER,false, false, 2, 1);
		gd_stockText.widthHint = 128;
		this.dataTypeIDText.setLayoutData(gd_stockText);
		this.dataTypeIDText.setEditable(editable);

		final Label dataTypeNameLabel = new Label(this, SWT.NONE);
		dataTypeNameLabel.setText(Messages.getString("DataDictionaryPanel.Name__22"));

		this.dataTypeNameText = new Text(this, SWT.BORDER);
		this.dataTypeNameText.setEditable(editable);
		final GridData data0 = new GridData(GridData.BEGINNING, GridData.CENTER, false,
				false, 2, 1);
		data0.widthHint = 228;
		this.dataTypeNameText.setLayoutData(data0);

		final Label implementClassLabel = new Label(this, SWT.NONE);
		implementClassLabel.setText("Implement Class:");

		this.implementClassText = new Text(this, SWT.BORDER);
		final GridData data1 = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.implementClassText.setLayoutData(data1);
		this.implementClassText.setEditable(editable);

		final Button cvButton = new Button(this, SWT.NONE);
		cvButton.setText(">>");
		cvButton.setEnabled(editable);

		stackComp = new Composite(this, SWT.NONE);
		stackLayout = new StackLayout();
		stackComp.setLayout(stackLayout);

		// Spans all 3 columns and grabs the remaining height, so the visible page fills the panel.
		final GridData data2 = new GridData(SWT.FILL, SWT.FILL, true, true, 3,1);

		stackComp.setLayoutData(data2);

		this.tabFolder = new TabFolder(stackComp, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true));


		// Tabs appear in creation order: validate, convertor, input, document.
		final TabItem validateJsTabItem = new TabItem(tabFolder, SWT.NONE);
		validateJsTabItem.setText("validate JS");

		final Composite validateComposite = new Composite(tabFolder, SWT.NONE);
		final GridLayout gridLayout_3= new GridLayout();
		gridLayout_3.numColumns = 2;
		validateComposite.setLayout(gridLayout_3);
		validateJsTabItem.setControl(validateComposite);

		final Label validateJsFunctionLabel = new Label(validateComposite, SWT.NONE);
		validateJsFunctionLabel.setText("Validate JS Function:");

		this.validatorJSFuncText = new Text(validateComposite, SWT.BORDER);
		final GridData data5 = new GridData(285,SWT.DEFAULT);
		this.validatorJSFuncText.setLayoutData(data5);
		this.validatorJSFuncText.setEditable(editable);

		final Label validateFuncDefLabel = new Label(validateComposite, SWT.NONE);
		final GridData data7 = new GridData(GridData.BEGINNING, GridData.CENTER, false,false, 2, 1);
		validateFuncDefLabel.setLayoutData(data7);
		validateFuncDefLabel.setText("functionDef:");

		// Multi-line scrolling field for the validate script body, spanning both columns under its
		// label and taking the spare space.
		this.vaJSFuncDefText = new Text(validateComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.MULTI);
		final GridData data8 = new GridData(SWT.FILL, SWT.FILL, true, true, 2,1);
		this.vaJSFuncDefText.setLayoutData(data8);
		this.vaJSFuncDefText.setEditable(editable);


		final TabItem convertorJsTabItem = new TabItem(tabFolder, SWT.NONE);
		convertorJsTabItem.setText("Convertor JS");

		final Composite convertorComposite = new Composite(tabFolder, SWT.NONE);
		final GridLayout gridLayout_4 = new GridLayout();
		gridLayout_4.numColumns = 2;
		convertorComposite.setLayout(gridLayout_4);
		convertorJsTabItem.setControl(convertorComposite);

		final Label convertorFunctionLabel = new Label(convertorComposite, SWT.NONE);
		convertorFunctionLabel.setText("Convertor JS Function:");

		this.convJSFuncText = new Text(convertorComposite, SWT.BORDER);
		final GridData data10 = new GridData(GridData.BEGINNING, GridData.CENTER, true,
				false);
		data10.widthHint = 184;
		this.convJSFuncText.setLayoutData(data10);
		this.convJSFuncText.setEditable(editable);

		final Label convFuncDefLabel = new Label(convertorComposite, SWT.NONE);
		convFuncDefLabel.setText("Function Def:");

		this.convFuncDefText = new Text(convertorComposite, SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		final GridData data11 = new GridData(SWT.FILL, SWT.FILL, false, true,
				2, 1);
		this.convFuncDefText.setLayoutData(data11);
		this.convFuncDefText.setEditable(editable);


		final TabItem inputJsTabItem = new TabItem(tabFolder, SWT.NONE);
		inputJsTabItem.setText("Input JS");

		final Composite inputComposite = new Composite(tabFolder, SWT.NONE);
		final GridLayout gridLayout_5 = new GridLayout();
		gridLayout_5.numColumns = 2;
		inputComposite.setLayout(gridLayout_5);
		inputJsTabItem.setControl(inputComposite);

		final Label inputJsFunctionLabel = new Label(inputComposite, SWT.NONE);
		inputJsFunctionLabel.setText("input JS Function:");

		this.inputJSFunctionText = new Text(inputComposite, SWT.BORDER);
		final GridData data13 = new GridData(262,SWT.DEFAULT);
		this.inputJSFunctionText.setLayoutData(data13);
		this.inputJSFunctionText.setEditable(editable);

		final Label inputFuncDefLabel = new Label(inputComposite, SWT.NONE);
		final GridData data15 = new GridData(GridData.BEGINNING, GridData.CENTER, false,false, 2, 1);
		inputFuncDefLabel.setLayoutData(data15);
		inputFuncDefLabel.setText("Function Def:");

		this.inJSFuncDefText = new Text(inputComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.MULTI);
		final GridData data16 = new GridData(SWT.FILL, SWT.FILL, true, true, 2,1);
		this.inJSFuncDefText.setLayoutData(data16);
		this.inJSFuncDefText.setEditable(editable);


		final TabItem documentTabItem = new TabItem(tabFolder, SWT.NONE);
		documentTabItem.setText("Document");

		final Composite documentComposite = new Composite(tabFolder, SWT.NONE);
		documentComposite.setLayout(new FillLayout());
		documentTabItem.setControl(documentComposite);

		this.dataTypeDocument = new Text(documentComposite, SWT.BORDER |
				SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		this.dataTypeDocument.setEditable(editable);


		// Flat alternative page in a 2-column grid, with a label and a stretching field on each
		// row; it has no script-body fields, so new-version mode neither shows nor edits script
		// bodies.
		this.newVersionComp = new Composite(stackComp, SWT.NONE);
		this.newVersionComp.setLayout(new GridLayout(2,false));
		final Label new_validateJsFunctionLabel = new Label(newVersionComp, SWT.NONE);
		new_validateJsFunctionLabel.setText("Validate JS Function:");

		new_validateJsFunctionLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
		this.new_validatorJSFuncText = new Text(newVersionComp, SWT.BORDER);
		new_validatorJSFuncText.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		this.new_validatorJSFuncText.setEditable(editable);


		final Label new_convertorFunctionLabel = new Label(newVersionComp, SWT.NONE);
		new_convertorFunctionLabel.setText("Convertor JS Function:");

		new_convertorFunctionLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
		this.new_convJSFuncText = new Text(newVersionComp, SWT.BORDER);
		new_convJSFuncText.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		this.new_convJSFuncText.setEditable(editable);

		final Label new_inputJsFunctionLabel = new Label(newVersionComp, SWT.NONE);
		new_inputJsFunctionLabel.setText("input JS Function:");

		new_inputJsFunctionLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
		this.new_inputJSFunctionText = new Text(newVersionComp, SWT.BORDER);
		new_inputJSFunctionText.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
		this.new_inputJSFunctionText.setEditable(editable);

		final Label documentLabel = new Label(newVersionComp, SWT.NONE);
		documentLabel.setText("document:");

		// The label spans both columns so the document area below it can also span both and take
		// the rest of the height.
		documentLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		this.new_dataTypeDocument = new Text(newVersionComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		this.new_dataTypeDocument.setEditable(editable);
		this.new_dataTypeDocument.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {

		super.dispose();
	}
	XMLNode dataTypeDefNode;
	boolean newVersion = false;
	public void setNewVersion(boolean flag){
		this.newVersion = flag;
	}

	/**
	 * Keeps a reference to input, not a copy, so later getDataTypeDefXMLNode calls write into the
	 * caller's node.
	 */
	public void setDataTypeDefXMLNode(XMLNode input
			) {
		
		// newVersion is read only here, so changing it after this call leaves the shown page out
		// of step with the fields getDataTypeDefXMLNode reads.
		if(!newVersion){
			stackLayout.topControl = tabFolder; 
		}else{
			stackLayout.topControl = newVersionComp; 
		}
		 // The relayout is needed for a newly set topControl to become visible.
		 stackComp.layout();
		
		this.dataTypeDefNode = input;
		String id = input.getAttrValue("id");
		String name = input.getAttrValue("name");

		
		String document = input.getDocument();

		
		String implClassName = input.getAttrValue("implClass");

		// A null attribute leaves the field's earlier text in place rather than clearing it; for
		// example, loading a node without a name after one named X still shows X.
		if (id != null)
			dataTypeIDText.setText(id);

		if (name != null)
			dataTypeNameText.setText(name);
		
		if(implClassName != null)
			implementClassText.setText(implClassName);
		
		
		// Each of the three children is read the same way. The function attribute goes into the
		// single-line field, or empty text when it is absent, and the script/#cdata-section text
		// goes into the multi-line field. A missing child leaves both of its fields untouched, and
		// a missing script node leaves the body field untouched.
		if(!newVersion){
			XMLNode vaJSNode = dataTypeDefNode.getChild("validateJS");
			if(vaJSNode !=null){
				if (vaJSNode.getAttrValue("function") !=null)
					validatorJSFuncText.setText(vaJSNode.getAttrValue("function"));
				else
					validatorJSFuncText.setText("");
				
				XMLNode vaJSDefNode = vaJSNode.getChild("script");
				if(vaJSDefNode !=null){
					XMLNode cdataNode = vaJSDefNode.getChild("#cdata-section");
					// Both the cdata node and its value must exist; otherwise the body field is
					// cleared.
					if(cdataNode !=null &&cdataNode.getCDataValue()!=null )
						vaJSFuncDefText.setText(cdataNode.getCDataValue());
					else
						vaJSFuncDefText.setText("");
					
				}
	
			}
			
			XMLNode inJSNode = dataTypeDefNode.getChild("inputJS");
			if(inJSNode !=null){
				if (inJSNode.getAttrValue("function") !=null)
					inputJSFunctionText.setText(inJSNode.getAttrValue("function"));
				else
					inputJSFunctionText.setText("");
				
				XMLNode inJSDefNode = inJSNode.getChild("script");
				if(inJSDefNode !=null){
					XMLNode cdataNode = inJSDefNode.getChild("#cdata-section");
					if(cdataNode !=null &&cdataNode.getCDataValue()!=null)
						inJSFuncDefText.setText(cdataNode.getCDataValue());
					else
						inJSFuncDefText.setText("");
					
				}
	
			}
			
			XMLNode convJSNode = dataTypeDefNode.getChild("convertorJS");
			if(convJSNode !=null){
				if (convJSNode.getAttrValue("function") !=null)
					convJSFuncText.setText(convJSNode.getAttrValue("function"));
				else
					convJSFuncText.setText("");
				
				XMLNode convJSDefNode = convJSNode.getChild("script");
				if(convJSDefNode !=null){
					XMLNode cdataNode = convJSDefNode.getChild("#cdata-section");
					if(cdataNode !=null && cdataNode.getCDataValue()!=null)
						convFuncDefText.setText(cdataNode.getCDataValue());
					else
						convFuncDefText.setText("");
					
				}
	
			}
			
			// A null document leaves the previous document text in place.
			if (document != null)
				dataTypeDocument.setText(document);
		}else{
			
			// Only the function attributes and the document are shown; any script bodies stay in
			// the node unread.
			XMLNode vaJSNode = dataTypeDefNode.getChild("validateJS");
			if(vaJSNode !=null){
				if (vaJSNode.getAttrValue("function") !=null)
					new_validatorJSFuncText.setText(vaJSNode.getAttrValue("function"));
				else
					new_validatorJSFuncText.setText("");

			}
			
			XMLNode inJSNode = dataTypeDefNode.getChild("inputJS");
			if(inJSNode !=null){
				if (inJSNode.getAttrValue("function") !=null)
					new_inputJSFunctionText.setText(inJSNode.getAttrValue("function"));
				else
					new_inputJSFunctionText.setText("");
					

			}
			
			XMLNode convJSNode = dataTypeDefNode.getChild("convertorJS");
			if(convJSNode !=null){
				if (convJSNode.getAttrValue("function") !=null)
					new_convJSFuncText.setText(convJSNode.getAttrValue("function"));
				else
					new_convJSFuncText.setText("");
			}
			
			if (document != null)
				new_dataTypeDocument.setText(document);
		}

	}

	/**
	 * Writes the visible page's fields into the stored node and returns that same instance. Each
	 * child is looked up before it is created, so repeated calls update the node in place rather
	 * than adding duplicate children.
	 */
	public XMLNode getDataTypeDefXMLNode() {

		// Without an earlier setDataTypeDefXMLNode, a bare node named DataType is started here.
		if (dataTypeDefNode == null) {

			dataTypeDefNode = new XMLNode("DataType");
		}

		// id, name and implClass are written on every call, so a cleared field stores its empty
		// text.
		dataTypeDefNode.setAttrValue("id", dataTypeIDText.getText());
		dataTypeDefNode.setAttrValue("name", dataTypeNameText.getText());
		dataTypeDefNode.setAttrValue("implClass", implementClassText.getText());
		// The document comes from whichever page is visible.
		if(!newVersion)
			dataTypeDefNode.setDocument(dataTypeDocument.getText());
		else dataTypeDefNode.setDocument(new_dataTypeDocument.getText());
		
		XMLNode vaJSNode = dataTypeDefNode.getChild("validateJS");
		// All three JS children exist after this call, even when their fields are empty; for
		// example, a node loaded without inputJS gains an inputJS child whose function is the
		// input field's text.
		if(vaJSNode == null){
			
			vaJSNode = new XMLNode("validateJS");
			dataTypeDefNode.add(vaJSNode);
		}
		// On the tabbed page the function attribute is written, and the script/#cdata-section
		// chain is built where missing to hold the body text.
		if(!newVersion){
			vaJSNode.setAttrValue("function", validatorJSFuncText.getText());
			
			XMLNode vaJSDefNode = vaJSNode.getChild("script");
			if(vaJSDefNode == null){
				
				vaJSDefNode = new XMLNode("script");
				vaJSNode.add(vaJSDefNode);
			}
			XMLNode cdataNode = vaJSDefNode.getChild("#cdata-section");
			if(cdataNode == null){
				
				cdataNode = new XMLNode("#cdata-section");
				vaJSDefNode.add(cdataNode);
			}
			cdataNode.setCDataValue(vaJSFuncDefText.getText());
		}else{

			// On the new-version page only the function attribute is written, and an existing
			// script body is kept as it was.
			vaJSNode.setAttrValue("function", new_validatorJSFuncText.getText());
		}
		
		
		XMLNode inJSNode = dataTypeDefNode.getChild("inputJS");
		if(inJSNode == null){
			
			inJSNode = new XMLNode("inputJS");
			dataTypeDefNode.add(inJSNode);
		}
		// Same pattern as validateJS, using the input fields of whichever page is visible.
		if(!newVersion){		
			inJSNode.setAttrValue("function", inputJSFunctionText.getText());
			
			XMLNode inJSDefNode = inJSNode.getChild("script");
			if(inJSDefNode == null){
				
				inJSDefNode = new XMLNode("script");
				inJSNode.add(inJSDefNode);
			}
			XMLNode cdataNode = inJSDefNode.getChild("#cdata-section");
			if(cdataNode == null){
				
				cdataNode = new XMLNode("#cdata-section");
				inJSDefNode.add(cdataNode);
			}
			cdataNode.setCDataValue(inJSFuncDefText.getText());
		}else{
			inJSNode.setAttrValue("function", new_inputJSFunctionText.getText());
		}
		
		XMLNode convJSNode = dataTypeDefNode.getChild("convertorJS");
		if(convJSNode == null){
			
			convJSNode = new XMLNode("convertorJS");
			dataTypeDefNode.add(convJSNode);
		}
		
		// Same pattern again for convertorJS; the node returned below therefore carries the three
		// children in the order validateJS, inputJS, convertorJS when they are newly created.
		if(!newVersion){
			convJSNode.setAttrValue("function", convJSFuncText.getText());
			
			XMLNode convJSDefNode = convJSNode.getChild("script");
			if(convJSDefNode == null){
				
				convJSDefNode = new XMLNode("script");
				convJSNode.add(convJSDefNode);
			}
			XMLNode cdataNode = convJSDefNode.getChild("#cdata-section");
			if(cdataNode == null){
				
				cdataNode = new XMLNode("#cdata-section");
				convJSDefNode.add(cdataNode);
			}
			cdataNode.setCDataValue(convFuncDefText.getText());
		}else{
			convJSNode.setAttrValue("function", new_convJSFuncText.getText());
		}

		return dataTypeDefNode;
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}

/*
 * Form that shows and edits one data type node's id, name, converter class, validator class and
 * documentation text. setDataTypeDefXMLNode copies the node's values into the text fields.
 * getDataTypeDefXMLNode writes the fields back into that same held node and returns it, so both
 * calls share one node. The editable flag given to the constructor decides once whether the fields
 * accept typing and whether the >> buttons are enabled.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class DataTypePropertyPanel extends Composite{
	
	private Text validatorClassText;
	private Text convertorClassText;
	
	private Text dataTypeNameText;
	private Text dataTypeIDText;
	private Text dataTypeDocument;
	
	private Table dataTypeTable;
	
	/**
	 * Node loaded by setDataTypeDefXMLNode and written back by getDataTypeDefXMLNode; it is null
	 * until one of them runs.
	 */
	XMLNode dataTypeDefNode;


public DataTypePropertyPanel(Composite parent, boolean editable, int style) {
	super(parent, style);
	
	GridLayout gridLayout = new GridLayout();
	// Four columns: each label takes one, and the field after it fills the other three, either
	// alone or as two columns plus a >> button.
	gridLayout.numColumns = 4;
	setLayout(gridLayout);
	
	Label label_7 = new Label(this, SWT.NONE);
	label_7.setText(Messages.getString("DataDictionaryPanel.DataTypeID__21")); //$NON-NLS-1$

	dataTypeIDText = new Text(this, SWT.BORDER);
	GridData gd_dataTypeIDText = new GridData();
	gd_dataTypeIDText.horizontalSpan = 3;
	gd_dataTypeIDText.widthHint = 128;
	dataTypeIDText.setLayoutData(gd_dataTypeIDText);
	dataTypeIDText.setEditable(editable);

	Label label_8 = new Label(this, SWT.NONE);
	label_8.setText(Messages.getString("DataDictionaryPanel.Name__22")); //$NON-NLS-1$

	dataTypeNameText = new Text(this, SWT.BORDER);
	dataTypeNameText.setEditable(editable);
	
	GridData gd_dataTypeNameText = new GridData();
	gd_dataTypeNameText.horizontalSpan = 3;
	gd_dataTypeNameText.widthHint = 228;
	dataTypeNameText.setLayoutData(gd_dataTypeNameText);

	Label label_11 = new Label(this, SWT.NONE);
	label_11.setText("Converter Class:");

	convertorClassText = new Text(this, SWT.BORDER);
	GridData gd_convertorClassText = new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1);
	convertorClassText.setLayoutData(gd_convertorClassText);
	convertorClassText.setEditable(editable);
	
	Button convertorButton = new Button(this, SWT.NONE);
	convertorButton.setText(">>");
	convertorButton.setEnabled(editable);
	
	Label label_10 = new Label(this, SWT.NONE);
	label_10.setText("Vaildator Class:");

	validatorClassText = new Text(this, SWT.BORDER);
	GridData gd_validatorClassText = new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1);
	validatorClassText.setLayoutData(gd_validatorClassText);
	validatorClassText.setEditable(editable);
	
	Button validatorButton = new Button(this, SWT.NONE);
	validatorButton.setText(">>");
	validatorButton.setEnabled(editable);
	
	Label label_12 = new Label(this, SWT.NONE);
	label_12.setText(Messages.getString("DataDictionaryPanel.Document_27")); //$NON-NLS-1$

	dataTypeDocument = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
	// Spans all four columns, more than the three left after its label, so it wraps onto its own
	// row below the label.
	GridData gd_dataTypeDocument = new GridData(GridData.FILL, GridData.CENTER, true, false, 4, 1);
	gd_dataTypeDocument.heightHint = 126;
	dataTypeDocument.setLayoutData(gd_dataTypeDocument);
	dataTypeDocument.setEditable(editable);
	
	new Label(this, SWT.NONE);

}

public void setDataTypeDefXMLNode(XMLNode dataTypeDefNode){
	
	// Keeps the node, so a later getDataTypeDefXMLNode writes back into it.
	this.dataTypeDefNode = dataTypeDefNode;
			
	String id = dataTypeDefNode.getAttrValue("id"); //$NON-NLS-1$
	String name = dataTypeDefNode.getAttrValue("name"); //$NON-NLS-1$
	String document = dataTypeDefNode.getDocument(); 
	
	String validatorClassName = dataTypeDefNode.getAttrValue("validatorClass"); //$NON-NLS-1$
	String convertorClassName = dataTypeDefNode.getAttrValue("convertorClass"); //$NON-NLS-1$

	
	// A null value leaves the field's current text as it was instead of clearing it.
	if(id != null)dataTypeIDText.setText(id);
	if(name != null)dataTypeNameText.setText(name);
	if(document != null)dataTypeDocument.setText(document); 
	
	if(validatorClassName != null)validatorClassText.setText(validatorClassName);
	if(convertorClassName != null)convertorClassText.setText(convertorClassName);

}

public XMLNode getDataTypeDefXMLNode(){
	
	// If nothing was loaded, a fresh node named DataType is created and kept, so repeated calls
	// return the same node.
	if(this.dataTypeDefNode == null){
		this.dataTypeDefNode = new XMLNode("DataType");
	}
	
	// Every field is written even when empty, so attributes end up as empty strings rather than
	// missing.
	this.dataTypeDefNode.setAttrValue("id", this.dataTypeIDText.getText());
	this.dataTypeDefNode.setAttrValue("name", this.dataTypeNameText.getText());
	this.dataTypeDefNode.setDocument(this.dataTypeDocument.getText());
	
	this.dataTypeDefNode.setAttrValue("validatorClass",this.validatorClassText.getText());
	this.dataTypeDefNode.setAttrValue("convertorClass",this.convertorClassText.getText());
	
	return this.dataTypeDefNode;

}

@Override
public void dispose() {
	super.dispose();
}

protected void checkSubclass() {
	// Disable the check that prevents subclassing of SWT components
}

}

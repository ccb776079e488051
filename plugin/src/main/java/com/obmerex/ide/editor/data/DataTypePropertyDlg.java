/*
 * Modal dialog that creates or edits one data type and returns the accepted node from open(), or
 * null when it is cancelled or closed. Before open(), callers set the definition node, which the
 * duplicate-id check needs, and, to edit, the existing data type node. open builds the widgets,
 * init loads a fresh node or a clone into the tabs, and a nested event loop blocks until the shell
 * is disposed. OK copies the form into the node, validates it and stores it as result. The panels
 * never receive the original node, so cancelling leaves it unchanged.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.ElementAttributePanel;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DataTypePropertyDlg extends Dialog {

	/**
	 * Stays null unless OK passes validation, so closing the window from its title bar also
	 * returns null.
	 */
	protected Object result;
	protected Shell shell;
	

	private ElementAttributePanel dataTypeAttrPanel;
	DataTypePropertyPanel propertyPanel;
	
	XMLNode dataTypeNode;	
	XMLNode dataTypeDefNode;
	
	/**
	 * Set by init when no data type node was supplied; it decides which duplicate rule OK applies.
	 */
	boolean isNewDataType = false;
	
	
	public void setDataTypeDefNode(XMLNode dataTypeDefNode) {
		this.dataTypeDefNode = dataTypeDefNode;
	}

	public void setDataTypeNode(XMLNode dataTypeNode){
		this.dataTypeNode = dataTypeNode;
	}

	public DataTypePropertyDlg(Shell parent, int style) {
		super(parent, style);
	}

	public DataTypePropertyDlg(Shell parent) {
		this(parent, 0);
	}

	public Object open() {
		createContents();

		init();

		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Pumps events until OK or Cancel disposes the shell, which makes open() block for the
		// caller.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return result;
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 5;
		gridLayout.verticalSpacing = 1;
		gridLayout.marginHeight = 1;
		gridLayout.horizontalSpacing = 1;
		shell.setLayout(gridLayout);
		shell.setSize(746,528);
		shell.setText("Data Type properties");
		
		TabFolder tabFolder = new TabFolder(shell,SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		TabItem propertyItem = new TabItem(tabFolder,SWT.NONE);
		propertyItem.setText(Messages.getString("DataType.propertyLabel")); //$NON-NLS-1$
		propertyPanel = new DataTypePropertyPanel(tabFolder,true,SWT.NONE);
		propertyItem.setControl(propertyPanel);
		
		TabItem attrItem = new TabItem(tabFolder,SWT.NONE);
		attrItem.setText(Messages.getString("DataType.appendAttrLabel")); //$NON-NLS-1$
		dataTypeAttrPanel = new ElementAttributePanel(tabFolder,true,SWT.NONE);
		
		attrItem.setControl(dataTypeAttrPanel);
		
		Composite comdataTypes_4 = new Composite(shell, SWT.NONE);
		comdataTypes_4.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		GridLayout gl_comdataTypes_4 = new GridLayout();
		gl_comdataTypes_4.numColumns = 2;
		comdataTypes_4.setLayout(gl_comdataTypes_4);

		Button btnOk = new Button(comdataTypes_4, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				
				// Writes the current field values into the node the panel holds and returns it, so
				// the checks below see what the user typed. Empty fields come back as empty
				// strings, hence the length checks.
				XMLNode node = propertyPanel.getDataTypeDefXMLNode();
								
				String id = node.getAttrValue("id");
				
				if(id == null || id.length() == 0){
					MessageDialog.openError(shell, "Error", "Please input proper dataType ID!");
					return;
				}
				
				String cvClassName = node.getAttrValue("convertorClass");
				if(cvClassName == null || cvClassName.length() == 0){
					MessageDialog.openError(shell, "Error", "Please input proper convertor class name !");
					return;
				}
				
				String vaClassName = node.getAttrValue("validatorClass");
				if(vaClassName == null || vaClassName.length() == 0){
					MessageDialog.openError(shell, "Error", "Please input proper validator class name !");
					return;
				}
				
				// A new type may not reuse any existing id. An edited type may keep its own id,
				// because findChildNode then returns the original dataTypeNode and not the clone
				// being edited.
				XMLNode aNode = dataTypeDefNode.findChildNode(id);
				if(isNewDataType && aNode != null){
					MessageDialog.openError(shell,"Error","Duplicate Data Type ID !");
					return;
				}
				else if(aNode != null && aNode != dataTypeNode){
					MessageDialog.openError(shell,"Error","Duplicate Data Type ID !");
					return;
				}
				
				result = node;
				shell.dispose();
				
		 	}
		});
		GridData gd_btnOk = new GridData();
		gd_btnOk.widthHint = 100;
		btnOk.setLayoutData(gd_btnOk);
		btnOk.setText("OK");

		Button btnCancel = new Button(comdataTypes_4, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				result = null;
				shell.dispose();
			}
		});
		GridData gd_btnCancel = new GridData();
		gd_btnCancel.widthHint = 100;
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.setText("Cancel");

	}

	
	/**
	 * Must run after createContents, because it fills the panels created there.
	 */
	private void init(){
		
		if(dataTypeNode == null){
			
			isNewDataType = true;
			
			// A new type gets an empty attributes child up front, so the attribute tab has a node
			// to edit.
			dataTypeNode = new XMLNode("dataType");
			XMLNode attrNode = new XMLNode("attributes");
			dataTypeNode.add(attrNode);
			propertyPanel.setDataTypeDefXMLNode(dataTypeNode);
			
			dataTypeAttrPanel.setAttributesXMLNode(dataTypeNode.getChild("attributes"));
			
		}
		else {
			// The panels work on a clone, so edits made before Cancel never reach the node in the
			// definition tree; on OK the edit panel swaps the clone in.
			XMLNode aNode = (XMLNode)dataTypeNode.clone();
			propertyPanel.setDataTypeDefXMLNode(aNode);
			dataTypeAttrPanel.setAttributesXMLNode(aNode.getChild("attributes"));
		}
		
	}

}

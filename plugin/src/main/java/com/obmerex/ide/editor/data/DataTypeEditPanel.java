/*
 * Lists the data types under one definition node in a table beside read-only tabs, and edits them
 * through a modal dialog. setDataTypeDefNode must run first: it adds one table row per non-text
 * child and stores that child node as the row's data. The add, update and delete actions all read
 * and change that same definition node, and each one keeps the table rows and the node's children
 * in step. Selecting a row shows its node in the property and attribute tabs. Double-click, the
 * Properties menu item or the Update button opens the dialog on a copy, and an accepted result
 * replaces the node in place.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.ElementAttributePanel;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DataTypeEditPanel extends Composite{

/**
 * One row per data type; each row's data is the XMLNode it shows, which the action methods read
 * back from the selection.
 */
private Table dataTypeTable;

private Button createButton;
private Button deleteButton;
private Button updateButton;


private ElementAttributePanel dataTypeAttrPanel;

private DataTypePropertyPanel propertyPanel;

/**
 * Parent node whose children are the data types; set by setDataTypeDefNode and changed in place by
 * add, update and delete.
 */
private XMLNode dataTypeDefNode;

private boolean editable;

/**
 * Enables or disables only the three buttons under the table; selecting rows still updates the
 * tabs.
 */
public void setEditable(boolean flag){
	this.editable = flag;
	createButton.setEnabled(flag);
	deleteButton.setEnabled(flag);
	updateButton.setEnabled(flag);
}

public DataTypeEditPanel(Composite parent, int style) {
	super(parent, style);
	setLayout(new FillLayout());
	
	SashForm sashForm = new SashForm(this,SWT.NONE);
	
	Composite composite1 = new Composite(sashForm, SWT.NONE);
	composite1.setLayout(new GridLayout());
	
	dataTypeTable = new Table(composite1, SWT.BORDER | SWT.FULL_SELECTION);
	dataTypeTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	dataTypeTable.setLinesVisible(true);
	// A single click only shows the row in the tabs, while a double click or Enter (default
	// selection) opens the edit dialog.
	dataTypeTable.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			setActivateDataType();
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			updateCurDataType();
		}
	});
	dataTypeTable.setHeaderVisible(true);

	TableColumn tableColumn = new TableColumn(dataTypeTable, SWT.NONE);
	tableColumn.setWidth(100);
	tableColumn.setText(Messages.getString("DataDictionaryPanel.DataTypeID_32")); //$NON-NLS-1$

	TableColumn tblclmnNewColumn = new TableColumn(dataTypeTable, SWT.NONE);
	tblclmnNewColumn.setWidth(100);
	tblclmnNewColumn.setText(Messages.getString("DataDictionaryPanel.Name_33")); //$NON-NLS-1$
	
	// The context menu repeats the Add and Delete actions of the buttons, and its Properties item
	// runs the same update path as the Update button.
	Menu menu = new Menu(dataTypeTable);
	dataTypeTable.setMenu(menu);
	
	MenuItem menuItem = new MenuItem(menu, SWT.NONE);
	menuItem.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			createNewDataType();
		}
	});
	menuItem.setText("Add");
	
	MenuItem menuItem_2 = new MenuItem(menu, SWT.NONE);
	menuItem_2.setText("Delete");
	menuItem_2.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			deleteCurDataType();
		}
	});
	
	new MenuItem(menu, SWT.SEPARATOR);
	
	MenuItem menuItem_3 = new MenuItem(menu, SWT.NONE);
	menuItem_3.setText("Properties");
	menuItem_3.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			updateCurDataType();
		}
	});

	Composite composite = new Composite(composite1, SWT.NONE);
	GridLayout gridLayout = new GridLayout();
	gridLayout.numColumns = 3;
	composite.setLayout(gridLayout);
	

	createButton = new Button(composite, SWT.NONE);
	createButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			createNewDataType();
		}
	});
	GridData gd_createButton = new GridData();
	gd_createButton.widthHint = 80;
	createButton.setLayoutData(gd_createButton);
	createButton.setText(Messages.getString("DataDictionaryPanel.Add_28")); //$NON-NLS-1$

	deleteButton = new Button(composite, SWT.NONE);
	deleteButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			deleteCurDataType();
		}
	});
	GridData gd_deleteButton = new GridData();
	gd_deleteButton.widthHint = 80;
	deleteButton.setLayoutData(gd_deleteButton);
	deleteButton.setText(Messages.getString("DataDictionaryPanel.Remove_29")); //$NON-NLS-1$


	updateButton = new Button(composite, SWT.NONE);
	updateButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			updateCurDataType();
		}
	});
	GridData gd_updateButton = new GridData();
	gd_updateButton.widthHint = 80;
	updateButton.setLayoutData(gd_updateButton);
	updateButton.setText(Messages.getString("DataDictionaryPanel.Update_30")); //$NON-NLS-1$

	Composite composite2 = new Composite(sashForm, SWT.NONE);
	GridLayout gridLayout2 = new GridLayout();
	composite2.setLayout(gridLayout2);
	
	CTabFolder tabFolder = new CTabFolder(composite2, SWT.NONE);
	tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	
	CTabItem propertyItem = new CTabItem(tabFolder,SWT.NONE);
	propertyItem.setText(Messages.getString("DataType.propertyLabel")); //$NON-NLS-1$
	// Both tab panels are built with editable false, so this side only displays the selected type;
	// changes are made in the dialog.
	propertyPanel = new DataTypePropertyPanel(tabFolder,false,SWT.NONE);
	propertyItem.setControl(propertyPanel);
	
	CTabItem attrItem = new CTabItem(tabFolder,SWT.NONE);
	attrItem.setText(Messages.getString("DataType.appendAttrLabel")); //$NON-NLS-1$
	dataTypeAttrPanel = new ElementAttributePanel(tabFolder,false,SWT.NONE);
	attrItem.setControl(dataTypeAttrPanel);
	
	new Label(composite2, SWT.NONE);
	
	// The table side gets 2 of 5 parts of the width and the tabs get 3 of 5.
	sashForm.setWeights(new int[] { 2, 3 });
	
	tabFolder.setSelection(0);

}

public void setDataTypeDefNode(XMLNode dataTypeDefNode){
	
	this.dataTypeDefNode = dataTypeDefNode;
	
	// Rows are appended without clearing the table, so calling this a second time adds the
	// children again.
	Vector childs = dataTypeDefNode.getChilds();
	
	if(childs == null)return;
		
	for(int i=0;i<childs.size();i++){
		 XMLNode aNode = (XMLNode)childs.elementAt(i);
		 // Skips text nodes so that only element children become rows; children [#text, A, #text,
		 // B] give two rows, A and B.
		 if("#text".equals(aNode.getNodeName())) //$NON-NLS-1$
			 continue;
		 
		 TableItem item = new TableItem(dataTypeTable,SWT.NONE);
		 // The id goes into the first column unchecked, while a missing name just leaves the
		 // second column blank.
		 item.setText(aNode.getAttrValue("id")); //$NON-NLS-1$		
		 if(aNode.getAttrValue("name") != null){ //$NON-NLS-1$
			 item.setText(1,aNode.getAttrValue("name")); //$NON-NLS-1$
		 }
		 
		 item.setData(aNode);

	}

}

/**
 * Opens the dialog without a data type node, so the dialog builds a new one; a null result means
 * cancel, and nothing changes.
 */
final void createNewDataType(){ 
	
	DataTypePropertyDlg dlg = new DataTypePropertyDlg(getShell());
	dlg.setDataTypeDefNode(dataTypeDefNode);
	
	XMLNode node = (XMLNode)dlg.open();
	
	if(node != null){
		
		// The new node is appended to the model and a new row is appended to the table, so the new
		// type is last in both.
		dataTypeDefNode.add(node);
		
		TableItem item = new TableItem(dataTypeTable,SWT.NONE);
		item.setText(node.getAttrValue("id")); //$NON-NLS-1$
		if(node.getAttrValue("name") != null){ //$NON-NLS-1$
			item.setText(1,node.getAttrValue("name")); //$NON-NLS-1$
		}
		
		item.setData(node);
		
		TableItem items[] = new TableItem[1];
		items[0] = item;
		
		// A programmatic setSelection does not fire the table's selection listener, so the tabs
		// are refreshed by hand below.
		dataTypeTable.setSelection(items);
		
		this.propertyPanel.setDataTypeDefXMLNode(node);
		dataTypeAttrPanel.setAttributesXMLNode(node.getChild("attributes"));
		
	}
	
}

/**
 * Acts only when exactly one row is selected. The dialog gets the definition node for its
 * duplicate-id check and the row's node, which it edits as a copy.
 */
final void updateCurDataType(){
	
	TableItem[] selects = dataTypeTable.getSelection();
	
	if(selects.length != 1)return;
	
	TableItem item = selects[0];
	
	XMLNode node = (XMLNode)item.getData();
	
	DataTypePropertyDlg dlg = new DataTypePropertyDlg(getShell());
	dlg.setDataTypeDefNode(dataTypeDefNode);
	
	dlg.setDataTypeNode(node);
	
	XMLNode newNode = (XMLNode)dlg.open();
	
	if(newNode != null){
		
		// The dialog returns its working copy rather than the stored node, so the old child is
		// swapped out at its own index to keep order. With [#text, A, #text, B], editing A gives
		// idx 1; removing A leaves [#text, #text, B], and inserting at 1 gives [#text, A', #text,
		// B].
		int idx = dataTypeDefNode.getChilds().indexOf(node);
		dataTypeDefNode.remove(node);
		dataTypeDefNode.add(newNode,idx);
	
		item.setText(newNode.getAttrValue("id")); //$NON-NLS-1$
		if(newNode.getAttrValue("name") != null){ //$NON-NLS-1$
			item.setText(1,newNode.getAttrValue("name")); //$NON-NLS-1$
		}else{
			// Unlike the add path, this clears the name column when the new node has no name, so
			// the name from before the edit is not left showing.
			item.setText(1,""); //$NON-NLS-1$
		}
		
		// The row data must point to the new node; otherwise later selections and deletes would
		// act on the removed one.
		item.setData(newNode);
		
		TableItem items[] = new TableItem[1];
		items[0] = item;
		
		dataTypeTable.setSelection(items);
		
		this.propertyPanel.setDataTypeDefXMLNode(newNode);
		dataTypeAttrPanel.setAttributesXMLNode(newNode.getChild("attributes"));
		
	}
}


final void deleteCurDataType(){
	
	TableItem[] selects = dataTypeTable.getSelection();
	
	if(selects.length != 1)return;
	
	// Declining the confirmation leaves both the table and the definition node untouched.
	if(!MessageDialog.openConfirm(getShell(),Messages.getString("DataDictionaryPanel.Are_you_sure..._14"),Messages.getString("DataDictionaryPanel.Please_make_sure_to_delete_current_data_type_define_!_15"))) //$NON-NLS-1$ //$NON-NLS-2$
		return;
	
	
	TableItem item = selects[0];
	
	XMLNode node = (XMLNode)item.getData();
		
	// The child is removed by node identity and the row by its index in the table.
	dataTypeDefNode.remove(node);
	dataTypeTable.remove(dataTypeTable.indexOf(item));
	
	
}

/**
 * Runs on a single click and pushes the selected row's node into the property tab and its
 * attributes child into the attribute tab.
 */
final void setActivateDataType(){
	
	TableItem[] selects = dataTypeTable.getSelection();
	
	if(selects.length != 1)return;
	
	TableItem item = selects[0];
	
	XMLNode node = (XMLNode)item.getData();
	
	this.propertyPanel.setDataTypeDefXMLNode(node);
	dataTypeAttrPanel.setAttributesXMLNode(node.getChild("attributes"));
	
}

@Override
public void dispose() {
	super.dispose();
}

protected void checkSubclass() {
	// Disable the check that prevents subclassing of SWT components
}
	

}

/*
 * Edits the element children of one XML node in a two-pane SWT view. On the left, a table lists
 * each child by its id and name. On the right, tabs show the selected child's properties and its
 * "attributes" child. setDataTypeDefNode must run before the add, update and delete actions,
 * because they all change that stored node. Each table row keeps its XMLNode as item data, so
 * every action updates the XML children and the rows together. A comment child carrying the
 * version marker sets newVersion, which is then handed to the dialog and to the property panel.
 */
package com.obmerex.ide.editor.datatype;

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

public class DataTypeEditPanel extends Composite
{
	private Table dataTypeTable;
	private Button createButton;
	private Button deleteButton;
	private Button updateButton;
	private ElementAttributePanel dataTypeAttrPanel;
    private DataTypePropertyPanel propertyPanel;
    private XMLNode dataTypeDefNode;
	//editable
	private boolean editable;
	/**
	 * Only setDataTypeDefNode changes this field, and only ever to true, so once a loaded node has
	 * the marker the flag stays set for this panel.
	 */
	private boolean newVersion = false;
	/**
	 * Only the three buttons are enabled or disabled here; the table's popup menu and double-click
	 * are left as they are.
	 */
	public void setEditable(boolean value)
	{
		this.editable = value;
		createButton.setEnabled(value);
		deleteButton.setEnabled(value);
	    updateButton.setEnabled(value);		
	}
	
	/**
	 * Builds a sash with the table and buttons on the left and a two-tab folder on the right.
	 */
	public DataTypeEditPanel(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FillLayout());
		SashForm sashForm = new SashForm (this, SWT.NONE);
		//left panel
		Composite leftComposite = new Composite(sashForm, SWT.NONE);
		leftComposite.setLayout(new GridLayout());
		dataTypeTable = new Table(leftComposite, SWT.BORDER | SWT.FULL_SELECTION);
		dataTypeTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		dataTypeTable.setLinesVisible(true);
		// A single click only shows the row in the right-hand tabs; a double click (default
		// selection) opens the edit dialog for it.
		dataTypeTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				setActivateDataType();
			}
			public void widgetDefaultSelected(SelectionEvent e)
			{
				updateCurDataType();
			}});
		dataTypeTable.setHeaderVisible(true);
		TableColumn column = new TableColumn(dataTypeTable, SWT.NONE);
		column.setWidth(100);
		column.setText(Messages.getString("DataDictionaryPanel.DataTypeID_32")); //$NON-NLS-1$
		column = new TableColumn(dataTypeTable, SWT.NONE);
		column.setWidth(100);
		column.setText(Messages.getString("DataDictionaryPanel.Name_33")); //$NON-NLS-1$
		// The popup's Add, Delete and Properties items call the same three actions as the buttons
		// below the table.
		Menu popupMenu = new Menu(dataTypeTable);
		dataTypeTable.setMenu(popupMenu);
		MenuItem m_item = new MenuItem(popupMenu, SWT.NONE);
		m_item.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				createNewDataType();
			}
		});
		m_item.setText("Add"); //$NON-NLS-1$
		m_item = new MenuItem(popupMenu, SWT.NONE);
		m_item.setText("Delete"); //$NON-NLS-1$
		m_item.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				deleteCurDataType();
			}
		});
		m_item = new MenuItem(popupMenu, SWT.SEPARATOR);
		m_item = new MenuItem(popupMenu, SWT.NONE);
		m_item.setText("Properties"); //$NON-NLS-1$
		m_item.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				updateCurDataType();
			}
		});
		
		Composite buttonComposite = new Composite(leftComposite, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 3;
		buttonComposite.setLayout(gl);
		createButton = new Button(buttonComposite, SWT.NONE);
		createButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				createNewDataType();
			}
		});
		GridData data = new GridData();
		data.widthHint = 80;
		createButton.setLayoutData(data);
		createButton.setText(Messages.getString("DataDictionaryPanel.Add_28")); //$NON-NLS-1$
		deleteButton = new Button(buttonComposite, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				deleteCurDataType();
			}
		});
		data = new GridData();
		data.widthHint = 80;
		deleteButton.setLayoutData(data);
		deleteButton.setText(Messages.getString("DataDictionaryPanel.Remove_29")); //$NON-NLS-1$
		updateButton = new Button(buttonComposite, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				updateCurDataType();
			}
		});
		data = new GridData();
		data.widthHint = 80;
		updateButton.setLayoutData(data);
		updateButton.setText(Messages.getString("DataDictionaryPanel.Update_30")); //$NON-NLS-1$
		//right panel
		Composite rightComposite = new Composite(sashForm, SWT.NONE);
		rightComposite.setLayout(new GridLayout());
		CTabFolder tabFolder = new CTabFolder(rightComposite, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		CTabItem propertyItem = new CTabItem(tabFolder, SWT.NONE);
		propertyItem.setText(Messages.getString("DataType.propertyLabel"));
		
        propertyPanel = new DataTypePropertyPanel(tabFolder,false,SWT.NONE);				
        propertyItem.setControl(propertyPanel);
		
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(Messages.getString("DataType.appendAttrLabel")); //$NON-NLS-1$
		dataTypeAttrPanel = new ElementAttributePanel(tabFolder, false, SWT.NONE);
		item.setControl(dataTypeAttrPanel);
		new Label(rightComposite, SWT.NONE);		
		// The left pane gets 2/5 of the width and the right pane 3/5.
		sashForm.setWeights(new int [] {2, 3});
		tabFolder.setSelection(0);		
	}
	
	/**
	 * Rows are appended to whatever the table already holds, one per child that is neither text
	 * nor a comment. Item data points at the child itself, and the table follows XML order. A null
	 * child list leaves the table as it was, but the node is still stored for later actions.
	 */
	public void setDataTypeDefNode(XMLNode _node)
	{
		this.dataTypeDefNode = _node;
		Vector childs = _node.getChilds();
		if(childs == null)
			return;
		for(int i = 0; i < childs.size(); i ++)
		{
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if("#text".equals(aNode.getNodeName())) //$NON-NLS-1$
				continue;
			// Comments are checked for the version marker. Comments with
			// other text are neither rows nor markers.
			if("#comment".equals(aNode.getNodeName()))
			{
				String comment = aNode.getAttrValue("value");
				if("EMPVersion=2.2".equals(comment))
				{
					newVersion = true;
				}
			}else{
			// Column 0 shows the id; column 1 gets the name only when the attribute is present.
			TableItem it = new TableItem(dataTypeTable, SWT.NONE);
			it.setText(aNode.getAttrValue("id")); //$NON-NLS-1$
			if(aNode.getAttrValue("name") != null)
				it.setText(1, aNode.getAttrValue("name")); //$NON-NLS-1$
			it.setData(aNode);
			}
		}
	}
	
	/**
	 * The dialog gets the whole definition node and the version flag. A null result means the
	 * dialog was cancelled, and nothing changes. A new node is appended both as the last XML child
	 * and as the last row. It is then selected and pushed to both tabs directly, since
	 * setSelection fires no selection event.
	 */
	final void createNewDataType()
	{
		DataTypePropertyDlg dlg = new DataTypePropertyDlg(getShell());
		dlg.setDataTypeDefNode(dataTypeDefNode);
		dlg.setNewVersion(newVersion);
		XMLNode result = (XMLNode)dlg.open();
		if(result != null)
		{
			//update the source node
			dataTypeDefNode.add(result);
			TableItem it = new TableItem(dataTypeTable, SWT.NONE);
			it.setText(result.getAttrValue("id")); //$NON-NLS-1$
			if(result.getAttrValue("name") != null)
				it.setText(1, result.getAttrValue("name")); //$NON-NLS-1$
			it.setData(result);
			dataTypeTable.setSelection(new TableItem[]{it});
			propertyPanel.setDataTypeDefXMLNode(result);	
			dataTypeAttrPanel.setAttributesXMLNode(result.getChild("attributes"));
		}
		
	}
	/**
	 * Acts only when exactly one row is selected. The dialog returns a replacement node rather
	 * than editing in place, so the old child's index must be read before it is removed. For
	 * example, with children [text, A, text, B], editing B gives index 3: B is removed, and the
	 * result is inserted back at 3, which keeps XML order.
	 */
	final void updateCurDataType()
	{
		TableItem[] items = dataTypeTable.getSelection();
		if(items.length != 1)
			return;
		TableItem it = items[0];
		XMLNode defNode = (XMLNode)it.getData();
		//do update operation.
		DataTypePropertyDlg dlg = new DataTypePropertyDlg(getShell());
		dlg.setDataTypeDefNode(dataTypeDefNode);
		dlg.setDataTypeNode(defNode);
		dlg.setNewVersion(newVersion);
		XMLNode result = (XMLNode)dlg.open();
		if(result != null)
		{
			int index = dataTypeDefNode.getChilds().indexOf(defNode);
			dataTypeDefNode.remove(defNode);
			dataTypeDefNode.add(result, index);
			it.setText(result.getAttrValue("id")); //$NON-NLS-1$
			if(result.getAttrValue("name") != null) //$NON-NLS-1$
				it.setText(1, result.getAttrValue("name")); //$NON-NLS-1$
			else
				it.setText(1, ""); //$NON-NLS-1$
			it.setData(result);
			dataTypeTable.setSelection(new TableItem[]{it});
			propertyPanel.setDataTypeDefXMLNode(result);
			dataTypeAttrPanel.setAttributesXMLNode(result.getChild("attributes"));
		}
	}
	/**
	 * Needs exactly one selected row and a confirmed dialog. The XML child is removed first, then
	 * the row by its position in the table.
	 */
	final void deleteCurDataType()
	{
		TableItem[] items = dataTypeTable.getSelection();
		if(items.length != 1)
			return;
		if(!MessageDialog.openConfirm(getShell(), Messages.getString("DataDictionaryPanel.Are_you_sure..._14"), //$NON-NLS-1$
			Messages.getString("DataDictionaryPanel.Please_make_sure_to_delete_current_data_type_define_!_15"))) //$NON-NLS-1$
			return;
		TableItem it = items[0];
		XMLNode defNode = (XMLNode)it.getData();
		//do delete operation.
		dataTypeDefNode.remove(defNode);
		int idx = dataTypeTable.indexOf(it);
		dataTypeTable.remove(idx);
	}
	/**
	 * Sets the version flag on the property panel before giving it the node. The selected child's
	 * "attributes" child goes to the second tab.
	 */
	final void setActivateDataType()
	{
		TableItem[] items = dataTypeTable.getSelection();
		if(items.length != 1)
			return;
		TableItem it = items[0];
		XMLNode node = (XMLNode)it.getData();
		propertyPanel.setNewVersion(newVersion);
		propertyPanel.setDataTypeDefXMLNode(node);
		dataTypeAttrPanel.setAttributesXMLNode(node.getChild("attributes"));
	}
	public void dispose()
	{
		super.dispose();
	}

	protected void checkSubclass() {}
	
}

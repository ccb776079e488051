/*
 * A panel with a name field and a three-column tree that lists every dataCollection in a data
 * dictionary, including those inside dataGroup entries at any depth, with each collection's
 * members nested below it. Selecting a top-level row copies its id into the field and into
 * iCollName, which getCollectionName returns. Member rows change neither, and text typed into the
 * field by hand is never read back.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class DataCollectionSelectPanel extends Composite {
	private TableTree tableTree;
	private Text collectionNameText;
	/**
	 * Stays null until a top-level collection row is selected.
	 */
	private String iCollName;

public DataCollectionSelectPanel(Composite parent, int style) {
	super(parent, style);
	GridLayout gridLayout = new GridLayout();
	gridLayout.numColumns=2;
	setLayout(gridLayout);
	Label label=new Label(this, SWT.NONE);
	label.setText(Messages.getString("DataCollectionSelectPanel.DataCollection_ID__1"));
	collectionNameText = new Text(this, SWT.BORDER);
	GridData collectionNameTextLayoutData = new GridData();
	collectionNameTextLayoutData.grabExcessHorizontalSpace = true;
	collectionNameTextLayoutData.horizontalAlignment = GridData.FILL;
	collectionNameText.setLayoutData(collectionNameTextLayoutData);
	label=new Label(this, SWT.NONE);
	GridData labelLayoutData = new GridData();
	labelLayoutData.horizontalSpan = 2;
	label.setLayoutData(labelLayoutData);
	label.setText(Messages.getString("DataCollectionSelectPanel.Data_Collection_List__2")); //$NON-NLS-1$
	// Without SWT.MULTI only one row can be selected, which setActiveCollection relies on by
	// reading element zero.
	tableTree = new TableTree(this, SWT.BORDER | SWT.FULL_SELECTION);
	final Table table = tableTree.getTable();
	table.setHeaderVisible(true);
	table.setLinesVisible(true);
	table.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent se){
				setActiveCollection();
			}
	});

	TableColumn column1 = new TableColumn(table, SWT.NONE);
	column1.setWidth(100);
	column1.setText(Messages.getString("DataCollectionSelectPanel.DataID_3")); //$NON-NLS-1$
	TableColumn column2 = new TableColumn(table, SWT.NONE);
	column2.setWidth(100);
	column2.setText(Messages.getString("DataCollectionSelectPanel.Data_Name_4")); //$NON-NLS-1$
	TableColumn column3 = new TableColumn(table, SWT.NONE);
	column3.setWidth(269);
	column3.setText(Messages.getString("DataCollectionSelectPanel.Document_5")); //$NON-NLS-1$

	GridData tableLayoutData = new GridData(GridData.FILL_BOTH);
	tableLayoutData.horizontalSpan = 2;
	tableTree.setLayoutData(tableLayoutData);

	setSize(600, 400);
}

public void setDataDictionary(XMLNode node) {
	addDataElementToContent(null, node);
}
public String getCollectionName(){
	return iCollName;
}
/**
 * With a null pItem, the top-level children are walked: DataTypes is skipped, dataGroup is entered
 * recursively, and only dataCollection adds a row. Text nodes fall through because they match
 * neither name. With a non-null pItem, every non-text child is added under it and recursed into,
 * so the tree mirrors the XML. Any exception is printed and swallowed, which leaves the rows added
 * before it in place.
 */
public void addDataElementToContent(TableTreeItem pItem, XMLNode node) {
	try {
		if (pItem == null) {
			Vector childs = node.getChilds();
			for (int i = 0; i < childs.size(); i++) {
				XMLNode aNode = (XMLNode) childs.elementAt(i);
				if (!aNode.getNodeName().equals("DataTypes")) {
					if (aNode.getNodeName().equals("dataGroup")) {
						addDataElementToContent(null, aNode);
					} else if (aNode.getNodeName().equals("dataCollection")){
						TableTreeItem aItem = new TableTreeItem(tableTree, SWT.NONE);
						aItem.setText(0, aNode.getAttrValue("id"));
						if (aNode.getAttrValue("label") != null) {
							aItem.setText(1, aNode.getAttrValue("label"));
						}
						if (aNode.getAttrValue("desc") != null) {
							aItem.setText(2, aNode.getAttrValue("desc"));
						}
						aItem.setData(aNode);
						addDataElementToContent(aItem, aNode);
					}
				}
			}
			return;
		}
		Vector childs = node.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if(!"#text".equals(aNode.getNodeName())){
				TableTreeItem aItem = new TableTreeItem(pItem, SWT.NONE);
				aItem.setText(0, aNode.getAttrValue("id"));
				if (aNode.getAttrValue("label") != null) {
					aItem.setText(1, aNode.getAttrValue("label"));
				}
				if (aNode.getAttrValue("desc") != null) {
					aItem.setText(2, aNode.getAttrValue("desc"));
				}
				aItem.setData(aNode);
				addDataElementToContent(aItem, aNode);
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

final void setActiveCollection(){
	TableTreeItem[] selectItems = tableTree.getSelection();
	if(selectItems.length<=0)
		return;
	TableTreeItem selectedItem = selectItems[0];

	XMLNode aNode = (XMLNode) selectedItem.getData();
	// Only collection rows set the name; selecting a member row is ignored.
	if(selectItems[0].getParentItem()==null){
		String dataId = aNode.getAttrValue("id");
		collectionNameText.setText(dataId);
		iCollName = dataId;
	}
}
/**
 * Disposes of the operating system resources associated with
 * this widget. Widgets store a reference to a resource handle
 * provided by the operating system. You must dispose of the resource
 * when it is no longer required.
 */
public void dispose() {
	super.dispose();
}
protected void checkSubclass() {}
}

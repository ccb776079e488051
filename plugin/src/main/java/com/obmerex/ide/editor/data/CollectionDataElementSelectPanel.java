/*
 * Lets the user pick a data element of one collection from a data dictionary. The collection is
 * shown as the top row of a three-column table tree (id, label, desc), with its elements nested
 * beneath it. setCollectionName must be called before setDataDictionary, since the tree is filled
 * only when a collection name is already known. Clicking an element row copies its id into the
 * text field and into dataName, which getDataName reports. Clicking the collection row itself
 * changes nothing.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class CollectionDataElementSelectPanel extends
		org.eclipse.swt.widgets.Composite {
	/**
	 * Every item's data is the dictionary XMLNode it displays, which setActiveItem reads back.
	 */
	private org.eclipse.swt.custom.TableTree tableTree;

	private org.eclipse.swt.widgets.Text collectionNameText;

	/**
	 * Looked up by findChildNode in the dictionary to find the collection row.
	 */
	private String iCollName;

	/**
	 * Stays null until an element row is clicked; setSelectedDataID does not set it.
	 */
	private String dataName;

	private XMLNode dataDictionary;

	 
	public CollectionDataElementSelectPanel(org.eclipse.swt.widgets.Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		org.eclipse.swt.widgets.Label collectionIdLabel = new org.eclipse.swt.widgets.Label(this,
				org.eclipse.swt.SWT.NULL);
		collectionIdLabel.setText(Messages.getString("CollectionDataElementSelectPanel.DataCollection_ID__1"));
		collectionNameText = new org.eclipse.swt.widgets.Text(this,
				org.eclipse.swt.SWT.BORDER);
		collectionNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		org.eclipse.swt.widgets.Label listLabel = new org.eclipse.swt.widgets.Label(this,
				org.eclipse.swt.SWT.NULL);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		listLabel.setLayoutData(gridData);
		listLabel.setText(Messages.getString("CollectionDataElementSelectPanel.Data_Collection_List__2"));
		// FULL_SELECTION makes a click in any column select the whole row.
		tableTree = new org.eclipse.swt.custom.TableTree(this,
				org.eclipse.swt.SWT.BORDER | org.eclipse.swt.SWT.FULL_SELECTION);

		Table table = tableTree.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The listener sits on the TableTree's underlying Table, which reports the row clicks.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActiveItem();
			}

		});
		TableColumn idColumn = new TableColumn(table, SWT.NONE);
		idColumn.setWidth(100);
		idColumn.setText(Messages.getString("CollectionDataElementSelectPanel.Data_ID_3"));
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(100);
		nameColumn.setText(Messages.getString("CollectionDataElementSelectPanel.Data_Name_4"));
		TableColumn documentColumn = new TableColumn(table, SWT.NONE);
		documentColumn.setWidth(260);
		documentColumn.setText(Messages.getString("CollectionDataElementSelectPanel.Document_5"));

		// Spans both grid columns and fills the remaining space under the label.
		GridData treeGridData = new GridData(GridData.FILL_BOTH);
		treeGridData.horizontalSpan = 2;

		tableTree.setLayoutData(treeGridData);
		setSize(new org.eclipse.swt.graphics.Point(600, 400));
	}

	/**
	 * Returns without adding any rows when no collection name is set or the dictionary has no such
	 * child. When a name is set, the node must be non-null because findChildNode is called on it.
	 */
	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
		if (iCollName == null) {
			return;
		}
		XMLNode collNode = dataDictionary.findChildNode(iCollName);
		if (collNode == null) {
			return;
		}

		TableTreeItem aItem = new TableTreeItem(tableTree, SWT.NONE);
		// The "id" attribute is written unconditionally; label and desc are written only when
		// present, leaving empty cells otherwise.
		aItem.setText(0, collNode.getAttrValue("id"));
		if (collNode.getAttrValue("label") != null) {
			aItem.setText(1, collNode.getAttrValue("label"));
		}
		if (collNode.getAttrValue("desc") != null) {
			aItem.setText(2, collNode.getAttrValue("desc"));
		}
		aItem.setData(collNode);

		// The collection's elements are added as children of the collection row.
		addDataElementToContent(aItem, collNode);

	}

	public String getCollectionName() {
		return this.iCollName;
	}

	public void setCollectionName(String name) {
		this.iCollName = name;
	}

	public String getDataName() {
		return this.dataName;
	}

	/**
	 * Each child's "refId" is looked up in the dictionary and its children are added recursively.
	 * A child whose refId is not in the dictionary is skipped. Any other failure prints a stack
	 * trace and skips the rest of that level.
	 */
	public void addDataElementToContent(TableTreeItem pItem, XMLNode node) {
		try {
			Vector childs = node.getChilds();
			for (int i = 0; i < childs.size(); i++) {
				XMLNode aNode = (XMLNode) childs.elementAt(i);
				if ("#text".equals(aNode.getNodeName())) {
					continue;
				}
				String id = aNode.getAttrValue("refId");

				// The refId is resolved against the whole dictionary, not within the collection.
				// For example, a child with refId "custNo" displays the dictionary's "custNo"
				// node, and recursion continues through that node's own children.
				XMLNode dataNode = this.dataDictionary.findChildNode(id);
				if (dataNode == null) {
					continue;
				}

				TableTreeItem aItem = new TableTreeItem(pItem, SWT.NONE);
				aItem.setText(0, dataNode.getAttrValue("id"));
				if (dataNode.getAttrValue("label") != null) {
					aItem.setText(1, dataNode.getAttrValue("label"));
				}
				if (dataNode.getAttrValue("desc") != null) {
					aItem.setText(2, dataNode.getAttrValue("desc"));
				}
				aItem.setData(dataNode);
				addDataElementToContent(aItem, dataNode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first selected row is used. Rows without a parent item, that is the collection row,
	 * leave both the text field and dataName as they were.
	 */
	final void setActiveItem() {
		TableTreeItem[] selectItems = tableTree.getSelection();

		if (selectItems.length <= 0) {
			return;
		}
		TableTreeItem selectedItem = selectItems[0];

		XMLNode aNode = (XMLNode) selectedItem.getData();

		if (selectItems[0].getParentItem() != null) {
			String dataId = aNode.getAttrValue("id");

			collectionNameText.setText(dataId);
			dataName = dataId;
		}
	}

	/**
	 * Sets only the visible text, so a preset id is not reported by getDataName until a row is
	 * clicked.
	 */
	public void setSelectedDataID(String id) {
		if (id != null) {
			collectionNameText.setText(id);
		}

	}

	 
	public void dispose() {
		super.dispose();
	}

	 
	protected void checkSubclass() {
	}

}

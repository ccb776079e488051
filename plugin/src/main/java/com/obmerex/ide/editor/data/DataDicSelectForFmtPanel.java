/*
 * An SWT panel that lists, in a four-column table tree, the data-dictionary entries that a datas
 * XML node refers to, and lets the user add or remove those references. setDataDictionary must be
 * called before setDataXMLNode or the Add button, because both resolve ids against the dictionary.
 * Top-level rows carry a RefDataWrapper that pairs the dictionary node with its reference node,
 * while nested rows, built recursively by the private addDataElement, carry the raw child XMLNode.
 * The datas vector mirrors the dictionary nodes of the top-level rows and is kept in step by
 * loading, adding and removing. Adding and removing rows also changes the children of the datas
 * node.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DataDicSelectForFmtPanel extends Composite {

	private TableTree trxDataTableTree;
	private XMLNode dataDictionary;
	private XMLNode datasNode;

	/**
	 * Holds the dictionary nodes shown as top-level rows; addDataElement() checks it with indexOf
	 * to skip entries already listed.
	 */
	Vector datas = new Vector();

	private EditorProfile dataEditorProfile;

	public void setDataDictionaryEditorProfile(EditorProfile editProfile) {
		this.dataEditorProfile = editProfile;
	}

	public void setDataDictionary(XMLNode dataDic) {
		this.dataDictionary = dataDic;
	}

	/**
	 * Rebuilds the table and datas from scratch, so calling it twice does not duplicate rows; a
	 * reference whose refId is not in the dictionary is removed from datasNode itself, so loading
	 * also edits the model.
	 */
	public void setDataXMLNode(XMLNode dataXMLNode) {
		this.datasNode = dataXMLNode;
		trxDataTableTree.removeAll();
		datas = new Vector();
		if (datasNode.getChilds() != null) {
			// Iterates over a clone because the loop removes unresolved children from the live
			// child vector, and removing from the vector being walked would skip the element after
			// each removed one.
			Vector childs = (Vector) datasNode.getChilds().clone();
			for (int i = 0; i < childs.size(); i++) {
				XMLNode aNode = (XMLNode) childs.elementAt(i);
				if ("#text".equals(aNode.getNodeName()))
					continue;
				String refId = aNode.getAttrValue("refId");
				XMLNode dataNode = dataDictionary.findChildNode(refId);
				if (dataNode == null) {
					datasNode.getChilds().removeElement(aNode);
					System.out
							.println(Messages
									.getString("DataDicSelectPanel.Warning__the_node_in_MCI_TrxDefine_File_refer_to_an_not_defined_Data___2")
									+ aNode.toString());
					continue;
				}
				RefDataWrapper refWrapper = new RefDataWrapper(dataNode, aNode,
						null);

				datas.addElement(dataNode);

				TableTreeItem item = new TableTreeItem(trxDataTableTree,
						SWT.NONE);
				item.setText(dataNode.getAttrValue("id"));

				if (dataNode.getAttrValue("label") != null)
					item.setText(1, dataNode.getAttrValue("label"));

				item.setText(2, dataNode.getNodeName());
				if (dataNode.getAttrValue("desc") != null)
					item.setText(3, dataNode.getAttrValue("desc"));
				item.setData(refWrapper);
				// The reference's default value fills the description column only when the
				// dictionary entry has no desc: with desc null and defaultValue "0" the column
				// shows "0", and with both null it shows an empty string.
				String dfValue = aNode.getAttrValue("defaultValue");
				if (dfValue == null)
					dfValue = "";
				if (dataNode.getAttrValue("desc") == null)
					item.setText(3, dfValue);

				// Adds nested rows for the dictionary entry's own children beneath this top-level
				// row.
				addDataElement(item, dataNode);
			}
		}
	}

	public DataDicSelectForFmtPanel(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);

		Label treeLabel = new Label(this, SWT.NONE);
		GridData gridData3 = new GridData();
		treeLabel.setLayoutData(gridData3);
		treeLabel
				.setText(Messages.getString("DataDicSelectPanel.Datas__8")); //$NON-NLS-1$

		// TableTree allows rows to nest under rows; FULL_SELECTION highlights the whole row rather
		// than one cell.
		trxDataTableTree = new TableTree(this, SWT.BORDER
				| SWT.FULL_SELECTION);
		Table treeTable = trxDataTableTree.getTable();
		treeTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateItem();
			}
		});
		treeTable.setLinesVisible(true);
		treeTable.setHeaderVisible(true);

		final TableColumn column = new TableColumn(treeTable, SWT.NONE);
		column.setWidth(100);
		column.setText(Messages
				.getString("DataDicSelectPanel.DataID_9")); //$NON-NLS-1$

		final TableColumn column2 = new TableColumn(treeTable, SWT.NONE);
		column2.setWidth(100);
		column2.setText(Messages
				.getString("DataDicSelectPanel.DataName_10")); //$NON-NLS-1$

		final TableColumn column3 = new TableColumn(treeTable, SWT.NONE);
		column3.setWidth(100);
		column3.setText(Messages
				.getString("DataDicSelectPanel.DataType_11")); //$NON-NLS-1$

		final TableColumn column4 = new TableColumn(treeTable, SWT.NONE);
		column4.setWidth(100);
		column4.setText(Messages
				.getString("DataDicSelectPanel.Description_12")); //$NON-NLS-1$

		GridData gridData_trxDataTableTree = new GridData(GridData.FILL_BOTH);
		trxDataTableTree.setLayoutData(gridData_trxDataTableTree);

		Composite buttonComposite = new Composite(this, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout4 = new GridLayout();
		gridLayout4.numColumns = 3;
		buttonComposite.setLayout(gridLayout4);

		Button addDataButton = new Button(buttonComposite, SWT.NONE);
		GridData gridData4 = new GridData();
		gridData4.widthHint = 90;
		addDataButton.setLayoutData(gridData4);
		addDataButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addDataElement();
			}
		});
		addDataButton.setText(Messages
				.getString("DataDicSelectPanel.Add_13")); //$NON-NLS-1$

		Button removeDataButton = new Button(buttonComposite, SWT.NONE);
		GridData gridData5 = new GridData();
		gridData5.widthHint = 90;
		removeDataButton.setLayoutData(gridData5);
		removeDataButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeDataElement();
			}
		});
		removeDataButton.setText(Messages
				.getString("DataDicSelectPanel.Remove_14")); //$NON-NLS-1$

	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Allows this SWT widget to be subclassed.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Opens the dictionary selection dialog; a null result leaves everything unchanged, otherwise
	 * each selected node not yet in datas gets a row and a new reference child in datasNode.
	 */
	final void addDataElement() {
		DataDictionarySelectDialog selDataDicDialog = new DataDictionarySelectDialog(
				getShell(), SWT.NONE);
		selDataDicDialog.setDataDictionary(dataDictionary);
		selDataDicDialog.setProfile(dataEditorProfile);
		Vector selectDatas = (Vector) selDataDicDialog.open();
		if (selectDatas == null)
			return;
		for (int i = 0; i < selectDatas.size(); i++) {
			XMLNode node = (XMLNode) selectDatas.elementAt(i);
			if ("#text".equals(node.getNodeName()))
				continue;
			boolean duplicate = false;
			// indexOf uses equals, so choosing an entry that is already listed adds neither a
			// second row nor a second reference.
			if (datas.indexOf(node) == -1) {
				datas.addElement(node);
				TableTreeItem item = new TableTreeItem(trxDataTableTree,
						SWT.NONE);
				item.setText(node.getAttrValue("id"));
				if (node.getAttrValue("label") != null)
					item.setText(1, node.getAttrValue("label"));
				item.setText(2, node.getNodeName());
				if (node.getAttrValue("desc") != null)
					item.setText(3, node.getAttrValue("desc"));

				// Builds the reference stored in datasNode: selecting a node whose id is "amount"
				// appends a refData node with refId "amount", which is the same attribute
				// setDataXMLNode resolves on the next load.
				XMLNode refNode = new XMLNode();
				refNode.setNodeName("refData");
				refNode.setAttrValue("refId", node.getAttrValue("id"));
				datasNode.add(refNode);
				RefDataWrapper refWrapper = new RefDataWrapper(node, refNode,
						null);
				item.setData(refWrapper);

				addDataElement(item, node);
			}
		}
	}

	/**
	 * Walks the node's children depth first and adds one nested row per non-text child; each
	 * child's id is looked up in the dictionary, and the dictionary's label, type and desc are
	 * preferred over the child's own attributes.
	 */
	private void addDataElement(TableTreeItem item, XMLNode node) {
		Vector childs = node.getChilds();
		if (childs == null || childs.size() == 0)
			return;
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(aNode.getNodeName()))
				continue;

			XMLNode dataNode = dataDictionary.findChildNode(aNode
					.getAttrValue("id"));
			if (dataNode == null) {
				datasNode.getChilds().removeElement(aNode);
				System.out
						.println(Messages
								.getString("DataDicSelectPanel.Warning__the_node_in_MCI_TrxDefine_File_refer_to_an_not_defined_Data___24")
								+ aNode.toString());
			}
			// The row is still created when the lookup fails, using the child's own id, name,
			// label and desc instead.
			TableTreeItem aItem = new TableTreeItem(item, SWT.NONE);
			aItem.setText(aNode.getAttrValue("id"));
			if (dataNode != null && dataNode.getAttrValue("label") != null)
				aItem.setText(1, dataNode.getAttrValue("label"));
			else if (aNode.getAttrValue("label") != null)
				aItem.setText(1, aNode.getAttrValue("label"));
			if (dataNode != null)
				aItem.setText(2, dataNode.getNodeName());
			else
				aItem.setText(2, aNode.getNodeName());
			if (dataNode != null && dataNode.getAttrValue("desc") != null)
				aItem.setText(3, dataNode.getAttrValue("desc"));
			else if (aNode.getAttrValue("desc") != null)
				aItem.setText(3, aNode.getAttrValue("desc"));

			// Nested rows store the plain XMLNode rather than a RefDataWrapper, which is why
			// removeDataElement and setInitialValue only cast the data of rows without a parent.
			aItem.setData(aNode);
			if (aNode.getChilds() != null && aNode.getChilds().size() > 0) {
				addDataElement(aItem, aNode);
			}
		}
	}

	/**
	 * Only selected top-level rows are removed, each from datas, from datasNode and from the
	 * table; selected nested rows are ignored.
	 */
	final void removeDataElement() {
		TableTreeItem[] selItems = trxDataTableTree.getSelection();
		if (selItems.length <= 0)
			return;
		for (int i = 0; i < selItems.length; i++) {
			// isDisposed is checked first because an item disposed earlier in this loop can still
			// be in the selection array, and calling getParentItem on it would fail.
			if (!selItems[i].isDisposed() && selItems[i].getParentItem() == null) {
				RefDataWrapper refWrapper = (RefDataWrapper) selItems[i]
						.getData();
				datas.removeElement(refWrapper.getDataNode());
				datasNode.remove(refWrapper.getRefDataNode());
				// Disposing the item removes its row and all nested rows from the table.
				selItems[i].dispose();
			}
		}
	}

	/**
	 * Accepts exactly one selected row and returns silently when none or several are selected; it
	 * shows a warning for a nested row or for an entry whose dictionary node is a dataCollection.
	 */
	private void setInitialValue() {
		TableTreeItem[] items = trxDataTableTree.getSelection();
		if (items.length != 1)
			return;
		if (items[0].getParentItem() != null) {
			MessageDialog
					.openWarning(
							getShell(),
							Messages
									.getString("DataDicSelectPanel.Warning_6"),
							Messages
									.getString("DataDicSelectPanel.you_are_not_allowed_to_set_default_value_to_collection_data_!_7"));
			return;
		}
		RefDataWrapper refWrapper = (RefDataWrapper) items[0].getData();
		refWrapper.getRefDataNode();
		if (refWrapper.getDataNode() != null
				&& refWrapper.getDataNode().getNodeName().equals("dataCollection")) {
			MessageDialog
					.openWarning(
							getShell(),
							Messages
									.getString("DataDicSelectPanel.Warning_9"),
							Messages
									.getString("DataDicSelectPanel.you_are_not_allowed_to_set_default_value_to_collection_data_!_10"));
			return;
		}
	}

	final void setActivateItem() {
	}

	/**
	 * Returns the panel's own vector, so changes made by the caller affect the duplicate check
	 * used when adding.
	 */
	public Vector getDatas() {
		return datas;
	}
}

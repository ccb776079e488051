/*
 * Shows data items from an XML data dictionary in a six-column table tree: id, label, node type,
 * access, default value and description. setDataDictionary must come first, because it stores the
 * dictionary that setDataXMLNode, setChannelSettings and getSelectedDatas resolve ids against, and
 * it also lists the dictionary's "common" items. Top-level rows hold a RefDataWrapper, while rows
 * nested under a dataCollection hold the raw XMLNode. Selecting one row copies its id into an
 * optional linked Text, and getSelectedDatas maps the selected rows back to dictionary nodes.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class CommonDataPanel extends Composite {
	/**
	 * Optional target for the selected id; while it is null, selecting rows writes nothing.
	 */
	private Text dataIDText;
	/**
	 * Root node searched with findChildNode by every lookup in this panel; it stays null until
	 * setDataDictionary runs.
	 */
	private XMLNode dataDictionary;
	private XMLNode channelSettings;
	private TableTree tableTree = null;
	
	public void setDataIDText(Text text) {
		dataIDText = text;
	}

	/**
	 * @param parent org.eclipse.swt.widgets.Composite
	 * @param style int
	 */
	public CommonDataPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		// SWT.MULTI lets getSelectedDatas return several rows, but setActivateItem only reacts
		// when exactly one is selected.
		tableTree = new TableTree(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		final Table table = tableTree.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		/**
		 * 如果dataIdText不为空且选中项目为1则向dataIdText赋值
		 */

		table.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				setActivateItem();
			}
		});

		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setWidth(111);
		column1.setText(com.obmerex.ide.editor.client.teller.Messages.getString("DataDicSelectPanel.DataID_9")); //$NON-NLS-1$
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setWidth(114);
		column2.setText(com.obmerex.ide.editor.client.teller.Messages.getString("DataDicSelectPanel.DataName_10")); //$NON-NLS-1$
		TableColumn column3 = new TableColumn(table, SWT.NONE);
		column3.setWidth(100);
		column3.setText(com.obmerex.ide.editor.client.teller.Messages.getString("DataDicSelectPanel.DataType_11")); //$NON-NLS-1$
		TableColumn column4 = new TableColumn(table, SWT.NONE);
		column4.setWidth(132);
		column4.setText(com.obmerex.ide.editor.client.teller.Messages.getString("DataDictionaryPanel.Access_Mode_3")); //$NON-NLS-1$
		TableColumn column5 = new TableColumn(table, SWT.NONE);
		column5.setWidth(100);
		column5.setText(com.obmerex.ide.editor.client.teller.Messages.getString("DataDicSelectPanel.Initial_Value_3")); //$NON-NLS-1$
		TableColumn column6 = new TableColumn(table, SWT.NONE);
		column6.setWidth(100);
		column6.setText(com.obmerex.ide.editor.client.teller.Messages.getString("DataDicSelectPanel.Description_12")); //$NON-NLS-1$
	}

	/**
	 * The id source depends on row depth: nested rows hold an XMLNode and use "id", then "refId"
	 * if absent; top-level rows hold a wrapper and use the refId of its reference node when it has
	 * one, otherwise the id of its data node.
	 */
	final void setActivateItem(){
		if(dataIDText==null)
			return;
		TableTreeItem[] items = tableTree.getSelection();
		if(items.length!=1)
			return;
		// A parent item means this is a member row added by addDataElement, whose data is an
		// XMLNode, not a RefDataWrapper.
		if(items[0].getParentItem()!=null){
			XMLNode node = (XMLNode)items[0].getData();
			String id = node.getAttrValue("id");
			if(id==null)
				id = node.getAttrValue("refId");
			dataIDText.setText(id);
			return;
		}
		// Rows from addDictionaryCommonData wrap no reference node, so they take the else branch
		// below.
		RefDataWrapper refWrapper = (RefDataWrapper)items[0].getData();
		XMLNode curNode = refWrapper.getRefDataNode();
		if(curNode!=null){
			dataIDText.setText(curNode.getAttrValue("refId"));
		}else{
			curNode = refWrapper.getDataNode();
			dataIDText.setText(curNode.getAttrValue("id"));
		}
	}
/**
 * @param datasNode a data list element, e.g. sessionDatas
 */
public void setDataXMLNode(XMLNode datasNode, String accessPrefix) {
	if(datasNode.getChilds()==null)
		return;
	// The loop iterates over a shallow copy, so later changes to the node's own child list cannot
	// shift its indexes.
	Vector childs = (Vector)datasNode.getChilds().clone();
	for (int i = 0; i < childs.size(); i++) {
		XMLNode aNode = (XMLNode) childs.elementAt(i);
		if(!"#text".equals(aNode.getNodeName())){
			String refId = aNode.getAttrValue("refId");
			String access = aNode.getAttrValue("access");
			if(access==null){
				access = accessPrefix + ":";
			}else{
				access = accessPrefix +":"+ access;
			}
			XMLNode dataNode = dataDictionary.findChildNode(refId);
			if(dataNode==null){
				//this data not define in the dataDictionary
				//print warning 
				System.out.println(com.obmerex.ide.editor.client.teller.Messages.getString("DataDicSelectPanel.Warning__the_node_in_MCI_TrxDefine_File_refer_to_an_not_defined_Data___2")+aNode.toString()); //$NON-NLS-1$
			}else{
				RefDataWrapper refWrapper = new RefDataWrapper(dataNode, aNode, null);
				TableTreeItem item = new TableTreeItem(tableTree, SWT.NONE);
			    item.setText(dataNode.getAttrValue("id")); //$NON-NLS-1$
				if (dataNode.getAttrValue("label") != null) { //$NON-NLS-1$
					item.setText(1, dataNode.getAttrValue("label")); //$NON-NLS-1$
				}
				item.setText(2, dataNode.getNodeName());
				item.setText(3, access); 
				// The default value comes from the referencing node, while label, type and
				// description come from the dictionary node.
				String dfValue = aNode.getAttrValue("defaultValue");
				if(dfValue==null)
					dfValue = "";
				item.setText(4,dfValue);
				if (dataNode.getAttrValue("desc") != null) { //$NON-NLS-1$
					item.setText(5, dataNode.getAttrValue("desc")); //$NON-NLS-1$				
				}
				item.setData(refWrapper);
				// Only collections get expandable member rows.
				if("dataCollection".equals(dataNode.getNodeName()))
					addDataElement(item, dataNode);
			}
		}
	}	
}
/**
 * Adds one row per non-text child, resolving each child by "id", or by "refId" if absent. Unlike
 * top-level rows, an unresolved child still gets a row, with label, type and description taken
 * from the child itself. The access and default value columns stay empty. Recursion follows any
 * child that has children of its own, not only collections.
 */
private void addDataElement(TableTreeItem item, XMLNode node) {
	Vector childs = node.getChilds();
	if (childs == null || childs.size() == 0){
		return;
	}	
	for (int i = 0; i < childs.size(); i++) {
		XMLNode aNode = (XMLNode) childs.elementAt(i);
		if(!"#text".equals(aNode.getNodeName())){
			String id = aNode.getAttrValue("id");
			if(id==null)
				id = aNode.getAttrValue("refId");
			XMLNode dataNode = dataDictionary.findChildNode(id);
			if(dataNode==null){
				//this data not define in the dataDictionary
				//print warning 
				System.out.println(com.obmerex.ide.editor.client.teller.Messages.getString("DataDicSelectPanel.Warning__the_node_in_MCI_TrxDefine_File_refer_to_an_not_defined_Data___24")+aNode.toString()); //$NON-NLS-1$
			}
			TableTreeItem aItem = new TableTreeItem(item, SWT.NONE);
			aItem.setText(id); //$NON-NLS-1$
			if (dataNode!=null && dataNode.getAttrValue("label") != null) { //$NON-NLS-1$
				aItem.setText(1, dataNode.getAttrValue("label")); //$NON-NLS-1$
			}else{
				if(aNode.getAttrValue("label") != null)
					aItem.setText(1,aNode.getAttrValue("label"));
			}
			if(dataNode!=null)
				aItem.setText(2, dataNode.getNodeName());
			else
				aItem.setText(2, aNode.getNodeName());

			if(dataNode!=null && dataNode.getAttrValue("desc") != null){
				aItem.setText(5, dataNode.getAttrValue("desc")); //$NON-NLS-1$								
			}else{
				if(aNode.getAttrValue("desc")!=null)
					aItem.setText(5,aNode.getAttrValue("desc"));
			}
			// The raw node stored here is what setActivateItem and getSelectedDatas expect for
			// rows that have a parent.
			aItem.setData(aNode);
			if(aNode.getChilds()!=null && aNode.getChilds().size()>0)
				addDataElement(aItem, aNode);
		}
	}
}

/**
 * Each call appends rows for common items, and nothing here clears the table, so calling it twice
 * lists them twice.
 */
public void setDataDictionary(XMLNode node) {
	dataDictionary = node;
	addDictionaryCommonData(node);
}

/**
 * dataElement and dataCollection entries whose access is "common" become top-level rows with the
 * literal access "common". dataGroup entries are walked recursively, so common items at any group
 * depth are listed flat. The node must have a non-null child list.
 */
private void addDictionaryCommonData(XMLNode node) {
	for(int i=0; i<node.getChilds().size(); i++){
		XMLNode dataNode = (XMLNode) node.getChilds().elementAt(i);
		String nodeName = dataNode.getNodeName();
		if("dataElement".equals(nodeName)||"dataCollection".equals(nodeName)){
			String access = dataNode.getAttrValue("access");
			if("common".equals(access)){
				RefDataWrapper refWrapper = new RefDataWrapper(dataNode, null, null);
				TableTreeItem item = new TableTreeItem(tableTree, SWT.NONE);
			    item.setText(dataNode.getAttrValue("id")); 
				if (dataNode.getAttrValue("label") != null) {
					item.setText(1, dataNode.getAttrValue("label")); 
				}
				item.setText(2, dataNode.getNodeName());
				item.setText(3, access); 
				String dfValue = dataNode.getAttrValue("defaultValue");
				if(dfValue==null)
					dfValue = "";
				item.setText(4,dfValue);
				if (dataNode.getAttrValue("desc") != null) { //$NON-NLS-1$
					item.setText(5, dataNode.getAttrValue("desc")); //$NON-NLS-1$				
				}
				item.setData(refWrapper);
				if("dataCollection".equals(dataNode.getNodeName()))
					addDataElement(item, dataNode);
			}
		}else if("dataGroup".equals(nodeName)){
			addDictionaryCommonData(dataNode);
		}
	}
}

/**
 * Each child of the node is treated as a channel, and its sessionDatas child, if present, is
 * listed with the prefix "channel[<channel id>]". A null node is stored and adds nothing.
 */
public void setChannelSettings(XMLNode node) {
	channelSettings = node;
	if(node==null)
		return;
	for(int i=0; i<node.getChilds().size(); i++){
		XMLNode channelNode = (XMLNode) node.getChilds().elementAt(i);
		XMLNode dataNodes = channelNode.getChild("sessionDatas");
		if(dataNodes!=null)
			setDataXMLNode(dataNodes, "channel["+channelNode.getAttrValue("id")+"]");
	}
}

/**
 * Wrapper rows yield their dictionary data node. Nested rows are resolved through the dictionary
 * by id or refId and fall back to the row's own node when not found. The result follows the order
 * of the selection array and is empty when nothing is selected.
 */
public Vector getSelectedDatas() {
	TableTreeItem[] selects = tableTree.getSelection();
	Vector retValues = new Vector();
	if(selects!=null){
		for(int i=0; i<selects.length; i++){
			Object data = selects[i].getData();
			if(data instanceof RefDataWrapper){
				retValues.addElement(((RefDataWrapper)data).getDataNode());
			}else{
				XMLNode node = (XMLNode)data;
				String id = node.getAttrValue("id");
				if(id==null)
					id = node.getAttrValue("refId");
				XMLNode dataNode = dataDictionary.findChildNode(id);
				retValues.addElement(dataNode!=null ? dataNode : node);
			}
		}
		return retValues;
	}
	return retValues;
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

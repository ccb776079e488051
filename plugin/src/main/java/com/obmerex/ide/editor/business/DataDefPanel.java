/*
 * Shows and edits the data references held under one host data XML node as a three-column SWT tree
 * (id, name, description), with an Add/Delete button row and a text drop target.
 * setHostAccessDataNode rebuilds the tree from that node and attaches a RefDataWrapper to each
 * item, linking the item to its reference node and to an editor profile Element. The add, delete
 * and group paths then change the XML model and the tree together. Definitions are looked up in
 * the data dictionary node. getAllDataRef resolves the provider's references through the channel
 * settings so that entries nothing refers to can be flagged. The data provider must be set before
 * setHostAccessDataNode, and the dictionary before any reference with a refId is shown or added.
 */
package com.obmerex.ide.editor.business;

import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.RefDataWrapper;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editor.transaction.DataSelectDialog;
import com.obmerex.ide.editor.transaction.DataSelector;
import com.obmerex.ide.editor.xml.XMLContentPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.visualeditor.Messages;
import com.swtdesigner.ResourceManager;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class DataDefPanel extends Composite implements WrapperOwner {
	/**
	 * Top-level items mirror the host data node's non-text children, and nested items mirror their
	 * children.
	 */
	Tree reqTableTree;
	private int[] weights;
	private DataProvider dataProvider;
	
	private DataSelector dataSelector;
	private Menu popupmenu;
	
	private XMLNode channelSettings;
	private XMLNode dataDictionary;
	
	private EditorProfile dataEditorProfile;
	private XMLNode dataNode;
	
	/**
	 * Profile applied to refWrapper by showHostAccessAttribute.
	 */
	private Element element = new Element();
	/**
	 * Profiles handed to new wrappers: dataElement for plain references, iCollElement for refColl
	 * nodes and groupElement for dataGroup nodes. Each starts as an empty Element, so a wrapper
	 * always gets a profile even before the setters run.
	 */
	private Element dataElement = new Element();
	private Element iCollElement = new Element();
	private Element groupElement = new Element();
	
	private RefDataWrapper refWrapper;
	/**
	 * While rebuilding, setHostAccessDataNode stores in activateItem the item whose reference node
	 * is identical (==) to activateNode. groupSelectedData uses this to select the group it has
	 * just created.
	 */
	private XMLNode activateNode;
	private TreeItem activateItem;
	private DropTarget dropTarget;
	
	public void setElement(Element element){
		this.element = element;
	}
	/**
	 * Replacing the profile does not change wrappers already in the tree; only items created
	 * afterwards use it.
	 */
	public void setDataElement(Element dataElement){
		this.dataElement = dataElement;	
	}
	public void setChannelSettings(XMLNode channelSettings) {
		this.channelSettings = channelSettings;
	}
	/**
	 * Builds a set (keys mapped to empty strings) of the data ids that the provider's references
	 * reach. A refData node adds its refId directly. refCommData, refSessionDatas and refDatas are
	 * resolved in channelSettings under CommonData, channelSettings/<refCid>/sessionDatas or
	 * root/datas. A resolved dataGroup adds one key per refData child: refId cust with children
	 * name and age gives cust.name and cust.age. Any other resolved node adds its own refId.
	 */
	public Hashtable getAllDataRef(){
		Hashtable htb = new Hashtable();
		// dataProvider is dereferenced without a check, so it must be set before this runs.
		Vector vref = dataProvider.getDatas();
		if(vref == null) return htb;
		for(int i=0;i<vref.size();i++){
			XMLNode n = (XMLNode)vref.get(i);
			String nn = n.getNodeName();
			String rid = n.getAttrValue("refId");
			if(rid==null) continue;
			String rcid = n.getAttrValue("refCid");
			if(rcid == null) rcid = "";
			XMLNode rn = null;
			try{
				if("refCommData".equals(nn)){
					XMLNode commNode = channelSettings.getChild("CommonData");
					rn = commNode.getChildNode(rid);
				}else
				if("refSessionDatas".equals(nn)){
					rn = channelSettings.getChild("channelSettings").getChildNode(rcid)
					.getChild("sessionDatas").getChildNode(rid);
				}else
				if("refDatas".equals(nn)){
					rn = channelSettings.getChild("root").getChild("datas").getChildNode(rid);
				}else
				if("refData".equals(nn)){
					htb.put(rid, "");
					continue;
				}
			}catch(Exception ee){}
			if(rn==null) continue;
			if("dataGroup".equals(rn.getNodeName())){
				Vector v1 = rn.getChilds();
				for(int j=0;j<v1.size();j++){
					XMLNode n1 = (XMLNode)v1.get(j);
					if("refData".equals(n1.getNodeName())){						
						String rrid = n1.getAttrValue("refId");
						htb.put(rid+"."+rrid,"");
					}
				}
			}else htb.put(rid,"");
		}
		return htb;
	}
	/**
	 * Clears and refills the tree from the node's non-text children and recurses through
	 * addRefData. Column 1 shows the dictionary label, or a marker when the id has no definition.
	 * For undotted ids it also shows a marker when getAllDataRef does not contain the id, and that
	 * marker overwrites the label. Items without a refId are shown as groups with their own label.
	 */
	public void setHostAccessDataNode(XMLNode dataNode) {
		this.dataNode = dataNode;
		// The reference set is computed once, before the loop, and shared by all items.
		final Hashtable htb = getAllDataRef();
		reqTableTree.removeAll();
		Vector childs = dataNode.getChilds();
		if (childs == null)
			return;
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(aNode.getNodeName()))
				continue;
			RefDataWrapper refDataWrapper;
			String refId = aNode.getAttrValue("refId");
			TreeItem item = new TreeItem(reqTableTree, SWT.NONE);
			if(refId!=null){
				item.setText(refId);
			}else{
				item.setText(Messages.getString("HostDataPanel.DataGroup_1")); //$NON-NLS-1$
				if(aNode.getAttrValue("label")!=null) item.setText(1,aNode.getAttrValue("label"));
			}
			if (refId != null) {
				XMLNode data = getDataNode(refId);
				if (data == null) {
					item.setText(1, " ! <数据未定义>");
				} else {
					if (data.getAttrValue("label")!=null) {
						item.setText(1, data.getAttrValue("label"));
					} 
					if (data.getAttrValue("desc")!=null) {
						item.setText(2, data.getAttrValue("desc"));
					} 
					// Only undotted ids are checked, so an id such as grp.amount is never flagged
					// as unreferenced.
					if(refId.lastIndexOf('.')== -1&&htb.get(refId)==null)
						item.setText(1, " ! <数据未引用>");
				}
			}
			if ("dataGroup".equals(aNode.getNodeName())) {
				item.setImage(ResourceManager.getImage(DataDefPanel.class, "/images/data/dataGroup.gif")); //$NON-NLS-1$	
				refDataWrapper = new RefDataWrapper(null,aNode,groupElement);
			}else
			if ("refColl".equals(aNode.getNodeName())) {
				// A collection's child reference nodes are removed from the model before the
				// recursion below, so refColl entries always appear without children.
				aNode.removeAllChilds();
				item.setImage(ResourceManager.getImage(DataDefPanel.class, "/images/data/dataCollection.gif")); //$NON-NLS-1$	
				refDataWrapper = new RefDataWrapper(null,aNode,iCollElement);
			}else{
				refDataWrapper = new RefDataWrapper(null,aNode,dataElement);
				item.setImage(ResourceManager.getImage(DataDefPanel.class, "/images/data/dataElement.gif")); //$NON-NLS-1$
			}
			refDataWrapper.setWrapperOwner(this);
			item.setData(refDataWrapper);
			refDataWrapper.setTableTreeItem(item);
			// The identity match lets groupSelectedData find the item built for its new group
			// node.
			if(aNode == activateNode)
				activateItem = item;
			addRefData(item,aNode);
		}			
	}
	/*
	 * 增加引用数据
	 */
	private void addRefData(TreeItem item, XMLNode node) {
		// Handles each node as setHostAccessDataNode does, one level down, with three differences.
		// There is no unreferenced check and no clearing of refColl children. Dictionary lookups
		// happen only when dataDictionary is set, and a missing definition gets an English marker.
		// Recursion follows the XML nesting to any depth.
		Vector childs = node.getChilds();
		if (childs == null || childs.size()==0)
			return;
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(aNode.getNodeName()))
				continue;
			RefDataWrapper refDataWrapper;
			String refId = aNode.getAttrValue("refId");
			TreeItem aItem = new TreeItem(item, SWT.NONE);
			if(refId!=null){
				aItem.setText(refId);
			}else{
				aItem.setText(Messages.getString("HostDataPanel.DataGroup_4")); //$NON-NLS-1$
				if(aNode.getAttrValue("label")!=null) aItem.setText(1,aNode.getAttrValue("label"));
			}
			if (refId != null) {
				if(dataDictionary != null){
					XMLNode data = getDataNode(refId);
					if (data != null) {
						if (data.getAttrValue("label") !=null) {
							aItem.setText(1, data.getAttrValue("label"));
						} 
						if (data.getAttrValue("desc") != null) {
							aItem.setText(2, data.getAttrValue("desc"));
						} 
					} else 
						aItem.setText(1, "Data Not defined!");
					
				}							
			}

		
			if ("dataGroup".equals(aNode.getNodeName())) {
				aItem.setImage(ResourceManager.getImage(DataDefPanel.class, "/images/data/dataGroup.gif")); //$NON-NLS-1$	
				refDataWrapper = new RefDataWrapper(null,aNode,groupElement);
			}else
			if ("refColl".equals(aNode.getNodeName())) {
				aItem.setImage(ResourceManager.getImage(DataDefPanel.class, "/images/data/dataCollection.gif")); //$NON-NLS-1$	
				refDataWrapper = new RefDataWrapper(null,aNode,iCollElement);
			}else{
				aItem.setImage(ResourceManager.getImage(DataDefPanel.class, "/images/data/dataElement.gif")); //$NON-NLS-1$
				refDataWrapper = new RefDataWrapper(null,aNode,dataElement);
			}
			refDataWrapper.setWrapperOwner(this);
			aItem.setData(refDataWrapper);
			refDataWrapper.setTableTreeItem(aItem);
			if(aNode == activateNode)
					activateItem = aItem;
			addRefData(aItem,aNode);
		}			
	}	
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}
	public void setDataProvider(DataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}
	public void setDataSelector(DataSelector dataSelector) {
		this.dataSelector = dataSelector;
	}
	
	/**
	 * Lays out the tree filling a two-column grid above a row holding the Add and Delete buttons;
	 * the popup menu offers the same two actions. The drop target is created last, on the whole
	 * panel.
	 */
	public DataDefPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());		
		Composite composite_1 = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.numColumns = 2;
		composite_1.setLayout(gridLayout);
	
		reqTableTree = new Tree(composite_1, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		// Spans both grid columns and takes extra space in both directions.
		GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		reqTableTree.setLayoutData(gridData_2);
		reqTableTree.setLinesVisible(true);
		reqTableTree.setHeaderVisible(true);		
		TreeColumn tableColumn_2 = new TreeColumn(reqTableTree, SWT.NONE);		
		tableColumn_2.setWidth(200);
		tableColumn_2.setText(Messages.getString("HostDataPanel.DataID_17")); //$NON-NLS-1$
		TreeColumn tableColumn_3 = new TreeColumn(reqTableTree, SWT.NONE);		
		tableColumn_3.setWidth(200);
		tableColumn_3.setText(Messages.getString("HostDataPanel.DataName_18")); //$NON-NLS-1$
		TreeColumn tableColumn = new TreeColumn(reqTableTree, SWT.NONE);		
		tableColumn.setWidth(180);
		tableColumn.setText(Messages.getString("HostDataPanel.Document_19")); //$NON-NLS-1$

		
		//---------------------------------------------------
		//	popup menu		
		//---------------------------------------------------
		popupmenu = new Menu(reqTableTree);
		MenuItem newMenuItem = new MenuItem(popupmenu,SWT.CASCADE);
		newMenuItem.addSelectionListener(new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e){}	    	    
            public void widgetSelected(SelectionEvent e){
            	addReqData();
            }
        });
        newMenuItem.setText(Messages.getString("DataDictionaryEditPanel.Add..._2")); //$NON-NLS-1$
		
		new MenuItem(popupmenu, SWT.SEPARATOR);											
		MenuItem menuItem_4 = new MenuItem(popupmenu, SWT.NONE);
		menuItem_4.addSelectionListener(new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e){}	    	    
            public void widgetSelected(SelectionEvent e){
            	deleteReqData();
            }
        });
			menuItem_4.setImage(ResourceManager.getImage(XMLContentPanel.class, "/images/delete_edit.gif")); //$NON-NLS-1$
			menuItem_4.setText(Messages.getString("XMLContentPanel.Delete_8")); //$NON-NLS-1$
		
		Composite composite = new Composite(composite_1, SWT.NONE);
		
		GridData gridData_4 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
		composite.setLayoutData(gridData_4);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.horizontalSpacing = 0;
		gridLayout_1.verticalSpacing = 0;
		gridLayout_1.marginWidth = 0;
		gridLayout_1.numColumns = 2;
		composite.setLayout(gridLayout_1);
		
		//---------------------------------------------------
		//	add button
		//---------------------------------------------------		
		Button button = new Button(composite, SWT.NONE);
		button.setLayoutData(new GridData());
		button.addSelectionListener(new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e){}	    	    
            public void widgetSelected(SelectionEvent e){
            	addReqData();
            }
        });
		button.setText(Messages.getString("HostDataPanel.Add_20")); //$NON-NLS-1$

		//---------------------------------------------------
		//	delete button
		//---------------------------------------------------		
		Button button_1 = new Button(composite, SWT.NONE);
		button_1.addSelectionListener(new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e){}	    	    
            public void widgetSelected(SelectionEvent e){
            	deleteReqData();
            }
        });
		button_1.setText(Messages.getString("HostDataPanel.Delete_21")); //$NON-NLS-1$
		creatDictDropTarget();

	}
	
	/**
	 * Asks for data through selectData and adds references for the result. Does nothing until a
	 * host data node has been set.
	 */
	final void addReqData(){
		if(dataNode == null)
			return;	
		Vector selectDatas = selectData();		
		addReqData(selectDatas);
	}
	/**
	 * Adds one reference per usable entry under pNode, which is the current group item's reference
	 * node when one is returned and the host data node otherwise. Text nodes, refCommData and
	 * dataGroup entries are skipped. An entry with refId is resolved in the dictionary, a dotted
	 * id by its last part. An entry without refId is taken as the definition itself, and its id
	 * attribute is used. A null vector adds nothing.
	 */
	final void addReqData(  Vector selectDatas) {
		if(dataNode == null)
			return;	
		TreeItem parentItem = getCurrentDataGroupItem();
		XMLNode pNode = dataNode;
		if(parentItem != null){
			RefDataWrapper wrapper = (RefDataWrapper)parentItem.getData();
			pNode = wrapper.getRefDataNode();
		}
		if (selectDatas != null) {				
			for(int i=0;i<selectDatas.size();i++){
				XMLNode aNode = (XMLNode)selectDatas.elementAt(i);	
				
				String nn = aNode.getNodeName();				
				if ("#text".equals(aNode.getNodeName()) || "refCommData".equals(nn)|| "dataGroup".equals(nn))
					continue;				
				XMLNode node = null;
				String dataId = aNode.getAttrValue("refId");
				if (dataId != null){
					node = getDataNode(dataId);
				}
				else {
					node = aNode;					
					dataId = node.getAttrValue("id");
				}
				// Entries without a definition are skipped, and so are ids for which pNode already
				// finds a refId child, so the same data is not referenced twice at one level.
				if(node == null)
					continue;	
					//重复引用
				if(pNode.getChildNode("refId", dataId)!=null)
					continue;				
				TreeItem item;
				if(parentItem != null)
					item = new TreeItem(parentItem, SWT.NONE);
				else
					item = new TreeItem(reqTableTree, SWT.NONE);
				item.setText(dataId);
				if (node.getAttrValue("label")!=null) {
					item.setText(1, node.getAttrValue("label"));
				} 
				if (node.getAttrValue("desc")!=null) {
					item.setText(2, node.getAttrValue("desc"));
				} 				
				item.setImage(ResourceManager.getImage(DataDefPanel.class, "/images/data/dataElement.gif")); //$NON-NLS-1$
				
				XMLNode refNode = new XMLNode();
				// This local element shadows the field of the same name.
				Element element;
				// A dataCollection definition becomes a refColl node with the collection profile;
				// every other definition becomes a refData node with the data profile.
				if (!node.getNodeName().equals("dataCollection")){
					refNode.setNodeName("refData");
					element = dataElement;
				} else {
					refNode.setNodeName("refColl");
					element = iCollElement;
				}
				
				refNode.setAttrValue("refId", dataId);
				//增加所有的属性和默认值				
				Vector attrs = element.getAttributes();
				// Each profile attribute that has a default value is written onto the new
				// reference node; attributes without a default stay unset.
				if(attrs != null){
					for(int j=0;j<attrs.size();j++){
						ElementAttribute attr = (ElementAttribute)attrs.elementAt(j);
						if (attr.getDefaultValue() != null) {
							refNode.setAttrValue(attr.getAttrID(), attr.getDefaultValue());
						}
					}
				}
				// The reference node joins the XML model together with its tree item, which keeps
				// the two in step without a rebuild.
				pNode.add(refNode);
				RefDataWrapper refDataWrapper = new RefDataWrapper(node,refNode,element);
				refDataWrapper.setWrapperOwner(this);
				item.setData(refDataWrapper);
				refDataWrapper.setTableTreeItem(item);	
			}
		}
	}
	
	/**
	 * Looks up a definition by the part after the last dot, so grp.amount is found as amount and
	 * an undotted id as itself. dataDictionary is dereferenced directly and must be set.
	 */
	private XMLNode getDataNode(String refId){
		int idx = refId.lastIndexOf('.');
		if(idx != -1){
			return dataDictionary.findChildNode(refId.substring(idx+1));
		}else
			return dataDictionary.findChildNode(refId);
	}
	private TreeItem getCurrentDataGroupItem(){
		return null;
	}
	/**
	 * 
	 * 1. 从数据字典找出子数据的定义
	 * 2. 增加对应的引用节点
	 * 
	 * @param item
	 * @param node
	 * @param refNode
	 */
	private void addDataElement(TreeItem item, XMLNode node, XMLNode refNode) {
		// Mirrors a definition's children as new reference nodes. Each non-text child gets a tree
		// item under item and a refData node, or a refColl node for dataCollection, added to
		// refNode. The new node's refId is the child's id, or its refId when it has no id. Label
		// and description come from the dictionary when the id is found. Recursion into each child
		// turns nested definitions into nested references, all with the data profile.
		Vector childs = node.getChilds();
		if (childs == null || childs.size()==0)
			return;
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(aNode.getNodeName()))
				continue;
			TreeItem aItem = new TreeItem(item, SWT.NONE);
			String id = aNode.getAttrValue("id");
			if (id == null)
				id = aNode.getAttrValue("refId");
			
			XMLNode dataNode = dataDictionary.findChildNode(id);
			aItem.setText(id);
			if (dataNode != null && dataNode.getAttrValue("label") != null) {
				aItem.setText(1, dataNode.getAttrValue("label"));
			} 
			if (dataNode != null && dataNode.getAttrValue("desc") != null) {
				aItem.setText(2, dataNode.getAttrValue("desc"));
			} 
			
			XMLNode aRefNode = new XMLNode();
			if (!aNode.getNodeName().equals("dataCollection")){
				aRefNode.setNodeName("refData");
			} else {
				aRefNode.setNodeName("refColl");
			}
			
			aRefNode.setAttrValue("refId", id);
			
			refNode.add(aRefNode);
			RefDataWrapper refDataWrapper = new RefDataWrapper(aNode,aRefNode,dataElement);
			refDataWrapper.setWrapperOwner(this);
			aItem.setData(refDataWrapper);
			refDataWrapper.setTableTreeItem(aItem);
			addDataElement(aItem, aNode, aRefNode);
			
		}
	}
	
	/**
	 * Removes each selected reference from its parent item's reference node, or from the host data
	 * node at top level, then disposes the item.
	 */
	final void deleteReqData() {
		
		TreeItem[] selects = reqTableTree.getSelection();
		if (selects.length == 0)
			return;
		for (int i = 0; i < selects.length; i++) {
			TreeItem item = selects[i];
			
			// Disposing a selected parent also disposes its children. A child selected along with
			// it is already gone here and is skipped; its node left the model with the parent.
			if (item.isDisposed())
				continue;
			RefDataWrapper wrapper = (RefDataWrapper)item.getData();
			TreeItem parent = item.getParentItem();
			if(parent != null) {
				RefDataWrapper aWrapper = (RefDataWrapper)parent.getData();
				aWrapper.getRefDataNode().remove(wrapper.getRefDataNode());
			}else {
				if(wrapper.getRefDataNode()==dataNode)
					continue;
				dataNode.remove(wrapper.getRefDataNode());				
			}
			item.dispose();	
		}
	}
	/**
	 * 
	 * 对选择的数据分组
	 * 必选在同一个父节点
	 * 
	 * 1. 分组节点
	 * 2. 将选择的数据加入分组节点
	 * 
	 *
	 */
	private void groupSelectedData(){
		// All selected items must share one parent item; otherwise a warning is shown and nothing
		// changes.
		TreeItem[] selects = reqTableTree.getSelection();
		if (selects.length == 0)
			return;
		TreeItem parent = selects[0].getParentItem();	
		for (int i = 0; i < selects.length; i++) {
			if(selects[i].getParentItem()!=parent){
				MessageDialog.openWarning(
						getShell(),
						Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
						"You can only group data within same child node!");					
				return;					
			}
		}		
		// pNode is the shared parent's reference node, or the host data node for top-level items.
		XMLNode pNode = dataNode;				
		if(parent != null) {
			RefDataWrapper wrapper = (RefDataWrapper)parent.getData();
			pNode = wrapper.getRefDataNode();
		}
		XMLNode groupNode = new XMLNode("dataGroup");
		RefDataWrapper wrapper = (RefDataWrapper)selects[0].getData();
		XMLNode firstNode = wrapper.getRefDataNode();
		// The group goes where the first selected node sits. With children a, b, c and b, c
		// selected, idx is 1 and the list becomes a, group, b, c. The moves below then leave a,
		// group(b, c).
		int idx = pNode.getChilds().indexOf(firstNode);
		pNode.add(groupNode,idx);
		for (int i = 0; i < selects.length; i++) {
			TreeItem item = selects[i];
			wrapper = (RefDataWrapper)item.getData();
			XMLNode aNode = wrapper.getRefDataNode();
			groupNode.add(aNode);
			pNode.remove(aNode);
		}
		// activateItem is cleared before the rebuild, so only an item recreated for groupNode can
		// be selected afterwards.
		activateNode = groupNode;
		activateItem = null;
		setHostAccessDataNode(dataNode);	
		if(activateItem != null){
			TreeItem[] anItems = new TreeItem[1];
			anItems[0] = activateItem;
			reqTableTree.setSelection(anItems);
			reqTableTree.showItem(activateItem);
		}
		setActivateDataItem();
	}
	private void setActivateDataItem(){
		TreeItem[] selects = reqTableTree.getSelection();
		if (selects.length != 1)
			return;	
		RefDataWrapper wrapper = (RefDataWrapper)selects[0].getData();
	}
	 private void showHostAccessAttribute() {
		refWrapper.setElement(element);
	}

	/**
	 * Returns the selector's current selection when one is set, with no dialog. Otherwise it opens
	 * a DataSelectDialog fed with the provider's datas, the dictionary and the channel settings,
	 * and returns its result, which may be null.
	 */
	private Vector selectData() {
		if(dataSelector != null)
			return dataSelector.getSelectedDatas();
		DataSelectDialog dlg = new DataSelectDialog(getShell(), SWT.NONE);
		if(dataProvider != null)
			dlg.setDatas(dataProvider.getDatas());
		dlg.setDataDictionary(dataDictionary);
		dlg.setChannelSettings(channelSettings);	
		Vector result = (Vector)dlg.open();
		return result;
	}
	
	public void dispose(){
		super.dispose();		
	}
	/**
	 * The empty override keeps SWT's subclass check from rejecting this Composite subclass.
	 */
	protected void checkSubclass() {

	}
	public XMLNode getDataDictionary() {
		return dataDictionary;
	}

	public XMLNode getChannelSettings() {
		return channelSettings;
	}
	
	/**
	 * This accessor and the four after it return null.
	 */
	public EditorProfile getDataEditorProfile() {
		return null;
	}

	public XMLNode getCommonServiceNode() {
		return null;
	}

	public XMLNode getSelfDefineNode() {
		return null;
	}

	public XMLNode getExternResource() {
		return null;
	}

	public XMLNode getDataType() {
		return null;
	}

	public XMLNode getDataTypeDef() {
		return null;
	}

	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
		
	}
	
	/**
	 * Registers the panel as a text drop target for move and copy. A drop is read as a
	 * semicolon-separated list of dictionary ids and passed to addReqData(Vector), so dropped data
	 * are added like dialog selections.
	 */
	public void creatDictDropTarget() {
		
		dropTarget = new DropTarget(this, DND.DROP_MOVE | DND.DROP_COPY);
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
		dropTarget.setTransfer(types);

		dropTarget.addDropListener(new DropTargetAdapter(){
			public void dragOver(DropTargetEvent event) {
				// Select feedback is shown while dragging over the panel.
				event.feedback = DND.FEEDBACK_SELECT;
			}
			public void drop(DropTargetEvent e) {
				
				if (e.data == null)
					return;
				Vector datas1 = getDragDatas((String)e.data);
				if(datas1 != null) addReqData(datas1);
			}

		 });		
		
	}
	
	/**
	 * Splits source on semicolons and returns the dictionary nodes found for each id, in order;
	 * ids missing from the dictionary are dropped. A trailing semicolon is appended when absent so
	 * indexOf also cuts off the last id: a;b becomes a;b; and yields a, then b. Null or empty
	 * input returns null rather than an empty vector.
	 */
	final Vector getDragDatas(String source){
		
		Vector dragDatas = new Vector();
		if ((source == null || source.length() == 0))
			return null;
		if (!source.endsWith(";"))
			source += ";";
		int idx = 0;
		while(source.length()!=0){
			idx = source.indexOf(";");
			String dataId = source.substring(0,idx);
			source = source.substring(idx+1);
			// The lookup uses the whole id, without the last-dot handling of getDataNode.
			XMLNode dragData = dataDictionary.findChildNode(dataId);
			if(dragData != null)
				dragDatas.add(dragData);			
		}
		return dragDatas;
	}
}

/*
 * Edits the "datas" child of a model updater node as a table tree of data references. Each item
 * carries a RefDataWrapper that ties it to its XML node and names this panel as its owner.
 * setXMLContent makes sure the datas node exists, rebuilds the tree through setModelDataNode and
 * the recursive addRefData, then tries to load the datas of a referenced flow file. The data
 * dictionary and root path must be set before setXMLContent, because item labels and the flow file
 * path come from them. Add appends entries chosen from the dictionary along with their child
 * structure, and Delete removes the selected entries from both the tree and the XML.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editor.data.RefDataWrapper;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ModelUpdaterPanel extends Composite implements WrapperOwner{
	private Table table;
	private TableTree tableTree;
	private EditorBeanPropertyPanel editorBeanPropertyPanel;
	private EditorProfile dataDictProfile = null;
	
	public ModelUpdaterPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		SashForm sashForm = new SashForm(this, SWT.NONE);
		
		Composite composite = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		
		// Multiple selection lets one press of Delete remove several entries.
		tableTree = new  TableTree(composite, SWT.MULTI|SWT.BORDER|SWT.FULL_SELECTION);
		table = tableTree.getTable();
		table.setHeaderVisible(true);  
		table.setLinesVisible(true);  
		
		TableColumn dataIdColumn = new TableColumn(table, SWT.NONE);
		dataIdColumn.setWidth(200);
		dataIdColumn.setText("dataId"); //$NON-NLS-1$
		  
		TableColumn dataNameColumn = new TableColumn(table, SWT.NONE);
		dataNameColumn.setWidth(200);
		dataNameColumn.setText("dataName"); //$NON-NLS-1$
		
		tableTree.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));
		
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.END, GridData.CENTER, false , false));
		GridLayout buttonCompositeLayout = new GridLayout();
		buttonCompositeLayout.numColumns = 2;
		buttonComposite.setLayout(buttonCompositeLayout);
		
		Button addButton = new Button(buttonComposite, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				addDataField();
			}
		});
		GridData addData = new GridData();
		addData.widthHint = 90;
		addButton.setLayoutData(addData);
		addButton.setText("Add"); //$NON-NLS-1$
				
		Button deleteButton = new Button(buttonComposite, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				deleteDataField();
			}
		});
		GridData deleteData = new GridData();
		deleteData.widthHint = 90;
		deleteButton.setLayoutData(deleteData);
		deleteButton.setText("Delete"); //$NON-NLS-1$
			
		initializeElementInfo();	
	}

	/**
	 * Attribute template for plain refData entries: required (boolean), type (chosen from a fixed
	 * list) and srcDataName. addDataField copies any default values it defines into new top-level
	 * entries.
	 */
	private Element element = null;
	private XMLNode dataNode;//实际存放页面数据的节点
	private XMLNode dataDictionary;
	private XMLNode activateNode;//激活数据
	private TableTreeItem activateItem;//激活数据所在节点
	private XMLNode channelSettings;
	private XMLNode xmlContent;
	private String rootPath;
	private XMLNode flowDatas;//EMP View的数据定义
	
	private void initializeElementInfo(){
		element = new Element();
		ElementAttribute attr = new ElementAttribute();
		attr.setAttrID("required");
		attr.setAttrName("required");
		attr.setAttrType("boolean");
		element.addAttribute(attr);
		
		attr = new ElementAttribute();
		attr.setAttrID("type");
		attr.setAttrName("type");
		element.addAttribute(attr);
		attr.setValueListStr("Int;Short;String;Double;Decimal;Date;IP;Mail;URL;");

		attr = new ElementAttribute();
		attr.setAttrID("srcDataName");
		attr.setAttrName("srcDataName");
		element.addAttribute(attr);
	}
	
	public void setRootPath(String value){
		rootPath = value;
	}
	
	/**
	 * A missing datas child is created and appended, so Add always has a parent to write into;
	 * this means opening a node can change it.
	 */
	public void setXMLContent(XMLNode node){
		xmlContent = node;
		XMLNode datas = node.getChild("datas");
		if(datas == null){
			datas = new XMLNode("datas");
			xmlContent.add(datas);
		}
		setModelDataNode(datas);
		loadEMPFlowInfos();
	}
	
	/**
	 * Follows the reference child's dest attribute to the sibling node of that name, reads its
	 * fileName and resolves it against rootPath. For example, rootPath "web" and fileName "a.xml"
	 * give "web/a.xml". The loaded file's datas child is kept in flowDatas. Any failure on the
	 * way, such as a missing sibling or an unreadable file, is swallowed and leaves flowDatas
	 * unchanged.
	 */
	private void loadEMPFlowInfos(){
		try{
			XMLNode refFlowNode = xmlContent.getChild("reference");
			if(refFlowNode == null)
				return ;
			
			String flowNodeName = refFlowNode.getAttrValue("dest");
			XMLNode refFlow = xmlContent.getParent().findChildNodeNamed(flowNodeName);
			String fileName = refFlow.getAttrValue("fileName");
			fileName = rootPath + "/" +fileName;
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode)xmlLoader.loadXMLFile(fileName);
			flowDatas = node.getChild("datas");
		}catch(Exception e){}
	}
	
	/**
	 * Clears and rebuilds the tree. A root item wraps the datas node itself, and each non-text
	 * child becomes an item, recursing through addRefData. An entry with a refId shows that id and
	 * the dictionary label, or "Data Not defined!" when the lookup fails. An entry without a refId
	 * is shown as a data group with its own label.
	 */
	public void setModelDataNode(XMLNode node){
		dataNode = node;
		RefDataWrapper refWrapper = null;
		
		tableTree.removeAll();
		refWrapper = new RefDataWrapper(null,dataNode,null);
		refWrapper.setWrapperOwner(this);
		
		TableTreeItem rootItem = new TableTreeItem(tableTree, SWT.NONE);
		rootItem.setText(com.obmerex.ide.visualeditor.Messages.getString("DataDictionaryEditPanel.Data_Defines_7")); //$NON-NLS-1$
		rootItem.setData(refWrapper);

		Vector childs = node.getChilds();
		// A node with no children leaves only the root item in the tree.
		if(childs == null)
			return;
		for(int i = 0;i < childs.size();i++){
			XMLNode aNode = (XMLNode)childs.elementAt(i);
			if("#text".equals(aNode.getNodeName())) continue;
			String refId = aNode.getAttrValue("refId");
			TableTreeItem item = new TableTreeItem(rootItem, SWT.NONE);
			if(refId != null){
				item.setText(refId);
			}else{
				item.setText(com.obmerex.ide.visualeditor.Messages.getString("HostDataPanel.DataGroup_1"));
				if(aNode.getAttrValue("label") != null)
					item.setText(1, aNode.getAttrValue("label"));
			}
			
			// While no dictionary is set, lookups are skipped and only the refId is shown.
			if(refId != null && dataDictionary != null){
				XMLNode data = getDataNode(refId);
				if(data != null){
					if(data.getAttrValue("label") != null)
						item.setText(1, data.getAttrValue("label"));
					if(data.getAttrValue("desc") != null)
						item.setText(2, data.getAttrValue("desc"));
				}else{
					item.setText(1, "Data Not defined!");
				}
			}
			
			// dataGroup and refColl entries get a wrapper without the attribute template; every
			// other entry gets element as its template.
			RefDataWrapper refDataWrapper = null;
			if("dataGroup".equals(aNode.getNodeName())){
				refDataWrapper = new RefDataWrapper(null,aNode,null);
			}else if("refColl".equals(aNode.getNodeName())){
				refDataWrapper = new RefDataWrapper(null,aNode,null);
			}else{
				refDataWrapper = new RefDataWrapper(null,aNode,element);
			}
			
			refDataWrapper.setWrapperOwner(this);
			item.setData(refDataWrapper);
			refDataWrapper.setTableTreeItem(item);
			if(aNode == activateNode)
				activateItem = item;
			addRefData(item, aNode);
		}
		// Scrolls so the first entry under the root is visible.
		TableTreeItem[] items = rootItem.getItems();
		if(items.length > 0)
			tableTree.showItem(items[0]);
	}
	
	/**
	 * Applies the same per-child handling as setModelDataNode one level down, recursing until a
	 * node has no children; groups here take their label from a different message key.
	 */
	private void addRefData(TableTreeItem item, XMLNode node){
		Vector childs = node.getChilds();
		if(childs == null || childs.size() == 0)
			return;
		for(int i = 0;i < childs.size();i++){
			XMLNode aNode = (XMLNode)childs.elementAt(i);
			if("#text".equals(aNode.getNodeName())) continue;
			String refId = aNode.getAttrValue("refId");
			TableTreeItem aItem = new TableTreeItem(item, SWT.NONE);
			if(refId != null){
				aItem.setText(refId);
			}else{
				aItem.setText(com.obmerex.ide.visualeditor.Messages.getString("HostDataPanel.DataGroup_4"));
				if(aNode.getAttrValue("label") != null)
					aItem.setText(1, aNode.getAttrValue("label"));
			}
			
			if(refId != null && dataDictionary != null){
				XMLNode data = getDataNode(refId);
				if(data != null){
					if(data.getAttrValue("label") != null)
						aItem.setText(1, data.getAttrValue("label"));
					if(data.getAttrValue("desc") != null)
						aItem.setText(2, data.getAttrValue("desc"));
				}else{
					aItem.setText(1, "Data Not defined!");
				}
			}
			
			RefDataWrapper refDataWrapper = null;
			if("dataGroup".equals(aNode.getNodeName())){
				refDataWrapper = new RefDataWrapper(null,aNode,null);
			}else if("refColl".equals(aNode.getNodeName())){
				refDataWrapper = new RefDataWrapper(null,aNode,null);
			}else{
				refDataWrapper = new RefDataWrapper(null,aNode,element);
			}
			
			refDataWrapper.setWrapperOwner(this);
			aItem.setData(refDataWrapper);
			refDataWrapper.setTableTreeItem(aItem);
			if(aNode == activateNode)
				activateItem = aItem;
			addRefData(aItem, aNode);
		}
	}
	
	/**
	 * New entries always go under the root item and directly into dataNode, whatever is selected.
	 * A null result from the dialog means nothing was chosen.
	 */
	final void addDataField(){
		Vector selectDatas = selectData();
		
		if(selectDatas == null){
			return;
		}
		
		TableTreeItem parentItem = tableTree.getItem(0);
		XMLNode pNode = dataNode;
		
		if(selectDatas != null){
			for(int i = 0;i < selectDatas.size();i++){
				XMLNode aNode = (XMLNode)selectDatas.elementAt(i);
				// Text nodes and refCommData selections are not added.
				if("#text".equals(aNode.getNodeName())) continue;
				
				if(aNode.getNodeName().equals("refCommData"))
					continue;
				XMLNode node = null;
				String dataId = aNode.getAttrValue("refId");
				// A selection with a refId is resolved through the dictionary by its last dotted
				// segment and skipped if not found. Otherwise the selected node is used directly
				// with its own id.
				if(dataId != null){
					node = getDataNode(dataId);
				}else{
					node = aNode;
					dataId = node.getAttrValue("id");
				}
				if(node != null){
					TableTreeItem item = new TableTreeItem(parentItem, SWT.NONE);
					item.setText(dataId);
					if(node.getAttrValue("label") != null)
						item.setText(1, node.getAttrValue("label"));
					if(node.getAttrValue("desc") != null)
						item.setText(2, node.getAttrValue("desc"));
					
					XMLNode refNode = new XMLNode();
					// This local shadows the field and stays null for a dataCollection, so a
					// refColl entry gets no default attributes and no template.
					Element element = null;
					if(!node.getNodeName().equals("dataCollection")){
						refNode.setNodeName("refData");
						element = this.element;
					}else{
						refNode.setNodeName("refColl");
					}
					refNode.setAttrValue("refId",dataId);
					// Only attributes that have a default value are written onto the new entry.
					if(element != null){
						Vector attrs = element.getAttributes();
						for(int j=0;j < attrs.size();j++){
							ElementAttribute attr = (ElementAttribute)attrs.elementAt(j);
							if(attr.getDefaultValue() != null)
								refNode.setAttrValue(attr.getAttrID(),attr.getDefaultValue());
						}
					}
					pNode.add(refNode);
					// Unlike the wrappers built in a tree rebuild, this wrapper also holds the
					// dictionary node the entry refers to.
					RefDataWrapper refDataWrapper = new RefDataWrapper(node,refNode,element);
					refDataWrapper.setWrapperOwner(this);
					item.setData(refDataWrapper);
					refDataWrapper.setTableTreeItem(item);
					// Mirrors the dictionary node's children below the new entry.
					addDataElement(item, node, refNode);
				}
			}
		}
	}
	
	/**
	 * Removes each selected entry's XML node from the node of its parent item, then disposes the
	 * item.
	 */
	final void deleteDataField(){
		TableTreeItem[] selects = tableTree.getSelection();
		if(selects.length == 0){
			return;
		}
		for(int i = 0;i < selects.length;i++){
			TableTreeItem item = selects[i];
			// Disposing an item also disposes its child items, so a child selected together with
			// its parent is already gone here.
			if(item.isDisposed())
				continue;
			RefDataWrapper wrapper = (RefDataWrapper)item.getData();
			TableTreeItem parent = item.getParentItem();
			if(parent != null){
				RefDataWrapper aWrapper = (RefDataWrapper)parent.getData();
				aWrapper.getRefDataNode().remove(wrapper.getRefDataNode());
			}else{
				// The root item is the only item without a parent, and its wrapper holds dataNode
				// itself, so the root is never deleted.
				if(wrapper.getRefDataNode() == dataNode)
					continue;
				dataNode.remove(wrapper.getRefDataNode());
			}
			
			item.dispose();
		}
	}
	/**
	 * Recursively mirrors node's children into refNode as refData/refColl entries. Every child
	 * needs an id or refId.
	 */
	private void addDataElement(TableTreeItem item,XMLNode node, XMLNode refNode){
		Vector childs = node.getChilds();
		if(childs == null || childs.size() == 0)
			return;
		for(int i = 0;i < childs.size();i++){
			XMLNode aNode = (XMLNode)childs.elementAt(i);
			if("#text".equals(aNode.getNodeName())) continue;
			TableTreeItem aItem = new TableTreeItem(item, SWT.NONE);
			String id = aNode.getAttrValue("id");
			// id is preferred over refId. The dictionary lookup here uses the full value, not the
			// last dotted segment as getDataNode does.
			if(id == null) id = aNode.getAttrValue("refId");
			XMLNode dataNode = dataDictionary.findChildNode(id);
			aItem.setText(id);
			if(dataNode != null && dataNode.getAttrValue("label") != null)
				aItem.setText(1, dataNode.getAttrValue("label"));
			if(dataNode != null && dataNode.getAttrValue("desc") != null)
				aItem.setText(2, dataNode.getAttrValue("desc"));
		
			XMLNode aRefNode = new XMLNode();
			if(!aNode.getNodeName().equals("dataCollection")){
				aRefNode.setNodeName("refData");
			}else{
				aRefNode.setNodeName("refColl");
			}
			aRefNode.setAttrValue("refId",id);
			refNode.add(aRefNode);
			
			// Nested entries get no default attribute values, and every nested wrapper receives
			// the element template, refColl ones included.
			RefDataWrapper refDataWrapper = new RefDataWrapper(aNode,aRefNode,this.element);
			refDataWrapper.setWrapperOwner(this);
			aItem.setData(refDataWrapper);
			refDataWrapper.setTableTreeItem(aItem);
			addDataElement(aItem, aNode, aRefNode);
		}
	}
	/**
	 * Acts only when exactly one item is selected, showing that item's wrapper in the property
	 * panel.
	 */
	private void setActivateDataItem(){
		TableTreeItem[] selects = tableTree.getSelection();
		if(selects.length != 1)
			return;
		RefDataWrapper wrapper = (RefDataWrapper)selects[0].getData();
		
		editorBeanPropertyPanel.showWrapperProperties(wrapper);
	}
	/**
	 * The dialog receives the dictionary and its editor profile. Its result is cast to a Vector of
	 * chosen nodes, and null tells addDataField to stop.
	 */
	private Vector selectData(){
		DataDictionarySelectDialog dlg = new DataDictionarySelectDialog(this.getShell(),SWT.NULL);
		dlg.setDataDictionary(this.dataDictionary);
		dlg.setProfile(this.dataDictProfile);
		Vector result = (Vector)dlg.open();
		return result;
	}

		public void setDataDictionary(XMLNode node) {
			dataDictionary = node;
		}
	
	// A qualified refId is looked up by the part after its last dot.
	private XMLNode getDataNode(String refId){
		// For example, "grp.custName" has its last dot at index 3, so "custName" is looked up; an
		// id without a dot is looked up whole.
		int idx = refId.lastIndexOf('.');
		if(idx != -1)
			return dataDictionary.findChildNode(refId.substring(idx + 1));
		else
			return dataDictionary.findChildNode(refId);
	}
	
	public XMLNode getDataDictionary() {
		return dataDictionary;
	}
		
		/**
		 * This and the following WrapperOwner queries answer null; of the owner lookups here, only
		 * getDataDictionary returns data.
		 */
		public XMLNode getChannelSettings(){
			return null;
		}
	
	public EditorProfile getDataEditorProfile() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.WrapperOwner#getCommonServiceNode()
	 */
	public XMLNode getCommonServiceNode() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.WrapperOwner#getSelfDefineNode()
	 */
	public XMLNode getSelfDefineNode() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.WrapperOwner#getExternResource()
	 */
	public XMLNode getExternResource() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.WrapperOwner#getDataType()
	 */
	public XMLNode getDataType() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.WrapperOwner#getDataTypeDef()
	 */
	public XMLNode getDataTypeDef() {
		return null;
	}


	public void dispose(){
		super.dispose();
	}


	/**
	 * Left empty so that constructing this subclass runs no SWT subclass check.
	 */
	protected void checkSubclass(){
	}

	/**
	 * Passed on to the dictionary selection dialog opened by Add.
	 */
	public void setDataDictionaryEditorProfile(EditorProfile profile) {
		dataDictProfile = profile;
		
	}

}

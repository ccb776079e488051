/*
 * Collects the data a JSP page can show from a business-data node, resolving references through a
 * data dictionary and a common-data node, and lets the user check items in a tree to generate
 * label and text tags. createControl builds the widgets, then filteringData fills two id-keyed
 * maps, and initTable turns them into tree rows. Data elements sit at the top level, and groups
 * hold their elements as child rows. After the user checks rows, the wizard calls setXMLNode or
 * setTableXMLNode to emit tags for each checked leaf, naming nested items with their parent's id
 * as a prefix.
 */
package com.obmerex.emp.ide.jsp.tagWizard;

import com.obmerex.ide.editor.XMLNode;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TextDefinePage extends WizardPage {
	protected Tree dataTree;//控件table
	private Button usertableButton = null;//是否有userTable

	/**
	 * Top-level dataElement nodes and dataGroup nodes keyed by id; add2Map keeps the first node
	 * seen for each id.
	 */
	private HashMap allDataDefine = new HashMap();
	private HashMap allDataGroup = new HashMap();
	
	private XMLNode bizData = null;
	private XMLNode dataDictionary = null;
	private XMLNode commonDataNode = null;
	/**
	 * Counter that numbers the generated emp:label names; it is never reset, so a second
	 * generation pass on the same page continues the numbering.
	 */
	private int sign = 0 ;
	public TextDefinePage(String pageName,XMLNode bizData,XMLNode dict,XMLNode commonData) {
		super(pageName);
		this.bizData = bizData;
		dataDictionary = dict;
		commonDataNode = commonData;
	}
	
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		container.setLayout(gridLayout);
		setControl(container);
		
	    usertableButton = new Button(container,SWT.CHECK);
		usertableButton.setLayoutData(new GridData());
		usertableButton.setText("userTable");
		
		dataTree = new Tree(container, SWT.CHECK |SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		dataTree.setLinesVisible(true);
		dataTree.setHeaderVisible(true);
		GridData inputdata = new GridData(SWT.RIGHT, SWT.FILL, true, true);
		inputdata.heightHint = 98;
		dataTree.setLayoutData(inputdata);
		
		// On mouse down, a checked and grayed row shows an error under the page, and an unchecked
		// grayed row clears it; rows that are not grayed leave the message as it is. Mouse up
		// makes the wizard re-check its buttons after a check change.
		dataTree.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent e){
				TreeItem[] item =dataTree.getSelection();
				if(item.length == 0)
					return;
				//被选节点被选中并且是灰色状态时，不能进行选择
				if((item[0].getChecked()) && (item[0].getGrayed())){
					setErrorMessage("此数据不能在页面表现!");//在控件下显示错误
				}else{
					if((!item[0].getChecked()) && (item[0].getGrayed()))
						setErrorMessage(null);
				}
				
			}
			public void mouseUp(MouseEvent e){
				getContainer().updateButtons();

			}
			
		});
		
		TreeColumn newColumnTableColumn = new TreeColumn(dataTree, SWT.NONE);	
		newColumnTableColumn.setWidth(100);
		newColumnTableColumn.setText("数据ID");
		
		TreeColumn newColumnTableColumn_1 = new TreeColumn(dataTree, SWT.NONE);
		newColumnTableColumn_1.setWidth(100);
		newColumnTableColumn_1.setText("数据名称");
		
		TreeColumn newColumnTableColumn_2 = new TreeColumn(dataTree, SWT.NONE);
		newColumnTableColumn_2.setWidth(100);
		newColumnTableColumn_2.setText("数据类型");

		TreeColumn newColumnTableColumn_3 = new TreeColumn(dataTree, SWT.NONE);
		newColumnTableColumn_3.setWidth(98);
		newColumnTableColumn_3.setText("访问类型");

		TreeColumn newColumnTableColumn_4 = new TreeColumn(dataTree, SWT.NONE);
		newColumnTableColumn_4.setWidth(104);
		newColumnTableColumn_4.setText("描述");
		
		// Filtering must run first, because initTable only reads the maps it fills.
		filteringData();
		initTable();
	}
	
	//用筛选出的数据和数据组初始化树形表格
	private  void initTable(){
		// Only dataElement nodes become top-level rows here; their second column uses the label
		// attribute, while the child rows of groups use name.
		for(Iterator iterator = allDataDefine.values().iterator();iterator.hasNext();){
			XMLNode dataNode = (XMLNode)iterator.next();
			if(!"dataElement".equals(dataNode.getNodeName()))
				continue;
			TreeItem item = new TreeItem(dataTree, SWT.NONE);
			String [] attrs = new String[5];
			attrs[0] = dataNode.getAttrValue("id");
			attrs[1] = dataNode.getAttrValue("label");
			attrs[2] = dataNode.getNodeName();
			attrs[3] = dataNode.getAttrValue("access");
			attrs[4] = dataNode.getAttrValue("desc");
			item.setText(attrs);
			item.setData(dataNode);
		}
		for(Iterator iterator = allDataGroup.values().iterator();iterator.hasNext();){
			XMLNode groupNode = (XMLNode)iterator.next();
			if(!"dataGroup".equals(groupNode.getNodeName()))
				continue;
			TreeItem item = new TreeItem(dataTree, SWT.NONE);
			String [] attrs = new String[5];
			attrs[0] = groupNode.getAttrValue("id");
			attrs[1] = groupNode.getAttrValue("name");
			attrs[2] = groupNode.getNodeName();
			attrs[3] = groupNode.getAttrValue("access");
			attrs[4] = groupNode.getAttrValue("desc");
			item.setText(attrs);
			item.setData(groupNode);

			// Each group gets one child row per dataElement child, so the tree is never deeper
			// than two levels.
			for(int i = 0;i < groupNode.getChilds().size();i++){
				XMLNode dataNode = (XMLNode)groupNode.getChilds().elementAt(i);
				
				if(!"dataElement".equals(dataNode.getNodeName()))
					continue;
				TreeItem aItem = new TreeItem(item,SWT.NONE);
				attrs = new String[5];
				attrs[0] = dataNode.getAttrValue("id");
				attrs[1] = dataNode.getAttrValue("name");
				attrs[2] = dataNode.getNodeName();
				attrs[3] = dataNode.getAttrValue("access");
				attrs[4] = dataNode.getAttrValue("desc");
				aItem.setText(attrs);
				aItem.setData(dataNode);
			}
			
		}
	}
	public void setXMLNode(XMLNode node){
		
		// Unchecked leaves are skipped, but every row with children is passed on whatever its own
		// check state, so checked children of an unchecked group still produce tags.
		for(int i=0; i< dataTree.getItemCount();i++){
			TreeItem item =dataTree.getItem(i);
			if((!item.getChecked()) && (item.getItemCount() == 0))
				continue;
			setChildNode(node,item,"");
		}
	}
	public void setTableXMLNode(XMLNode node){
		// Each checked leaf becomes its own tr/td row; the table is added to the node even when
		// nothing is checked.
		XMLNode tableNode = new XMLNode("table");
		for(int i=0; i< dataTree.getItemCount();i++){
			TreeItem item =dataTree.getItem(i);			
			setTableItem(item,tableNode,"");
		}
		node.add(tableNode);
	}
		
	private void setTableItem(TreeItem item, XMLNode tableNode, String str) {
		if((item.getChecked()) && (item.getItemCount() == 0)){
			XMLNode trNode = new XMLNode("tr");
			XMLNode tdNode = new XMLNode("td");
			setChildNode(tdNode,item,str);
			trNode.add(tdNode);
			tableNode.add(trNode);
		}
		if(item.getItemCount() == 0)
			return ;
		for(int i = 0;i<item.getItemCount();i++){
			// Children get the parent's id plus a dot as prefix, so a child 'name' under group
			// 'cust' yields dataName 'cust.name'.
			setTableItem(item.getItem(i),tableNode,item.getText(0)+".");
		}		
	}
	
	//为选中的叶子节点生成emp:label和emp:text标签，str为数据名前缀
	private void setChildNode(XMLNode node,TreeItem item,String str) {
		// A checked leaf emits a pair: an emp:label named label0, label1 and so on from sign,
		// carrying the data name and the row's second column as text, then an emp:text named by
		// the row id. An unchecked leaf falls through to a loop over zero children and emits
		// nothing, while a row with children ignores its own check and recurses.
		if(item.getItemCount() == 0 && item.getChecked()){
			XMLNode childNode = new XMLNode("emp:label");
			childNode.setAttrValue("name", "label"+(sign++));
			childNode.setAttrValue("dataName", str+item.getText(0));
			childNode.setAttrValue("text", item.getText(1));
			node.add(childNode);
			XMLNode textChildNode = new XMLNode("emp:text");
			textChildNode.setAttrValue("name", item.getText(0));
			textChildNode.setAttrValue("dataName", str+item.getText(0));
			node.add(textChildNode);
			return ;
		}
		for(int i = 0;i <item.getItemCount();i++){
			setChildNode(node,item.getItem(i),item.getText(0)+".");
		}
	}
	
	public boolean isUserTable(){
		if(usertableButton.getSelection())
			return true;
		return false;
	}
 
	//从数据集合中筛选出显示需要显示的数据
	private void filteringData() {
		// Only direct children of bizData are examined: refData by its access value, dataGroup,
		// and refCommData; other node names and refData with other access values are ignored.
		for(int i = 0; i< bizData.getChilds().size();i++){
			XMLNode aBizData = (XMLNode)bizData.getChilds().elementAt(i);
			if("refData".equals(aBizData.getNodeName())){
				String access = aBizData.getAttrValue("access");
				if("private".equals(access))
					add2Map(filteringPrivateData(aBizData));
				else if("session".equals(access))
					//调用filteringSessionData处理session类型数据。
					add2Map(filteringSessionData(aBizData));
			}else if("dataGroup".equals(aBizData.getNodeName())){
					add2Map(filteringGroupData(aBizData));
			}else if("refCommData".equals(aBizData.getNodeName())){
			    //调用filteringTempletData处理数据模板中<refCommData>/<refData>中的数据。
				add2Map(filteringTempletData(aBizData));
			}
		}
	}

	private void add2Map(XMLNode dataNode){
		if(dataNode == null)
			return ;
		if("dataElement".equals(dataNode.getNodeName())){
			String dataId = dataNode.getAttrValue("id");
			if(!allDataDefine.containsKey(dataId))
				allDataDefine.put(dataId,dataNode);
		}else if("dataGroup".equals(dataNode.getNodeName())){
			String groupId = dataNode.getAttrValue("id");
			if(!allDataGroup.containsKey(groupId))
				allDataGroup.put(groupId,dataNode);

		}
	}
	
	//根据集合数据组的id从数据字典里面找到相应的数据
	private XMLNode filteringGroupData(XMLNode groupData){
		// Builds a new group copying id, name and access, and adds a clone of each dictionary
		// dataElement that its refData children point to by refId; unresolved references are
		// dropped, so the group may be empty.
		if(groupData == null || !"dataGroup".equals(groupData.getNodeName()))
			return null;
		XMLNode retGroupData = new XMLNode("dataGroup");
		retGroupData.setAttrValue("id",groupData.getAttrValue("id"));
		retGroupData.setAttrValue("name",groupData.getAttrValue("name"));
		retGroupData.setAttrValue("access", groupData.getAttrValue("access"));
		
		for(int i = 0;i < groupData.getChilds().size();i++){
			XMLNode aRefData = (XMLNode)groupData.getChilds().elementAt(i);
			if(!"refData".equals(aRefData.getNodeName()))
				continue;
			XMLNode dataDefine = dataDictionary.findChildNode(aRefData.getAttrValue("refId"));
			if(dataDefine != null && "dataElement".equals(dataDefine.getNodeName()))
				retGroupData.add((XMLNode)dataDefine.clone());
		}
		
		return retGroupData;
	}
	//选取privatereference数据到表格
	private XMLNode filteringPrivateData(XMLNode privateData){
		if(privateData == null || !"refData".equals(privateData.getNodeName()))
			return null;
		// Cloning leaves the dictionary entry unchanged when access is overwritten on the copy.
		if(!"private".equals(privateData.getAttrValue("access")))
			return null;
		XMLNode dataDefine = dataDictionary.findChildNode(privateData.getAttrValue("refId"));
		if(dataDefine != null && "dataElement".equals(dataDefine.getNodeName())){
			XMLNode newData = (XMLNode)dataDefine.clone();
				newData.setAttrValue("access", "private");
			return newData;
		}
		return null;
	}
	//选取sessionreference数据到表格
	private XMLNode filteringSessionData(XMLNode sessionData){
		if(sessionData == null || !"refData".equals(sessionData.getNodeName()))
			return null;
		if(!"session".equals(sessionData.getAttrValue("access")))
			return null;
		XMLNode dataDefine = dataDictionary.findChildNode(sessionData.getAttrValue("refId"));
		if(dataDefine != null && "dataElement".equals(dataDefine.getNodeName())){
			XMLNode newData = (XMLNode)dataDefine.clone();
				newData.setAttrValue("access", "session");
			return newData;
		}
		return null;
	}
	//选取数据模板中的数据到表格<refCommData> access="templet"
	private XMLNode filteringTempletData(XMLNode ommonData){
		if(ommonData == null || !"refCommData".equals(ommonData.getNodeName()))
			return null;
		// The refId is looked up first as a child node of the common data, then as a refData child
		// whose refId matches. A dataGroup result is resolved through filteringGroupData, and a
		// refData result is resolved through the dictionary and marked templet.
		if(!"templet".equals(ommonData.getAttrValue("access")))
			return null;
		XMLNode dataDefine = commonDataNode.findChildNode(ommonData.getAttrValue("refId"));
		if(dataDefine == null)
			dataDefine = commonDataNode.findChildNodeWithAttrValue("refData", "refId", ommonData.getAttrValue("refId"));
		
		
		if(dataDefine == null)
			return null; 
		if("dataGroup".equals(dataDefine.getNodeName()))
				return filteringGroupData(dataDefine);
		else if("refData".equals(dataDefine.getNodeName())){
			dataDefine = dataDictionary.findChildNode(dataDefine.getAttrValue("refId"));
			if(dataDefine != null && "dataElement".equals(dataDefine.getNodeName())){
				XMLNode newData = (XMLNode)dataDefine.clone();
					newData.setAttrValue("access", "templet");
				return newData;
			}
		}

		return null;
	}
	
}

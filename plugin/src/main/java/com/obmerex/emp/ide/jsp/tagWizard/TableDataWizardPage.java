/*
 * Lets the user choose one data collection and list its data elements as checkable rows, then
 * writes the checked rows out as emp:tableColumn nodes. createControl builds the widgets and then
 * calls filteringData, which walks the children of bizData. It resolves each reference through the
 * data dictionary or the common data node and stores every dataCollection it finds in
 * allDataCollection. The button opens a dialog over that map, the chosen collection fills the
 * tree, and setXMLNode later reads the checked rows back.
 */
package com.obmerex.emp.ide.jsp.tagWizard;

import com.obmerex.ide.editor.XMLNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TableDataWizardPage extends WizardPage {
	
	/**
	 * A checkbox Tree used as a flat list; each row gets five texts (id, name, desc, access, node
	 * name), but only three columns are created and only the first two are read back.
	 */
	Tree table;
	Text text;
	
	XMLNode dataDictionary = null;
	private XMLNode bizData = null;
	private XMLNode commonDataNode = null;
	/**
	 * Maps a key (a collection id, or a group id and collection id joined by a dot) to its
	 * dataCollection node; the first node stored under a key is kept and later duplicates are
	 * ignored.
	 */
	HashMap allDataCollection = new HashMap();
	
	XMLNode selectedCollNode = null;
	
	public TableDataWizardPage(String pageName, XMLNode bizData, XMLNode dict, XMLNode commData) {
		super(pageName);
		
		this.bizData = bizData;
		this.dataDictionary = dict;
		this.commonDataNode = commData;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		setControl(container);
		
		Label icollnameLabel = new Label(container, SWT.NONE);
		icollnameLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
		icollnameLabel.setText("ICollName:");
		
		text = new Text(container, SWT.BORDER);
		// Not editable, because its value comes only from the dialog; getIcolId returns it.
		text.setEditable(false);
		text.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
		
		Button button = new Button(container, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableSelectIcollDialog dialog = new TableSelectIcollDialog(allDataCollection, getShell(),
						SWT.TITLE | SWT.BORDER);
				dialog.open();

				selectedCollNode = dialog.getICollNode();
				// If the dialog returns no collection, both the text and the existing rows are
				// left unchanged.
				if(selectedCollNode == null){
					return;
				}
				
				text.setText(dialog.getICollId());
				// Clears the rows of a previous choice so that old checks do not carry over.
				table.removeAll();
				
				// Each child of the chosen collection is looked up in the dictionary by refId; a
				// child with no entry, or whose entry is not a dataElement, gets no row.
				for(int i = 0; i < selectedCollNode.getChilds().size(); i ++){
					XMLNode dataNode = (XMLNode) selectedCollNode.getChilds().elementAt(i);
					dataNode = dataDictionary.findChildNode(dataNode.getAttrValue("refId"));
					if(dataNode == null){
						continue;
					}
					if(!"dataElement".equals(dataNode.getNodeName())){
						continue;
					}
					TreeItem item = new TreeItem(table, SWT.NONE);
					item.setText(new String[]{dataNode.getAttrValue("id"), dataNode.getAttrValue("name"), 
							dataNode.getAttrValue("desc"), dataNode.getAttrValue("access"), dataNode.getNodeName()});
				}
				
			}
		});
		button.setText(">>");
		
		table = new Tree(container, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		table.addSelectionListener(new SelectionAdapter() {
			//表格选中状态change
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] item = table.getSelection();
				// A click on the checkbox is left to SWT; a click anywhere else toggles the first
				// selected row, so the whole row acts as its checkbox.
				if(e.detail == SWT.CHECK || item.length == 0){
					return;
				}
				item[0].setChecked(!item[0].getChecked());
			}
		});
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Spans all three columns of the container and five rows, and takes up the spare space in
		// both directions.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 5));
		
		TreeColumn idColumn = new TreeColumn(table, SWT.NONE);
		idColumn.setWidth(77);
		idColumn.setText("\u6570\u636eID");
		
		TreeColumn nameColumn = new TreeColumn(table, SWT.NONE);
		nameColumn.setWidth(62);
		nameColumn.setText("\u6570\u636e\u540d\u79f0");
		
		TreeColumn descColumn = new TreeColumn(table, SWT.NONE);
		descColumn.setWidth(67);
		descColumn.setText("\u63cf\u8ff0");
		// Runs last, so the map is already filled before the button can open the dialog.
		filteringData();
	}
	
	private void filteringData(){
		for(int i = 0; i < bizData.getChilds().size(); i ++){
			XMLNode aBizData = (XMLNode)bizData.getChilds().elementAt(i);
			XMLNode dataNode = null;
			// A refData whose access is neither private nor session leaves dataNode null, and
			// add2Map ignores it.
			if("refData".equals(aBizData.getNodeName())){
				String access = aBizData.getAttrValue("access");
				if("private".equals(access)){
					dataNode = filteringPrivateData(aBizData);
				}else if("session".equals(access)){
					dataNode = filteringSessionData(aBizData);
				}
				add2Map(dataNode);
			}else if("dataGroup".equals(aBizData.getNodeName())){
				dataNode = filteringGroupData(aBizData);
				add2Map(dataNode);
			}else if("refCommData".equals(aBizData.getNodeName())){
				dataNode = filteringTempletData(aBizData);
				add2Map(dataNode);
			}
		}
	}
	
	private void add2Map(XMLNode dataNode){
		if(dataNode == null){
			return;
		}

		// A single collection is keyed by its own id, e.g. id c gives key c.
		if("dataCollection".equals(dataNode.getNodeName())){
			String dataId = dataNode.getAttrValue("id");
			if(!allDataCollection.containsKey(dataId)){
				allDataCollection.put(dataId, dataNode);
			}
			return;
		}else if("dataGroup".equals(dataNode.getNodeName())){
			String groupId = dataNode.getAttrValue("id");
			String access = dataNode.getAttrValue("access");
			//过滤所有非dataCollection
			for(int i = 0; i < dataNode.getChilds().size(); i ++){
				XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
				// Every child takes the group's access, including children that are then skipped;
				// the nodes changed here are the ones filteringGroupData built from clones.
				aNode.setAttrValue("access", access);
				if("dataCollection".equals(aNode.getNodeName())){
					String dataId = groupId + "." + aNode.getAttrValue("id");
					if(!allDataCollection.containsKey(dataId)){
						allDataCollection.put(dataId, aNode);
					}
				}
			}
			return;
		}
	}
	
	//从二级数据域过滤数据(保留所有ICOL)
	private XMLNode filteringGroupData(XMLNode groupData){
		if(groupData == null){
			return null;
		}
		if(!"dataGroup".equals(groupData.getNodeName())){
			return null;
		}
		
		// The new group carries only id, name and access, and its children are clones of the
		// dictionary entries, not the entries themselves.
		XMLNode retGroupData = new XMLNode("dataGroup");
		retGroupData.setAttrValue("id", groupData.getAttrValue("id"));
		retGroupData.setAttrValue("name", groupData.getAttrValue("name"));
		retGroupData.setAttrValue("access", groupData.getAttrValue("access"));
		
		for(int i = 0; i < groupData.getChilds().size(); i ++){
			XMLNode aRefData = (XMLNode)groupData.getChilds().elementAt(i);
			
			// Only refData children whose refId resolves to a dataCollection in the dictionary are
			// kept; everything else is dropped without notice.
			if(!"refData".equals(aRefData.getNodeName())){
				continue;
			}
			
			XMLNode dataDefine = dataDictionary.findChildNode(aRefData.getAttrValue("refId"));
			if(dataDefine == null){
				continue;
			}
			if(!"dataCollection".equals(dataDefine.getNodeName())){
				continue;
			}
			
			retGroupData.add((XMLNode)dataDefine.clone());
		}
		
		return retGroupData;
	}
	
	//从私有数据域过滤private数据(保留所有ICOL)
	private XMLNode filteringPrivateData(XMLNode privateData){
		if(privateData == null){
			return null;
		}
		if(!"refData".equals(privateData.getNodeName())){
			return null;
		}
		// Repeats the access check the caller already made, so any non-private refData returns
		// null here as well.
		if(!"private".equals(privateData.getAttrValue("access"))){
			return null;
		}
		
		XMLNode dataDefine = dataDictionary.findChildNode(privateData.getAttrValue("refId"));
		if(dataDefine == null){
			return null;
		}
		if(!"dataCollection".equals(dataDefine.getNodeName())){
			return null;
		}
		
		XMLNode newData = (XMLNode)dataDefine.clone();
		// The clone, not the dictionary entry, is marked private.
		newData.setAttrValue("access", "private");
		
		return newData;
	}
	
	//从会话数据域中过滤session数据(保留所有ICOL)
	private XMLNode filteringSessionData(XMLNode sessionData){
		if(sessionData == null){
			return null;
		}
		if(!"refData".equals(sessionData.getNodeName())){
			return null;
		}
		if(!"session".equals(sessionData.getAttrValue("access"))){
			return null;
		}
		
		XMLNode dataDefine = dataDictionary.findChildNode(sessionData.getAttrValue("refId"));
		if(dataDefine == null){
			return null;
		}
		if(!"dataCollection".equals(dataDefine.getNodeName())){
			return null;
		}
		
		XMLNode newData = (XMLNode)dataDefine.clone();
		// The clone, not the dictionary entry, is marked session.
		newData.setAttrValue("access", "session");
		
		return newData;
	}
	
	//从模板数据域中过滤refData
	private XMLNode filteringTempletData(XMLNode templetData){
		if(templetData == null){
			return null;
		}
		if(!"refCommData".equals(templetData.getNodeName())){
			return null;
		}
		// Only a refCommData marked templet is resolved; any other access returns null.
		if(!"templet".equals(templetData.getAttrValue("access"))){
			return null;
		}
		
		// First looks the refId up as a direct child of the common data, then falls back to a
		// refData child whose refId attribute matches.
		XMLNode dataDefine = commonDataNode.findChildNode(templetData.getAttrValue("refId"));
		if(dataDefine == null){
			dataDefine = commonDataNode.findChildNodeWithAttrValue(
					"refData", "refId", templetData.getAttrValue("refId"));
		}
		if(dataDefine == null){
			return null;
		}
		
		// A group is filtered like a business group and keeps its own access; a refData is
		// resolved once more through the dictionary; any other node type returns null.
		if("dataGroup".equals(dataDefine.getNodeName())){
			return filteringGroupData(dataDefine);
		}else if("refData".equals(dataDefine.getNodeName())){
			dataDefine = dataDictionary.findChildNode(dataDefine.getAttrValue("refId"));
		}else{
			return null;
		}
		if(dataDefine == null){
			return null;
		}
		if(!"dataCollection".equals(dataDefine.getNodeName())){
			return null;
		}
		
		XMLNode newData = (XMLNode)dataDefine.clone();
		newData.setAttrValue("access", "templet");
		
		return newData;
	}

	public String getIcolId() {
		return text.getText();
	}

	public void setXMLNode(XMLNode node) {
		 // Each checked row becomes one tableColumn in tree order, with dataName from column 0 and
		 // label from column 1.
		 ArrayList selectList = getSelectItem();
		  for (int i = 0; i < selectList.size(); i++) {
			  HashMap map = (HashMap)selectList.get(i);
			  
			  XMLNode itemNode = new XMLNode("emp:tableColumn");
			  itemNode.setAttrValue("dataName", map.get("id").toString());
			  itemNode.setAttrValue("label", map.get("name").toString()); // 列表的标题
			  node.add(itemNode);
		  }
	}
	
	
	 private ArrayList getSelectItem(){
  	  	ArrayList selectList = new ArrayList();
  	  	
  	  	// Only top-level items are scanned; that covers every row, because the button handler adds
  	  	// rows directly under the tree.
  	  	for (int i = 0; i < table.getItemCount(); i++) {
  	  		TreeItem item = table.getItem(i);
  	  		if (item.getChecked()) {
  	  			HashMap map = new HashMap();
  	  			map.put("id", item.getText(0));
  	  			map.put("name", item.getText(1));
  	  			
  	  			selectList.add(map);
  	  		}
  	  		
  	  	}
  	  
  	  	return selectList;
     }
	
}

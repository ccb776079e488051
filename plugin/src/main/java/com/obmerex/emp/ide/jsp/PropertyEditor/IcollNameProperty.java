/*
 * Builds content-assist proposals for collection names, reusing a DataNameProperty to gather
 * collections and groups from the inherited fields. Each dataCollection named by a group member is
 * added again under the id group id, dot, collection id. Every collection header is then proposed
 * with its member ids as its description.
 */
package com.obmerex.emp.ide.jsp.PropertyEditor;

import com.obmerex.emp.ide.plugin.editors.jsp.contentassistant.ValueProposal;
import com.obmerex.emp.ide.plugin.editors.jsp.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.XMLNode;

import java.util.ArrayList;
import java.util.HashMap;

public class IcollNameProperty  extends PropertyEditorSuport {
	private ArrayList collList;
	private ArrayList groupList;
	/**
	 * Its collectionList and groupList fields are handed back directly and held here as collList
	 * and groupList.
	 */
	private DataNameProperty dataNameProperty = new DataNameProperty();
	public IcollNameProperty() {
		super();
		collList = new ArrayList();
	}
	
	public ArrayList getPropertyValueList(String dataIdPrefix,int startOffset,int endOffset){
		//先获取data数据，添加到dataList数据中
		//参数：模版节点、数据字典、sesessChann配置、数据
		collList = dataNameProperty.getDataCollectionList(refDataNode,dataDictionary,channelSettings,commonDataNode);
		// Call order matters: getBizroupList clears collectionList, the same object collList now
		// refers to, and getData refills it once, while groupList was cleared by
		// getDataCollectionList. So both lists hold a single pass of results.
		groupList = dataNameProperty.getBizroupList(refDataNode,dataDictionary,channelSettings,commonDataNode);
		ArrayList valueList = new ArrayList();
		
		//将group引用的dataCollection以"组名."为前缀加入collList
		addGroupCollection();
		
		//添加collection值到列表
		addCollection(dataIdPrefix,valueList,startOffset,endOffset);
		return valueList;
	}
	private void addCollection(String dataIdPrefix,ArrayList valueList,int startOffset,int endOffset){
		if(collList.size() == 0)
			return;
		//组名
		String groupId="";
		String groupdesc = "";
		ValueProposal vp = null;
		HashMap startColl = (HashMap)collList.get(0);
		groupId = startColl.get("id").toString();
		for(int i=1;i<=collList.size();i++){
			HashMap collMap = i<collList.size() ? (HashMap)collList.get(i) : null;
			//如果是data数据时，添加数据;如果是coll数据重置groupid、desc
			if(collMap==null||collMap.get("sign").equals("coll")){
				vp = new ValueProposal(groupId,groupdesc,startOffset,endOffset);
				//只选取光标前为固定格式前缀的数据
				if(dataIdPrefix==null||dataIdPrefix.length()==0){
					valueList.add(vp);
				}else if((groupId.startsWith(dataIdPrefix))){
					//判断添加的数据与输入的数据是否一致
					valueList.add(vp);
				}
				if(collMap==null)
					break;
				groupId = collMap.get("id").toString();
				groupdesc = "";
			}
			// Runs after the header check, so a member right after a new header goes into the
			// reset description; on the end pass the break has already left the loop before
			// collMap is read.
			if(collMap.get("sign").equals("data")){
				groupdesc = groupdesc + collMap.get("id").toString()+"\n";
			}
		}
	}
	
	/**
	 * For each data member of a group, finds dictionary dataCollections with that id and appends
	 * them to collList under the latest group id; for example group g1 with member list1 adds
	 * "g1.list1".
	 */
	private void addGroupCollection(){
		//组名
		String gropId ="";
		for(int i=0;i<groupList.size();i++){
			HashMap groupMap = (HashMap)groupList.get(i);
			if(groupMap.get("sign").equals("coll")){
				gropId=groupMap.get("id").toString();
			}
			if(groupMap.get("sign").equals("data")){
				for(int j=0; j<dataDictionary.getChilds().size(); j++){
					XMLNode dataNode = (XMLNode)dataDictionary.getChilds().elementAt(j);
					if("dataCollection".equals(dataNode.getNodeName())&&groupMap.get("id").equals(dataNode.getAttrValue("id"))){
						initGroupList(dataNode,collList,gropId+".");
					}
				}	
			}
		}
	}
	/**
	 * Same flattening as in DataNameProperty, except that the header id gets the given prefix.
	 */
	private void initGroupList(XMLNode dataCollection,ArrayList dataList,String groupId){
		//将dataCollection进行包装 (以sign字段区分为dataCollection直接包含的数据和对应的数据)
		HashMap dataCollMap = new HashMap();
		dataCollMap.put("sign","coll");
		dataCollMap.put("id",groupId+dataCollection.getAttrValue("id"));
		dataCollMap.put("name",dataCollection.getAttrValue("label"));
		dataCollMap.put("data",dataCollection.getNodeName());
		dataCollMap.put("type",dataCollection.getAttrValue("access"));
		dataCollMap.put("desc",dataCollection.getAttrValue("desc"));
		dataList.add(dataCollMap);
		for(int k=0;k<dataCollection.getChilds().size();k++){
			//查找dataCollection下的数据
			XMLNode ChildNode = (XMLNode)dataCollection.getChilds().elementAt(k);
			//忽略传进的XMLNode的正文(默认都为节点)
			if("#text".equals(ChildNode.getNodeName())){
				continue;
			}
			//对dataCollection下的数据进行包装
			//(以sign字段区分为dataCollection直接包含的数据和对应的数据,sign为data时对应Map中为对应data数据)
			HashMap ChildNodeMap = new HashMap();
			ChildNodeMap.put("sign","data");
			ChildNodeMap.put("id",ChildNode.getAttrValue("refId"));
			dataList.add(ChildNodeMap);
		}
	}
}

/*
 * Builds content-assist proposals for data names from the inherited refDataNode, dataDictionary,
 * channelSettings and commonDataNode fields. getData walks the element children of refDataNode and
 * resolves each one by its access attribute. It returns the plain data elements, and as a side
 * effect it appends flattened groups to groupList and collections to collectionList. Each
 * flattened group or collection is one "coll" map followed by one "data" map per element child,
 * which holds that child's refId. Because getData only appends to those two fields, callers clear
 * them first; getPropertyValueList then turns elements, group members and collections into
 * ValueProposal objects, in that order, filtered by the typed prefix.
 */
package com.obmerex.emp.ide.jsp.PropertyEditor;

import com.obmerex.emp.ide.plugin.editors.jsp.contentassistant.ValueProposal;
import com.obmerex.emp.ide.plugin.editors.jsp.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.XMLNode;

import java.util.ArrayList;
import java.util.HashMap;

public class DataNameProperty extends PropertyEditorSuport {
	/**
	 * Flattened dataGroup entries in coll/data order, filled by getData through initGroupList and
	 * read by addGroup.
	 */
	private ArrayList groupList;
	/**
	 * Element maps from the latest getData call, each with id, name, data, type and desc keys.
	 */
	private ArrayList dataList;
	/**
	 * Flattened dataCollection entries in coll/data order, read by addCollection.
	 */
	private ArrayList collectionList;
	public DataNameProperty() {
		super();
		groupList = new ArrayList();
		dataList = new ArrayList();
		collectionList = new ArrayList();
	}
	
	/**
	 * dataList is replaced on each call. getData only appends to groupList and collectionList, so
	 * they are cleared first and entries from earlier calls do not stay in them.
	 */
	public ArrayList getPropertyValueList(String dataIdPrefix,int startOffset,int endOffset){
		//先获取data数据，添加到dataList数据中
		groupList.clear();
		collectionList.clear();
		dataList = getData(refDataNode,dataDictionary,channelSettings,commonDataNode);
		
		ArrayList valueList = new ArrayList();
		
		//添加dataElement值到列表
		//参数：data列表、添加的列表、当前输入框光标的前面文字和后面文字
		addElemet(dataIdPrefix,valueList,startOffset,endOffset);
		
		//添加group值到列表
		addGroup(dataIdPrefix,valueList,startOffset,endOffset);
		
		//添加collection值到列表（来源公共区）
		addCollection(dataIdPrefix,valueList,startOffset,endOffset);
		return valueList;
	}
	
	
	/**
	 * Proposes each data element by its id, with its label as the description; a null or empty
	 * prefix keeps every element.
	 */
	private void addElemet(String dataIdPrefix,ArrayList valueList,int startOffset,int endOffset){
		ValueProposal vp = null;
		for(int i=0;i<dataList.size();i++){
			HashMap dataMap = (HashMap)dataList.get(i);
			vp = new ValueProposal(dataMap.get("id").toString(),dataMap.get("name").toString(),startOffset,endOffset);
			//只选取光标前为固定格式前缀的数据
			if(dataIdPrefix==null||dataIdPrefix.length()==0){
				valueList.add(vp);
			}else if((dataMap.get("id").toString().startsWith(dataIdPrefix))){
				//判断添加的数据与输入的数据是否一致
				valueList.add(vp);
			}
		}
	}
	private void addGroup(String dataIdPrefix,ArrayList valueList,int startOffset,int endOffset){
		//组名
		String groupId ="";
		ValueProposal vp = null;
		// groupId holds the id of the latest "coll" entry, so each child is proposed as
		// group.child. For example, group "g1" with refId "amt" gives "g1.amt". The prefix is
		// tested against that whole group.child id, so "g1.a" keeps "g1.amt".
		for(int i=0;i<groupList.size();i++){
			HashMap groupMap = (HashMap)groupList.get(i);
			if(groupMap.get("sign").equals("coll")){
				groupId=groupMap.get("id").toString();
			}
			if(groupMap.get("sign").equals("data")){
				vp = new ValueProposal(groupId+"."+groupMap.get("id").toString(),"group数据",startOffset,endOffset);
				//只选取光标前为固定格式前缀的数据
				if(dataIdPrefix==null||dataIdPrefix.length()==0){
					valueList.add(vp);
				}else if(((groupId+"."+groupMap.get("id").toString()).startsWith(dataIdPrefix))){
					//判断添加的数据与输入的数据是否一致
					valueList.add(vp);
				}
			}
		}
	}
	private void addCollection(String dataIdPrefix,ArrayList valueList,int startOffset,int endOffset){
		if(collectionList.size() == 0)
			return;
		//组名
		String groupId="";
		String groupdesc = "";
		ValueProposal vp = null;
		// Index 0 is taken as the first container header and the loop starts at 1. The extra pass
		// at i == size closes the last container, so a list with a single entry is proposed too.
		HashMap startColl = (HashMap)collectionList.get(0);
		groupId = startColl.get("id").toString();
		for(int i=1;i<=collectionList.size();i++){
			HashMap collMap = i<collectionList.size() ? (HashMap)collectionList.get(i) : null;
			// Member ids build up one per line in the current container's description. For example
			// [coll A, data x, data y, coll B, data z] gives A with "x\ny\n" and B with "z\n".
			if(collMap!=null&&collMap.get("sign").equals("data")){
				groupdesc = groupdesc + collMap.get("id").toString()+"\n";
			}
			//如果是data数据时，添加数据;如果是coll数据重置groupid、desc
			if(collMap==null||collMap.get("sign").equals("coll")){
				// A container is proposed only when the next header or the end of the list is
				// reached, so its description already holds all of its members.
				vp = new ValueProposal(groupId,groupdesc,startOffset,endOffset);
				//只选取光标前为固定格式前缀的数据
				if(dataIdPrefix==null||dataIdPrefix.length()==0){
					valueList.add(vp);
				}else if((groupId.startsWith(dataIdPrefix))){
					//判断添加的数据与输入的数据是否一致
					valueList.add(vp);
				}
				// On the end pass collMap is null, so the loop stops here before an id is read
				// from it.
				if(collMap==null)
					break;
				groupId = collMap.get("id").toString();
				groupdesc = "";
			}
		}
	}
	/**
	 * Appends one "coll" map with the container's attributes, then one "data" map per element
	 * child holding only its refId, so readers tell a new container from its members by the sign
	 * key.
	 */
	private void initGroupList(XMLNode dataCollection,ArrayList dataList){
		//将dataCollection进行包装 (以sign字段区分为dataCollection直接包含的数据和对应的数据)
		HashMap dataCollMap = new HashMap();
		dataCollMap.put("sign","coll");
		dataCollMap.put("id",dataCollection.getAttrValue("id"));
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
	
	/**
	 * 加载数据放入数据表
	 * @param dataNode 要加载的数据
	 * @param access 数据类型
	 * @param DataList 放入的数据表
	 */
	private void getDataList(XMLNode dataNode,String access,ArrayList DataList){
		//将业务数据进行包装
		HashMap dataMap = new HashMap();
		dataMap.put("id",dataNode.getAttrValue("id"));
		dataMap.put("name",dataNode.getAttrValue("label"));
		dataMap.put("data",dataNode.getNodeName());
		dataMap.put("type",access);
		dataMap.put("desc",dataNode.getAttrValue("desc"));
		DataList.add(dataMap);
	}
	/**
	 * 传进业务区数据、数据字典、通道配置返回业务区数据表
	 * @param refDataNode
	 * @param dataDictionary
	 * @param channelSettings
	 * @param commNode
	 * @return dataList 业务区的数据
	 */
	private ArrayList getData(XMLNode refDataNode,XMLNode dataDictionary,XMLNode channelSettings,XMLNode commNode){
		//1.获得业务区的数据
		ArrayList dataList = new ArrayList();
		//获得参量管理器中的数据，进行数据分类并遍历出相应的数据
		//对refDataNode进行判断
		
		for(int i =0;i<refDataNode.getChilds().size(); i++){
			//作为业务数据初始化的中转节点
			XMLNode refNode = (XMLNode)refDataNode.getChilds().elementAt(i);
			//忽略传进的XMLNode的正文(默认都为节点)
			if("#text".equals(refNode.getNodeName())){
				continue;
			}
			// dataGroup children go to groupList whatever their access value, and they still pass
			// through the access checks below.
			if(refNode.getNodeName().equals("dataGroup")){
				initGroupList(refNode,groupList);
			}
			//查找access属性值为private的的数据，并从数据字典中查找对应的data
			if(refNode.getAttrValue("access").equals("private")){
				//1.从数据字典获取的值
				for(int j=0; j<dataDictionary.getChilds().size(); j++){
					// For private access the whole dictionary is scanned with no break, so every
					// dataElement or dataCollection whose id equals the refId is taken, not just
					// the first.
					XMLNode dataNode = (XMLNode)dataDictionary.getChilds().elementAt(j);
					//忽略传进的XMLNode的正文(默认都为节点)
					if("#text".equals(dataNode.getNodeName())){
						continue;
					}
					//dataElement对应的业务数据初始化
					if(dataNode.getNodeName().equals("dataElement")&&dataNode.getAttrValue("id").equals(refNode.getAttrValue("refId"))){
						//将业务数据进行包装
						getDataList(dataNode,"private",dataList);
					}
					//dataCollection对应的业务数据初始化
					//从数据字典获取的值，以sign字段区分为dataCollection直接包含的数据和对应的数据
					if (dataNode.getNodeName().equals("dataCollection")&& dataNode.getAttrValue("id").equals(refNode.getAttrValue("refId"))) {
						//将业务数据进行包装 (以sign字段区分为dataCollection直接包含的数据和对应的数据,sign为data时对应Map中为对应data数据)
						initGroupList(dataNode,collectionList);
					}
				}
			}
			//查找access属性值为templet的的数据，并从公共区配置中查找对应的data
			if(refNode.getAttrValue("access").equals("templet")){
				//1.从公共区配置获取的值
				dealWithCS(dataList,refNode,commNode,dataDictionary,"templet");
				
			}
			// Session data is looked up first in the datas node under root, then in the
			// sessionDatas node of each child of the channelSettings node; dealWithCS keeps a
			// dataElement id from being added twice across these passes.
			if(refNode.getAttrValue("access").equals("session")){
				//1.从通道配置的公共数据中获取的值
				dealWithCS(dataList,refNode,channelSettings.findChild("root").findChild("datas"),dataDictionary,"session");
				//2.从通道配置中获取的值
				for(int j=0; j<channelSettings.findChild("channelSettings").getChilds().size(); j++){
					XMLNode sessionNode = (XMLNode)channelSettings.findChild("channelSettings").getChilds().elementAt(j);
					//忽略传进的XMLNode的正文(默认都为节点)
					if(!sessionNode.getNodeName().equals("#text")){
						XMLNode sessionDatas = sessionNode.findChild("sessionDatas");
						//2.从通道配置获取的值
						dealWithCS(dataList,refNode,sessionDatas,dataDictionary,"session");
					}
				}
			}
		}
		// Holds only dataElement maps; groups and collections found along the way are in groupList
		// and collectionList.
		return dataList;
	}
	
	/**
	 * Scans the children of CSNode for nodes tied to refNode's refId: a matching refData is
	 * resolved through the dictionary, while a matching dataCollection or dataGroup child of
	 * CSNode is flattened directly into collectionList or groupList.
	 */
	private void dealWithCS(ArrayList dataList,XMLNode refNode,XMLNode CSNode,XMLNode dataDictionary,String access){
		for(int j=0; j<CSNode.getChilds().size(); j++){
			XMLNode dataNode = (XMLNode)CSNode.getChilds().elementAt(j);
			//忽略传进的XMLNode的正文(默认都为节点)
			if("#text".equals(dataNode.getNodeName())){
				continue;
			}
			//查找对应的data
			if(dataNode.getNodeName().equals("refData")&&dataNode.getAttrValue("refId").equals(refNode.getAttrValue("refId"))){
				//在数据字典中根据id找出对应业务数据
				for(int k=0; k<dataDictionary.getChilds().size(); k++){
					XMLNode dataElement = (XMLNode)dataDictionary.getChilds().elementAt(k);
					if("#text".equals(dataNode.getNodeName())){
						continue;
					}
					//dataElement对应的业务数据初始化
					if(dataElement.getNodeName().equals("dataElement")&&dataElement.getAttrValue("id").equals(refNode.getAttrValue("refId"))){
						// An empty list is seeded here because the loop below adds only when it
						// reaches the last index without a match, and an empty list has no last
						// index.
						if(dataList.size()==0){
							//将业务数据进行包装
							getDataList(dataElement,access,dataList);
						}
						// Adds the element at most once: a match stops the scan, and only reaching
						// the last entry without a match appends it. For example, with ids [a, b]
						// and refId c, i reaches 1 with no match and c is appended.
						for(int i =0;i<dataList.size();i++){
							HashMap dataMap = (HashMap)dataList.get(i);
							//如果对应的业务数据已经保存，则不再重复保存进表
							if(dataMap.get("id").equals(refNode.getAttrValue("refId"))){
								break;
							}else if(i==dataList.size()-1){
								//将业务数据进行包装
								getDataList(dataElement,access,dataList);
							}
						}
					}
					//dataCollection对应的业务数据初始化
					if (dataElement.getNodeName().equals("dataCollection")&& dataElement.getAttrValue("id").equals(refNode.getAttrValue("refId"))) {
						//将业务数据进行包装 (以sign字段区分为collection直接包含的数据和对应的数据,sign为data时对应Map中为对应data数据)
						initGroupList(dataElement,collectionList);
					}
				}
			}

			if(dataNode.getNodeName().equals("dataCollection")&&dataNode.getAttrValue("id").equals(refNode.getAttrValue("refId"))){
				//将业务数据进行包装 (以sign字段区分为collection直接包含的数据和对应的数据,sign为data时对应Map中为对应data数据)
				initGroupList(dataNode,collectionList);
			}
			//查找对应的group,将对应的group包装成map以便获取其中的数据
			if(dataNode.getNodeName().equals("dataGroup")&&dataNode.getAttrValue("id").equals(refNode.getAttrValue("refId"))){
				//将该节点作为一个节点(除了节点的text外，其中的数据都作为节点)
				//调用initGroupList(dataGroup),将group进行包装
				initGroupList(dataNode,groupList);
			}
		}
	}
	
	/**
	 * Returns a new element list; groupList and collectionList are filled as a side effect and are
	 * not cleared here.
	 */
	public ArrayList getDataElemetList(XMLNode refDataNode,XMLNode dataDictionary,XMLNode channelSettings,XMLNode commNode){
		//先获取data数据，添加到dataList数据中
		return getData(refDataNode,dataDictionary,channelSettings,commNode);
	}
	/**
	 * Returns the collectionList field itself, not a copy, after clearing groupList, so a later
	 * call on this object changes the list the caller holds.
	 */
	public ArrayList getDataCollectionList(XMLNode refDataNode,XMLNode dataDictionary,XMLNode channelSettings,XMLNode commNode){
		//先获取data数据，添加到dataList数据中
		getData(refDataNode,dataDictionary,channelSettings,commNode);
		groupList.clear();
		return collectionList;
	}
	/**
	 * Clears collectionList before getData so it holds only this call's collections, and returns
	 * the groupList field itself.
	 */
	public ArrayList getBizroupList(XMLNode refDataNode,XMLNode dataDictionary,XMLNode channelSettings,XMLNode commNode){
		//先获取data数据，添加到dataList数据中
		collectionList.clear();
		getData(refDataNode,dataDictionary,channelSettings,commNode);
		return groupList;
	}
}

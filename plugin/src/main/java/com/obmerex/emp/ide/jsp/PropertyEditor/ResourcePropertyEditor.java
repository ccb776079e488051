/*
 * Proposes resource keys from the inherited externResource node. Each resource child becomes a map
 * of its "@"-prefixed id and its resourceValue texts keyed by language id. Each map then becomes
 * one ValueProposal described by its zh_CN and en_US texts, filtered by the typed prefix.
 */
package com.obmerex.emp.ide.jsp.PropertyEditor;

import com.obmerex.emp.ide.plugin.editors.jsp.contentassistant.ValueProposal;
import com.obmerex.emp.ide.plugin.editors.jsp.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.XMLNode;

import java.util.ArrayList;
import java.util.HashMap;

public class ResourcePropertyEditor extends PropertyEditorSuport{
	private ArrayList resourceList;

	public ResourcePropertyEditor() {
		super();
		resourceList = new ArrayList();
	}
	public ArrayList getPropertyValueList(String dataIdPrefix,int startOffset,int endOffset){
		ArrayList valueList = new ArrayList();
		addResource(dataIdPrefix,valueList,startOffset,endOffset);
		return valueList;
	}

	/**
	 * resourceList is cleared here, so entries from earlier calls do not remain. Ids get an "@"
	 * prefix, and the other keys are resourceValue id attributes mapped to their text.
	 */
	private void initResourceList(){
		resourceList.clear();
		for(int i=0;i<externResource.getChilds().size();i++){
			XMLNode childNode = (XMLNode)externResource.getChilds().elementAt(i);
			if(childNode.getNodeName().equals("resource")){
				HashMap resourceMap = new HashMap();
				// For example, a resource with id title gives the id "@title", which the prefix
				// "@ti" matches.
				resourceMap.put("id",new StringBuffer("@").append(childNode.getAttrValue("id")).toString());
				//按语言id添加各resourceValue的值
				for(int j=0;j<childNode.getChilds().size();j++){
					XMLNode childChildNode = (XMLNode)childNode.getChilds().elementAt(j);
					if(childChildNode.getNodeName().equals("resourceValue"))
						resourceMap.put(childChildNode.getAttrValue("id"),childChildNode.getNodeValue());
				}
				resourceList.add(resourceMap);
			}
		}
	}
	private void addResource(String dataIdPrefix,ArrayList valueList,int startOffset,int endOffset){
		// The list is rebuilt on every call, so changes to externResource show up the next time
		// proposals are requested.
		initResourceList();
		ValueProposal vp = null;
		String desc = "";
		for(int i=0;i<resourceList.size();i++){
			HashMap dataMap = (HashMap)resourceList.get(i);
			desc = desc + new StringBuffer("中文:").append(dataMap.get("zh_CN").toString()).append("\n").append("Englise:").append(dataMap.get("en_US").toString()).toString();
			vp = new ValueProposal(dataMap.get("id").toString(),desc,startOffset,endOffset);
			//只选取光标前为固定格式前缀的数据
			if(dataIdPrefix==null||dataIdPrefix.length()==0){
				valueList.add(vp);
			}else if((dataMap.get("id").toString().startsWith(dataIdPrefix))){
				//判断添加的数据与输入的数据是否一致
				valueList.add(vp);
			}
			// desc is reset for each resource so a description carries no text from earlier
			// entries.
			desc ="";
		}
	}
}

/*
 * Turns a reference data tree into a host request format: a fmtDef root with one ICBSHostReqFormat
 * record, then an ICBSHostReqField for each refData child and an iColl holding a nested
 * ICBSHostFormat record for each refColl child. Selected attributes (codeSet, maxMessageSize,
 * fieldIdx, fieldType, fieldLen) are copied from each source node to the node built for it,
 * including from refDataNode onto the root record. No message head is used, and setMessageHeadID
 * has no effect.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;

/**
 * CICS格式的support
 * 
 */
public class ICBSFormatGenerator implements FormatGenerator  {
	/**
	 * Static and shared by all instances; generateFormatNode resets it, and each
	 * addFmtElementDefine call raises it by one without lowering it, so after a run it equals the
	 * number of elements visited.
	 */
	static int deep=0;
	
	private BuildProblemReporter reporter;
	
	/**
	 * empty constructor
	 *
	 */
	public ICBSFormatGenerator() {
		;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.obmerex.ide.builder.format.FormatGenerator#setProblemReporter(com.obmerex.ide.builder.BuildProblemReporter)
	 */
	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.obmerex.ide.builder.format.FormatGenerator#generateFormatNode(com.obmerex.ide.editor.XMLNode, com.obmerex.ide.editor.XMLNode, org.eclipse.core.resources.IProject)
	 */
	public XMLNode generateFormatNode(XMLNode refDataNode,XMLNode dataDictionary,IProject project){
		XMLNode node=new XMLNode();
		node.setNodeName("fmtDef");
		XMLNode recordNode=new XMLNode();
		recordNode.setNodeName("ICBSHostReqFormat");
		node.add(recordNode);		
				
		// add CICS format properties.
		addAttributesToNode(recordNode,refDataNode);
				
		deep=0;
		for(int i=0;i<refDataNode.getChilds().size();i++){
			XMLNode aNode=(XMLNode)refDataNode.getChilds().elementAt(i);
			addFmtElementDefine(recordNode,aNode);
		}
		return node;
	}
	
	/**
	 * add a field to a record
	 * @param pNode
	 * @param dataNode
	 */
	private void addFmtElementDefine(XMLNode pNode,XMLNode dataNode) {
		deep++;
		String nodeName=dataNode.getNodeName();		
		// a string field.			
		if(nodeName.equals("refData")){
			XMLNode strNode = new XMLNode();
			strNode.setNodeName("ICBSHostReqField");
			strNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));				
			pNode.add(strNode);
			
			addAttributesToNode(strNode,dataNode);
		}else if(nodeName.equals("refColl")){
			XMLNode iCollNode=new XMLNode();
			iCollNode.setNodeName("iColl");
			iCollNode.setAttrValue("times","*");
			iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
			pNode.add(iCollNode);
				
			// record node and his children.
			XMLNode recordNode=new XMLNode();
			recordNode.setNodeName("ICBSHostFormat");
			iCollNode.add(recordNode);
			
			// The attributes are copied onto the iColl, not onto its nested record.
			addAttributesToNode(iCollNode,dataNode);
				
			for(int i=0;i<dataNode.getChilds().size();i++){
				XMLNode aNode=(XMLNode)dataNode.getChilds().elementAt(i);
				addFmtElementDefine(recordNode,aNode);
			}	
		}
	}
	
	/**
	 * copy the CICS format properties, like fieldLen and etc., from the source node to a node.
	 * @param node
	 * @param src
	 */
	private void addAttributesToNode(XMLNode node,XMLNode src){
		// Only keys from the fixed list are copied; all other attributes are dropped.
		for (Enumeration en = src.getAttrs().keys(); en.hasMoreElements();) {			
				String aKey = (String)en.nextElement();				
				
				if(aKey.equals("codeSet")||aKey.equals("maxMessageSize")||aKey.equals("fieldIdx")||aKey.equals("fieldType")||aKey.equals("fieldLen")){
					node.setAttrValue(aKey,src.getAttrValue(aKey));						
				}				
		}
		
	}
	
	/**
	 * This format has no head, so the ID is discarded.
	 */
	public void setMessageHeadID(String headID){
		;
	}
}

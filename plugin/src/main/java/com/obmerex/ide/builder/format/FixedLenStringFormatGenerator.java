package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;

/**
 * A fixed length string message format generator , base on BO_REF_DATA and DATA_DICTIONARY.
 * the fixed length must be setted in the dd_data.
 * 
 */
public class FixedLenStringFormatGenerator implements FormatGenerator  {
	static int deep=0;
	/** reference data description message head ID*/
	private String msgHeadID=null;
	
	private BuildProblemReporter reporter;
	
	/**
	 * empty constructor
	 *
	 */
	public FixedLenStringFormatGenerator() {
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
		// The output is fmtDef > record. Every top-level child of refDataNode is appended to that
		// one record in source order.
		XMLNode node=new XMLNode();
		node.setNodeName("fmtDef");
		XMLNode recordNode=new XMLNode();
		recordNode.setNodeName("record");
		node.add(recordNode);
		
		// A head reference is written only for a non-null, non-empty ID, and always as the
		// record's first child, ahead of every field.
		if(msgHeadID!=null&&msgHeadID.length()>0){
			XMLNode refHeadNode=new XMLNode();
			refHeadNode.setNodeName("refFmt");
			refHeadNode.setAttrValue("refId",msgHeadID);
			recordNode.add(refHeadNode);
		}
				
		// Reset so that each pass counts collection nesting from zero.
		deep=0;
		for(int i=0;i<refDataNode.getChilds().size();i++){
			XMLNode aNode=(XMLNode)refDataNode.getChilds().elementAt(i);
			addFmtElementDefine(recordNode,aNode);
		}
		return node;
	}
	
	/**
	 * add a field to a record
	 * 
	 * @param pNode
	 * @param dataNode
	 */
	private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode ) {
		// Only refData and refColl produce output. Any other node name is skipped along with its
		// whole subtree.
		String nodeName=dataNode.getNodeName();		
		// a string field.			
		if(nodeName.equals("refData")){
			XMLNode strNode = new XMLNode();
			strNode.setNodeName("fixedLenString");
			strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			pNode.add(strNode);
			
			// add some specific information
			addAttributesToNode(strNode, dataNode);
			return;
		} 
		
		// A collection becomes an iColl with times "*" wrapping one record. Its children recurse
		// into that record, so the output nesting follows the source tree.
		if(nodeName.equals("refColl")){
			deep++;
			XMLNode iCollNode = new XMLNode();
			iCollNode.setNodeName("iColl");
			iCollNode.setAttrValue("times", "*");
			iCollNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			pNode.add(iCollNode);				
			
			// record node and his children.
			XMLNode recordNode = new XMLNode();
			recordNode.setNodeName("record");
			iCollNode.add(recordNode);				
			for (int i=0;i<dataNode.getChilds().size();i++){
				XMLNode aNode=(XMLNode)dataNode.getChilds().elementAt(i);
				addFmtElementDefine(recordNode,aNode);
			}
			deep--;	
			return;
		} 
	}
	
	/**
	 * copy the fixed length properties, like alignment and etc., from the source node to a node.
	 * @param node
	 * @param src
	 */
	private void addAttributesToNode(XMLNode node,XMLNode src){
		// Only the listed fixed-length keys are copied. Every other attribute on the source is
		// dropped.
		for (Enumeration en = src.getAttrs().keys(); en.hasMoreElements();) {			
				String aKey = (String)en.nextElement();				
				
				if(aKey.equals("padChar")
				||aKey.equals("fieldLen")
				||aKey.equals("alignment")
				||aKey.equals("codingFlag")
				||aKey.equals("integerLen")
				||aKey.equals("delim")
				||aKey.equals("dist")
				||aKey.equals("iLength")){
					node.setAttrValue(aKey,src.getAttrValue(aKey));						
				}					
		}
		
	}
	
	public void setMessageHeadID(String headID){
		this.msgHeadID=headID;
	}
}

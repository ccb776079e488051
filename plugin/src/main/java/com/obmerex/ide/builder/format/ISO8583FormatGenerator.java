/*
 * Turns a flat reference data node into an ISO 8583 message format: a fmtDef root marked isBin,
 * one ISO8583PkgFmt record carrying package-level attributes, and one ISO8583Field per refData
 * child. Only direct children are visited. Collections and other element kinds produce nothing, so
 * the output has no nesting. No message head is used.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;

/**
 * ISO8583 message format generator.
 * 
 */
public class ISO8583FormatGenerator implements FormatGenerator  {
	
	private BuildProblemReporter reporter;
	
	/**
	 * empty constructor
	 *
	 */
	public ISO8583FormatGenerator() {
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
		// The value "true" for isBin on the root marks the format as binary.
		node.setAttrValue("isBin","true");
		XMLNode recordNode=new XMLNode();
		recordNode.setNodeName("ISO8583PkgFmt");
		// These four package attributes are set directly from refDataNode, outside the key filter;
		// addAttributesToNode below then copies codeSet again, along with any listed field-level
		// keys present on refDataNode.
		recordNode.setAttrValue("codeSet",refDataNode.getAttrValue("codeSet"));
		recordNode.setAttrValue("msgType",refDataNode.getAttrValue("msgType"));
		recordNode.setAttrValue("maxMessageSize",refDataNode.getAttrValue("maxMessageSize"));
		recordNode.setAttrValue("formatDefine",refDataNode.getAttrValue("formatDefine"));
		node.add(recordNode);
					
		addAttributesToNode(recordNode,refDataNode);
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
		String nodeName=dataNode.getNodeName();		
		// a string field.			
		if(nodeName.equals("refData")){
			XMLNode strNode = new XMLNode();
			strNode.setNodeName("ISO8583Field");
			strNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));				
			pNode.add(strNode);
			
			addAttributesToNode(strNode,dataNode);
		}
	}
	
	/**
	 * copy the ISO8583 properties, like alignment and etc., from the source node to a node.
	 * @param node
	 * @param src
	 */
	private void addAttributesToNode(XMLNode node,XMLNode src){
		for (Enumeration en = src.getAttrs().keys(); en.hasMoreElements();) {			
				String aKey = (String)en.nextElement();				
				
				// Keys must match exactly, so a source using padChar or fieldLen instead of
				// padchar or fieldLength has those values left out.
				if(aKey.equals("codeSet")||aKey.equals("fieldType")||aKey.equals("fieldLength")||aKey.equals("fieldValue")||aKey.equals("padchar")||aKey.equals("alignment")||aKey.equals("fieldIdx")||aKey.equals("IOType")||aKey.equals("fieldState")||aKey.equals("codeConvert")||aKey.equals("refFormat")){
					node.setAttrValue(aKey,src.getAttrValue(aKey));						
				}				
		}
		
	}
	
	/**
	 * Empty, because this format carries no head reference.
	 */
	public void setMessageHeadID(String headID){
	}
}

/*
 * Turns a reference data tree into an object message format: a fmtDef root with one record, an
 * optional refFmt head reference, then an ObjectFormat element for each refData child and an iColl
 * with a nested record for each refColl child. Fields carry only their dataName, and no layout
 * attributes are copied. setMessageHeadID must be called before generateFormatNode for the head to
 * be included.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;

/**
 * A generator of object message formats.
 * 
 */
public class ObjectFormatGenerator implements FormatGenerator  {
	/**
	 * Static and shared by all instances; it is reset at the start of each generation and raised
	 * and lowered around each collection level.
	 */
	static int deep=0;
	/** reference data description message head ID*/
	private String msgHeadID=null;
	
	private BuildProblemReporter reporter;
	
	/**
	 * empty constructor
	 *
	 */
	public ObjectFormatGenerator() {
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
		recordNode.setNodeName("record");
		node.add(recordNode);
		
		// A null or empty head ID leaves the record without a refFmt.
		if(msgHeadID!=null&&msgHeadID.length()>0){
			XMLNode refHeadNode=new XMLNode();
			refHeadNode.setNodeName("refFmt");
			refHeadNode.setAttrValue("refId",msgHeadID);
			recordNode.add(refHeadNode);
		}
				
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
		String nodeName=dataNode.getNodeName();		
		// a string field.			
		if(nodeName.equals("refData")){
			XMLNode strNode = new XMLNode();
			strNode.setNodeName("ObjectFormat");
			// The source's refId becomes the dataName.
			strNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));				
			pNode.add(strNode);			
		}else if(nodeName.equals("refColl")){
			deep++;
			
			XMLNode iCollNode=new XMLNode();
			iCollNode.setNodeName("iColl");
			// The value "*" leaves the number of repeats open.
			iCollNode.setAttrValue("times","*");
			iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
			pNode.add(iCollNode);
				
			// record node and his children.
			XMLNode recordNode=new XMLNode();
			recordNode.setNodeName("record");
			iCollNode.add(recordNode);
				
			// Recursing into the nested record lets collections nest to any depth; names other
			// than refData and refColl are skipped.
			for(int i=0;i<dataNode.getChilds().size();i++){
				XMLNode aNode=(XMLNode)dataNode.getChilds().elementAt(i);
				addFmtElementDefine(recordNode,aNode);
			}
			deep--;	
		}
	}
	
	
	public void setMessageHeadID(String headID){
		this.msgHeadID=headID;
	}
}

/*
 * Turns a reference data tree into an XML message format: a fmtDef root with one record that
 * starts with an optional refFmt head reference and an xmlHead node, followed by tag nodes for the
 * children of refDataNode. addFmtElementDefine and addDataGroupDefine call each other. A refData
 * child becomes a single tag, a refColl child an iCollF node with its own record, and a dataGroup
 * child an opening xmlTag, its contents and a closing xmlEndTag, all added to the same parent.
 * setMessageHeadID must come before generateFormatNode for the head to appear.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;

/**
 * 工行的xml格式文件生成
 * 
 */
public class ICBCXMLFormatGenerator implements FormatGenerator  {
	/** reference data description message head ID*/
	private String msgHeadID=null;

	private BuildProblemReporter reporter;
	
	/**
	 * empty constructor
	 *
	 */
	public ICBCXMLFormatGenerator() {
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
	public  XMLNode generateFormatNode(XMLNode refDataNode,XMLNode dataDictionary,IProject project){
		XMLNode node=new XMLNode();
		node.setNodeName("fmtDef");
		
		XMLNode recordNode=new XMLNode();
		recordNode.setNodeName("record");
		node.add(recordNode);
		
		if(msgHeadID!=null&&msgHeadID.length()>0){
			XMLNode refHeadNode=new XMLNode();
			refHeadNode.setNodeName("refFmt");
			refHeadNode.setAttrValue("refId",msgHeadID);
			recordNode.add(refHeadNode);
			
		}
				
		
		XMLNode headNode=new XMLNode("xmlHead");				
		// The version, encoding and standalone values are read from the parent of refDataNode, so
		// refDataNode must have a parent.
		headNode.setAttrValue("version", refDataNode.getParent().getAttrValue("version"));
		headNode.setAttrValue("encoding", refDataNode.getParent().getAttrValue("encoding"));
		headNode.setAttrValue("standalone", refDataNode.getParent().getAttrValue("standalone"));
				
		recordNode.add(headNode);
		// refDataNode itself is passed, so the method walks its children rather than treating it
		// as a field.
		addFmtElementDefine(recordNode,refDataNode);
		return node;
	}
	
	/**
	 * 更改为 XML格式文件生成的方式
	 * @param pNode
	 * @param dataNode
	 */
	private void addFmtElementDefine(XMLNode pNode,XMLNode dataNode) {
		// Children are handled in order, so output tag order follows input order; element names
		// other than refData, refColl and dataGroup produce nothing.
		for(int i=0;i<dataNode.getChilds().size();i++){
			XMLNode aNode=(XMLNode)dataNode.getChilds().elementAt(i);		
			
			String nodeName=aNode.getNodeName();
			if(nodeName.equals("refData")){
				XMLNode strNode = new XMLNode();
				String refId=aNode.getAttrValue("refId");
				
				// A constant is recognized by a refId equal to "constant" and gets a fixed value
				// and format instead of a dataName.
				if("constant".equals(refId) ) {
	                strNode.setNodeName("xmlConstantTag");
	                strNode.setAttrValue("tagName", aNode.getAttrValue("tagName"));
	                strNode.setAttrValue("value", aNode.getAttrValue("value"));	             
	                strNode.setAttrValue("format", aNode.getAttrValue("format"));
	            } else {	    
	            	strNode.setNodeName("xmlFullTag");
	                strNode.setAttrValue("tagName", aNode.getAttrValue("tagName"));
	                strNode.setAttrValue("dataName", aNode.getAttrValue("refId"));
	            }
				
				pNode.add(strNode);	
				
			}else if(nodeName.equals("refColl")){
				// append and times are copied from the source collection rather than fixed.
				XMLNode iNode = new XMLNode("iCollF");
				iNode.setAttrValue("append", aNode.getAttrValue("append"));
				iNode.setAttrValue("times", aNode.getAttrValue("times"));
				iNode.setAttrValue("dataName", aNode.getAttrValue("refId"));
				pNode.add(iNode);
				
				XMLNode recordNode = new XMLNode("record");
				iNode.add(recordNode);
					
				// Recursing into the nested record puts a collection's children inside the
				// collection, not beside it.
				addFmtElementDefine(recordNode,aNode);
			
			}else if(nodeName.equals("dataGroup")){				
				// A group adds its tags to the current parent rather than to a new child node.
				addDataGroupDefine(pNode, aNode);
			}
		}		
	}
	
	/**
	 * Writes a group as an opening xmlTag, the group's contents and a closing xmlEndTag with the
	 * same tagName, all as siblings under pNode. Nested groups recurse here: for group A
	 * containing group B, pNode gets xmlTag A, xmlTag B, the fields of B, xmlEndTag B, then
	 * xmlEndTag A.
	 */
	private void addDataGroupDefine(XMLNode pNode,XMLNode defNode) {		
		XMLNode node = new XMLNode("xmlTag");
		node.setAttrValue("tagName", defNode.getAttrValue("tagName"));
		pNode.add(node);		
		
		for(int i=0;i<defNode.getChilds().size();i++){
			XMLNode aNode=(XMLNode)defNode.getChilds().elementAt(i);		
			
			String nodeName=aNode.getNodeName();
			if(nodeName.equals("refData")){
				XMLNode strNode = new XMLNode();
				String refId=aNode.getAttrValue("refId");
				
				if("constant".equals(refId) ) {
	                strNode.setNodeName("xmlConstantTag");
	                strNode.setAttrValue("tagName", aNode.getAttrValue("tagName"));
	                strNode.setAttrValue("value", aNode.getAttrValue("value"));	             
	                strNode.setAttrValue("format", aNode.getAttrValue("format"));
	            } else {	    
	            	strNode.setNodeName("xmlFullTag");
	                strNode.setAttrValue("tagName", aNode.getAttrValue("tagName"));
	                strNode.setAttrValue("dataName", aNode.getAttrValue("refId"));
	            }
				
				pNode.add(strNode);	
				
			}else if(nodeName.equals("refColl")){
				XMLNode iNode = new XMLNode("iCollF");
				iNode.setAttrValue("append", aNode.getAttrValue("append"));
				iNode.setAttrValue("times", aNode.getAttrValue("times"));
				iNode.setAttrValue("dataName", aNode.getAttrValue("refId"));
				pNode.add(iNode);
				
				XMLNode recordNode = new XMLNode("record");
				iNode.add(recordNode);
					
				addFmtElementDefine(recordNode,aNode);
			
			}else if(nodeName.equals("dataGroup")){				
				addDataGroupDefine(pNode, aNode);
			}
		}
		
		// The closing tag is added only after all children, so the pair frames the contents.
		XMLNode endNode = new XMLNode("xmlEndTag");
		endNode.setAttrValue("tagName", defNode.getAttrValue("tagName"));
		pNode.add(endNode);	
		
	}
	
	public void setMessageHeadID(String headID){
		this.msgHeadID=headID;
	}
}

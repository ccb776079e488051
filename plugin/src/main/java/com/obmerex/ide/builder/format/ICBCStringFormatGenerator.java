/*
 * Turns a reference data tree into a delimited string message format: a fmtDef root holding one
 * record, with an optional refFmt head reference, then one field per refData child and an iColl
 * with a nested record per refColl child, built by recursion. Each field may be followed by a
 * nullCheck node and up to two delim nodes, in that order, taken from the field's nullable,
 * delimChar and delimChar1 attributes. setMessageHeadID must be called before generateFormatNode
 * for the head reference to appear.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;

/**
 * c格式报文生成
 * 
 */
public class ICBCStringFormatGenerator implements FormatGenerator  {
	static final String delimStr = "|#^*@&$";
	/**
	 * Static, so it is shared by every instance; generateFormatNode resets it to zero and each
	 * refColl level raises it while its children are processed.
	 */
	static int deep=0;
	/** reference data description message head ID*/
	private String msgHeadID=null;
	
	private BuildProblemReporter reporter;
	
	/**
	 * empty constructor
	 *
	 */
	public ICBCStringFormatGenerator() {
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
		
		// A null or empty head ID adds no refFmt node.
		if(msgHeadID!=null&&msgHeadID.length()>0){
			XMLNode refHeadNode=new XMLNode();
			refHeadNode.setNodeName("refFmt");
			refHeadNode.setAttrValue("refId",msgHeadID);
			recordNode.add(refHeadNode);
		}
				
		// Reset because deep is static and may still hold a value left by another call.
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
			strNode.setNodeName("fString");
			// 考虑常量与字段的区别
			String fieldType=dataNode.getAttrValue("fieldType");
			// When present, fieldType replaces the default fString element name; for example,
			// fieldType "constant" yields a constant element.
			if(fieldType!=null){
				strNode.setNodeName(fieldType);
			}
			
			// Constants carry their literal value; every other field points to a data element
			// through its refId.
			if("constant".equals(fieldType) ) {
                strNode.setAttrValue("value", dataNode.getAttrValue("value"));
            } else {
                strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
            }
			pNode.add(strNode);		
			
			// NVL
			if("true".equals(dataNode.getAttrValue("nullable"))){
				XMLNode nullCheckNode=new XMLNode();
				nullCheckNode.setNodeName("nullCheck");
				pNode.add(nullCheckNode);
			}
			// delim char			
			String delimChar=dataNode.getAttrValue("delimChar");
			// A missing delimChar adds nothing; when both delimChar and delimChar1 exist, two
			// delim nodes follow the field in that order.
			if(delimChar!=null){
				XMLNode delimNode=new XMLNode();
				delimNode.setNodeName("delim");
				delimNode.setAttrValue("delimChar",delimChar);
				pNode.add(delimNode);
			}	
			
			// second delim char
			delimChar=dataNode.getAttrValue("delimChar1");
			if(delimChar!=null){
				XMLNode delimNode=new XMLNode();
				delimNode.setNodeName("delim");
				delimNode.setAttrValue("delimChar",delimChar);
				pNode.add(delimNode);
			}	
		}else if(nodeName.equals("refColl")){
			deep++;
			
			XMLNode iCollNode=new XMLNode();
			iCollNode.setNodeName("iColl");
			// The value "*" leaves the repeat count open.
			iCollNode.setAttrValue("times","*");
			iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
			pNode.add(iCollNode);
				
			// record node and his children.
			XMLNode recordNode=new XMLNode();
			recordNode.setNodeName("record");
			iCollNode.add(recordNode);
				
			// Children of a collection recurse into the nested record, so collections can nest to
			// any depth; element names other than refData and refColl produce nothing.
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

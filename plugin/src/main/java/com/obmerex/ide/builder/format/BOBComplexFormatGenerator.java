/*
 * Turns a data definition node into a fmtDef that wraps one BCCBComplexFormat record named by the
 * source dataName. Each direct refData child becomes a BCCBInteral8583Field carrying its padChar,
 * fieldLen and alignment. When a message head ID has been set beforehand through setMessageHeadID,
 * a refFmt reference to it is added as the record's first child. The head ID stays on the instance
 * and applies to later calls too.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;

public class BOBComplexFormatGenerator implements FormatGenerator {
	static int deep = 0;
	private String msgHeadID = null;
	private BuildProblemReporter reporter;

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	public XMLNode generateFormatNode(XMLNode refDataNode,
								XMLNode dataDictionary,
								IProject project) {
		XMLNode node = new XMLNode();
		node.setNodeName("fmtDef");

		XMLNode recordNode = new XMLNode();
		recordNode.setNodeName("BCCBComplexFormat");
		recordNode.setAttrValue("dataName", refDataNode.getAttrValue("dataName"));
		node.add(recordNode);

		// 如果指定了消息定义中的headID
		if (msgHeadID != null && msgHeadID.length() > 0) {
			// Added before any field, so the head reference comes first in the record.
			XMLNode refHeadNode = new XMLNode();
			refHeadNode.setNodeName("refFmt");
			refHeadNode.setAttrValue("refId", msgHeadID);
			recordNode.add(refHeadNode);
		}

		deep = 0;
		for(int i=0; i<refDataNode.getChilds().size(); i++){
			XMLNode aNode = (XMLNode)refDataNode.getChilds().elementAt(i);
			addFmtElementDefine(recordNode, aNode);
		}

		
		return node;
	}

	/**
	 * Only refData children become fields, and their own children are not visited.
	 */
	private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode) {

		String nodeName = dataNode.getNodeName();

		if (nodeName.equals("refData")) {
			XMLNode strNode = new XMLNode();
			strNode.setNodeName("BCCBInteral8583Field");
			strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			pNode.add(strNode);
						
			addAttributesToNode(strNode, dataNode);
		}
	}

	/**
	 * Copies only padChar, fieldLen and alignment when present on src; everything else is dropped.
	 */
	private void addAttributesToNode(XMLNode node, XMLNode src) {
		Enumeration keys = src.getAttrs().keys();
		while (keys.hasMoreElements()) {
			String aKey = (String) keys.nextElement();

			if (aKey.equals("padChar")
					|| aKey.equals("fieldLen")
					|| aKey.equals("alignment")){
				node.setAttrValue(aKey, src.getAttrValue(aKey));
			}
		}
	}

	/**
	 * Must be called before generateFormatNode for the head reference to appear; null or empty
	 * leaves it out.
	 */
	public void setMessageHeadID(String headID) {
		this.msgHeadID = headID;
	}
}

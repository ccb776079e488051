/*
 * Turns a data definition node into a fmtDef that wraps an ICBSHostFormat record. refData maps to
 * ICBSHostField, and refColl maps to an iColl that wraps its own nested ICBSHostFormat.
 * addFmtElementDefine recurses through refColl children to any depth, so collections may nest
 * inside collections. The attributes codeSet, maxMessageSize, fieldType and fieldLen are copied
 * from each source node onto the node generated for it.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;

public class CRSFormatGenerator implements FormatGenerator {

	static int deep = 0;
	private BuildProblemReporter reporter;

	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
	}

	public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary, IProject project) {
		// 创建实体对象
		XMLNode node = new XMLNode();
		node.setNodeName("fmtDef");

		XMLNode recordNode = new XMLNode();
		recordNode.setNodeName("ICBSHostFormat");
		node.add(recordNode);

		addAttributesToNode(recordNode, refDataNode);

		deep = 0;
		for (int i = 0; i < refDataNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) refDataNode.getChilds().elementAt(i);
			addFmtElementDefine(recordNode, aNode);
		}
		return node;
	}

	private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode) {
		deep++;
		// Node names other than refData and refColl produce nothing.
		String nodeName = dataNode.getNodeName();
		if (nodeName.equals("refData")) {
			XMLNode strNode = new XMLNode();
			strNode.setNodeName("ICBSHostField");
			strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			pNode.add(strNode);

			addAttributesToNode(strNode, dataNode);
		} else if (nodeName.equals("refColl")) {
			XMLNode iCollNode = new XMLNode();
			iCollNode.setNodeName("iColl");
			iCollNode.setAttrValue("times","*");
			iCollNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			pNode.add(iCollNode);

			XMLNode recordNode = new XMLNode();
			recordNode.setNodeName("ICBSHostFormat");
			iCollNode.add(recordNode);

			addAttributesToNode(iCollNode, dataNode);

			// Children attach to the inner record, so their fields nest under the collection.
			for (int i = 0; i < dataNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dataNode.getChilds().elementAt(i);
				addFmtElementDefine(recordNode, aNode);
			}
			
		} 
	}

	
	/**
	 * Copies only the listed keys that are present on src; anything else is dropped.
	 */
	private void addAttributesToNode(XMLNode node, XMLNode src) {
		Enumeration keys = src.getAttrs().keys();
		while (keys.hasMoreElements()) {
			String aKey = (String) keys.nextElement();

			if (aKey.equals("codeSet") 
					|| aKey.equals("maxMessageSize")
					|| aKey.equals("fieldType")
					|| aKey.equals("fieldLen")) {
				node.setAttrValue(aKey, src.getAttrValue(aKey));
			}
		}
	}

	public void setMessageHeadID(String headID) {
	}
}

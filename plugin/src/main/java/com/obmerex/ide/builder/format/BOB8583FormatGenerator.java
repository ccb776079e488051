/*
 * Turns a data definition node into a fmtDef that wraps one BCCBISO8583Format record, with a
 * BCCBISO8583Field for each direct refData child. Only the listed attributes are copied from the
 * source nodes onto the record and the fields, and nested children are not followed.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;

public class BOB8583FormatGenerator implements FormatGenerator {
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
		recordNode.setNodeName("BCCBISO8583Format");
		// codeSet is not among the copied keys, so an EBCDIC code set appears only as
		// EBCDIC="true", and any other value leaves no trace.
		if("EBCDIC".equals(refDataNode.getAttrValue("codeSet"))){
			recordNode.setAttrValue("EBCDIC", "true");
		}
		node.add(recordNode);
		
		addAttributesToNode(recordNode, refDataNode);
		
		for(int i=0; i<refDataNode.getChilds().size(); i++){
			XMLNode aNode = (XMLNode)refDataNode.getChilds().elementAt(i);
			addFmtElementDefine(recordNode, aNode);
		}

		return node;
	}
	
	/**
	 * Only refData children are handled; for example, refData refId="amt" fieldIdx="4" becomes
	 * BCCBISO8583Field dataName="amt" fieldIdx="4".
	 */
	private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode) {

		String nodeName = dataNode.getNodeName();

		if (nodeName.equals("refData")) {
			XMLNode strNode = new XMLNode();
			strNode.setNodeName("BCCBISO8583Field");
			strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			pNode.add(strNode);
						
			addAttributesToNode(strNode, dataNode);
		}
	}
	
	/**
	 * Copies only the listed keys that are present on src; every other attribute, refId included,
	 * is dropped.
	 */
	private void addAttributesToNode(XMLNode node, XMLNode src) {
		Enumeration keys = src.getAttrs().keys();
		while (keys.hasMoreElements()) {
			String aKey = (String) keys.nextElement();

			if (aKey.equals("refFmt")
					|| aKey.equals("maxMessageSize")
					|| aKey.equals("msgTypeField") 
					|| aKey.equals("msgType")
					|| aKey.equals("fieldIdx")
					|| aKey.equals("IOType")
					|| aKey.equals("fieldState")) {
				node.setAttrValue(aKey, src.getAttrValue(aKey));
			}
		}
	}

	public void setMessageHeadID(String headID) {
	}

}

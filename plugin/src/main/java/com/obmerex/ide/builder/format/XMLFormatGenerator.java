/*
 * Builds a format-definition tree: fmtDef holds a root ftXML tagged "gbEbanking", and each
 * top-level child of the input is mapped into it. A top-level child with beginGroup "true" starts
 * a new ftXML under the root, named by its groupTagName. That child and later siblings go into the
 * group until one with endGroup "true" sends itself and later siblings back to the root.
 * addFmtElementDefine turns refData into ftString and refColl into fDetailXML, recursing into
 * collection children; other node names produce nothing.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;

public class XMLFormatGenerator implements FormatGenerator {

	static final String delimStr = "|#^*@&$";
	static int deep = 0;
	private String msgHeadID = null;
	
	private BuildProblemReporter reporter;
	
	private XMLNode dataDictionary;
	
	public void setProblemReporter(BuildProblemReporter reporter) {
		this.reporter = reporter;
		
	}

	public XMLNode generateFormatNode(XMLNode refDataNode,
			XMLNode dataDictionary, IProject project) {

		this.dataDictionary = dataDictionary;
		
		XMLNode node = new XMLNode();
		node.setNodeName("fmtDef");

		XMLNode recordNode = new XMLNode();
		recordNode.setNodeName("ftXML");
		node.add(recordNode);
		recordNode.setAttrValue("xmlTag", "gbEbanking");
		

		deep = 0;
		XMLNode pNode = recordNode;
		for (int i = 0; i < refDataNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) refDataNode.getChilds().elementAt(i);
			
			String beginGroup = aNode.getAttrValue("beginGroup");
			
			String endGroup = aNode.getAttrValue("endGroup");
			
			// For children A(beginGroup, groupTagName G), B, C(endGroup), D: A and B land in G, C
			// and D in the root. If both flags are "true", beginGroup wins, and a second
			// beginGroup opens a new sibling group.
			if("true".equals(beginGroup)){
				
				pNode = new XMLNode();
				pNode.setNodeName("ftXML");

				pNode.setAttrValue("xmlTag", aNode.getAttrValue("groupTagName"));
				recordNode.add(pNode);
				
			} else if("true".equals(endGroup)){
				
				pNode = recordNode;
			}
				
			addFmtElementDefine(pNode, aNode);
		}

		return node;

	}

	

	private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode) {
		String nodeName = dataNode.getNodeName();
		if (nodeName.equals("refData")) {
			XMLNode strNode = new XMLNode();
			strNode.setNodeName("ftString");
			strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
			// Unlike the wrap generator, desc is added whenever the dictionary has the entry, with
			// no needDesc check.
			if (dataDictionary != null) {
				XMLNode dataNode1 = dataDictionary.findChildNode(dataNode
						.getAttrValue("refId"));
				if (dataNode1 != null) {
					strNode.setAttrValue("desc", dataNode1
							.getAttrValue("label"));
				}
			}
			// Without an explicit xmlTag, the refId doubles as the tag name.
			if (dataNode.getAttrValue("xmlTag") != null) {
				strNode.setAttrValue("xmlTag", dataNode.getAttrValue("xmlTag"));
			} else {
				strNode.setAttrValue("xmlTag", dataNode.getAttrValue("refId"));
			}
			pNode.add(strNode);

		} else if (nodeName.equals("refColl")) {
			deep++;
			XMLNode iCollNode = new XMLNode();
			iCollNode.setNodeName("fDetailXML");

			iCollNode.setAttrValue("xmlTag", dataNode.getAttrValue("xmlTag"));


			iCollNode
					.setAttrValue("iCollName", dataNode.getAttrValue("refId"));
			iCollNode
					.setAttrValue("delim", dataNode.getAttrValue("delim"));
			pNode.add(iCollNode);

			// Collection children go under an ftXML tagged "Cols" inside fDetailXML, not directly
			// under fDetailXML.
			XMLNode recordNode = new XMLNode();
			recordNode.setNodeName("ftXML");
			recordNode.setAttrValue("xmlTag", "Cols");
			iCollNode.add(recordNode);

			for (int i = 0; i < dataNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) dataNode.getChilds().elementAt(i);
				addFmtElementDefine(recordNode, aNode);
			}
			
			deep--;
		}

	}

	public void setMessageHeadID(String headID) {
		this.msgHeadID = headID;
		
	}

}

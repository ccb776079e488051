package com.obmerex.ide.editor;

import com.obmerex.util.xmlloader.Externalizable;
import com.obmerex.util.xmlloader.ObjectMaker;

import org.w3c.dom.Node;

/**
 * used for loading xml: every node becomes an XMLNode named after the DOM node, so text, CDATA
 * and comments become "#text", "#cdata-section" and "#comment" children, whose values
 * XMLNode.initializeFrom reads.
 */
public class XMLElementObjectMaker implements ObjectMaker {

	public Externalizable createObject(Node node) {
		XMLNode element = new XMLNode();
		element.setNodeName(node.getNodeName());
		return element;
	}
}

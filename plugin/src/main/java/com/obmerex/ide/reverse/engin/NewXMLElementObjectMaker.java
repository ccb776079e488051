/*
 * Creates an empty XMLNode for each DOM node the loader visits: elements keep their node name, and
 * any other node type becomes a "#comment" node whose "value" attribute holds the DOM node value.
 */
package com.obmerex.ide.reverse.engin;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.Externalizable;
import com.obmerex.util.xmlloader.ObjectMaker;

import org.w3c.dom.Node;

/**
 * used for loading xml
 */
public class NewXMLElementObjectMaker implements ObjectMaker {
    
   public Externalizable createObject(Node node) {
      XMLNode element = new XMLNode();
      if( node.getNodeType() ==Node.ELEMENT_NODE) {
          element.setNodeName(node.getNodeName());
      } else {
          element.setNodeName("#comment");
          element.setAttrValue("value",node.getNodeValue());
      }
      return element;
   }
}

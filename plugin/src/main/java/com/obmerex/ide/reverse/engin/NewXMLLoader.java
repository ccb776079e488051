/*
 * Builds a tree of Externalizable objects from a DOM node by depth-first recursion. Each node gets
 * an object from createObject and is initialized from the DOM node, and then its element and
 * comment children are converted the same way. The two entry points differ in who attaches a
 * child: the first returns it for the caller to add, and the second adds it to the given parent
 * before descending.
 */
package com.obmerex.ide.reverse.engin;

import com.obmerex.util.xmlloader.Externalizable;
import com.obmerex.util.xmlloader.XMLLoader;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewXMLLoader extends XMLLoader {
    public Externalizable manageNode(Node node) {
	    // Create content of the node and initialize
        int childrenSize;
        Externalizable obj = createObject( node);
        if (obj == null) return null;
        Externalizable retObj = obj.initializeFrom( node);
        // A null from initializeFrom stops descent: the object is returned without children.
        if (retObj == null) return obj;
        // Iterate through children
        NodeList children = node.getChildNodes();
          childrenSize = children.getLength();
          for (int i=0; i<childrenSize; i++) {
              Node child = children.item(i);
              switch (child.getNodeType()) {
              case Node.ELEMENT_NODE:
                  // If createObject gives null for a child, that null is still passed to add.
                  Externalizable childObj = manageNode(child);
                  obj.add( childObj);
                  break;
              case Node.COMMENT_NODE:
                  childObj = manageNode(child);
                  obj.add( childObj);
                  break;
              case Node.NOTATION_NODE:
                  childObj = manageNode(child);
                  obj.add( childObj);
                  break;
              // Entity references and text are skipped, so character data between elements never
              // reaches the tree; other node types match no case and are skipped as well.
              case Node.ENTITY_REFERENCE_NODE:
                  break;
              case Node.TEXT_NODE:
                  break;
          }
      }
      return obj;	
    }
  
    public Externalizable manageNode(Externalizable pObj, Node node) {
	    // Create content of the node and initialize
        int childrenSize;
        Externalizable obj = createObject( node);
        if (obj == null) return null;
        // The object is attached before initialization, so the parent receives it even when
        // initializeFrom returns null.
        pObj.add(obj);
        Externalizable retObj = obj.initializeFrom( node);
        if (retObj == null) return obj;
        // Iterate through children
        NodeList children = node.getChildNodes();
          childrenSize = children.getLength();
          for (int i=0; i<childrenSize; i++) {
              Node child = children.item(i);
              switch (child.getNodeType()) {
              case Node.ELEMENT_NODE:
                  manageNode(obj, child);
                  break;
              case Node.ENTITY_REFERENCE_NODE:
                  break;
              // After the recursive call this case falls through to the TEXT_NODE break. Unlike
              // the first overload, notation nodes are not handled here.
              case Node.COMMENT_NODE:
                  manageNode(obj, child);
              case Node.TEXT_NODE:
                  break;
          }
      }
      return obj;	
    }

}

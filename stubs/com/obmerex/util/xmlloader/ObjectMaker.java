/*
 * Stand-in for the maker's XML loading library (com.obmerex.util.xmlloader), which is not
 * available. Written from its callers and implementors in this tree.
 */
package com.obmerex.util.xmlloader;

import org.w3c.dom.Node;

/**
 * Factory registered with XMLLoader: gives a new, not yet initialized object for a DOM node, or
 * null when this maker does not handle the node.
 */
public interface ObjectMaker {

	Externalizable createObject(Node node);
}

/*
 * Stand-in for the maker's XML loading library (com.obmerex.util.xmlloader), which is not
 * available. Written from its callers and implementors in this tree.
 */
package com.obmerex.util.xmlloader;

import org.w3c.dom.Node;

/**
 * An object that XMLLoader builds from a DOM node.
 */
public interface Externalizable {

	/**
	 * Copies what the object needs from the node (name, attributes, text). Returns the object to
	 * continue with, or null when the loader must not descend into the node's children.
	 */
	Externalizable initializeFrom(Node node);

	/**
	 * Attaches a child object loaded from one of the node's children.
	 */
	void add(Externalizable child);
}

/*
 * Keeps an ordered list of profile objects under one tag name, writes them out as a nested XML
 * block and deep-copies them. initializeFrom reads only the node's name into id; members are added
 * through add, which ignores null.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.util.xmlloader.Externalizable;

import java.util.Vector;

import org.w3c.dom.Node;

public class ObjectCollection extends ProfileObject implements Externalizable{
	String id;
	Vector objs = new Vector(10);

	public ObjectCollection(){
	}

	public Externalizable initializeFrom(Node node) {
		id = node.getNodeName();
		return this;
	}

	public void add(Externalizable obj) {
		if (obj == null) {
			return;
		}
		objs.addElement(obj);
	}

	public void remove(Externalizable obj) {
		if (obj == null) {
			return;
		}
		// Vector.remove drops only the first element equal to obj.
		objs.remove(obj);
	}

	/**
	 * Returns the internal list itself, so changes made through it change this collection.
	 */
	public Vector getObjects() {
		return objs;
	}

	public String getID() {
		return id;
	}

	/**
	 * Every member must be a ProfileObject, and each writes itself between the tags; for example,
	 * id "items" yields "\t\t\t<items>\n", then the members, then "\t\t\t</items>\n".
	 */
	public void toXMLString(StringBuffer strBuf) {
		strBuf.append("\t\t\t<");
		strBuf.append(id);
		strBuf.append(">\n");
		if (objs != null) {
			for (int i = 0; i < objs.size(); i ++) {
				ProfileObject po = (ProfileObject) objs.elementAt(i);
				po.toXMLString(strBuf);
			}
		}
		strBuf.append("\t\t\t</");
		strBuf.append(id);
		strBuf.append(">\n");
	}

	/**
	 * The copy holds each member's own clone rather than the member objects themselves.
	 */
	public Object clone() {
		ObjectCollection c = new ObjectCollection();
		c.id = id;
		for (int i = 0; i < objs.size(); i ++) {
			ProfileObject o = (ProfileObject) objs.elementAt(i);
			c.objs.addElement(o.clone());
		}
		return c;
	}
}

/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger).
 */
package com.obmerex.emp.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Named data elements in the order they were added. Lookups by a dotted name ("acct.info.name")
 * go through the nested keyed collections of each part.
 */
public class KeyedCollection extends DataElement {

	private LinkedHashMap elements = new LinkedHashMap();

	public KeyedCollection() {
		super(null);
	}

	public KeyedCollection(String name) {
		super(name);
	}

	/**
	 * Adds the element under its name, replacing an element of the same name.
	 */
	public void addDataElement(DataElement element) {
		elements.put(element.getName(), element);
	}

	/**
	 * Sets the value of the field of this name, adding the field when there is none.
	 */
	public void addDataField(String fieldName, Object value) {
		Object old = elements.get(fieldName);
		if (old instanceof DataField) {
			((DataField) old).setValue(value);
			return;
		}
		DataField field = new DataField(fieldName);
		field.setValue(value);
		addDataElement(field);
	}

	public void addKeyedCollection(KeyedCollection kColl) {
		addDataElement(kColl);
	}

	public void addIndexedCollection(IndexedCollection iColl) {
		addDataElement(iColl);
	}

	/**
	 * Whether a direct element has this name (no dotted lookup).
	 */
	public boolean containsKey(String elementName) {
		return elements.containsKey(elementName);
	}

	/**
	 * The element of this (possibly dotted) name, or null.
	 */
	public Object get(String elementName) {
		return getDataElement(elementName);
	}

	/**
	 * The element of this (possibly dotted) name, or null.
	 */
	public DataElement getDataElement(String elementName) {
		if (elementName == null) {
			return null;
		}
		DataElement element = (DataElement) elements.get(elementName);
		if (element != null) {
			return element;
		}
		int dot = elementName.indexOf('.');
		if (dot <= 0) {
			return null;
		}
		Object head = elements.get(elementName.substring(0, dot));
		if (head instanceof KeyedCollection) {
			return ((KeyedCollection) head).getDataElement(elementName.substring(dot + 1));
		}
		return null;
	}

	/**
	 * The value of the field of this (possibly dotted) name; a collection of that name is returned
	 * itself; null when there is no such element.
	 */
	public Object getDataValue(String elementName) {
		DataElement element = getDataElement(elementName);
		if (element instanceof DataField) {
			return ((DataField) element).getValue();
		}
		return element;
	}

	/**
	 * Same as {@link #getDataValue(String)}.
	 */
	public Object getValueAt(String elementName) {
		return getDataValue(elementName);
	}

	public Set keySet() {
		return elements.keySet();
	}

	public Collection values() {
		return elements.values();
	}

	public Object clone() {
		KeyedCollection copy = new KeyedCollection(name);
		for (Iterator it = elements.values().iterator(); it.hasNext();) {
			copy.addDataElement((DataElement) ((DataElement) it.next()).clone());
		}
		return copy;
	}

	void toXML(StringBuffer buf, int level, boolean pretty) {
		startTag(buf, level, pretty, "kColl");
		attribute(buf, "id", name);
		if (elements.isEmpty()) {
			buf.append("/>");
			return;
		}
		buf.append('>');
		for (Iterator it = elements.values().iterator(); it.hasNext();) {
			((DataElement) it.next()).toXML(buf, level + 1, pretty);
		}
		endTag(buf, level, pretty, "kColl");
	}
}

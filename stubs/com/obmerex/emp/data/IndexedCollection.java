/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger).
 */
package com.obmerex.emp.data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A named list of rows (keyed collections), with the row template of its definition: an
 * {@code <iColl>} definition holds one {@code <kColl>} that describes a row; an instance starts
 * with no rows.
 */
public class IndexedCollection extends DataElement {

	private ArrayList rows = new ArrayList();

	private KeyedCollection template;

	public IndexedCollection(String name) {
		super(name);
	}

	public void add(KeyedCollection row) {
		rows.add(row);
	}

	public int size() {
		return rows.size();
	}

	/**
	 * The row at this index.
	 */
	public Object get(int index) {
		return rows.get(index);
	}

	/**
	 * The row template of the definition, or null when the collection was not built from one.
	 */
	public Object getDataElement() {
		return template;
	}

	public void setDataElement(KeyedCollection template) {
		this.template = template;
	}

	public Object clone() {
		IndexedCollection copy = new IndexedCollection(name);
		for (Iterator it = rows.iterator(); it.hasNext();) {
			copy.add((KeyedCollection) ((KeyedCollection) it.next()).clone());
		}
		if (template != null) {
			copy.template = (KeyedCollection) template.clone();
		}
		return copy;
	}

	/**
	 * Writes the rows; the template is not data and is not written.
	 */
	void toXML(StringBuffer buf, int level, boolean pretty) {
		startTag(buf, level, pretty, "iColl");
		attribute(buf, "id", name);
		if (rows.isEmpty()) {
			buf.append("/>");
			return;
		}
		buf.append('>');
		for (Iterator it = rows.iterator(); it.hasNext();) {
			((DataElement) it.next()).toXML(buf, level + 1, pretty);
		}
		endTag(buf, level, pretty, "iColl");
	}
}

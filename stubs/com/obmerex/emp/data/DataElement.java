/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger).
 */
package com.obmerex.emp.data;

/**
 * A named piece of runtime data: a field, a keyed collection or an indexed collection.
 * <p>
 * Data is written as XML with the element names the IDE's builders use for data definitions:
 * {@code <field id="a" value="1"/>}, {@code <kColl id="k">...</kColl>},
 * {@code <iColl id="l"><kColl>...</kColl></iColl>}.
 */
public abstract class DataElement implements Cloneable {

	protected String name;

	protected DataElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * A deep copy.
	 */
	public abstract Object clone();

	/**
	 * The data as indented XML.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		toXML(buf, 0, true);
		return buf.toString();
	}

	/**
	 * Appends the element as XML; pretty puts each element on its own line, indented by level.
	 */
	abstract void toXML(StringBuffer buf, int level, boolean pretty);

	static void startTag(StringBuffer buf, int level, boolean pretty, String tag) {
		if (pretty) {
			if (buf.length() > 0) {
				buf.append('\n');
			}
			for (int i = 0; i < level; i++) {
				buf.append("  ");
			}
		}
		buf.append('<').append(tag);
	}

	static void endTag(StringBuffer buf, int level, boolean pretty, String tag) {
		if (pretty) {
			buf.append('\n');
			for (int i = 0; i < level; i++) {
				buf.append("  ");
			}
		}
		buf.append("</").append(tag).append('>');
	}

	static void attribute(StringBuffer buf, String attr, String value) {
		if (value == null) {
			return;
		}
		buf.append(' ').append(attr).append("=\"");
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '&':
				buf.append("&amp;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			default:
				if (ch < ' ') {
					buf.append("&#").append((int) ch).append(';');
				} else {
					buf.append(ch);
				}
			}
		}
		buf.append('"');
	}
}

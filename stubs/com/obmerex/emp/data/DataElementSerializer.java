/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger, which keeps the test input as a
 * string in a properties file and hands it to the debug run).
 */
package com.obmerex.emp.data;

import com.obmerex.emp.core.EMPException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Turns data into a one-line XML string and back: {@code <kColl id="input"><field id="a"
 * value="1"/><iColl id="l"><kColl><field id="b" value="2"/></kColl></iColl></kColl>}. A field
 * without a value attribute reads back with a null value.
 */
public class DataElementSerializer {

	public static String doSerialize(KeyedCollection kColl) {
		StringBuffer buf = new StringBuffer();
		kColl.toXML(buf, 0, false);
		return buf.toString();
	}

	/**
	 * Reads a string written by {@link #doSerialize(KeyedCollection)}.
	 * 
	 * @throws EMPException when the string is null or not such XML
	 */
	public static Object serializeFrom(String str) throws EMPException {
		if (str == null) {
			throw new EMPException("No serialized data!");
		}
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(str))).getDocumentElement();
		} catch (Exception e) {
			throw new EMPException("Invalid serialized data: " + e.getMessage(), e);
		}
		return read(root);
	}

	private static DataElement read(Element element) throws EMPException {
		String tag = element.getTagName();
		String id = element.hasAttribute("id") ? element.getAttribute("id") : null;
		if ("field".equals(tag)) {
			DataField field = new DataField(id);
			if (element.hasAttribute("value")) {
				field.setValue(element.getAttribute("value"));
			}
			if (element.hasAttribute("dataType")) {
				field.setDataType(element.getAttribute("dataType"));
			}
			field.setRequired("true".equals(element.getAttribute("required")));
			return field;
		}
		if ("kColl".equals(tag)) {
			KeyedCollection kColl = new KeyedCollection(id);
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					kColl.addDataElement(read((Element) n));
				}
			}
			return kColl;
		}
		if ("iColl".equals(tag)) {
			IndexedCollection iColl = new IndexedCollection(id);
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					DataElement row = read((Element) n);
					if (!(row instanceof KeyedCollection)) {
						throw new EMPException("Row of iColl [" + id + "] is not a kColl!");
					}
					iColl.add((KeyedCollection) row);
				}
			}
			return iColl;
		}
		throw new EMPException("Unknown data element <" + tag + ">!");
	}
}

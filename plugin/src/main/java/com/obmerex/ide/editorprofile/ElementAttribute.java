/*
 * Holds one attribute definition of an editor profile element: its id, display name, type, initial
 * and default values, the allowed-value list, editor class and property, the enable and must-input
 * formulas, a description and the editable and mustSet flags. It can be filled from an editor
 * XMLNode or from a DOM node, and written back out as an XML string or as a new XMLNode. When
 * built from an XMLNode, that node is kept, and every setter copies its new value into the node so
 * the two stay in step. The allowed-value string is split into parallel vectors each time it is
 * read or set.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.Externalizable;

import java.util.Vector;

import org.w3c.dom.Node;

public class ElementAttribute extends ProfileObject implements Externalizable {

	/**
	 * Used as the display name when attrName is null, and as the key that setDefaultValue(XMLNode)
	 * writes into the target node.
	 */
	String				attrId;
	String				attrName;
	String				attrType;

	/**
	 * the initial value of the attribute.
	 */
	String				value;

	//	in the form of  'key=value;key=value;...' or 'value;value;...'
	String				valueListStr;
	String				attrEditorClass;

	String				editorProperty;

	/**
	 * if true, this attribute is can be edit by the user.
	 */
	boolean				editable		= true;

	/**
	 * if true, this attribute must set before used by editor.
	 */
	boolean				mustSet			= false;

	String				defaultValue;

	String				enableFormula;

	String				mustInputFormula;

	/**
	 * Description holder; getDocument falls back to the bound node's text when this is null or
	 * empty.
	 */
	Document			document;

	// in the 'key=value' form, valueList has the same size as valueIdList, it's a map list.
	Vector				valueList;
	/**
	 * Only filled for the key=value form. setValueListStr sets it to null when a plain list
	 * replaces a map list, so callers must handle null.
	 */
	Vector				valueIdList;

	/**
	 * Set only by the XMLNode constructor and by clone. While it is null the setters change just
	 * the fields.
	 */
	private XMLNode		node			= null;

	public ElementAttribute()
	{

	}
	
	public XMLNode getXMLNode(){
		return this.node;
	}

	public ElementAttribute( XMLNode node) {

		// The display name is read from the "name" key here, while initializeFrom, toXMLString and
		// toXMLNode use "attrName".
		attrId = node.getAttrValue("id");
		attrName = node.getAttrValue("name");
		attrType = node.getAttrValue("attrType");
		value = node.getAttrValue("value");
		valueListStr = node.getAttrValue("valueList");
		attrEditorClass = node.getAttrValue("editorClass");
		editorProperty = node.getAttrValue("editorProperty");
		defaultValue = node.getAttrValue("defaultValue");

		enableFormula = node.getAttrValue("enableFormula");

		mustInputFormula = node.getAttrValue("mustInputFormula");
		// Only the exact string "false" clears editable, and only "true" sets mustSet. A missing
		// or other value keeps the field default.
		if ("false".equals(node.getAttrValue("editable")))
			editable = false;

		if ("true".equals(node.getAttrValue("mustSet")))
			mustSet = true;
		this.node = node;
		// Returning here also skips copying the node's description into document; getDocument
		// still reaches that text through node.
		if (valueListStr == null)
			return;

		// The presence of any '=' chooses the map parser; for example "1=Yes;0=No;" goes to
		// parseValueMapList and "A;B;" goes to parseValueList.
		if (valueListStr.indexOf('=') != -1)
			parseValueMapList();
		else
			parseValueList();

		if (node.getDocument() != null) {
			document = new Document();
			document.setDocument(node.getDocument());
		}
	}

	/**
	 * Fills the same fields from a DOM node. It does not bind an XMLNode, so later setters here
	 * touch only the fields.
	 */
	public Externalizable initializeFrom(Node node) {
		attrId = getAttributeValue("id", node);
		attrName = getAttributeValue("attrName", node);
		attrType = getAttributeValue("attrType", node);
		value = getAttributeValue("value", node);
		valueListStr = getAttributeValue("valueList", node);
		attrEditorClass = getAttributeValue("editorClass", node);

		editorProperty = getAttributeValue("editorProperty", node);
		defaultValue = getAttributeValue("defaultValue", node);

		enableFormula = getAttributeValue("enableFormula", node);

		mustInputFormula = getAttributeValue("mustInputFormula", node);

		// An empty desc attribute leaves document unset, so toXMLString takes its no-description
		// branch.
		String desc = getAttributeValue("desc", node);
		if (desc != null && desc.length() > 0)
			setDocument(desc);

		if ("false".equals(getAttributeValue("editable", node)))
			editable = false;

		if ("true".equals(getAttributeValue("mustSet", node)))
			mustSet = true;

		// When valueList is absent this returns null instead of this, after every other field has
		// already been set.
		if (valueListStr == null)
			return null;

		if (valueListStr.indexOf('=') != -1)
			parseValueMapList();
		else
			parseValueList();

		return this;
	}

	public boolean getEditable() {
		return editable;
	}

	public void setEditable(boolean value) {
		editable = value;
		if (node != null)
			node.setAttrValue("editable", String.valueOf(value));
	}

	public boolean getMustSet() {
		return mustSet;
	}

	public void setMustSet(boolean value) {
		mustSet = value;
		if (node != null)
			node.setAttrValue("mustSet", String.valueOf(value));
	}

	public String getAttrID() {
		return attrId;
	}

	public void setAttrID(String attrId) {
		this.attrId = attrId;
		if (node != null)
			node.setAttrValue("id", attrId);

	}

	/**
	 * Falls back to the id, so the result is null only when both are null.
	 */
	public String getAttrName() {
		if (attrName != null)
			return attrName;

		return attrId;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
		if (node != null)
			node.setAttrValue("name", attrName);
	}

	/**
	 * Creates the holder on first use, so the description can be added to an attribute that had
	 * none.
	 */
	public void setDocument(String desc) {
		if (document == null) {
			document = new Document();
		}
		document.setDocument(desc);
		if (node != null)
			node.setDocument(desc);
	}

	/**
	 * Starts from an empty string and prefers the local document text, so a bound node's text is
	 * used only when the local text is null or empty.
	 */
	public String getDocument() {
		String result = "";
		if (document != null)
			result = document.getDocument();

		if (node != null && (result == null || result.length() == 0))
			result = node.getDocument();

		return result;
	}

	public String getAttrType() {
		return attrType;
	}

	public void setAttrType(String value) {
		attrType = value;
		if (node != null)
			node.setAttrValue("attrType", attrType);

	}

	public void setDefaultValue(String value) {
		defaultValue = value;
		if (node != null)
			node.setAttrValue("defaultValue", defaultValue);
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	// 将当前attr的default value置为element的indexAttr的value.
	// default value形如$refId，refId为aNode中被引用的属性名。
	public void setDefaultValue(XMLNode aNode) {
		if (aNode == null)
			return;

		// For example, with defaultValue "$code", attrId "x" and aNode holding code="42", refId is
		// "code" and x becomes "42". That happens only if x is unset or itself holds a '$'. The
		// text after the first '$' is taken, so "a$b" looks up "b".
		if (defaultValue != null && defaultValue.indexOf("$") >= 0) {
			String refId = defaultValue.substring(defaultValue.indexOf("$") + 1);
			String refValue = aNode.getAttrValue(refId);
			String originalValue = aNode.getAttrValue(attrId);
			// 将defalutValue的值，粘贴到element中。
			if (refValue != null && (originalValue == null || originalValue.indexOf("$") > -1))
				aNode.setAttrValue(attrId, refValue);
		}
	}

	/**
	 * Re-parses right away, so getValueList and getValueMapList reflect the new string as soon as
	 * this returns.
	 */
	public void setValueListStr(String value) {
		valueListStr = value;
		if (node != null)
			node.setAttrValue("valueList", value);

		if (valueListStr == null) {
			return;
		}

		if (valueListStr.indexOf('=') != -1)
			parseValueMapList();
		else {
			// The plain parser rebuilds only valueList, so the old id list is dropped here to keep
			// it from pairing with the new values.
			valueIdList = null;
			parseValueList();
		}
	}

	public String getValueListStr() {
		return valueListStr;
	}

	public Vector getValueList() {
		return valueList;
	}

	public Vector getValueMapList() {
		return valueIdList;
	}

	public String getAttrEditorClass() {
		return attrEditorClass;
	}

	public String getEditorProperty() {
		return editorProperty;
	}

	public void setAttrEditorClass(String className) {
		attrEditorClass = className;
		if (node != null)
			node.setAttrValue("editorClass", className);

	}

	public void setEditorProperty(String editorProperty) {
		this.editorProperty = editorProperty;
		if (node != null)
			node.setAttrValue("editorProperty", editorProperty);
	}

	/**
	 * Loader callback for the nested child; any object that is not a Document throws
	 * ClassCastException.
	 */
	public void add(Externalizable obj) {
		document = (Document) obj;
	}

	/**
	 * Appends one attr element indented by four tabs. Optional values are written only when
	 * non-null, mustSet only when true and editable only when false, so the defaults round-trip
	 * through initializeFrom.
	 */
	public void toXMLString(StringBuffer strBuf) {

		strBuf.append("\t\t\t\t<attr id=\"");
		strBuf.append(attrId);
		strBuf.append("\"");

		if (attrName != null) {
			strBuf.append(" attrName=\"");
			strBuf.append(attrName);
			strBuf.append("\"");
		}

		if (attrType != null) {
			strBuf.append(" attrType=\"");
			strBuf.append(attrType);
			strBuf.append("\"");
		}

		if (value != null) {
			strBuf.append(" value=\"");
			strBuf.append(value);
			strBuf.append("\"");
		}

		if (mustSet)
			strBuf.append(" mustSet=\"true\"");

		if (!editable)
			strBuf.append(" editable=\"false\"");

		if (defaultValue != null) {
			strBuf.append(" defaultValue=\"");
			strBuf.append(defaultValue);
			strBuf.append("\"");
		}
		// Only the two formulas and the description pass through Element.escapeXml; every other
		// value is appended as stored.
		if (enableFormula != null) {
			strBuf.append(" enableFormula=\"");
			strBuf.append(Element.escapeXml(enableFormula));
			strBuf.append("\"");
		}
		if (mustInputFormula != null) {
			strBuf.append(" mustInputFormula=\"");
			strBuf.append(Element.escapeXml(mustInputFormula));
			strBuf.append("\"");
		}
		if (valueListStr != null) {
			strBuf.append(" valueList=\"");
			strBuf.append(valueListStr);
			strBuf.append("\"");
		}
		if (attrEditorClass != null) {
			strBuf.append(" editorClass=\"");
			strBuf.append(attrEditorClass);
			strBuf.append("\"");
		}
		if (editorProperty != null) {
			strBuf.append(" editorProperty=\"");
			strBuf.append(editorProperty);
			strBuf.append("\"");
		}

		// With a description the element is closed inline and carries desc as an attribute;
		// without one it gets an open tag and a separate closing tag.
		if (document != null) {
			strBuf.append(" desc= \"").append(Element.escapeXml(getDocument())).append("\"/>\r\n");
		} else {
			strBuf.append(">\r\n\t\t");

			if (document != null) {
				document.toXMLString(strBuf);
			}
			strBuf.append("\t\t\t\t</attr>\r\n");
		}
	}

	/**
	 * Splits on ';' into a new vector, keeping each piece up to its terminator. For "A;B;", "A" is
	 * added, offset moves to 2, "B" is added, and offset 4 equals the length, which ends the loop.
	 * Text after the last ';' is not added, so "A;B" yields only "A" and "" yields an empty
	 * vector.
	 */
	private void parseValueList() {

		if (valueListStr == null)
			return;

		valueList = new Vector(10);

		int offset = 0;
		String aStr;
		do {

			int idx = valueListStr.indexOf(';', offset);
			// No further ';' ends parsing, so a trailing piece without one is ignored.
			if (idx == -1)
				return;

			aStr = valueListStr.substring(offset, idx);
			valueList.addElement(aStr);

			offset = idx + 1;
		} while (offset != valueListStr.length());

	}

	/**
	 * Splits on ';' and then on the first '=' of each piece. For example "1=Yes;0=No;" gives ids
	 * [1, 0] and values [Yes, No]. Both vectors are rebuilt, and the loop stops the same way as in
	 * parseValueList.
	 */
	private void parseValueMapList() {
		if (valueListStr == null)
			return;

		valueList = new Vector(10);
		valueIdList = new Vector(10);

		int offset = 0;
		String aStr;
		do {

			int idx = valueListStr.indexOf(';', offset);
			if (idx == -1)
				return;

			aStr = valueListStr.substring(offset, idx);
			int idx1 = aStr.indexOf('=');
			// Pieces without '=' are skipped in both vectors, so index i of valueIdList always
			// pairs with index i of valueList.
			if (idx1 != -1) {
				String key = aStr.substring(0, idx1);
				String value = aStr.substring(idx1 + 1);

				valueList.addElement(value);
				valueIdList.addElement(key);
			}

			offset = idx + 1;
		} while (offset != valueListStr.length());

	}

	/**
	 * Builds a new detached node; unlike toXMLString it writes every key, with editable and
	 * mustSet always given as "true" or "false".
	 */
	XMLNode toXMLNode() {
		XMLNode node = new XMLNode("attr");
		node.setAttrValue("id", attrId);
		node.setAttrValue("attrName", attrName);

		node.setAttrValue("attrType", attrType);
		node.setAttrValue("value", value);
		node.setAttrValue("valueList", valueListStr);
		node.setAttrValue("editorClass", attrEditorClass);
		node.setAttrValue("editorProperty", editorProperty);
		node.setAttrValue("defaultValue", defaultValue);
		node.setAttrValue("enableFormula", enableFormula);
		node.setAttrValue("mustInputFormula", mustInputFormula);
		node.setAttrValue("desc", getDocument());
		node.setAttrValue("editable", String.valueOf(editable));
		node.setAttrValue("mustSet", String.valueOf(mustSet));
		return node;
	}

	/**
	 * this clone() method is the shallow copy, which means that.
	 * <p>
	 * 
	 * those immutable objects, such as primitives, Strings, and other
	 * immutable objects, are copied via a pointer in the copied object to the
	 * immutable object in the original.
	 */
	public Object clone() {
		// Built with the no-argument constructor, so nothing is parsed; the fields are copied
		// directly.
		ElementAttribute attr = new ElementAttribute();

		attr.attrId = attrId;
		attr.attrName = attrName;
		attr.attrType = attrType;
		attr.value = value;
		attr.valueListStr = valueListStr;
		attr.attrEditorClass = attrEditorClass;
		attr.editorProperty = editorProperty;
		attr.editable = editable;
		attr.mustSet = mustSet;
		attr.defaultValue = defaultValue;
		attr.mustInputFormula = mustInputFormula;
		attr.enableFormula = enableFormula;

		if (document != null)
			attr.document = (Document) document.clone();

		// The vectors and the bound node are shared with the original, so setters on the clone
		// write into the same XMLNode, and the document is the only part cloned.
		attr.valueList = valueList;
		attr.valueIdList = valueIdList;
		attr.node = node;

		return attr;
	}

	public String getEnableFormula() {
		return enableFormula;
	}

	public void setEnableFormula(String enableFormula) {
		this.enableFormula = enableFormula;
		if (node != null)
			node.setAttrValue("enableFormula", enableFormula);
	}

	public String getMustInputFormula() {
		return mustInputFormula;
	}

	public void setMustInputFormula(String mustInputFormula) {
		this.mustInputFormula = mustInputFormula;
		if (node != null)
			node.setAttrValue("mustInputFormula", mustInputFormula);
	}
}

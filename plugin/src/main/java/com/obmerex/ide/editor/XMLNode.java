/*
 * Holds an editable XML tree in memory. Each node keeps a name, an attribute table, an ordered
 * child list, a parent link and optional text or CDATA values; the names "#text", "#comment",
 * "#cdata-section" and "document" mark nodes that are not ordinary elements. initializeFrom fills
 * one node from a DOM node, and the tree is assembled with add. Structural and attribute changes
 * call fireContentChangedEvent, which climbs parent links until it reaches a node with registered
 * listeners. The to*Content methods walk the tree recursively into one shared StringBuffer, using
 * n as the depth for tab indentation, and the lookup methods scan direct children before
 * descending depth-first.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.util.xmlloader.Externalizable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;

/**
 * XML结构节点，实现了Externalizable接口，
 * 基本的XML节点数据结构
 */
public class XMLNode implements Externalizable {

	/**
	 * Used in the XML declaration only when this node is serialized at depth 0; null falls back to
	 * IDEConstance.encoding.
	 */
	private String encoding = null;

	/**
	 * When true (the default), a childless element is written as "<x/>" by toXMLContent and
	 * toYUIContent. isLineEnd() lets any ancestor that has the flag set to false force "<x></x>"
	 * instead.
	 */
	private boolean isLineEnd = true;

	/**
	 * Keys and values are Strings. Hashtable order decides where attributes other than id and name
	 * appear in every output. Comment nodes keep their text here under "value".
	 */
	private Hashtable attributes = new Hashtable();

	private String text;

	private String CDataValue;

	boolean isComment = false;

	/**
	 * Every element is cast to XMLNode by the readers and serializers; 20 is only the initial
	 * capacity.
	 */
	private Vector childs = new Vector(20);

	private String nodeName;

	private String id;
	private XMLNode parent;

	/**
	 * Text of "#text" nodes. Elements normally keep their text in a "#text" child instead; see
	 * setAttrValue with "nodeValue".
	 */
	private String textValue;

	/**
	 * Created lazily together with listenerInfos on the first registration, so both stay null
	 * until then.
	 */
	private Vector contentListeners;

	private Hashtable listenerInfos;

	public XMLNode() {

	}

	/**
	 * Replaces the list as given: parent links of the new elements are not set and no event fires.
	 */
	public void setChilds(Vector childs) {
		this.childs = childs;
	}

	public XMLNode(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * 使用DOM节点初始化当前XMLNode
	 * <p>
	 * 
	 * @param node
	 *            DOM节点
	 */

	public Externalizable initializeFrom(org.w3c.dom.Node node) {
		// A CDATA section fills CDataValue and a text node fills textValue. A comment's text is
		// stored as the "value" attribute, which the serializers read back. nodeName is not set
		// here.
		if (node.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
			CDataValue = node.getNodeValue();
		} else if (node.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
			setTextValue(node.getNodeValue());
		} else if(node.getNodeType() == org.w3c.dom.Node.COMMENT_NODE){
			setAttrValue("value", node.getNodeValue());
		}

		// The DOM returns a map only for elements, so CDATA nodes also return at this point.
		NamedNodeMap nm = node.getAttributes();
		// 作为文本节点和注释节点是没有属性的
		if (nm == null) {
			return this;
		}

		for (int i = 0; i < nm.getLength(); i++) {
			org.w3c.dom.Node aNode = nm.item(i);
			// A later duplicate name overwrites an earlier one.
			attributes.put(aNode.getNodeName(), aNode.getNodeValue());
		}

		org.w3c.dom.NodeList children = node.getChildNodes();
		children.getLength();

		return this;
	}

	/**
	 * obj must be an XMLNode. The parent link is what lets events fired on the child reach
	 * listeners registered here or higher up.
	 */
	public void add(Externalizable obj) {
		// 增加自己为obj的父节点
		childs.addElement(obj);
		XMLNode node = (XMLNode) obj;
		node.parent = this;
		fireContentChangedEvent();
	}

	public void add(Externalizable obj, int idx) {
		// idx must lie in 0..size, or Vector throws ArrayIndexOutOfBoundsException.
		childs.insertElementAt(obj, idx);
		XMLNode node = (XMLNode) obj;
		node.parent = this;
		fireContentChangedEvent();
	}

	/**
	 * XMLNode does not override equals, so the match is by identity. The removed node keeps its
	 * parent link.
	 */
	public void remove(XMLNode node) {
		childs.remove(node);
		fireContentChangedEvent();
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeName() {
		return nodeName;
	}

	/**
	 * The Vector is returned live; changes made through it fire no events and set no parents.
	 */
	public Vector getChilds() {
		return childs;
	}

	/** 获取当前节点属性 */
	public Hashtable getAttrs() {
		// The table is returned live. Direct puts bypass events and the rule that an empty value
		// removes the key.
		return attributes;
	}

	/**
	 * Only the name plus the id and name attributes, unescaped, for example button id="b1"
	 * name="ok".
	 */
	public String getIdentityString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(nodeName);

		String idStr = (String) attributes.get("id");
		if (idStr != null) {
			strBuf.append(" id=\"");
			strBuf.append(idStr);
			strBuf.append("\"");
		}

		String name = (String) attributes.get("name");
		if (name != null) {
			strBuf.append(" name=\"");
			strBuf.append(name);
			strBuf.append("\"");
		}
		return strBuf.toString();
	}

	public String toString() {
		// nodeName id="xxx" name="xxx" key="value":textValue
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(nodeName);

		String idStr = (String) attributes.get("id");
		if (idStr != null) {
			strBuf.append(" id=\"");
			strBuf.append(idStr);
			strBuf.append("\"");
		}

		String name = (String) attributes.get("name");
		if (name != null) {
			strBuf.append(" name=\"");
			strBuf.append(name);
			strBuf.append("\"");
		}

		// Values are not escaped here, unlike in the serializers.
		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if ("id".equals(key) || "name".equals(key)) {
				continue;
			}
			String value = (String) attributes.get(key);
			strBuf.append(" ");
			strBuf.append(key);
			strBuf.append("=\"");
			strBuf.append(value);
			strBuf.append("\"");
		}

		if (textValue != null) {
			strBuf.append(":");
			strBuf.append(textValue);
		}

		return strBuf.toString();
	}

	/**
	 * Like toString but without the node name or text, and it also drops "desc". For {id=a,
	 * desc=x, w=3} it gives ` id="a" w="3"` with a leading space.
	 */
	public String getAttributesString() {
		StringBuffer strBuf = new StringBuffer();
		String idStr = (String) attributes.get("id");
		if (idStr != null) {
			strBuf.append(" id=\"");
			strBuf.append(idStr);
			strBuf.append("\"");
		}
		String name = (String) attributes.get("name");
		if (name != null) {
			strBuf.append(" name=\"");
			strBuf.append(name);
			strBuf.append("\"");
		}
		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if ("id".equals(key) || "name".equals(key) || "desc".equals(key)) {
				continue;
			}
			String value = (String) attributes.get(key);
			strBuf.append(" ");
			strBuf.append(key);
			strBuf.append("=\"");
			strBuf.append(value);
			strBuf.append("\"");
		}
		return strBuf.toString();
	}

	public void toXMLContent(int n, StringBuffer strBuf) {
		// Keeps every child, including "document" nodes.
		toXMLContent(n, strBuf, false);
	}

	/**
	 * Writes this subtree as indented XML with CRLF breaks and one tab per depth level. The
	 * declaration is added at depth 0 only if "<?xml" appears nowhere in the buffer yet, so
	 * serializing several roots into one buffer writes it once.
	 */
	public void toXMLContent(int n, StringBuffer strBuf, boolean ignoreDocumentNode) {
		String lineWrap = "\r\n";
		if (n == 0) {
			// 根节点时输出XML声明
			if (strBuf.toString().indexOf("<?xml") == -1) {
				strBuf.append("<?xml version=\"1.0\" encoding=\"");
				if(encoding != null)
					strBuf.append(encoding);
				else
					strBuf.append(IDEConstance.encoding);
				strBuf.append("\" ?>");
				strBuf.append(lineWrap);
				strBuf.append(lineWrap);
			}
		}
		
		// The comment text comes from the "value" attribute, as initializeFrom stores it, and is
		// written without escaping.
		if("#comment".equals(nodeName)){
			strBuf.append(lineWrap);
			for (int i = 0; i < n; i++) {
				strBuf.append("\t");
			}
			strBuf.append("<!--");
			strBuf.append(getAttrValue("value"));
			strBuf.append("-->");
			return;
		}

		if ("#text".equals(nodeName)) {//不用换行
			// A #text node needs a non-null textValue here. Whitespace-only text, such as
			// indentation read from a parsed file, is dropped so it does not pile up next to the
			// indentation this method adds.
			String value = getTextValue();
			if(value.trim().length() > 0)
				strBuf.append(normalizeTextValue(value));
			return;
		}

		if ("#cdata-section".equals(nodeName)) {//不用换行
			// CDATA content is written raw; a null value writes nothing at all.
			if (CDataValue != null) {
				strBuf.append("<![CDATA[");
				strBuf.append(CDataValue);
				strBuf.append("]]>");
			}
			return;
		}

		//换行
		strBuf.append(lineWrap);// 有回车
		for (int i = 0; i < n; i++) {
			strBuf.append("\t");
		}

		strBuf.append("<");
		strBuf.append(nodeName);

		// id and name are always written first. The remaining attributes follow in Hashtable
		// order; all pass through normalize.
		String idStr = (String) attributes.get("id");
		if (idStr != null) {
			strBuf.append(" id=\"");
			strBuf.append(normalize(idStr));
			strBuf.append("\"");
		}

		String name = (String) attributes.get("name");
		if (name != null) {
			strBuf.append(" name=\"");
			strBuf.append(normalize(name));
			strBuf.append("\"");
		}

		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if ("id".equals(key) || "name".equals(key)) {
				continue;
			}
			String value = (String) attributes.get(key);
			strBuf.append(" ");
			strBuf.append(key);
			strBuf.append("=\"");
			strBuf.append(normalize(value));
			strBuf.append("\"");
		}

		if (childs.size() > 0) {
			/*存在子节点时
			 * 1.一个文本内容且为""则直接<div a="1"/>
			 * 2.如果只有一文本内容且不为""则<div a="1">buf</div>
			 * 3.其它情况下为：
			 *                  <div a="1">
			 *                     <div a="2">
			 *                    </div>
			 *                  </div> 
			 */
			XMLNode aNode = (XMLNode) childs.elementAt(0);
			if (childs.size() == 1 && "#text".equals(aNode.getNodeName())) {
				String value = aNode.getTextValue();
				if(value == null || value.trim().length() == 0){
					strBuf.append("/>");		
					return;
				}
			}
			strBuf.append(">");

			// Null entries are skipped. With ignoreDocumentNode set, children named "document"
			// (see setDocument) are left out.
			for (int i = 0; i < childs.size(); i++) {
				XMLNode child = (XMLNode) childs.elementAt(i);
				if(child==null)
					continue;
				if(ignoreDocumentNode && child.getNodeName().equals("document"))
					continue;
				child.toXMLContent(n + 1, strBuf,ignoreDocumentNode);
			}

			//只有一文本内容时则直接闭合
			if (childs.size() == 1 && "#text".equals(aNode.getNodeName())) {
				// A single text child stays inline, giving <x>text</x> with no line break before
				// the closing tag.
				strBuf.append("</");
				strBuf.append(nodeName);
				strBuf.append(">");
				return;
			}

			// The closing tag sits on its own line at this node's indent. At depth 1 that is CRLF,
			// one tab, then "</x>".
			strBuf.append(lineWrap);// 有回车
			for (int i = 0; i < n; i++) {
				strBuf.append("\t");
			}
			strBuf.append("</");
			strBuf.append(nodeName);
			strBuf.append(">");
		} else {
			// isLineEnd() is true only when this node and every ancestor have the flag set.
			if(isLineEnd()){
				strBuf.append("/>");
			}else{
				strBuf.append(new StringBuffer("></").append(getNodeName()).append(">").toString());
			}
		}
	}

	/**
	 * Same walk as toXMLContent, except that id and name are not escaped and text children are
	 * written raw instead of through normalizeTextValue. The recursion stays in this method.
	 */
	public void toYUIContent(int n, StringBuffer strBuf, boolean ignoreDocumentNode) {
		String lineWrap = "\r\n";
		if (n == 0) {
			// 根节点时输出XML声明
			if (strBuf.toString().indexOf("<?xml") == -1) {
				strBuf.append("<?xml version=\"1.0\" encoding=\"");
				if(encoding != null)
					strBuf.append(encoding);
				else
					strBuf.append(IDEConstance.encoding);
				strBuf.append("\" ?>");
				strBuf.append(lineWrap);
				strBuf.append(lineWrap);
			}
		}
		
		if("#comment".equals(nodeName)){
			strBuf.append(lineWrap);
			for (int i = 0; i < n; i++) {
				strBuf.append("\t");
			}
			strBuf.append("<!--");
			strBuf.append(getAttrValue("value"));
			strBuf.append("-->");
			return;
		}

		if ("#text".equals(nodeName)) {//不用换行
			String value = getTextValue();
			if(value.trim().length() > 0)
				strBuf.append(value);
			return;
		}

		if ("#cdata-section".equals(nodeName)) {//不用换行
			if (CDataValue != null) {
				strBuf.append("<![CDATA[");
				strBuf.append(CDataValue);
				strBuf.append("]]>");
			}
			return;
		}

		//换行
		strBuf.append(lineWrap);// 有回车
		for (int i = 0; i < n; i++) {
			strBuf.append("\t");
		}

		strBuf.append("<");
		strBuf.append(nodeName);

		String idStr = (String) attributes.get("id");
		if (idStr != null) {
			strBuf.append(" id=\"");
			strBuf.append(idStr);
			strBuf.append("\"");
		}

		String name = (String) attributes.get("name");
		if (name != null) {
			strBuf.append(" name=\"");
			strBuf.append(name);
			strBuf.append("\"");
		}

		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if ("id".equals(key) || "name".equals(key)) {
				continue;
			}
			String value = (String) attributes.get(key);
			strBuf.append(" ");
			strBuf.append(key);
			strBuf.append("=\"");
			strBuf.append(normalize(value));
			strBuf.append("\"");
		}

		if (childs.size() > 0) {
			/*存在子节点时
			 * 1.一个文本内容且为""则直接<div a="1"/>
			 * 2.如果只有一文本内容且不为""则<div a="1">buf</div>
			 * 3.其它情况下为：
			 *                  <div a="1">
			 *                     <div a="2">
			 *                    </div>
			 *                  </div> 
			 */
			XMLNode aNode = (XMLNode) childs.elementAt(0);
			if (childs.size() == 1 && "#text".equals(aNode.getNodeName())) {
				String value = aNode.getTextValue();
				if(value == null || value.trim().length() == 0){
					strBuf.append("/>");		
					return;
				}
			}
			strBuf.append(">");

			for (int i = 0; i < childs.size(); i++) {
				XMLNode child = (XMLNode) childs.elementAt(i);
				if(child==null)
					continue;
				if(ignoreDocumentNode && child.getNodeName().equals("document"))
					continue;
				child.toYUIContent(n + 1, strBuf,ignoreDocumentNode);
			}

			//只有一文本内容时则直接闭合
			if (childs.size() == 1 && "#text".equals(aNode.getNodeName())) {
				strBuf.append("</");
				strBuf.append(nodeName);
				strBuf.append(">");
				return;
			}

			strBuf.append(lineWrap);// 有回车
			for (int i = 0; i < n; i++) {
				strBuf.append("\t");
			}
			strBuf.append("</");
			strBuf.append(nodeName);
			strBuf.append(">");
		} else {
			if(isLineEnd()){
				strBuf.append("/>");
			}else{
				strBuf.append(new StringBuffer("></").append(getNodeName()).append(">").toString());
			}
		}
	}
	
	/**
	 * Adds no indentation or line breaks at this level, writes text children even when blank, and
	 * always self-closes a childless element whatever isLineEnd says. Children are serialized with
	 * toXMLContent at depth n+1, so everything below this level gets the indented XML format.
	 */
	public void toWMLContent(int n, StringBuffer strBuf, boolean ignoreDocumentNode) {
		String lineWrap = "\r\n";
		if (n == 0) {
			// 根节点时输出XML声明
			if (strBuf.toString().indexOf("<?xml") == -1) {
				strBuf.append("<?xml version=\"1.0\" encoding=\"");
				if(encoding != null)
					strBuf.append(encoding);
				else
					strBuf.append(IDEConstance.encoding);
				strBuf.append("\" ?>");
				strBuf.append(lineWrap);
				strBuf.append(lineWrap);
			}
		}
		
		if("#comment".equals(nodeName)){
			strBuf.append("<!--");
			strBuf.append(getAttrValue("value"));
			strBuf.append("-->");
			return;
		}

		if ("#text".equals(nodeName)) {//不用换行
			String value = getTextValue();
			// normalizeTextValue turns null into "", so null text writes nothing.
			strBuf.append(normalizeTextValue(value));
			return;
		}

		strBuf.append("<");
		strBuf.append(nodeName);

		String idStr = (String) attributes.get("id");
		if (idStr != null) {
			strBuf.append(" id=\"");
			strBuf.append(idStr);
			strBuf.append("\"");
		}

		String name = (String) attributes.get("name");
		if (name != null) {
			strBuf.append(" name=\"");
			strBuf.append(name);
			strBuf.append("\"");
		}

		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if ("id".equals(key) || "name".equals(key)) {
				continue;
			}
			String value = (String) attributes.get(key);
			strBuf.append(" ");
			strBuf.append(key);
			strBuf.append("=\"");
			strBuf.append(normalize(value));
			strBuf.append("\"");
		}

		if (childs.size() > 0) {
			/*存在子节点时
			 * 1.一个文本内容且为""则直接<div a="1"/>
			 * 2.如果只有一文本内容且不为""则<div a="1">buf</div>
			 * 3.其它情况下输出全部子节点后闭合
			 */
			XMLNode aNode = (XMLNode) childs.elementAt(0);
			if (childs.size() == 1 && "#text".equals(aNode.getNodeName())) {
				String value = aNode.getTextValue();
				if(value == null || value.trim().length() == 0){
					strBuf.append("/>");		
					return;
				}
			}
			strBuf.append(">");

			for (int i = 0; i < childs.size(); i++) {
				XMLNode child = (XMLNode) childs.elementAt(i);
				if(ignoreDocumentNode && child.getNodeName().equals("document"))
					continue;
				child.toXMLContent(n + 1, strBuf,ignoreDocumentNode);
			}

			//只有一文本内容时则直接闭合
			if (childs.size() == 1 && "#text".equals(aNode.getNodeName())) {
				strBuf.append("</");
				strBuf.append(nodeName);
				strBuf.append(">");
				return;
			}

			strBuf.append("</");
			strBuf.append(nodeName);
			strBuf.append(">");
		} else {
			strBuf.append("/>");
		}
	}

	/**
	 * A "#document" node writes only its children, so a DOM-style root adds no tag. Attributes
	 * other than id and name go through normalizeHtmlStr, and childless elements self-close, as in
	 * <div/>.
	 */
	public void toHTMLContent(int n, StringBuffer strBuf, boolean ignoreDocumentNode) {
		String lineWrap = "\r\n";
		
		if("#document".equals(nodeName)){
			for (int i = 0; i < childs.size(); i++) {
				XMLNode child = (XMLNode) childs.elementAt(i);
				if(ignoreDocumentNode && child.getNodeName().equals("document"))
					continue;
				child.toHTMLContent(n + 1, strBuf,ignoreDocumentNode);
			}
			return;
		}
		
		// Comment text is written raw.
		if("#comment".equals(nodeName)){
			strBuf.append("<!--");
			strBuf.append(getAttrValue("value"));
			strBuf.append("-->");
			return;
		}

		if ("#text".equals(nodeName)) {
			// 文本内容直接输出，不转义为&lt;等
			if (getTextValue() != null) {
				strBuf.append(getTextValue());
			}
			return;
		}

		strBuf.append("<");
		strBuf.append(nodeName);

		String idStr = (String) attributes.get("id");
		if (idStr != null) {
			strBuf.append(" id=\"");
			strBuf.append(idStr);
			strBuf.append("\"");
		}

		String name = (String) attributes.get("name");
		if (name != null) {
			strBuf.append(" name=\"");
			strBuf.append(name);
			strBuf.append("\"");
		}

		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if ("id".equals(key) || "name".equals(key)) {
				continue;
			}
			String value = (String) attributes.get(key);
			strBuf.append(" ");
			strBuf.append(key);
			strBuf.append("=\"");
			strBuf.append(normalizeHtmlStr(value));
			strBuf.append("\"");
		}

		if (childs.size() > 0) {

			strBuf.append(">");

			for (int i = 0; i < childs.size(); i++) {
				XMLNode child = (XMLNode) childs.elementAt(i);
				if(ignoreDocumentNode && child.getNodeName().equals("document"))
					continue;
				child.toHTMLContent(n + 1, strBuf,ignoreDocumentNode);
			}

			strBuf.append("</");
			strBuf.append(nodeName);
			strBuf.append(">");
		} else {
			strBuf.append("/>");
		}
	}

	/*
	 * 每次换行时要加行前面的\t n 标示当前node所有的tab
	 */
	public void toHTMLContent(int n, StringBuffer strBuf) {

		// Text is written raw without indentation; the newline the parent writes before each child
		// puts it on its own line.
		if ("#text".equals(nodeName)) {
			if (getTextValue() != null) {
				strBuf.append(getTextValue());
			}
			return;
		}

		// 无节点名时只输出子节点
		if (nodeName == null) {
			// Each child is written at the same depth n, since a nameless node adds no nesting
			// level.
			for (int i = 0; i < childs.size(); i++) {
				XMLNode child = (XMLNode) childs.elementAt(i);
				strBuf = strBuf.append("\n");
				child.toHTMLContent(n, strBuf);
			}
			return;
		}

		// Indentation is n tabs; this variant breaks lines with "\n" rather than CRLF.
		for (int i = 0; i < n; i++) {
			strBuf.append("\t");
		}

		strBuf.append("<");
		strBuf.append(nodeName);

		String idStr = (String) attributes.get("id");
		if (idStr != null) {
			strBuf.append(" id=\"");
			strBuf.append(idStr);
			strBuf.append("\"");
		}

		String name = (String) attributes.get("name");
		if (name != null) {
			strBuf.append(" name=\"");
			strBuf.append(name);
			strBuf.append("\"");
		}

		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if ("id".equals(key) || "name".equals(key)) {
				continue;
			}
			String value = (String) attributes.get(key);
			strBuf.append(" ");
			strBuf.append(key);
			strBuf.append("=\"");
			strBuf.append(normalizeHtmlStr(value));
			strBuf.append("\"");
		}

		if (childs.size() > 0) {

			strBuf.append(">");

			// Each child starts on a new line one tab deeper, and the closing tag goes back to n
			// tabs. At depth 0, a <ul> with one childless <li> gives "<ul>\n\t<li/>\n</ul>".
			for (int i = 0; i < childs.size(); i++) {
				XMLNode child = (XMLNode) childs.elementAt(i);
				strBuf = strBuf.append("\n");
				child.toHTMLContent(n + 1, strBuf);
			}

			strBuf = strBuf.append("\n");
			for (int i = 0; i < n; i++) {
				strBuf.append("\t");
			}

			strBuf.append("</");
			strBuf.append(nodeName);
			strBuf.append(">");
		} else {
			strBuf.append("/>");
		}
	}

	/**
	 * Differs from normalize only in leaving < and > literal.
	 */
	protected String normalizeHtmlStr(String s) {
		StringBuffer str = new StringBuffer();

		int len = (s != null) ? s.length() : 0;
		// Null gives "". & and " are escaped, and control characters below space become decimal
		// references. For example, a tab becomes "&#9;" and a newline becomes "&#10;".
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '<': {
				// 尖括号保持原样
				str.append(ch);
				break;
			}
			case '>': {
				str.append(ch);
				break;
			}
			case '&': {
				str.append("&amp;");
				break;
			}
			case '"': {
				str.append("&quot;");
				break;
			}
			default:{
				if(ch < ' '){
					str.append("&#");
					str.append(String.valueOf((int)ch));
					str.append(";");
					break;
				}
				str.append(ch);
			}
			}
		}

		return str.toString();
	}

	/**
	 * Escaping used for attribute values by the XML, YUI and WML serializers.
	 */
	protected String normalize(String s) {
		StringBuffer str = new StringBuffer();

		int len = (s != null) ? s.length() : 0;
		// Null gives "". Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Control characters
		// become references such as "&#13;", since an XML parser turns a literal line break inside
		// an attribute value into a space.
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '<': {
				str.append("&lt;");
				break;
			}
			case '>': {
				str.append("&gt;");
				break;
			}
			case '&': {
				str.append("&amp;");
				break;
			}
			case '"': {
				str.append("&quot;");
				break;
			}
			default:{
				if(ch < ' '){
					str.append("&#");
					str.append(String.valueOf((int)ch));
					str.append(";");
					break;
				}
				str.append(ch);
			}
			}
		}

		return str.toString();
	}

	/**
	 * Escapes < > & and " like normalize but passes control characters through, so tabs and line
	 * breaks in element text stay literal. For example "a\nb<c" becomes "a\nb&lt;c". Null gives
	 * "".
	 */
	protected String normalizeTextValue(String s) {
		StringBuffer str = new StringBuffer();

		int len = (s != null) ? s.length() : 0;
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '<': {
				str.append("&lt;");
				break;
			}
			case '>': {
				str.append("&gt;");
				break;
			}
			case '&': {
				str.append("&amp;");
				break;
			}
			case '"': {
				str.append("&quot;");
				break;
			}
			default:
				str.append(ch);
			}
		}
		return str.toString();
	}

	/**
	 * A node whose name is "#text" in any case returns its own text. Any other node returns the
	 * text of its first direct child named exactly "#text", or null when it has none.
	 */
	public String getNodeValue() {
		if ("#text".equalsIgnoreCase(nodeName)) {
			return getTextValue();
		} else {
			XMLNode node = getChild("#text");
			if (node != null) {
				return node.getTextValue();
			}
		}
		return null;
	}

	/**
	 * Never null; a missing value becomes "".
	 */
	public String getStrNodeValue() {
		String v = getNodeValue();
		if (v == null) {
			v = "";
		}
		return v;
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String value) {
		textValue = value;
	}

	/**
	 * "nodeValue" is a pseudo-attribute routed to getNodeValue, so it is never read from the
	 * table.
	 */
	public String getAttrValue(String key) {
		if (key == null) {
			return null;
		}
		if ("nodeValue".equals(key)) {
			return getNodeValue();
		}
		return (String) attributes.get(key);
	}

	/**
	 * A missing attribute gives "" instead of null.
	 */
	public String getStrAttrValue(String key) {
		String v = getAttrValue(key);
		if (v == null) {
			return "";
		}
		return v;
	}

	/**
	 * Goes through the "nodeValue" route of setAttrValue, so it may create a #text child and it
	 * fires an event.
	 */
	public void setNodeValue(String value) {
		setAttrValue("nodeValue", value);
	}

	/**
	 * 设置属性值，nodeValue写入#text子节点，值为空时删除该属性
	 * 
	 * @param key
	 * @param value
	 */
	public void setAttrValue(String key, String value) {
		// For a non-text node, a missing #text child is created and appended after the existing
		// children. In that case add fires one event and the call below fires a second.
		if ("nodeValue".equals(key)) {
			if ("#text".equalsIgnoreCase(nodeName)) {
				setTextValue(value);
			} else {
				XMLNode node = getChild("#text");
				if (node == null) {
					node = new XMLNode("#text");
					add(node);
				}
				node.setTextValue(value);
			}
			fireContentChangedEvent();
			return;
		}

		// A null or empty value deletes the key, because Hashtable rejects null values. For
		// example setAttrValue("title", "") removes title.
		if (value == null || value.length() == 0) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
		fireContentChangedEvent();
	}

	/**
	 * 在当前节点的直接子节点中，查找节点名为nodeName的节点，并且id属性等于传入的id值
	 * <p>
	 * 
	 * @param nodeName
	 *            节点名称
	 * @param id
	 *            节点id属性
	 * @return XMLNode
	 */

	public XMLNode findChildNode(String nodeName, String id) {
		if (id == null) {
			return null;
		}
		// The first match in child order wins; both the name and the id compare case-sensitively.
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (node.getNodeName().equals(nodeName) && (id.equals(node.getAttrValue("id")))) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Only the id comparison ignores case; nodeName must match exactly. All direct children are
	 * checked before any subtree is searched, then each child's subtree is searched in order. For
	 * example, id "Btn1" matches a child whose id is "btn1".
	 */
	public XMLNode findIgnoreCaseThrowChildNode(String nodeName, String id) {
		if (id == null) {
			return null;
		}
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (node.getNodeName().equals(nodeName)
					&& (id.equalsIgnoreCase(node.getAttrValue("id")))) {
				return node;
			}
		}
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			// 递归调用，找出这个值名的
			XMLNode aNode = node.findIgnoreCaseThrowChildNode(nodeName, id);
			if (aNode != null) {
				return aNode;
			}
		}
		return null;
	}

	/**
	 * 在当前节点的子树中查找name属性为指定名字的节点
	 * <p>
	 * 
	 * @param nodeName
	 *            节点名称
	 * @param name
	 *            节点name属性
	 * @return XMLNode
	 */
	public XMLNode findChildNodeNamed(String nodeName, String name) {
		// name must be non-null. The search order matches findIgnoreCaseThrowChildNode, and the
		// first hit wins.
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);

			if (node.getNodeName().equals(nodeName) && name.equals(node.getAttrValue("name"))) {
				return node;
			}
		}
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			// 递归调用，找出这个值名的
			XMLNode aNode = node.findChildNodeNamed(nodeName, name);
			if (aNode != null) {
				return aNode;
			}
		}
		return null;
	}

	/**
	 * attrValue must be non-null. Passing "nodeValue" as attrName compares against a node's text
	 * through getAttrValue.
	 */
	public XMLNode findChildNodeWithAttrValue(String nodeName, String attrName, String attrValue) {
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (node.getNodeName().equals(nodeName) && (attrValue.equals(node.getAttrValue(attrName)))) {
				return node;
			}
		}
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			// 递归调用，找出这个值名的
			XMLNode aNode = node.findChildNodeWithAttrValue(nodeName, attrName, attrValue);
			if (aNode != null) {
				return aNode;
			}
		}
		return null;
	}

	/**
	 * Searches direct children only and accepts any node name; name must be non-null.
	 */
	public XMLNode findChildNodeNamed(String name) {
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (name.equals(node.getAttrValue("name"))) {
				return node;
			}
		}
		return null;
	}

	/**
	 * 使用一个id值，递归的在整树中找到相同id值的XMLNode
	 * <p>
	 * 
	 * @param id
	 * @return XMLNode
	 */

	public XMLNode findChildNode(String id) {
		// Accepts any node name. Direct children are checked first, then each child's subtree in
		// turn.
		if (id == null) {
			return null;
		}

		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (id.equals(node.getAttrValue("id"))) {
				return node;
			}
		}

		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			// 递归调用，找出这个值名的
			XMLNode aNode = node.findChildNode(id);
			if (aNode != null) {
				return aNode;
			}
		}
		return null;
	}

	/**
	 * 使用一个id值，在当前节点的直接子节点中寻找是否有id属性等于该id值的节点
	 * <p>
	 * 
	 * @param id
	 *            节点id
	 * @return XMLNode
	 */

	public XMLNode getChildNode(String id) {
		if (id == null) {
			return null;
		}
		// Direct children only, unlike findChildNode(String), which recurses.
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (id.equals(node.getAttrValue("id"))) {
				return node;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * 在当前节点的直接子节点中寻找是否有指定属性等于指定值的节点
	 * <p>
	 * 
	 * @param attrName
	 *            属性名称
	 * @param attrValue
	 *            属性值
	 * @return 结果节点，找不到则返回null
	 */
	public XMLNode getChildNode(String attrName, String attrValue) {
		// Passing "nodeValue" as attrName matches on text content.
		if (attrValue == null) {
			return null;
		}

		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (attrValue.equals(node.getAttrValue(attrName))) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Searches the whole subtree and compares ids ignoring case; id must be non-null.
	 */
	public XMLNode findChildNodeIgnoreCase(String id) {
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (id.equalsIgnoreCase(node.getAttrValue("id"))) {
				return node;
			}
		}

		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			// 递归调用，找出这个值名的
			XMLNode aNode = node.findChildNodeIgnoreCase(id);
			if (aNode != null) {
				return aNode;
			}
		}
		return null;
	}

	/**
	 * Returns the first direct child with this exact name. getNodeValue, setAttrValue and
	 * setDocument rely on it.
	 */
	public XMLNode getChild(String nodeName) {
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (node.getNodeName().equals(nodeName)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Checks direct children first, then searches each child's subtree in order.
	 */
	public XMLNode findChild(String nodeName) {
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (node.getNodeName().equals(nodeName)) {
				return node;
			}
		}

		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			XMLNode aNode = node.findChild(nodeName);
			if (aNode != null) {
				return aNode;
			}
		}
		return null;
	}

	/**
	 * 调整在当前节点下的所有子节点中指定的子节点的顺序
	 * <p>
	 * 
	 * @param child
	 *            子节点
	 * @param order
	 *            新的顺序
	 */
	public void adjustNodeOrder(XMLNode child, int order) {
		// order is the index after removal: moving a in [a,b,c] to 2 gives [b,c,a]. A child not
		// already in the list is just inserted, and its parent link is not changed.
		childs.remove(child);
		childs.insertElementAt(child, order);
		fireContentChangedEvent();
	}

	/**
	 * 按id属性对当前节点的直接子节点排序
	 * <p>
	 * Children that have an id change places among themselves into ascending id order (equal ids
	 * keep their order). Children without an id (#text, #comment, document) stay where they are.
	 * No event fires, so sorting alone does not mark an editor dirty.
	 */
	public void sort() {
		// slots records the original index of each child that has an id. After sorting, the i-th
		// smallest id goes into the i-th recorded slot. For [#text, c, b] the slots are [1,2] and
		// the result is [#text, b, c].
		Vector idNodes = new Vector();
		Vector slots = new Vector();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if (node != null && node.getAttrValue("id") != null) {
				idNodes.addElement(node);
				slots.addElement(new Integer(i));
			}
		}
		// Uses String compareTo, so "10" sorts before "9".
		Collections.sort(idNodes, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((XMLNode) o1).getAttrValue("id").compareTo(((XMLNode) o2).getAttrValue("id"));
			}
		});
		for (int i = 0; i < idNodes.size(); i++) {
			childs.setElementAt(idNodes.elementAt(i), ((Integer) slots.elementAt(i)).intValue());
		}
	}

	/**
	 * 复制一个XMLNode节点，复制名称、属性，并递归复制所有子节点
	 * <p>
	 * 
	 * @return Object
	 */

	public Object clone() {
		// Builds the copy through setAttrValue and add. Their events stop at the copy, which has
		// no listeners and no parent until the end. The copy points at the original's parent but
		// is not in that parent's child list. encoding, isLineEnd and listeners are not copied.
		XMLNode node = new XMLNode();
		node.setNodeName(nodeName);

		Enumeration keyList = attributes.keys();
		while (keyList.hasMoreElements()) {
			String key = (String) keyList.nextElement();
			node.setAttrValue(key, (String) attributes.get(key));
		}

		if (childs == null) {
			node.parent = parent;
			return node;
		}
		for (int i = 0; i < childs.size(); i++) {
			XMLNode childNode = (XMLNode) childs.elementAt(i);
			node.add((XMLNode) childNode.clone());
		}

		node.parent = parent;
		node.setTextValue(textValue);
		
		node.setCDataValue(CDataValue);
		return node;
	}

	/**
	 * 复制属性和textValue
	 * 
	 * @param node
	 */
	public void copyFromNode(XMLNode node) {
		// Adds or overwrites attributes taken from node but keeps attributes that node lacks.
		// Children, CDATA and the name are not copied, and each setAttrValue fires an event.
		Enumeration keyList = node.attributes.keys();
		while (keyList.hasMoreElements()) {
			String key = (String) keyList.nextElement();
			setAttrValue(key, (String) node.attributes.get(key));
		}
		setTextValue(node.getTextValue());
	}

	/**
	 * Pairs a listener with the owner and sourceType it was registered with, which
	 * fireContentChangedEvent copies into each event.
	 */
	public class ListenerInfo {
		private Object owner;

		private int sourceType;

		private ContentChangedListener contentListener;

		public ListenerInfo(Object owner, int sourceType, ContentChangedListener contentListener) {
			this.owner = owner;
			this.sourceType = sourceType;
			this.contentListener = contentListener;
		}

	}

	/**
	 * Registering the same listener twice adds it twice to the list, but the map keeps only the
	 * latest owner and sourceType. It is then notified twice, both times with the newer info.
	 */
	public void addContentChangedListener(ContentChangedListener contentListener, Object owner,
			int sourceType) {
		if (contentListeners == null) {
			contentListeners = new Vector(5);
			listenerInfos = new Hashtable();
		}
		contentListeners.addElement(contentListener);
		ListenerInfo listenerInfo = new ListenerInfo(owner, sourceType, contentListener);
		listenerInfos.put(contentListener, listenerInfo);
	}

	/**
	 * removeElement drops one occurrence; the info entry is kept while a duplicate registration
	 * remains.
	 */
	public void removeContentChangedListener(ContentChangedListener listener) {
		if (contentListeners == null) {
			return;
		}
		contentListeners.removeElement(listener);
		if (!contentListeners.contains(listener))
			listenerInfos.remove(listener);
	}

	/**
	 * A node that has listeners notifies them and stops there. Otherwise the event climbs parent
	 * links to the nearest ancestor with listeners. The event source is that listening node, not
	 * necessarily the node that changed.
	 */
	public void fireContentChangedEvent() {
		if (contentListeners == null || contentListeners.size() == 0) {
			//不断向上抛出,被上级监听
			if (parent != null)
				parent.fireContentChangedEvent();
			return;
		}

		for (int i = 0; i < contentListeners.size(); i++) {
			ContentChangedListener contentListener = (ContentChangedListener) contentListeners
					.elementAt(i);
			ListenerInfo listenerInfo = (ListenerInfo) listenerInfos.get(contentListener);
			ContentChangedEvent event = new ContentChangedEvent(this, listenerInfo.owner,
					listenerInfo.sourceType);
			contentListener.contentChanged(event);
		}
	}

	/**
	 * 获取父节点得XMLNode
	 * <p>
	 * 
	 * @return XMLNode
	 */

	public XMLNode getParent() {
		return parent;
	}

	/**
	 * Sets only the link; pNode's child list is not touched.
	 */
	public void setParent(XMLNode pNode) {
		parent = pNode;
	}

	/**
	 * Keeps the text as the #text child of a child named "document". For a new node the value is
	 * set before add, so only the add event reaches listeners.
	 */
	public void setDocument(String docStr) {
		XMLNode docNode = getChild("document");
		if (docNode == null) {
			docNode = new XMLNode();
			docNode.setNodeName("document");
			docNode.setAttrValue("nodeValue", docStr);
			add(docNode);
		} else {
			docNode.setAttrValue("nodeValue", docStr);
		}
	}

	/**
	 * Never null; a missing node or missing text gives "".
	 */
	public String getDocument() {
		XMLNode docNode = getChild("document");
		if (docNode == null) {
			return "";
		}
		String value = docNode.getNodeValue();
		if (value == null) {
			value = "";
		}

		return value;
	}

	/**
	 * Matches by identity and replaces only the first occurrence. src keeps its parent link, and
	 * nothing happens if src is not a direct child.
	 */
	public void replaceNode(XMLNode src, XMLNode dst) {
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if (aNode == src) {
				childs.setElementAt(dst, i);
				dst.parent = this;
				fireContentChangedEvent();
				break;
			}
		}
	}

	/**
	 * 尝试映射某一属性值为整型
	 * <p>
	 * 
	 * @param attrName
	 *            属性名称
	 * @return 如果能够解析则返回该值，如果不能转换则返回0
	 */
	public int getIntAttrValue(String attrName) {
		// Reads the table directly, so "nodeValue" is not special here. "12" gives 12 and "-3"
		// gives -3, while " 12" or "1.5" gives 0.
		String valueStr = (String) attributes.get(attrName);
		if (valueStr == null) {
			return 0;
		} else {
			try {
				return Integer.parseInt(valueStr);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * 获取当前节点的可用子节点中的第一个，可用节点是指#text 节点以外的子节点
	 * <p>
	 * 
	 * @return XMLNode
	 */

	public XMLNode getFirstNode() {
		// Only #text children are skipped; comments, CDATA and "document" children count. Returns
		// null when there are no children or all of them are #text.
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(aNode.getNodeName())) {
				continue;
			}
			return aNode;
		}
		return null;
	}

	public void removeAllChilds() {
		// Swaps in a new Vector rather than clearing the old one. A list obtained earlier from
		// getChilds still holds the old children, and their parent links stay.
		childs = new Vector(20);
		fireContentChangedEvent();
	}

	/**
	 * Read only when this node is serialized at depth 0.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getCDataValue() {
		return CDataValue;
	}

	public void setCDataValue(String dataValue) {
		CDataValue = dataValue;
	}

	public void setLineEnd(boolean flag) {
		isLineEnd = flag;
	}
	/**
	 * Returns false if this node or any ancestor has the flag set to false. A root set to false
	 * with a child set to true makes the child return false.
	 */
	public boolean isLineEnd() {
		if(isLineEnd){
			if(getParent() != null)
				return getParent().isLineEnd();
			else
				return isLineEnd;
		}
		else
			return isLineEnd;
 	}

	/**
	 * Returns the live list, or null before any listener has been registered.
	 */
	public Vector getContentListeners() {
		return contentListeners;
	}

}

/*
 * Holds an editable XML element tree in memory. Each node keeps a name, an attribute table,
 * optional text, an ordered list of children and a link to its parent. initializeFrom copies one
 * DOM node's value, attributes and first text child, but not its name or its child elements;
 * children are attached through add. Changes made through add, remove, adjustNodeOrder and
 * setAttrValue raise a content-changed event. The event goes to the node's own listeners or, if it
 * has none, up the parent chain. toXMLContent writes the tree back out as indented XML, and the
 * find methods search it by node name, id or name attribute.
 */
package com.obmerex.ide.editor;

import com.obmerex.util.xmlloader.Externalizable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNode implements Externalizable {
    /**
     * Element text, written out only when the node has no children; getAttrValue and setAttrValue
     * reach it through the pseudo-attribute "nodeValue".
     */
    private String nodeValue;
    /**
     * Hashtable iteration order is unspecified, so apart from id and name, which are written
     * first, attribute order in the output is not stable.
     */
    private Hashtable attributes = new Hashtable();
    private String text;
    boolean isComment = false;
    /**
     * The order of this list is kept in the XML output and in every search, and adjustNodeOrder
     * changes it.
     */
    private Vector childs = new Vector(20);
    private String nodeName;
    private String id;
    /**
     * Set by add; fireContentChangedEvent climbs through it when a node has no listeners.
     */
    private XMLNode parent;

    public XMLNode() {

    }

    public XMLNode(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Returns this so the call can be chained. A DOM node without an attribute map returns right
     * after its value is read, so its text children are not scanned.
     */
    public Externalizable initializeFrom(Node node) {
        try {
            nodeValue = node.getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NamedNodeMap nm = node.getAttributes();
        if (nm == null) {
            return this;
        }
        for (int i = 0; i < nm.getLength(); i++) {
            Node aNode = nm.item(i);
            attributes.put(aNode.getNodeName(), aNode.getNodeValue());
        }

        //文本值
        NodeList children = node.getChildNodes();
        int childrenSize = children.getLength();

        // Only the first text child is looked at: a non-empty value replaces nodeValue, an empty
        // one leaves it, and the loop stops either way. For <a>x<b/>y</a> nodeValue becomes "x".
        for (int i = 0; i < childrenSize; i++) {
            Node child = children.item(i);// 返回位于集合中指定 index 处的节点.
            if (child.getNodeType() != Node.TEXT_NODE)// 类型不是文本,那么继续下一个循环
                continue;
            String value = child.getNodeValue();
            if (value != null && value.length() > 0) {
                nodeValue = value;
            }
            break;
        }

        return this;
    }

    /**
     * obj must be an XMLNode; the parent link lets later changes inside the child reach listeners
     * above it.
     */
    public void add(Externalizable obj) {
        childs.addElement(obj);
        XMLNode node = (XMLNode) obj;
        node.parent = this;
        fireContentChangedEvent();
    }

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

    public Vector getChilds() {
        return childs;
    }

    public Hashtable getAttrs() {
        return attributes;
    }

    /**
     * Builds a one-line label with unescaped values: the name, then id and name, then the rest. A
     * node bean with id=b1 and scope=x gives bean id="b1" scope="x".
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(nodeName);
        //处理id
        String idStr = (String) attributes.get("id");
        if (idStr != null) {
            strBuf.append(" id=\"");
            strBuf.append(idStr);
            strBuf.append("\"");
        }
        //处理name
        String name = (String) attributes.get("name");
        if (name != null) {
            strBuf.append(" name=\"");
            strBuf.append(name);
            strBuf.append("\"");
        }
        Enumeration keys = attributes.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            //显示其他属性
            if (!"id".equals(key) && !"name".equals(key)) {
                String value = (String) attributes.get(key);
                strBuf.append(" ");
                strBuf.append(key);
                strBuf.append("=\"");
                strBuf.append(value);
                strBuf.append("\"");
            }
        }
        return strBuf.toString();
    }

    /**
     * 得到对象的属性定义
     */
    public String getAttributesString() {
        // Same layout as toString but without the node name, so the result starts with a space
        // whenever an attribute is written; desc is left out as well.
        StringBuffer strBuf = new StringBuffer();
        //处理id
        String idStr = (String) attributes.get("id");
        if (idStr != null) {
            strBuf.append(" id=\"");
            strBuf.append(idStr);
            strBuf.append("\"");
        }
        //处理name
        String name = (String) attributes.get("name");
        if (name != null) {
            strBuf.append(" name=\"");
            strBuf.append(name);
            strBuf.append("\"");
        }
        Enumeration keys = attributes.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // 显示其他属性
            if (!"id".equals(key) && !"name".equals(key)
                    && !"desc".equals(key)) {
                String value = (String) attributes.get(key);
                strBuf.append(" ");
                strBuf.append(key);
                strBuf.append("=\"");
                strBuf.append(value);
                strBuf.append("\"");
            }
        }
        return strBuf.toString();
    }

    public void toXMLContent(int n, StringBuffer strBuf) {
        // Delegates with document children included; n is still supplied by the caller.
        toXMLContent(n, strBuf, false);
    }


    /**
     * n is the nesting depth and sets the number of tabs before each tag; strBuf is shared by the
     * whole recursive walk. With ignoreDocumentNode set, children named document are skipped at
     * every level.
     */
    public void toXMLContent(int n, StringBuffer strBuf, boolean ignoreDocumentNode) {
        //判断strBuf中是否已有此字符串,一个文档中只能有一个
        if (n == 0 && strBuf.toString().indexOf("<?xml") == -1) {
            strBuf.append("<?xml version=\"1.0\" encoding=\"");
            strBuf.append(IDEConstance.encoding);
            strBuf.append("\" ?>\n\n");
        }

        strBuf.append("\n");
        for (int i = 0; i < n; i++) {
            strBuf.append("\t");
        }
        // Comment nodes take their text, unescaped, from the value attribute and write no children
        // and no closing tag.
        if ("#comment".equals(nodeName)) {
            strBuf.append("<!--");
            strBuf.append(getAttrValue("value"));
            strBuf.append("-->");

            return;
        }
        strBuf.append("<");
        strBuf.append(nodeName);
        //处理id
        String idStr = (String) attributes.get("id");
        if (idStr != null) {
            strBuf.append(" id=\"");
            strBuf.append(normalize(idStr));
            strBuf.append("\"");
        }
        //处理name
        String name = (String) attributes.get("name");
        if (name != null) {
            strBuf.append(" name=\"");
            strBuf.append(normalize(name));
            strBuf.append("\"");
        }
        Enumeration keys = attributes.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            //显示其他属性
            if (!"id".equals(key) && !"name".equals(key)) {
                String value = (String) attributes.get(key);
                strBuf.append(" ");
                strBuf.append(key);
                strBuf.append("=\"");
                strBuf.append(normalize(value));
                strBuf.append("\"");
            }
        }
        // A node with children writes them, then its closing tag on its own line; its nodeValue is
        // not written. If every child is a skipped document node, the element still gets separate
        // open and close tags.
        if (childs.size() > 0) {
            strBuf.append(">");
            for (int i = 0; i < childs.size(); i++) {
                XMLNode child = (XMLNode) childs.elementAt(i);
                if (!ignoreDocumentNode || !child.getNodeName().equals("document")) {
                    child.toXMLContent(n + 1, strBuf, ignoreDocumentNode);
                }
            }
            strBuf.append("\n");
            for (int i = 0; i < n; i++) {
                strBuf.append("\t");
            }
            strBuf.append("</");
            strBuf.append(nodeName);
            strBuf.append(">");
        } else {
            // Leaf case: no text gives a self-closing tag, otherwise the escaped text sits inline.
            // At n=1, a node a with id=1 and no text gives a newline, one tab and <a id="1"/>.
            if (nodeValue == null) {
                strBuf.append("/>");
            } else {
                strBuf.append(">");
                strBuf.append(normalize(nodeValue));
                strBuf.append("</");
                strBuf.append(nodeName);
                strBuf.append(">");
            }
        }
    }

    /**
     * Null gives "". Characters below 0x20, including tab and newline, become numeric references,
     * so "a<b\n" becomes "a&lt;b&#10;".
     */
    protected String normalize(String s) {
        StringBuffer str = new StringBuffer();

        int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            // Double quotes are escaped because attribute values are written inside double quotes;
            // single quotes pass through unchanged.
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
                default: {
                    if (ch < 0x20) {
                        str.append("&#");
                        str.append(String.valueOf((int) ch));
                        str.append(";");
                    } else {
                        str.append(ch);
                    }
                }
            }
        }

        return str.toString();
    }

    public String getNodeValue() {
        return nodeValue;
    }

    public String getAttrValue(String key) {
        // nodeValue is a reserved key mapped to the field, so an attribute with that name can
        // never be read.
        if ("nodeValue".equals(key))
            return nodeValue;
        return (String) attributes.get(key);
    }

    public void setAttrValue(String key, String value) {
        // A null or empty value clears instead of storing, which also keeps null out of the
        // Hashtable. An event fires even when nothing changed.
        if ("nodeValue".equals(key)) {
            if (value == null || value.length() == 0) {
                nodeValue = null;
            } else {
                nodeValue = value;
            }
            fireContentChangedEvent();
            return;
        }

        if (value == null || value.length() == 0)
            attributes.remove(key);
        else
            attributes.put(key, value);

        fireContentChangedEvent();
    }

    public XMLNode findChildNode(String nodeName, String id) {
        // Direct children only. id must not be null, and a child without a name throws, since
        // equals is called on both.
        for (int i = 0; i < childs.size(); i++) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            if (node.getNodeName().equals(nodeName) && id.equals(node.getAttrValue("id"))) {
                return node;
            }
        }
        return null;
    }

    /**
     * Checks all direct children first, then searches each child's subtree in order. A direct
     * child wins over any deeper match, but the first child's whole subtree is searched before the
     * second's.
     */
    public XMLNode findChildNodeNamed(String nodeName, String name) {

        //首先找下一层次
        for (int i = 0; i < childs.size(); i++) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            if (node.getNodeName().equals(nodeName) && name.equals(node.getAttrValue("name"))) {
                return node;
            }
        }
        //然后再找下一层次
        for (int i = 0; i < childs.size(); i++) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            XMLNode aNode = node.findChildNodeNamed(nodeName, name);
            if (aNode != null) {
                return aNode;
            }
        }
        return null;
    }

    /**
     * One level only, matching on the name attribute whatever the node name.
     */
    public XMLNode findChildNodeNamed(String name) {
        //只找下一层次
        for (int i = 0; i < childs.size(); i++) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            if (name.equals(node.getAttrValue("name"))) {
                return node;
            }
        }
        return null;
    }

    /**
     * Same two-step order as findChildNodeNamed, matching on the id attribute alone, so a node of
     * any name can match.
     */
    public XMLNode findChildNode(String id) {
        //首先找下一层次
        for (int i = 0; i < childs.size(); i++) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            if (id.equals(node.getAttrValue("id"))) {
                return node;
            }
        }
        //然后再找下一层次
        for (int i = 0; i < childs.size(); i++) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            XMLNode aNode = node.findChildNode(id);
            if (aNode != null) {
                return aNode;
            }
        }
        return null;
    }

    public XMLNode findChildNodeIgnoreCase(String id) {
        //首先找下一层次
        for (int i = 0; i < childs.size(); i++) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            // A node without an id never matches, because equalsIgnoreCase(null) is false.
            if (id.equalsIgnoreCase(node.getAttrValue("id"))) {
                return node;
            }
        }
        //然后再找下一层次
        for (int i = 0; i < childs.size(); i++) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            XMLNode aNode = node.findChildNodeIgnoreCase(id);
            if (aNode != null) {
                return aNode;
            }
        }
        return null;
    }

    /**
     * 只在下一层次中寻找子节点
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
     * 在所有的各层次中寻找子节点
     */
    public XMLNode findChild(String nodeName) {
        //首先找下一层次
        for (int i = 0; i < childs.size(); i++) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            if (node.getNodeName().equals(nodeName)) {
                return node;
            }
        }
        //然后再找下一层次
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
     * order indexes the list after child is removed. With children A, B, C, moving A to 2 gives B,
     * C, A; an order above the remaining size throws.
     */
    public void adjustNodeOrder(XMLNode child, int order) {
        childs.remove(child);
        childs.insertElementAt(child, order);
        fireContentChangedEvent();
    }

    /**
     * 复制节点及其所有子节点
     */
    public Object clone() {
        // Deep copy of attributes, text and every child subtree; listeners are not copied. The
        // copy starts with the original's parent but is not in that parent's child list. Having no
        // listeners, it forwards each event from its own setAttrValue and add calls up through
        // that parent.
        XMLNode node = new XMLNode();
        node.setNodeName(nodeName);
        node.parent = parent;//parent为原对象父节点

        Enumeration keyList = attributes.keys();
        while (keyList.hasMoreElements()) {
            String key = (String) keyList.nextElement();
            node.setAttrValue(key, (String) attributes.get(key));
        }
        if (nodeValue != null)
            node.setAttrValue("nodeValue", nodeValue);
        if (childs == null) {
            return node;
        }
        for (int i = 0; i < childs.size(); i++) {
            XMLNode childNode = (XMLNode) childs.elementAt(i);
            node.add((XMLNode) childNode.clone());
        }
        return node;
    }

    /**
     * 只复制自身属性,不复制子对象
     */
    public void copyFromNode(XMLNode node) {
        // Keys are only added or overwritten, so attributes missing from node stay here, and a
        // null nodeValue in node leaves this one as is. Each copied key raises its own event.
        Enumeration keyList = node.attributes.keys();
        while (keyList.hasMoreElements()) {
            String key = (String) keyList.nextElement();
            setAttrValue(key, (String) node.attributes.get(key));
        }
        if (node.nodeValue != null)
            setAttrValue("nodeValue", node.nodeValue);
    }


//	 *****************************内容改变监听器***********************************************

    private Vector contentListeners;

    /**
     * Pairs a listener with the owner and source type given at registration; both go into every
     * event sent to that listener.
     */
    public class ListenerInfo {
        private Object owner;
        private int sourceType;//内容改变的内容来源
        private ContentChangedListener contentListener;

        public ListenerInfo(Object owner, int sourceType,
                            ContentChangedListener contentListener) {
            super();
            this.owner = owner;
            this.sourceType = sourceType;
            this.contentListener = contentListener;
        }
    }

    /**
     * Keyed by listener. It is created together with contentListeners on first registration, so
     * the two are null or non-null together.
     */
    private Hashtable listenerInfos;

    /**
     * 增加一个内容监听器
     * param contentListener
     * return void
     */
    public void addContentChangedListener(ContentChangedListener contentListener, Object owner,
                                          int sourceType) {
        // Registering the same listener twice lists it twice but keeps only the last owner and
        // source type, so it is called twice with that pair.
        if (contentListeners == null) {
            contentListeners = new Vector(5);
            listenerInfos = new Hashtable();
        }
        contentListeners.addElement(contentListener);
        ListenerInfo listenerInfo = new ListenerInfo(owner, sourceType, contentListener);
        listenerInfos.put(contentListener, listenerInfo);

    }

    /**
     * 移除一个内容监听器
     * param contentListener
     * return void
     */
    public void removeContentChangedListener(ContentChangedListener listener) {
        if (contentListeners == null) {
            return;
        }
        // removeElement drops one occurrence; the info entry stays while another occurrence still
        // needs it.
        contentListeners.removeElement(listener);
        if (!contentListeners.contains(listener))
            listenerInfos.remove(listener);
    }

    /**
     * Once this node has a listener list, even one emptied by removals, events stop here and no
     * longer reach the parent. The event's source is the node holding the listeners, so a change
     * in a deep child reported through an ancestor names that ancestor.
     */
    private void fireContentChangedEvent() {
        if (contentListeners != null) {
            for (int i = 0; i < contentListeners.size(); i++) {
                ContentChangedListener contentListener =
                        (ContentChangedListener) contentListeners.elementAt(i);
                ListenerInfo listenerInfo = (ListenerInfo) listenerInfos.get(contentListener);
                ContentChangedEvent event =
                        new ContentChangedEvent(this, listenerInfo.owner, listenerInfo.sourceType);
                contentListener.contentChanged(event);
            }
        } else {
            //没有监听器时交给父节点通知
            if (parent != null)
                parent.fireContentChangedEvent();
        }
    }

    public XMLNode getParent() {
        return parent;
    }


    /**
     * Keeps the text as the nodeValue of a direct child named document, created on first use. An
     * empty or null docStr clears that text but keeps the child.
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
     * Returns an empty string when there is no document child or it has no text.
     */
    public String getDocument() {
        XMLNode docNode = getChild("document");
        if (docNode == null)
            return "";
        String value = docNode.getNodeValue();
        if (value == null)
            value = "";
        return value;
    }

}

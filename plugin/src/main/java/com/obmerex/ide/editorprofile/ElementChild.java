/*
 * Records one allowed child of an element: the child element's id, an allowed-count string and an
 * optional description. It is filled from a DOM node or an XMLNode and written back as an XMLNode
 * or as a child tag. Both directions use the attributes id, allowedCount and desc. clone copies
 * the three strings into a new instance.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.Externalizable;

import org.w3c.dom.Node;

/**
 * Element Child is a logical child for an element.
 */
public class ElementChild extends ProfileObject implements Externalizable {
  String childElementId;

  /**
   * The count is kept as text; the child panel offers "1" and "*".
   */
  String allowCount;

  String document;

  public ElementChild() {
    super();
  }

  public ElementChild(XMLNode node) {
    this.childElementId = node.getAttrValue("id");
    this.allowCount = node.getAttrValue("allowedCount");
    this.document = node.getAttrValue("desc");
  }

  public Externalizable initializeFrom(Node node) {
    this.childElementId = super.getAttributeValue("id", node);
    this.allowCount = super.getAttributeValue("allowedCount", node);
    this.document = getAttributeValue("desc", node);
    return null;
  }

  public String getChildElementId() {
    return this.childElementId;
  }

  public String getAlowCount() {
    return this.allowCount;
  }

  public void setChildElementId(String childElementId) {
    this.childElementId = childElementId;
  }

  public void setAllowCount(String allowCount) {
    this.allowCount = allowCount;
  }

  public XMLNode toXMLNode() {
    XMLNode node = new XMLNode("child");
    node.setAttrValue("id", this.childElementId);
    node.setAttrValue("allowedCount", this.allowCount);
    node.setAttrValue("desc", this.document);
    return node;
  }

  /**
   * @see com.obmerex.util.xmlloader.Externalizable#add(com.obmerex.util.xmlloader.Externalizable)
   */
  public void add(Externalizable obj) {

  }

  /**
   * @see com.obmerex.ide.editorprofile.ProfileObject#toXMLString(StringBuffer)
   */
  public void toXMLString(StringBuffer strBuf) {
    // The tag is indented four tabs, and desc is written only when it is non-empty. For example,
    // id "a" with count "*" and no description gives <child id="a" allowedCount="*"/>.
    strBuf.append("\t\t\t\t<child id=\"");
    strBuf.append(Element.escapeXml(this.childElementId));
    strBuf.append("\" allowedCount=\"");
    strBuf.append(Element.escapeXml(this.allowCount));
    if (document != null && document.length() > 0) {
      strBuf.append("\" desc=\"");
      strBuf.append(Element.escapeXml(document));
    }
    strBuf.append("\"/>\r\n");
  }

  /**
   * @see java.lang.Object#clone()
   */
  public Object clone() {
    ElementChild child = new ElementChild();
    child.childElementId = this.childElementId;
    child.allowCount = this.allowCount;
    child.document = this.document;

    return child;
  }
}

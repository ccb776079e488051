package com.obmerex.ide.editorprofile;

import com.obmerex.util.xmlloader.Externalizable;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Element Catalog is a container for Element, user can create his own catalog
 * for his own elements. An element catalog is a logical catalog, which
 * represent a set of logical group for a group of logical related elements.
 */
public class ElementCatalog extends ProfileObject implements Externalizable {
  /**
   * profile which contains this catalog, may be null
   */
  EditorProfile profile;

  /**
   * Element catalog id
   */
  private String catalogName;

  /**
   * UI label of element catalog
   */
  private String label;

  /**
   * Elements in this catalog
   */
  private Vector elements = new Vector(10);

  /**
   * Should element shown in tool panel
   */
  private boolean showInToolPanel = true;

  /**
   * Set from the "isBuildIn" attribute. It is written back only when true, so a missing attribute
   * means false.
   */
  private boolean isBuildIn = false;

  /**
   * @see com.obmerex.util.xmlloader.Externalizable#initializeFrom(org.w3c.dom.Node)
   */
  public Externalizable initializeFrom(Node node) {

    // The attribute names "id" and "name" match the ones toXMLString writes, so a catalog written
    // out reads back with the same id and label.
    catalogName = getAttributeValue("id", node);
    label = getAttributeValue("name", node);
    // Only the exact string "false" clears the flag. A missing attribute or any other value keeps
    // the default of true.
    String showStr = getAttributeValue("showInToolPanel", node);
    if (showStr != null) {
      if ("false".equals(showStr)) {
        showInToolPanel = false;
      }
    }
    String buildInStr = getAttributeValue("isBuildIn", node);
    // Likewise, only the exact string "true" marks the catalog as built in.
    if ("true".equals(buildInStr)) {
      isBuildIn = true;
    }
    return this;
  }

  /**
   * @see com.obmerex.util.xmlloader.Externalizable#add(com.obmerex.util.xmlloader.Externalizable)
   */
  public void add(Externalizable obj) {
    // The element gets whatever profile this catalog holds at this moment, possibly null. Later
    // changes to the catalog's profile do not reach elements already added.
    elements.addElement(obj);
    ((Element) obj).profile = profile;
  }

  /**
   * Get all elements belongs to this catalog.
   */
  public Vector getElements() {
    // Returns the live vector rather than a copy, so callers that change it change the catalog.
    return elements;
  }

  /**
   * Returns the first element whose name equals the id (case-sensitive), or null when the id is
   * null or nothing matches.
   */
  public Element getElement(String elementId) {
    int i;
    Element aElement;
    if (elementId == null) {
      return null;
    }
    for (i = 0; i < elements.size(); i++) {
      aElement = (Element) elements.elementAt(i);
      if (aElement.getElementName().equals(elementId)) {
        return aElement;
      }
    }

    return null;

  }

  /**
   * Returns the first element of this catalog, or null if the id is null or
   * the catalog is empty.
   */
  public Element getElement2(String elementId) {
    int i;
    Element aElement;
    if (elementId == null) {
      return null;
    }
    for (i = 0; i < elements.size(); i++) {
      aElement = (Element) elements.elementAt(i);

      return aElement;
    }

    return null;

  }

  /**
   * Returns the catalog id.
   *
   * @return String
   */
  public String getCatalogName() {
    return catalogName;
  }

  /**
   * Sets the catalog id.
   *
   * @param name
   *            The catalog id to set
   */
  public void setCatalogName(String name) {
    this.catalogName = name;
  }

  /**
   * Returns the label, or the catalog id if no label is set.
   *
   * @return String
   */
  public String getLabel() {
    if (this.label != null) {
      return label;
    }
    return catalogName;
  }

  /**
   * Sets the label.
   *
   * @param label
   *            The label to set
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * @return Returns the isBuildIn.
   */
  public boolean getIsBuildIn() {
    return isBuildIn;
  }

  /**
   * @see com.obmerex.ide.editorprofile.ProfileObject#toXMLString(StringBuffer)
   */
  public void toXMLString(StringBuffer strBuf) {
    strBuf.append("\t<elementCatalog id=\"");
    // Each optional attribute starts with the quote that closes the previous one, and the last
    // branch closes the tag. With label "A", not built in and shown, this writes <elementCatalog
    // id="x" name="A">. Values are escaped for use inside attribute quotes.
    strBuf.append(Element.escapeXml(this.catalogName));
    if (this.label != null && this.label.length() > 0) {
      strBuf.append(new StringBuffer("\" name=\"").append(Element.escapeXml(this.label))
          .toString());
    }
    if (isBuildIn) {
      strBuf.append("\" isBuildIn=\"true");
    }
    if (!showInToolPanel) {
      strBuf.append("\" showInToolPanel=\"false\">\r\n");
    } else {
      strBuf.append("\">\r\n");
    }
    for (int i = 0; i < elements.size(); i++) {
      ProfileObject po = (ProfileObject) elements.elementAt(i);
      po.toXMLString(strBuf);
    }
    strBuf.append("\t</elementCatalog>\r\n");
  }

  /**
   * Add an element to this catalog.
   *
   * @param element
   */
  public void addElement(Element element) {
    // Unlike add, this does not pass the catalog's profile to the element.
    elements.addElement(element);
  }

  /**
   * delete an element from this catalog.
   *
   * @param element
   */
  public void deleteElement(Element element) {
    // Removes the first equal element. Nothing happens if it is not present.
    elements.removeElement(element);

  }

  public boolean getShowInToolPanel() {
    return showInToolPanel;
  }

  /**
   * @param showInToolPanel
   */
  public void setShowInToolPanel(boolean showInToolPanel) {
    this.showInToolPanel = showInToolPanel;
  }

  /**
   * Elements are cloned one by one, so the copy's element list can change without touching this
   * catalog. The profile reference is shared.
   */
  public Object clone() {
    ElementCatalog catalog = new ElementCatalog();
    catalog.profile = this.profile;
    catalog.catalogName = this.catalogName;
    catalog.label = this.label;
    catalog.elements = new Vector(10);
    catalog.showInToolPanel = this.showInToolPanel;
    catalog.isBuildIn = this.isBuildIn;
    for (int i = 0; i < elements.size(); i++) {
      Element element = (Element) elements.elementAt(i);

      catalog.elements.addElement(element.clone());
    }

    return catalog;
  }
}

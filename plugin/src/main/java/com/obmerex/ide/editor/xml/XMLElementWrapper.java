/*
 * Pairs one XMLNode with the profile Element that matches its node name, the tree item that shows
 * it and its parent wrapper. The editor and the property panel read and write attributes through
 * it. Writes go straight to the node and then refresh the item's label from the node's text.
 */
package com.obmerex.ide.editor.xml;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Describe: WrapperXMLNode 对象，区分不同的XML文档类型或者Element类型。
 */
public class XMLElementWrapper implements Wrapper
{

    /**
     * Kept package-private because the editor reads xmlNode and sets parent directly; the content
     * panel is expected to assign item before any attribute is written.
     */
    XMLNode xmlNode;
    Element element;
    TreeItem item;
    XMLElementWrapper parent;
    private Object beanTreeObj;
    protected WrapperOwner owner;

    public Object getWrappedObject()
    {
        return xmlNode;
    }

    /**
     * A null node leaves every field null. element is null when the profile does not define the
     * node's name.
     */
    public XMLElementWrapper(XMLNode node, EditorProfile profile)
    {
        if (node == null)
            return;
        xmlNode = node;
        element = profile.getElement(xmlNode.getNodeName());

    }

    public Element getElement()
    {
        return element;
    }

    /**
     * Always returns null.
     */
    public String getObjectName()
    {
        return null;
    }

    public String getAttrValue(String attrName)
    {
        return xmlNode.getAttrValue(attrName);
    }

    /**
     * A null value is stored as a null attribute value. The item's label is then reset, so item
     * must already be set.
     */
    public void setAttrValue(String attrName, Object value)
    {

        if (value != null)
            xmlNode.setAttrValue(attrName, value.toString());
        else
            xmlNode.setAttrValue(attrName, null);
        item.setText(this.getText());
    }

    public String getText()
    {

        return xmlNode.toString();
    }

    public void setBeanTreeObject(Object obj)
    {
        beanTreeObj = obj;
    }

    public Object getBeanTreeObject()
    {
        return beanTreeObj;
    }

    public WrapperOwner getWrapperOwner()
    {
        return owner;
    }

    public void setWrapperOwner(WrapperOwner owner)
    {
        this.owner = owner;
    }

}

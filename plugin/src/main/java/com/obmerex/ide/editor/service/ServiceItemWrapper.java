/*
 * Adapts a service XMLNode to the editor's Wrapper interface while keeping a TableTreeItem row in
 * step with it. Attribute reads go straight to the node, and each write updates the node and then
 * the row, so a property editor that changes the wrapper also refreshes the display. The owner is
 * set separately; no object name or bean-tree object is kept.
 */
package com.obmerex.ide.editor.service;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.swt.custom.TableTreeItem;

/**
 * 服务项包装器.
 */
public class ServiceItemWrapper implements Wrapper {
	protected XMLNode xmlNode;
	protected TableTreeItem item;
	protected Element element;
	protected WrapperOwner owner;

	public Object getWrappedObject() {
		return xmlNode;
	}

	public Element getElement() {
		return element;
	}

	public String getObjectName() {
		return null;
	}

	public String getAttrValue(String attrName) {
		return xmlNode.getAttrValue(attrName);
	}

	public void setAttrValue(String attrName, Object value) {
		// A null value clears the attribute, and for "desc" the row then shows an empty string.
		if (value == null) {
			xmlNode.setAttrValue(attrName, null);
		} else
			xmlNode.setAttrValue(attrName, value.toString());

		// Column 2 shows the description; any other attribute redraws column 1 with the node's
		// full attribute string.
		if (attrName.equals("desc")) {
			if (value != null)
				item.setText(2, value.toString());
			else
				item.setText(2, "");
		} else {
			item.setText(1, xmlNode.getAttributesString());
		}

	}
	
	public ServiceItemWrapper(XMLNode node, Element element,
			TableTreeItem item) {
		this.xmlNode = node;
		this.element = element;
		this.item = item;
	}
	public void setBeanTreeObject(Object obj) {
		;
	}
	public Object getBeanTreeObject() {
		return null;
	}
	public WrapperOwner getWrapperOwner() {
		return owner;
	}
	public void setWrapperOwner(WrapperOwner owner) {
		this.owner = owner;
	}
}

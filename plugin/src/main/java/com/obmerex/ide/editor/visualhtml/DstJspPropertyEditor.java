/*
 * Builds the list of allowed values from the names of "jsp" and "refJsp" nodes found under the
 * "jsps" ancestor of the edited element, and accepts only those values. setEditingWrapper fills
 * valueList, getTags offers its entries, and setAsText checks typed text against it. If
 * setEditingWrapper runs before any other method, the list stays empty unless setValueList
 * supplied one.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.util.Vector;

public class DstJspPropertyEditor extends PropertyEditorSuport {

	private Vector valueList = new Vector(20);

	public DstJspPropertyEditor() {
		super();
	}

	public void setValueList(Vector valueList) {
		this.valueList = valueList;
	}

	/**
	 * Stores the text only when it equals an entry of valueList. Unmatched text, including null,
	 * is ignored without an exception, so the previous value stays.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		for (int i = 0; i < valueList.size(); i++) {
			String valueStr = (String) valueList.elementAt(i);
			if (valueStr.equals(text)) {
				setValue(text);
				break;
			}
		}
	}

	private void setValue(String value) {
		super.setValue(value);
	}

	public String getAsText() {

		Object value = super.getValue();
		if (value == null)
			return null;
		return value.toString();
	}

	public String[] getTags() {
		int size = valueList.size();
		String[] tags = new String[size];
		for (int i = 0; i < size; i++)
			tags[i] = (String) valueList.elementAt(i);
		return tags;
	}

	/**
	 * Climbs from the element's node to its grandparent and, if that node is not named "jsps", one
	 * level further without checking that node's name. Any exception while climbing, such as a
	 * missing parent, leaves jspsNode null and the list unchanged. Names are appended to whatever
	 * the list already holds.
	 */
	public void setEditingWrapper(Wrapper wrapper) {
		super.setEditingWrapper(wrapper);

		VisualElementWrapper vWrapper = null;
		XMLNode jspsNode = null;
		if (wrapper instanceof VisualElementWrapper) {
			try {
				vWrapper = (VisualElementWrapper) wrapper;
				jspsNode = vWrapper.getXMLNode().getParent().getParent();
				if (!jspsNode.getNodeName().equals("jsps")) {
					jspsNode = jspsNode.getParent();
				}
			} catch (Exception e) {
			}
		}
		if (jspsNode == null || jspsNode.getChilds() == null) {
			return;
		}
		for (int i = 0; i < jspsNode.getChilds().size(); i++) {
			XMLNode node = (XMLNode) jspsNode.getChilds().elementAt(i);
			String nodeName = node.getNodeName();
			if ((nodeName.equals("refJsp") || nodeName.equals("jsp"))
					&& node.getAttrValue("name") != null) {
				valueList.addElement(node.getAttrValue("name"));
			}
		}

	}

}

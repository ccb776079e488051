/*
 * Diagram wrapper for view elements that accepts links in both directions and builds its display
 * label from its attributes.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

public class ViewWrapper extends UIFWrapper{

	@Override
	public boolean isCanLinkOut() {
		return true;
	}

	@Override
	public boolean isCanLinkIn(VisualElementWrapper source) {
		return true;
	}

	/**
	 * Label priority: the label attribute first; otherwise the viewId in angle brackets, followed
	 * on a second line by the url of the matching child under the "views" node two levels up;
	 * otherwise the element's default label. For example, viewId "v1" whose view has url "a.jsp"
	 * gives "<v1>\n a.jsp".
	 */
	public String getLabel(){
		String label = this.getElement().getLabel();
		if(this.getAttrValue("label") != null){
			label = this.getAttrValue("label");
		}else if(this.getAttrValue("viewId") != null){
			label =	this.getAttrValue("viewId");
			XMLNode views = node.getParent().getParent().getChild("views");
			XMLNode childNode = views.findChildNode(this.getAttrValue("viewId"));
			label = "<"+label+">";
			if(childNode != null){
				label = label+"\n "+childNode.getAttrValue("url");
			}
		}
		return label;
	}

}

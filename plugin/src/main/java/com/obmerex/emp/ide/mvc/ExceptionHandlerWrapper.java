/*
 * Visual wrapper for an exception-handler element that accepts no links in or out and labels
 * itself by its label attribute, then its id, then the element's own label.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.visualeditor.VisualElementWrapper;

public class ExceptionHandlerWrapper extends UIFWrapper {
	public boolean isCanLinkOut() {
		return false;
	}
	public boolean isCanLinkIn(VisualElementWrapper wrapper) {
		return false;
	}
	
	public String getLabel(){
		String label = getElement().getLabel();
		if(this.getAttrValue("label") != null)
			label = this.getAttrValue("label");
		else if(this.getAttrValue("id") != null)
			label = this.getAttrValue("id");
		return label;
	}
}

/*
 * Wraps a business-operation element in the visual editor, allowing links out and links in from
 * any wrapper, and labels it from its attributes.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.visualeditor.VisualElementWrapper;

public class BizWrapper  extends UIFWrapper {

	public boolean isCanLinkOut() {
		return true;
	}

	public boolean isCanLinkIn(VisualElementWrapper startWrapper) {
		return true;
	}
	
	/**
	 * 获取显示名称，优先使用属性label，其次使用opId。
	 */
	public String getLabel() {
		// The element's own label is used only when neither the label nor the opId attribute is
		// set.
		String label = getElement().getLabel();
		if (this.getAttrValue("label") != null) {
			label = this.getAttrValue("label");
		} else if (this.getAttrValue("opId") != null) {
			label = this.getAttrValue("opId");
		}
		return label;
	}
}

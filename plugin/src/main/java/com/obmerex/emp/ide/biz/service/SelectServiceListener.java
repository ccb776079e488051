/*
 * Callback through which a panel receives the component Element chosen by the user.
 */
package com.obmerex.emp.ide.biz.service;

import com.obmerex.ide.editorprofile.Element;

public interface SelectServiceListener {

	/**
	 * 设置当前选定的Element
	 * @param element
	 */
	public void setSelectElement(Element element);
}

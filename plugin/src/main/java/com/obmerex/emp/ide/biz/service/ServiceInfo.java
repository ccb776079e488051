/*
 * Values collected by ServiceInfoPanel: the ID, the description, the chosen component element, and
 * whether that element's wizard should build the node.
 */
package com.obmerex.emp.ide.biz.service;

import com.obmerex.ide.editorprofile.Element;

public class ServiceInfo {

	public String id;
	public String desc;
	public Element element;
	public boolean userWizard; //true表示采用Wizard来定义
}

package com.obmerex.ide.editor.visualmvc;

/**
 * One page of a JSP wizard chain of the MVC model (a "jspWizzardView" node): shows its id and its
 * jspFile.
 */
public class JSPWizardElementWrapper extends MVCElementWrapper {

	public JSPWizardElementWrapper() {
		super();
		attrToShow = new String[]{"id", "jspFile"};
		attrToShowLabel = new String[]{"ID: ", "JSP: "};
	}
}

package com.obmerex.ide.editor.visualmvc;

/**
 * A JSP page of the MVC model (a "view" node): shows its id and its jspFile.
 */
public class JSPElementWrapper extends MVCElementWrapper {

	public JSPElementWrapper() {
		super();
		attrToShow = new String[]{"id", "jspFile"};
		attrToShowLabel = new String[]{"ID: ", "JSP: "};
	}
}

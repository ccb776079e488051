package com.obmerex.ide.editor.visualmvc;

/**
 * An action of the MVC model (an "action" node, the entry the MVC builder starts from): shows its
 * id and type.
 */
public class ActionElementWrapper extends MVCElementWrapper {

	public ActionElementWrapper() {
		super();
		attrToShow = new String[]{"id", "type"};
		attrToShowLabel = new String[]{"ID: ", "Type: "};
	}
}

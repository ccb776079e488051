package com.obmerex.ide.editor.visualmvc;

/**
 * A business flow of the MVC model (a "flow" node referring to a .biz/.mtx operation): shows its
 * id and the referenced operation.
 */
public class FlowElementWrapper extends MVCElementWrapper {

	public FlowElementWrapper() {
		super();
		attrToShow = new String[]{"id", "refId"};
		attrToShowLabel = new String[]{"ID: ", "Op: "};
	}
}

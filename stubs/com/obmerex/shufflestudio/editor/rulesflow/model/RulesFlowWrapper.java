/*
 * Stand-in for the rule studio model of the maker's rule engine (com.obmerex.shufflestudio), which
 * is not available. Written from its callers in this tree (the rule debugger).
 */
package com.obmerex.shufflestudio.editor.rulesflow.model;

import java.io.Serializable;

/**
 * A rule flow of a rule set, known by its name.
 */
public class RulesFlowWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public RulesFlowWrapper(String name) {
		this.name = name;
	}

	public Object getName() {
		return name;
	}
}

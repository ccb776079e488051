/*
 * Stand-in for the rule studio model of the maker's rule engine (com.obmerex.shufflestudio), which
 * is not available. Written from its callers in this tree (the rule debugger).
 */
package com.obmerex.shufflestudio.editor.rulestree.model;

import java.io.Serializable;

/**
 * A rule tree (decision tree) of a rule set, known by its name.
 */
public class RulesTreeWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public RulesTreeWrapper(String name) {
		this.name = name;
	}

	public Object getName() {
		return name;
	}
}

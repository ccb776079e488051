/*
 * Stand-in for the rule studio model of the maker's rule engine (com.obmerex.shufflestudio), which
 * is not available. Written from its callers in this tree (the rule debugger and the rule set Ant
 * tasks).
 */
package com.obmerex.shufflestudio.editor.param;

import java.io.Serializable;

/**
 * An input parameter of a rule set.
 */
public class Parameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public Parameter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

/*
 * Stand-in for the rule studio model of the maker's rule engine (com.obmerex.shufflestudio), which
 * is not available. Written from its callers in this tree (the rule debugger).
 */
package com.obmerex.shufflestudio.editor.param;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The input parameters of a rule set, in order.
 */
public class ParametersWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList paramList = new ArrayList();

	public int getParamListSize() {
		return paramList.size();
	}

	public Parameter getParamListValue(int index) {
		return (Parameter) paramList.get(index);
	}

	public Object[] arrayParamList() {
		return paramList.toArray();
	}
}

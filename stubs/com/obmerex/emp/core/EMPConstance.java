/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger).
 */
package com.obmerex.emp.core;

/**
 * Names of the runtime parts, used as the component of a log line.
 */
public class EMPConstance {

	/** The core runtime: factories, contexts, flows. */
	public static final String EMP_CORE = "EMP_CORE";

	/** The request handling part (data posted into a context). */
	public static final String EMP_MVC = "EMP_MVC";
}

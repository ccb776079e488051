/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger and the generated EMPAction classes).
 */
package com.obmerex.emp.core;

/**
 * Error of the runtime: missing definitions, bad data, failed flow steps.
 */
public class EMPException extends Exception {

	private static final long serialVersionUID = 1L;

	public EMPException(String message) {
		super(message);
	}

	public EMPException(String message, Throwable cause) {
		super(message, cause);
	}
}

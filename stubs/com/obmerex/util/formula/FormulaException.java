/*
 * Stands in for com.obmerex.util.formula.FormulaException of the maker's formula library (named
 * by the function template of the component wizard): the error a formula is rejected with. It
 * tells what is wrong and where: the position is the index of the offending character in the
 * formula text (0 for the first), or -1 when the error has no place (an evaluation error of the
 * whole formula, a missing variable controller).
 */
package com.obmerex.util.formula;

public class FormulaException extends Exception {
	private static final long serialVersionUID = 1L;

	public FormulaException(String message) {
		this(message, -1);
	}

	public FormulaException(String message, int position) {
		super(position < 0 ? message : message + " (at column " + (position + 1) + ")");
	}

	public FormulaException(String message, int position, Throwable cause) {
		this(message, position);
		initCause(cause);
	}
}

/*
 * Stands in for com.obmerex.util.formula.function.Function of the maker's formula library, as the
 * function template of the component wizard (TypeModel) uses it: a formula function is a class
 * that extends Function and computes its value from the values of its arguments.
 */
package com.obmerex.util.formula.function;

import java.util.List;

import com.obmerex.util.formula.FormulaException;
import com.obmerex.util.formula.FormulaValue;

public abstract class Function {
	/** argList holds the FormulaValue of each argument, in order. */
	public abstract FormulaValue getValue(List argList) throws FormulaException;
}

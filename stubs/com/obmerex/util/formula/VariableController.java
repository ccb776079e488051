/*
 * Stands in for com.obmerex.util.formula.VariableController of the maker's formula library, as
 * its only implementor in the tree (EditorBeanPropertyPanel) defines it: CFormula asks it for the
 * value of each variable of a formula, passing the name as written ("$id", or a bare word).
 */
package com.obmerex.util.formula;

public interface VariableController {
	/**
	 * The value of the variable written as name in the formula; a null result counts as a value of
	 * type FormulaValue.NULL. An exception makes the evaluation fail.
	 */
	FormulaValue getVariableValue(String name) throws Exception;
}

/*
 * Stands in for com.obmerex.util.formula.CFormula of the maker's formula library, written from
 * its callers (EditorBeanPropertyPanel evaluates the enableFormula / mustInputFormula of editor
 * profile attributes with it): setContent parses the tokens of a LexicalAnalyser, getValue
 * evaluates them, asking the VariableController for the variables. Both reject a bad formula
 * with a FormulaException that says what is wrong and where.
 *
 * Grammar, loosest binding first:
 *   or        a or b
 *   and       a and b
 *   compare   = <> != < > <= >=      (left to right)
 *   add       + -
 *   multiply  * /
 *   unary     ! -  (prefix)
 *   primary   number, string, true, false, $variable, word, @Function(args), ( formula )
 * Values (see FormulaValue): + adds numbers or joins two strings; - * / take numbers (an integer
 * division that does not come out even gives a float; dividing by zero is an error). and, or and
 * ! take booleans or the strings "true"/"false" and stop early (false and ..., true or ...).
 * Comparisons: numbers by value; strings by their text (a string that is not set equals ""
 * and a NULL value); a string against a number is read as a decimal number (12, -1.5), against a boolean as
 * "true"/"false", against a date as yyyy-MM-dd. Values that can't be brought together are
 * unequal for = and <>/!=, and an error for < > <= >=.
 */
package com.obmerex.util.formula;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.obmerex.util.formula.LexicalAnalyser.Token;
import com.obmerex.util.formula.function.Function;
import com.obmerex.util.formula.function.FunctionManager;

public class CFormula {
	private VariableController variableController;
	/** Where @Name calls are looked up: the system functions. */
	private final FunctionManager functionManager = new FunctionManager();
	private Node root;

	public CFormula() {
	}

	public void setVariableController(VariableController controller) {
		this.variableController = controller;
	}

	/** Parses the tokens of the analyser; a formula that does not follow the grammar is rejected. */
	public void setContent(LexicalAnalyser lexical) throws FormulaException {
		root = null;
		Parser parser = new Parser(lexical.getTokens(), lexical.getFormula().length());
		root = parser.parse();
	}

	/** Evaluates the formula given to setContent. */
	public FormulaValue getValue() throws FormulaException {
		if (root == null) throw new FormulaException("No formula to evaluate");
		return root.eval();
	}

	// ---------------------------------------------------------------- parser

	private class Parser {
		private final List<Token> tokens;
		private final int end;
		private int next;

		Parser(List<Token> tokens, int end) {
			this.tokens = tokens;
			this.end = end;
		}

		Node parse() throws FormulaException {
			if (tokens.isEmpty()) throw new FormulaException("Empty formula", 0);
			Node node = parseOr();
			if (next < tokens.size()) throw unexpected();
			return node;
		}

		private Node parseOr() throws FormulaException {
			Node left = parseAnd();
			while (isOperator("or")) {
				Token op = tokens.get(next++);
				left = new Binary(op, left, parseAnd());
			}
			return left;
		}

		private Node parseAnd() throws FormulaException {
			Node left = parseCompare();
			while (isOperator("and")) {
				Token op = tokens.get(next++);
				left = new Binary(op, left, parseCompare());
			}
			return left;
		}

		private Node parseCompare() throws FormulaException {
			Node left = parseAdd();
			while (isOperator("=") || isOperator("<>") || isOperator("!=") || isOperator("<")
					|| isOperator(">") || isOperator("<=") || isOperator(">=")) {
				Token op = tokens.get(next++);
				left = new Binary(op, left, parseAdd());
			}
			return left;
		}

		private Node parseAdd() throws FormulaException {
			Node left = parseMultiply();
			while (isOperator("+") || isOperator("-")) {
				Token op = tokens.get(next++);
				left = new Binary(op, left, parseMultiply());
			}
			return left;
		}

		private Node parseMultiply() throws FormulaException {
			Node left = parseUnary();
			while (isOperator("*") || isOperator("/")) {
				Token op = tokens.get(next++);
				left = new Binary(op, left, parseUnary());
			}
			return left;
		}

		private Node parseUnary() throws FormulaException {
			if (isOperator("!") || isOperator("-")) {
				Token op = tokens.get(next++);
				return new Unary(op, parseUnary());
			}
			return parsePrimary();
		}

		private Node parsePrimary() throws FormulaException {
			if (next >= tokens.size()) throw new FormulaException("Operand expected at the end of the formula", end);
			Token token = tokens.get(next);
			switch (token.type) {
			case LexicalAnalyser.NUMBER:
			case LexicalAnalyser.STRING:
			case LexicalAnalyser.BOOLEAN:
				next++;
				return new Literal(token);
			case LexicalAnalyser.VARIABLE:
				next++;
				return new Variable(token);
			case LexicalAnalyser.FUNCTION: {
				next++;
				expect(LexicalAnalyser.LEFT_PAREN, "'(' expected after @" + token.text);
				List<Node> args = new ArrayList<Node>();
				if (!isType(LexicalAnalyser.RIGHT_PAREN)) {
					args.add(parseOr());
					while (isType(LexicalAnalyser.COMMA)) {
						next++;
						args.add(parseOr());
					}
				}
				expect(LexicalAnalyser.RIGHT_PAREN, "',' or ')' expected in the arguments of @" + token.text);
				return new Call(token, args);
			}
			case LexicalAnalyser.LEFT_PAREN: {
				next++;
				Node inner = parseOr();
				expect(LexicalAnalyser.RIGHT_PAREN, "')' expected");
				return inner;
			}
			default:
				throw unexpected();
			}
		}

		private boolean isOperator(String op) {
			return next < tokens.size() && tokens.get(next).type == LexicalAnalyser.OPERATOR
					&& tokens.get(next).text.equals(op);
		}

		private boolean isType(int type) {
			return next < tokens.size() && tokens.get(next).type == type;
		}

		private void expect(int type, String message) throws FormulaException {
			if (!isType(type)) {
				int position = next < tokens.size() ? tokens.get(next).position : end;
				throw new FormulaException(message, position);
			}
			next++;
		}

		private FormulaException unexpected() {
			if (next >= tokens.size()) return new FormulaException("Unexpected end of the formula", end);
			Token token = tokens.get(next);
			String text = token.type == LexicalAnalyser.STRING ? "'" + token.text + "'"
					: token.type == LexicalAnalyser.FUNCTION ? "@" + token.text : token.text;
			return new FormulaException("Unexpected " + text, token.position);
		}
	}

	// ---------------------------------------------------------------- evaluation

	private abstract static class Node {
		final Token token;

		Node(Token token) {
			this.token = token;
		}

		abstract FormulaValue eval() throws FormulaException;

		FormulaException error(String message) {
			return new FormulaException(message, token.position);
		}
	}

	private static class Literal extends Node {
		Literal(Token token) {
			super(token);
		}

		FormulaValue eval() throws FormulaException {
			FormulaValue value = new FormulaValue();
			if (token.type == LexicalAnalyser.STRING) {
				value.sStringValue(token.text);
			} else if (token.type == LexicalAnalyser.BOOLEAN) {
				value.bBooleanValue(token.text.equals("true"));
			} else if (token.text.indexOf('.') >= 0) {
				value.fFloatValue(Double.parseDouble(token.text));
			} else {
				try {
					value.nIntValue(Long.parseLong(token.text));
				} catch (NumberFormatException e) {
					throw error("Number too large: " + token.text);
				}
			}
			return value;
		}
	}

	private class Variable extends Node {
		Variable(Token token) {
			super(token);
		}

		FormulaValue eval() throws FormulaException {
			if (variableController == null) throw error("No variable controller to give the value of " + token.text);
			FormulaValue value;
			try {
				value = variableController.getVariableValue(token.text);
			} catch (FormulaException e) {
				throw e;
			} catch (Exception e) {
				throw new FormulaException("Value of " + token.text + " not available: " + e, token.position, e);
			}
			if (value == null) {
				value = new FormulaValue();
				value.nDataType = FormulaValue.NULL;
			}
			return value;
		}
	}

	private class Call extends Node {
		private final List<Node> args;

		Call(Token token, List<Node> args) {
			super(token);
			this.args = args;
		}

		FormulaValue eval() throws FormulaException {
			Function function = functionManager.getFunction(token.text);
			if (function == null) throw error("Unknown function @" + token.text);
			List<FormulaValue> values = new ArrayList<FormulaValue>();
			for (Node arg : args) values.add(arg.eval());
			try {
				FormulaValue value = function.getValue(values);
				if (value == null) {
					value = new FormulaValue();
					value.nDataType = FormulaValue.NULL;
				}
				return value;
			} catch (FormulaException e) {
				throw error("@" + token.text + ": " + e.getMessage());
			}
		}
	}

	private static class Unary extends Node {
		private final Node operand;

		Unary(Token token, Node operand) {
			super(token);
			this.operand = operand;
		}

		FormulaValue eval() throws FormulaException {
			FormulaValue value = operand.eval();
			FormulaValue result = new FormulaValue();
			if (token.text.equals("!")) {
				result.bBooleanValue(!toBoolean(value, this));
			} else if (value.nDataType == FormulaValue.INTEGER) {
				result.nIntValue(-value.nIntValue());
			} else if (value.nDataType == FormulaValue.FLOAT) {
				result.fFloatValue(-value.fFloatValue());
			} else {
				throw error("Operator - needs a number, not " + value.typeName());
			}
			return result;
		}
	}

	private static class Binary extends Node {
		private final Node left;
		private final Node right;

		Binary(Token token, Node left, Node right) {
			super(token);
			this.left = left;
			this.right = right;
		}

		FormulaValue eval() throws FormulaException {
			String op = token.text;
			FormulaValue result = new FormulaValue();
			if (op.equals("and") || op.equals("or")) {
				boolean a = toBoolean(left.eval(), this);
				if (op.equals("and") ? !a : a) {
					result.bBooleanValue(a);
				} else {
					result.bBooleanValue(toBoolean(right.eval(), this));
				}
				return result;
			}
			FormulaValue a = left.eval();
			FormulaValue b = right.eval();
			if (op.equals("+") && a.nDataType == FormulaValue.STRING && b.nDataType == FormulaValue.STRING) {
				result.sStringValue(a.toString() + b.toString());
			} else if (op.equals("+") || op.equals("-") || op.equals("*") || op.equals("/")) {
				if (!a.isNumber() || !b.isNumber())
					throw error("Operator " + op + " can't take " + a.typeName() + " and " + b.typeName());
				arithmetic(op, a, b, result);
			} else if (op.equals("=")) {
				result.bBooleanValue(equal(a, b));
			} else if (op.equals("<>") || op.equals("!=")) {
				result.bBooleanValue(!equal(a, b));
			} else {
				int c = order(a, b);
				result.bBooleanValue(op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0);
			}
			return result;
		}

		private void arithmetic(String op, FormulaValue a, FormulaValue b, FormulaValue result) throws FormulaException {
			boolean integers = a.nDataType == FormulaValue.INTEGER && b.nDataType == FormulaValue.INTEGER;
			if (op.equals("/")) {
				if (b.fFloatValue() == 0) throw error("Division by zero");
				if (integers && a.nIntValue() % b.nIntValue() == 0) result.nIntValue(a.nIntValue() / b.nIntValue());
				else result.fFloatValue(a.fFloatValue() / b.fFloatValue());
			} else if (integers) {
				long x = a.nIntValue(), y = b.nIntValue();
				result.nIntValue(op.equals("+") ? x + y : op.equals("-") ? x - y : x * y);
			} else {
				double x = a.fFloatValue(), y = b.fFloatValue();
				result.fFloatValue(op.equals("+") ? x + y : op.equals("-") ? x - y : x * y);
			}
		}

		private boolean equal(FormulaValue a, FormulaValue b) throws FormulaException {
			if (isEmpty(a) || isEmpty(b)) return isEmpty(a) && isEmpty(b);
			Object[] pair = bringTogether(a, b);
			return pair != null && compare(pair[0], pair[1]) == 0;
		}

		private int order(FormulaValue a, FormulaValue b) throws FormulaException {
			Object[] pair = a.isNull() || b.isNull() ? null : bringTogether(a, b);
			if (pair == null || pair[0] instanceof Boolean)
				throw error("Operator " + token.text + " can't compare " + a.typeName() + " and " + b.typeName());
			return compare(pair[0], pair[1]);
		}

		/** NULL, or a string that is not set or empty. */
		private boolean isEmpty(FormulaValue v) throws FormulaException {
			return v.isNull() || (v.nDataType == FormulaValue.STRING && (v.sStringValue() == null || v.sStringValue().length() == 0));
		}

		/** The two values as comparable objects of one kind, or null when they don't go together. */
		private Object[] bringTogether(FormulaValue a, FormulaValue b) throws FormulaException {
			if (a.isNumber() && b.isNumber()) return new Object[] { a.fFloatValue(), b.fFloatValue() };
			if (a.nDataType == b.nDataType) {
				switch (a.nDataType) {
				case FormulaValue.STRING: return new Object[] { a.toString(), b.toString() };
				case FormulaValue.BOOLEAN: return new Object[] { a.bBooleanValue(), b.bBooleanValue() };
				case FormulaValue.DATE: return new Object[] { a.dDateValue(), b.dDateValue() };
				default: return null;
				}
			}
			if (a.nDataType == FormulaValue.STRING) {
				Object[] pair = bringTogether(b, a);
				return pair == null ? null : new Object[] { pair[1], pair[0] };
			}
			if (b.nDataType != FormulaValue.STRING) return null;
			String text = b.toString().trim();
			if (a.isNumber()) {
				if (!text.matches("[-+]?[0-9]+(\\.[0-9]+)?")) return null;
				return new Object[] { a.fFloatValue(), Double.valueOf(text) };
			}
			if (a.nDataType == FormulaValue.BOOLEAN) {
				if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
					return new Object[] { a.bBooleanValue(), Boolean.valueOf(text.equalsIgnoreCase("true")) };
				return null;
			}
			if (a.nDataType == FormulaValue.DATE) {
				try {
					java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(FormulaValue.DATE_FORMAT);
					format.setLenient(false);
					return new Object[] { a.dDateValue(), format.parse(text) };
				} catch (java.text.ParseException e) {
					return null;
				}
			}
			return null;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private int compare(Object x, Object y) {
			if (x instanceof Date) return ((Date) x).compareTo((Date) y);
			if (x instanceof Double) {
				double p = (Double) x, q = (Double) y;
				return p < q ? -1 : p > q ? 1 : 0;
			}
			return ((Comparable) x).compareTo(y);
		}
	}

	private static boolean toBoolean(FormulaValue value, Node node) throws FormulaException {
		try {
			return value.bBooleanValue();
		} catch (FormulaException e) {
			throw node.error("Operator " + node.token.text + " needs a boolean: " + e.getMessage());
		}
	}
}

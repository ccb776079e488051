/*
 * Stands in for com.obmerex.util.formula.LexicalAnalyser of the maker's formula library, written
 * from its callers: string2TokenSequence cuts a formula into tokens, which CFormula.setContent
 * then parses. The syntax is the one the IDE's formula editors insert (AttrFormulaEditorPanel,
 * ConditionEditorPanel, ValidateFormulaEditorPanel, ViewFormulaEditorPanel):
 *   - variables "$name" (attribute or data ids, "$parent_id" too);
 *   - functions "@Name(arg, ...)";
 *   - operators + - * / = <> >= <= > < ! != and or (also "==" for "="), parentheses, commas;
 *   - numbers 12 and 1.5, strings 'text' or "text" (a doubled quote stands for itself),
 *     true and false;
 *   - any other word is a variable that is passed to the variable controller as written.
 * Keywords (and, or, true, false) are read in any case. A character outside this syntax, an
 * unterminated string or a "$"/"@" without a name is rejected with a FormulaException that
 * carries its position.
 */
package com.obmerex.util.formula;

import java.util.ArrayList;
import java.util.List;

public class LexicalAnalyser {
	static final int NUMBER = 1;
	static final int STRING = 2;
	static final int BOOLEAN = 3;
	static final int VARIABLE = 4;
	static final int FUNCTION = 5;
	static final int OPERATOR = 6;
	static final int LEFT_PAREN = 7;
	static final int RIGHT_PAREN = 8;
	static final int COMMA = 9;

	/** One token: its kind, its text (value for a string, name with "$" for a variable, name without "@" for a function, operator in lower case) and where it starts. */
	static class Token {
		final int type;
		final String text;
		final int position;

		Token(int type, String text, int position) {
			this.type = type;
			this.text = text;
			this.position = position;
		}
	}

	private String formula = "";
	private List<Token> tokens = new ArrayList<Token>();

	public LexicalAnalyser() {
	}

	public void string2TokenSequence(String formula) throws FormulaException {
		List<Token> result = new ArrayList<Token>();
		this.formula = formula == null ? "" : formula;
		this.tokens = result;
		String text = this.formula;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c) || c == '\u3000') {
				i++;
			} else if (c >= '0' && c <= '9') {
				int start = i;
				while (i < text.length() && isDigit(text.charAt(i))) i++;
				if (i < text.length() && text.charAt(i) == '.') {
					i++;
					if (i >= text.length() || !isDigit(text.charAt(i)))
						throw new FormulaException("Digit expected after the decimal point", i);
					while (i < text.length() && isDigit(text.charAt(i))) i++;
				}
				if (i < text.length() && isNameChar(text.charAt(i)))
					throw new FormulaException("Malformed number", start);
				result.add(new Token(NUMBER, text.substring(start, i), start));
			} else if (c == '\'' || c == '"') {
				int start = i;
				StringBuilder value = new StringBuilder();
				i++;
				while (true) {
					if (i >= text.length()) throw new FormulaException("Unterminated string", start);
					char d = text.charAt(i);
					if (d == c) {
						if (i + 1 < text.length() && text.charAt(i + 1) == c) {
							value.append(c);
							i += 2;
							continue;
						}
						i++;
						break;
					}
					value.append(d);
					i++;
				}
				result.add(new Token(STRING, value.toString(), start));
			} else if (c == '$' || c == '@') {
				int start = i;
				i++;
				int nameStart = i;
				while (i < text.length() && isNameChar(text.charAt(i))) i++;
				if (i == nameStart)
					throw new FormulaException((c == '$' ? "Variable" : "Function") + " name expected after '" + c + "'", start);
				if (c == '$') result.add(new Token(VARIABLE, text.substring(start, i), start));
				else result.add(new Token(FUNCTION, text.substring(nameStart, i), start));
			} else if (Character.isLetter(c) || c == '_') {
				int start = i;
				while (i < text.length() && isNameChar(text.charAt(i))) i++;
				String word = text.substring(start, i);
				String lower = word.toLowerCase();
				if (lower.equals("and") || lower.equals("or")) result.add(new Token(OPERATOR, lower, start));
				else if (lower.equals("true") || lower.equals("false")) result.add(new Token(BOOLEAN, lower, start));
				else result.add(new Token(VARIABLE, word, start));
			} else if (c == '(') {
				result.add(new Token(LEFT_PAREN, "(", i++));
			} else if (c == ')') {
				result.add(new Token(RIGHT_PAREN, ")", i++));
			} else if (c == ',') {
				result.add(new Token(COMMA, ",", i++));
			} else {
				String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
				if (two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("!=")) {
					result.add(new Token(OPERATOR, two, i));
					i += 2;
				} else if (two.equals("==")) {
					result.add(new Token(OPERATOR, "=", i));
					i += 2;
				} else if ("+-*/=<>!".indexOf(c) >= 0) {
					result.add(new Token(OPERATOR, String.valueOf(c), i++));
				} else {
					throw new FormulaException("Illegal character '" + c + "'", i);
				}
			}
		}
	}

	/** The formula last given to string2TokenSequence. */
	public String getFormula() {
		return formula;
	}

	List<Token> getTokens() {
		return tokens;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.';
	}
}

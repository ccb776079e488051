/*
 * Builds the rules that colour the Java code inside a JSP, taking every colour from the given
 * ColorManager. At each offset the rules are tried in the order passed to setRules, and the first
 * one that matches decides the colour. Comments and strings are therefore consumed before any word
 * inside them could be read as a keyword or delimiter.
 */
package com.obmerex.emp.ide.plugin.editors.jsp.scanner;

import com.obmerex.ide.plugin.editors.jsp.ColorManager;
import com.obmerex.ide.plugin.editors.jsp.IJSPColorConstants;
import com.obmerex.ide.plugin.editors.jsp.JSPWhitespaceDetector;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;

/**
 * Colours the Java code of a JSP ("&lt;% ... %&gt;", "&lt;%= ... %&gt;", "&lt;%@ ... %&gt;"): the
 * delimiters in the tag colour, Java keywords, string and character literals, and comments (Java
 * comments and JSP comments "&lt;%-- ... --%&gt;").
 */
public class JavaTagScanner extends RuleBasedScanner {

	/**
	 * Matched case-sensitively and only as whole identifiers, so true, false and null also get the
	 * keyword colour.
	 */
	private static final String[] KEYWORDS = { "abstract", "assert", "boolean", "break", "byte",
			"case", "catch", "char", "class", "const", "continue", "default", "do", "double",
			"else", "enum", "extends", "final", "finally", "float", "for", "goto", "if",
			"implements", "import", "instanceof", "int", "interface", "long", "native", "new",
			"package", "private", "protected", "public", "return", "short", "static", "strictfp",
			"super", "switch", "synchronized", "this", "throw", "throws", "transient", "try",
			"void", "volatile", "while", "true", "false", "null" };

	/**
	 * Each form is listed in full because the delimiter rule reads the longest run of its
	 * characters, so "<%=" is looked up as one word and not as "<%" followed by "=".
	 */
	private static final String[] DELIMITERS = { "<%", "<%=", "<%!", "<%@", "%>" };

	public JavaTagScanner(ColorManager manager) {
		IToken comment = new Token(new TextAttribute(manager.getColor(IJSPColorConstants.XML_COMMENT)));
		IToken string = new Token(new TextAttribute(manager.getColor(IJSPColorConstants.STRING)));
		IToken delimiter = new Token(new TextAttribute(manager.getColor(IJSPColorConstants.TAG), null, SWT.BOLD));
		IToken keyword = new Token(new TextAttribute(manager.getColor(IJSPColorConstants.JAVA_KEYWORD), null, SWT.BOLD));
		IToken other = new Token(new TextAttribute(manager.getColor(IJSPColorConstants.DEFAULT)));

		// An identifier is read whole, so a keyword inside a longer name is not coloured.
		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, other);
		// Each keyword maps to the bold keyword token, and any other identifier falls back to the
		// default token passed to the rule above.
		for (int i = 0; i < KEYWORDS.length; i++)
			words.addWord(KEYWORDS[i], keyword);

		// This rule has no default token, so a run such as "%" in "a % b" that is not a listed
		// delimiter is unread and left to the later rules.
		WordRule delimiters = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return c == '<' || c == '%';
			}

			public boolean isWordPart(char c) {
				return c == '%' || c == '=' || c == '!' || c == '@' || c == '>';
			}
		});
		for (int i = 0; i < DELIMITERS.length; i++)
			delimiters.addWord(DELIMITERS[i], delimiter);

		// The JSP comment rule comes before the delimiter rule, so "<%--" opens a comment instead
		// of being read as the delimiter "<%".
		setRules(new IRule[] {
				new MultiLineRule("<%--", "--%>", comment),
				new MultiLineRule("/*", "*/", comment),
				new EndOfLineRule("//", comment),
				new SingleLineRule("\"", "\"", string, '\\'),
				new SingleLineRule("'", "'", string, '\\'),
				delimiters,
				words,
				new WhitespaceRule(new JSPWhitespaceDetector()) });
	}
}

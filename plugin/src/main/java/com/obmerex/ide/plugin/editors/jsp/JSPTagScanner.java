/*
 * Colours the inside of template tags: double- or single-quoted runs on one line get the STRING
 * colour, a backslash skips the next character so \" does not close a string, and whitespace runs
 * become whitespace tokens.
 */
package com.obmerex.ide.plugin.editors.jsp;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Template源程序上色类
 */
public class JSPTagScanner extends RuleBasedScanner {

	public JSPTagScanner(ColorManager manager) {
		IToken string = new Token(new TextAttribute(manager.getColor(IJSPColorConstants.STRING)));

		IRule[] rules = new IRule[3];

		// Add rule for strings and character constants.
		rules[0] = new SingleLineRule("\"", "\"", string, '\\');
		// Same escape handling as the double-quoted rule, so 'it\'s' is read as one string token.
		rules[1] = new SingleLineRule("'", "'", string, '\\');
		
		// Add generic whitespace rule.
		rules[2] = new WhitespaceRule(new JSPWhitespaceDetector());

		setRules(rules);
	}
}

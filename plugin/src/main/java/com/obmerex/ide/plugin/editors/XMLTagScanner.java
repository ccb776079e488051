/*
 * Tokenizes text inside XML tags so that quoted values take the STRING color from the given
 * ColorManager.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.plugin.editors.jsp.ColorManager;
import com.obmerex.ide.plugin.editors.jsp.IJSPColorConstants;
import com.obmerex.ide.plugin.editors.jsp.JSPWhitespaceDetector;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

public class XMLTagScanner extends RuleBasedScanner
{

	public XMLTagScanner(ColorManager manager)
	{
		IToken string =
			new Token(new TextAttribute(manager.getColor(IJSPColorConstants.STRING)));

		// Rules are tried in array order. A quote opens a string that must close on the same line,
		// and a backslash escapes the next character, so \" does not end it. Whitespace has its
		// own rule, and any other text gets the scanner's default token.
		IRule[] rules = new IRule[3];

		//Add rule for double quotes
		rules[0] = new SingleLineRule("\"", "\"", string, '\\');
		// Add a rule for single quotes
		rules[1] = new SingleLineRule("'", "'", string, '\\');
		// Add generic whitespace rule.
		rules[2] = new WhitespaceRule(new JSPWhitespaceDetector());

		setRules(rules);
	}
}

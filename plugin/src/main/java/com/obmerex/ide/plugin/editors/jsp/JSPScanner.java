/*
 * Colours template source: text from <? to ?> within one line gets the PROC_INSTR colour from the
 * shared ColorManager, whitespace runs become whitespace tokens, and other text gets the scanner's
 * default token.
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
public class JSPScanner extends RuleBasedScanner {

	public JSPScanner(ColorManager manager) {
		IToken procInstr = new Token(new TextAttribute(manager
				.getColor(IJSPColorConstants.PROC_INSTR)));

		// At each offset the rules are tried in this array order.
		IRule[] rules = new IRule[2];
		//Add rule for processing instructions
		rules[0] = new SingleLineRule("<?", "?>", procInstr);
		// Add generic whitespace rule.
		rules[1] = new WhitespaceRule(new JSPWhitespaceDetector());

		setRules(rules);
	}
}

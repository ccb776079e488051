package com.obmerex.emp.ide.plugin.editors.jsp.tagrule;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * A markup tag, from "&lt;" to the "&gt;" that closes it. A "&gt;" inside a quoted attribute value
 * or inside an embedded "&lt;% ... %&gt;" does not close the tag. A tag starts with "&lt;" and a
 * letter or "/"; so "&lt;!", "&lt;?" and "&lt;%" (comments, processing instructions, scriptlets:
 * other partitions) and a "&lt;" in a script do not. A tag left open runs to the end of the
 * document.
 */
public class TagRule implements IPredicateRule {

	private IToken token;

	public TagRule(IToken token) {
		this.token = token;
	}

	public IToken getSuccessToken() {
		return token;
	}

	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate(scanner, false);
	}

	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		if (!resume) {
			if (scanner.read() != '<') {
				scanner.unread();
				return Token.UNDEFINED;
			}
			int c = scanner.read();
			scanner.unread();
			if (c != '/' && (c == ICharacterScanner.EOF || !Character.isLetter((char) c))) {
				scanner.unread();
				return Token.UNDEFINED;
			}
		}
		int quote = 0;
		int c;
		while ((c = scanner.read()) != ICharacterScanner.EOF) {
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return token;
			}
			if (c == '<') {
				if (scanner.read() == '%')
					skipScriptlet(scanner);
				else
					scanner.unread();
			}
		}
		return token;
	}

	private void skipScriptlet(ICharacterScanner scanner) {
		int c;
		int previous = 0;
		while ((c = scanner.read()) != ICharacterScanner.EOF) {
			if (previous == '%' && c == '>')
				return;
			previous = c;
		}
		scanner.unread();
	}
}

/*
 * Implements JFace's IWhitespaceDetector, deciding for each character whether whitespace rules
 * treat it as whitespace.
 */
package com.obmerex.ide.plugin.editors.jsp;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Blanks, tabs and line ends.
 */
public class JSPWhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		// Form feeds and other Unicode spaces count as non-whitespace, unlike
		// Character.isWhitespace.
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}
}

package com.obmerex.emp.ide.plugin.editors.jsp;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * A double click inside a quoted value selects the value (without the quotes); elsewhere it
 * selects the word under the caret, where a word may hold the "-", ":" and "." of tag and
 * attribute names.
 */
public class JSPDoubleClickStrategy implements ITextDoubleClickStrategy {

	public void doubleClicked(ITextViewer viewer) {
		int pos = viewer.getSelectedRange().x;
		IDocument doc = viewer.getDocument();
		if (pos < 0 || doc == null)
			return;
		try {
			IRegion line = doc.getLineInformationOfOffset(pos);
			String text = doc.get(line.getOffset(), line.getLength());
			int col = pos - line.getOffset();

			// Inside a value when an odd number of quotes of one kind precede the caret on the line.
			char quote = 0;
			int open = -1;
			for (int i = 0; i < col; i++) {
				char c = text.charAt(i);
				if (quote == 0 && (c == '"' || c == '\'')) {
					quote = c;
					open = i;
				} else if (c == quote) {
					quote = 0;
				}
			}
			if (quote != 0) {
				int close = text.indexOf(quote, col);
				if (close >= 0) {
					viewer.setSelectedRange(line.getOffset() + open + 1, close - open - 1);
					return;
				}
			}

			int start = col;
			while (start > 0 && isWordPart(text.charAt(start - 1)))
				start--;
			int end = col;
			while (end < text.length() && isWordPart(text.charAt(end)))
				end++;
			if (end > start)
				viewer.setSelectedRange(line.getOffset() + start, end - start);
		} catch (BadLocationException e) {
		}
	}

	private boolean isWordPart(char c) {
		return Character.isJavaIdentifierPart(c) || c == '-' || c == ':' || c == '.';
	}
}

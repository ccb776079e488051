package com.obmerex.ide.editor.template;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Configuration of the template flow source viewers (TPFProvider, TPFSView). The template text is
 * XML (a flow definition) that may hold ${...} placeholders; tags, attribute names, attribute
 * values, comments, processing instructions and placeholders get their own colours.
 * <p>
 * The viewers hold one unpartitioned document, and a template is short, so every change
 * recolours the whole text: the scanner then always starts outside any tag.
 */
public class TPFSourceViewerConfiguration extends SourceViewerConfiguration {

	public static final RGB TAG = new RGB(0, 0, 128);
	public static final RGB ATTRIBUTE = new RGB(127, 0, 127);
	public static final RGB STRING = new RGB(42, 0, 255);
	public static final RGB COMMENT = new RGB(63, 95, 191);
	public static final RGB PROC_INSTR = new RGB(128, 128, 128);
	public static final RGB PLACEHOLDER = new RGB(200, 0, 0);
	public static final RGB DEFAULT = new RGB(0, 0, 0);

	public TPFSourceViewerConfiguration() {
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new TPFScanner());
		WholeDocumentDamager damager = new WholeDocumentDamager();
		reconciler.setDamager(damager, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		return reconciler;
	}

	/**
	 * Damages the whole document on every change.
	 */
	static class WholeDocumentDamager implements IPresentationDamager {
		private IDocument document;

		public void setDocument(IDocument document) {
			this.document = document;
		}

		public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event,
				boolean documentPartitioningChanged) {
			return new Region(0, document.getLength());
		}
	}

	/**
	 * A small XML lexer. Outside tags it returns text, comments, processing instructions, CDATA
	 * sections and placeholders; inside a tag, the tag name, attribute names and quoted values
	 * (with placeholders in them) and the closing bracket.
	 */
	static class TPFScanner implements ITokenScanner {
		private static final int TEXT = 0;
		private static final int IN_TAG = 1;
		private static final int IN_STRING = 2;

		private final IToken tagToken = token(TAG, SWT.NORMAL);
		private final IToken attrToken = token(ATTRIBUTE, SWT.NORMAL);
		private final IToken stringToken = token(STRING, SWT.NORMAL);
		private final IToken commentToken = token(COMMENT, SWT.NORMAL);
		private final IToken procInstrToken = token(PROC_INSTR, SWT.NORMAL);
		private final IToken placeholderToken = token(PLACEHOLDER, SWT.BOLD);
		private final IToken defaultToken = token(DEFAULT, SWT.NORMAL);

		private String text = "";
		private int offset;
		private int end;
		private int tokenOffset;
		private int state;
		private char quote;

		private static IToken token(RGB rgb, int style) {
			return new Token(new TextAttribute(new Color(rgb), null, style));
		}

		public void setRange(IDocument document, int offset, int length) {
			// The damager gives the whole text, so the range normally starts at 0. Otherwise the
			// text before it is scanned (without returning tokens) so that the scan resumes in the
			// right state, from the start of the token that holds the range's offset.
			this.text = document.get();
			this.end = Math.min(text.length(), offset + length);
			this.offset = 0;
			this.state = TEXT;
			while (this.offset < offset) {
				int tokenStart = this.offset;
				int tokenState = this.state;
				char tokenQuote = this.quote;
				next();
				if (this.offset > offset) {
					this.offset = tokenStart;
					this.state = tokenState;
					this.quote = tokenQuote;
					break;
				}
			}
			this.tokenOffset = this.offset;
		}

		public IToken nextToken() {
			if (offset >= end) {
				tokenOffset = offset;
				return Token.EOF;
			}
			return next();
		}

		public int getTokenOffset() {
			return tokenOffset;
		}

		public int getTokenLength() {
			return offset - tokenOffset;
		}

		private boolean at(String s) {
			return text.startsWith(s, offset);
		}

		/**
		 * Moves past the first occurrence of endStr (or to the end of the text).
		 */
		private void skipPast(String endStr) {
			int idx = text.indexOf(endStr, offset);
			offset = idx == -1 ? text.length() : idx + endStr.length();
		}

		private static boolean isNameChar(char c) {
			return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '.' || c == '-';
		}

		private IToken next() {
			tokenOffset = offset;
			switch (state) {
			case IN_STRING:
				return nextInString();
			case IN_TAG:
				return nextInTag();
			default:
				return nextInText();
			}
		}

		private IToken nextInText() {
			if (at("<!--")) {
				offset += 4;
				skipPast("-->");
				return commentToken;
			}
			if (at("<![CDATA[")) {
				offset += 9;
				skipPast("]]>");
				return stringToken;
			}
			if (at("<?")) {
				offset += 2;
				skipPast("?>");
				return procInstrToken;
			}
			if (at("${")) {
				return placeholder();
			}
			if (at("<")) {
				offset++;
				if (offset < text.length() && (text.charAt(offset) == '/' || text.charAt(offset) == '!'))
					offset++;
				while (offset < text.length() && isNameChar(text.charAt(offset)))
					offset++;
				state = IN_TAG;
				return tagToken;
			}
			offset++;
			while (offset < text.length() && text.charAt(offset) != '<' && !at("${"))
				offset++;
			return defaultToken;
		}

		private IToken nextInTag() {
			char c = text.charAt(offset);
			if (at("/>")) {
				offset += 2;
				state = TEXT;
				return tagToken;
			}
			if (c == '>') {
				offset++;
				state = TEXT;
				return tagToken;
			}
			if (c == '"' || c == '\'') {
				quote = c;
				offset++;
				state = IN_STRING;
				// The opening quote and the value up to a placeholder or the closing quote make
				// one token.
				if (at("${"))
					return stringToken;
				return nextInString();
			}
			if (at("${")) {
				return placeholder();
			}
			if (isNameChar(c)) {
				while (offset < text.length() && isNameChar(text.charAt(offset)))
					offset++;
				return attrToken;
			}
			if (Character.isWhitespace(c)) {
				while (offset < text.length() && Character.isWhitespace(text.charAt(offset)))
					offset++;
				return Token.WHITESPACE;
			}
			// "<" inside a tag means the tag was left open: start again as text.
			if (c == '<') {
				state = TEXT;
				return nextInText();
			}
			offset++;
			return defaultToken;
		}

		private IToken nextInString() {
			if (at("${")) {
				return placeholder();
			}
			while (offset < text.length()) {
				char c = text.charAt(offset);
				if (c == quote) {
					offset++;
					state = IN_TAG;
					break;
				}
				if (at("${"))
					break;
				offset++;
			}
			return stringToken;
		}

		/**
		 * ${...} up to the closing brace, or to the end of the line when there is none.
		 */
		private IToken placeholder() {
			offset += 2;
			while (offset < text.length()) {
				char c = text.charAt(offset);
				if (c == '}') {
					offset++;
					break;
				}
				if (c == '\n' || c == '\r')
					break;
				offset++;
			}
			return placeholderToken;
		}
	}
}

package com.obmerex.emp.ide.plugin.editors.jsp.formatter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.formatter.ContextBasedFormattingStrategy;
import org.eclipse.jface.text.formatter.FormattingContextProperties;
import org.eclipse.jface.text.formatter.IFormattingContext;

/**
 * Formats the markup of a JSP page: every line of the formatted region is indented by one tab
 * per element open at its start ("&lt;/..." lines one less). Lines that begin inside a comment,
 * scriptlet, tag, or a script/style/pre/textarea element (but for its end tag) are kept as they
 * are, blank lines become empty, nothing else of a line is changed. Void elements (br, img,
 * input, ...) and "/&gt;" tags open nothing.
 */
public class XmlDocumentFormattingStrategy extends ContextBasedFormattingStrategy {

	private static final Set VOID_ELEMENTS = new HashSet(Arrays.asList(new String[] { "area",
			"base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source",
			"wbr" }));

	private static final Set RAW_ELEMENTS = new HashSet(Arrays.asList(new String[] { "script",
			"style", "pre", "textarea" }));

	private final LinkedList documents = new LinkedList();
	private final LinkedList partitions = new LinkedList();

	public void formatterStarts(IFormattingContext context) {
		super.formatterStarts(context);
		documents.addLast(context.getProperty(FormattingContextProperties.CONTEXT_MEDIUM));
		partitions.addLast(context.getProperty(FormattingContextProperties.CONTEXT_PARTITION));
	}

	public void formatterStops() {
		super.formatterStops();
		documents.clear();
		partitions.clear();
	}

	public void format() {
		super.format();
		IDocument document = (IDocument) documents.removeFirst();
		TypedPosition partition = (TypedPosition) partitions.removeFirst();
		if (document == null || partition == null)
			return;
		try {
			int first = document.getLineOfOffset(partition.getOffset());
			int endOffset = partition.getOffset() + partition.getLength();
			int last = document.getLineOfOffset(endOffset);
			// A region ending at the start of a line does not take that line in.
			if (last > first && document.getLineOffset(last) == endOffset)
				last--;
			int start = document.getLineOffset(first);
			IRegion lastLine = document.getLineInformation(last);
			int end = lastLine.getOffset() + lastLine.getLength();

			Nesting nesting = new Nesting();
			nesting.scan(document.get(0, start));
			StringBuffer result = new StringBuffer();
			for (int i = first; i <= last; i++) {
				IRegion info = document.getLineInformation(i);
				String line = document.get(info.getOffset(), info.getLength());
				String trimmed = line.trim();
				if (nesting.state == Nesting.TEXT || nesting.closesRaw(trimmed)) {
					if (trimmed.length() > 0) {
						int level = nesting.level;
						if (trimmed.startsWith("</"))
							level--;
						for (int k = 0; k < level; k++)
							result.append('\t');
						result.append(trimmed);
					}
				} else {
					result.append(line);
				}
				nesting.scan(line);
				if (i < last)
					result.append(document.getLineDelimiter(i));
			}
			String formatted = result.toString();
			if (!formatted.equals(document.get(start, end - start)))
				document.replace(start, end - start, formatted);
		} catch (BadLocationException e) {
		}
	}

	/**
	 * Follows the markup text by text: how many elements are open, and whether the text is in
	 * a comment, a scriptlet, a tag, or the content of a raw element.
	 */
	static class Nesting {
		static final int TEXT = 0, COMMENT = 1, SCRIPTLET = 2, INSTRUCTION = 3, DECLARATION = 4,
				OPEN_TAG = 5, CLOSE_TAG = 6, RAW = 7;

		int level = 0;
		int state = TEXT;

		private char quote = 0;
		private boolean tagScriptlet = false;
		private boolean readingName = false;
		private StringBuffer name = new StringBuffer();
		private char lastInTag = 0;
		private String rawName = null;

		void scan(String s) {
			int i = 0;
			int n = s.length();
			while (i < n) {
				char c = s.charAt(i);
				switch (state) {
				case TEXT:
					if (c == '<') {
						if (s.startsWith("<!--", i)) {
							state = COMMENT;
							i += 4;
							continue;
						}
						if (s.startsWith("<%", i)) {
							state = SCRIPTLET;
							i += 2;
							continue;
						}
						if (s.startsWith("<?", i)) {
							state = INSTRUCTION;
							i += 2;
							continue;
						}
						if (s.startsWith("<!", i)) {
							state = DECLARATION;
							i += 2;
							continue;
						}
						if (s.startsWith("</", i)) {
							state = CLOSE_TAG;
							if (level > 0)
								level--;
							i += 2;
							continue;
						}
						if (i + 1 < n && Character.isLetter(s.charAt(i + 1))) {
							state = OPEN_TAG;
							name.setLength(0);
							readingName = true;
							quote = 0;
							tagScriptlet = false;
							lastInTag = 0;
						}
					}
					i++;
					break;
				case COMMENT:
					i = skipTo(s, i, "-->");
					break;
				case SCRIPTLET:
					i = skipTo(s, i, "%>");
					break;
				case INSTRUCTION:
					i = skipTo(s, i, "?>");
					break;
				case DECLARATION:
				case CLOSE_TAG:
					i = skipTo(s, i, ">");
					break;
				case OPEN_TAG:
					i = openTag(s, i, c);
					break;
				case RAW:
					if (c == '<' && s.regionMatches(true, i, "</" + rawName, 0, rawName.length() + 2)) {
						state = TEXT;
						continue;
					}
					i++;
					break;
				}
			}
		}

		/**
		 * Whether the line ends the raw element it starts in (its first text is the end tag).
		 */
		boolean closesRaw(String trimmed) {
			return state == RAW && trimmed.regionMatches(true, 0, "</" + rawName, 0, rawName.length() + 2);
		}

		private int skipTo(String s, int i, String end) {
			if (s.startsWith(end, i)) {
				state = TEXT;
				return i + end.length();
			}
			return i + 1;
		}

		private int openTag(String s, int i, char c) {
			if (tagScriptlet) {
				if (s.startsWith("%>", i)) {
					tagScriptlet = false;
					return i + 2;
				}
				return i + 1;
			}
			if (quote != 0) {
				if (c == quote)
					quote = 0;
				return i + 1;
			}
			if (readingName) {
				if (c == '<' || !(Character.isLetterOrDigit(c) || c == ':' || c == '-' || c == '_' || c == '.')) {
					readingName = false;
				} else {
					name.append(c);
					return i + 1;
				}
			}
			if (s.startsWith("<%", i)) {
				tagScriptlet = true;
				return i + 2;
			}
			if (c == '"' || c == '\'') {
				quote = c;
				return i + 1;
			}
			if (c == '>') {
				String tag = name.toString().toLowerCase();
				state = TEXT;
				if (lastInTag != '/' && !VOID_ELEMENTS.contains(tag)) {
					level++;
					if (RAW_ELEMENTS.contains(tag)) {
						state = RAW;
						rawName = tag;
					}
				}
				return i + 1;
			}
			if (!Character.isWhitespace(c))
				lastInTag = c;
			return i + 1;
		}
	}
}

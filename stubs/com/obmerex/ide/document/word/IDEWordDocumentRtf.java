/*
 * Part of the stand-in for Microsoft Word behind the native library IDEWordDocument (see
 * IDEWordDocument): reads a template into a document and writes a document as RTF.
 *
 * Reading keeps what the builders work with: paragraphs with their style names, tables (rows of
 * cells of paragraphs) and their text. RTF is read for that (Word and LibreOffice save templates
 * as RTF); fonts, formatting, fields' codes, pictures, headers and footers are dropped. Text that
 * is not RTF is read as plain text (UTF-8, else the platform charset), one paragraph a line. A
 * Word binary document (.doc/.dot, or a .docx) can't be read: read returns null.
 *
 * Writing gives RTF 1.x in ASCII (other characters as \\u escapes) that Word and LibreOffice open:
 * A4 pages, styles Normal ("正文"), heading 1-9 ("标题 1" ... or "Heading 1" ...; bold, outline
 * level) and every other style name used, tables with single borders and equal columns, and the
 * pictures embedded (\\jpegblip, \\pngblip, BMP as \\dibitmap).
 */
package com.obmerex.ide.document.word;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.obmerex.ide.document.word.IDEWordDocumentModel.Cell;
import com.obmerex.ide.document.word.IDEWordDocumentModel.Paragraph;
import com.obmerex.ide.document.word.IDEWordDocumentModel.Picture;
import com.obmerex.ide.document.word.IDEWordDocumentModel.Table;

class IDEWordDocumentRtf {
	private IDEWordDocumentRtf() {
	}

	// ================================================================ reading

	/** The document in data, or null for a Word binary document. */
	static IDEWordDocumentModel read(byte[] data) {
		if (data.length >= 4 && (data[0] & 0xFF) == 0xD0 && (data[1] & 0xFF) == 0xCF && (data[2] & 0xFF) == 0x11 && (data[3] & 0xFF) == 0xE0)
			return null;
		if (data.length >= 2 && data[0] == 'P' && data[1] == 'K')
			return null;
		if (new String(data, 0, Math.min(data.length, 16), StandardCharsets.ISO_8859_1).trim().startsWith("{\\rtf"))
			return new IDEWordDocumentModel(new Reader(data).read());
		return new IDEWordDocumentModel(readText(data));
	}

	private static List<Object> readText(byte[] data) {
		String text;
		try {
			text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			text = new String(data, Charset.defaultCharset());
		}
		if (text.startsWith("\uFEFF")) text = text.substring(1);
		List<Object> blocks = new ArrayList<Object>();
		for (String line : text.split("\r\n|\r|\n", -1)) blocks.add(new Paragraph(null, line));
		return blocks;
	}

	/** Groups whose content is not document text. */
	private static final Set<String> SKIPPED = new HashSet<String>(Arrays.asList(
			"fonttbl", "colortbl", "info", "pict", "object", "header", "headerl", "headerr", "headerf",
			"footer", "footerl", "footerr", "footerf", "footnote", "annotation", "atnid", "atnauthor",
			"xe", "tc", "listtable", "listoverridetable", "revtbl", "rsidtbl", "generator", "fldinst",
			"themedata", "colorschememapping", "latentstyles", "datastore", "xmlnstbl", "mmathPr",
			"pgdsctbl", "shpinst", "nonshppict", "bkmkstart", "bkmkend", "listtext", "pntext",
			"pntxta", "pntxtb", "objdata", "filetbl", "userprops", "docvar", "template", "private",
			"sp", "sn", "sv", "field_placeholder"));

	private static final Map<String, Character> SPECIAL = new HashMap<String, Character>();
	static {
		SPECIAL.put("tab", '\t');
		SPECIAL.put("line", '\u000B');
		SPECIAL.put("page", '\f');
		SPECIAL.put("emdash", '\u2014');
		SPECIAL.put("endash", '\u2013');
		SPECIAL.put("bullet", '\u2022');
		SPECIAL.put("lquote", '\u2018');
		SPECIAL.put("rquote", '\u2019');
		SPECIAL.put("ldblquote", '\u201C');
		SPECIAL.put("rdblquote", '\u201D');
		SPECIAL.put("emspace", '\u2003');
		SPECIAL.put("enspace", '\u2002');
	}

	private static class Reader {
		private static final int BODY = 0, SKIP = 1, STYLESHEET = 2, STYLE = 3;

		private static class State implements Cloneable {
			int destination = BODY;
			int unicodeSkip = 1;
			boolean paragraphStyle = true;
			int styleNumber;
			StringBuilder styleName;

			State copy() {
				try {
					return (State) clone();
				} catch (CloneNotSupportedException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		private final byte[] data;
		private int i;
		private Charset charset = Charset.forName("windows-1252");
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private int toSkip;
		private State state = new State();
		private final List<State> stack = new ArrayList<State>();

		private final Map<Integer, String> styles = new HashMap<Integer, String>();
		private final List<Object> blocks = new ArrayList<Object>();
		private final StringBuilder text = new StringBuilder();
		private int style;
		private boolean inTable;
		private final List<Paragraph> cell = new ArrayList<Paragraph>();
		private final List<List<Cell>> rows = new ArrayList<List<Cell>>();
		private List<Cell> cells = new ArrayList<Cell>();

		Reader(byte[] data) {
			this.data = data;
		}

		List<Object> read() {
			while (i < data.length) {
				int c = data[i] & 0xFF;
				if (c == '{') {
					flush();
					stack.add(state);
					state = state.copy();
					if (state.destination == STYLESHEET) {
						state.destination = STYLE;
						state.paragraphStyle = true;
						state.styleNumber = 0;
						state.styleName = new StringBuilder();
					}
					i++;
				} else if (c == '}') {
					flush();
					if (state.destination == STYLE && stack.get(stack.size() - 1).destination == STYLESHEET && state.paragraphStyle) {
						String name = state.styleName.toString();
						int semicolon = name.indexOf(';');
						styles.put(state.styleNumber, (semicolon >= 0 ? name.substring(0, semicolon) : name).trim());
					}
					if (!stack.isEmpty()) state = stack.remove(stack.size() - 1);
					i++;
				} else if (c == '\\') {
					control();
				} else if (c == '\r' || c == '\n') {
					i++;
				} else {
					addByte(c);
					i++;
				}
			}
			flush();
			if (text.length() > 0 || blocks.isEmpty() || rows.size() > 0) endParagraph(false);
			closeTable();
			return blocks;
		}

		private void control() {
			i++;
			if (i >= data.length) return;
			int c = data[i] & 0xFF;
			if (isLetter(c)) {
				int start = i;
				while (i < data.length && isLetter(data[i] & 0xFF)) i++;
				String word = new String(data, start, i - start, StandardCharsets.ISO_8859_1);
				Integer parameter = null;
				int numberStart = i;
				if (i < data.length && (data[i] == '-' || isDigit(data[i] & 0xFF))) {
					i++;
					while (i < data.length && isDigit(data[i] & 0xFF)) i++;
					try {
						parameter = Integer.valueOf(new String(data, numberStart, i - numberStart, StandardCharsets.ISO_8859_1));
					} catch (NumberFormatException e) {
						parameter = 0;
					}
				}
				if (i < data.length && data[i] == ' ') i++;
				word(word, parameter);
			} else if (c == '\'') {
				if (i + 2 < data.length) {
					try {
						addByte(Integer.parseInt(new String(data, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
					} catch (NumberFormatException e) {
					}
				}
				i += 3;
			} else if (c == '*') {
				flush();
				state.destination = SKIP;
				i++;
			} else {
				i++;
				if (c == '\\' || c == '{' || c == '}') addByte(c);
				else if (c == '~') addChar('\u00A0');
				else if (c == '_') addChar('\u2011');
				else if (c == '\r' || c == '\n') paragraphEnd();
			}
		}

		private void word(String word, Integer parameter) {
			int n = parameter == null ? 0 : parameter;
			if (word.equals("u")) {
				addChar((char) (n < 0 ? n + 65536 : n));
				toSkip = state.unicodeSkip;
				return;
			}
			flush();
			if (word.equals("uc")) state.unicodeSkip = n;
			else if (word.equals("ansicpg")) charset = charset(n);
			else if (state.destination == STYLE) {
				if (word.equals("s")) state.styleNumber = n;
				else if (word.equals("cs") || word.equals("ds") || word.equals("ts") || word.equals("tsrowd")) state.paragraphStyle = false;
			} else if (state.destination != BODY) {
				return;
			} else if (SKIPPED.contains(word)) {
				state.destination = SKIP;
			} else if (word.equals("stylesheet")) {
				state.destination = STYLESHEET;
			} else if (word.equals("par") || word.equals("sect")) {
				paragraphEnd();
			} else if (word.equals("pard")) {
				style = 0;
				inTable = false;
			} else if (word.equals("s")) {
				style = n;
			} else if (word.equals("intbl")) {
				inTable = true;
			} else if (word.equals("cell")) {
				endParagraph(true);
				cells.add(new Cell(cell));
				cell.clear();
			} else if (word.equals("row")) {
				if (!cells.isEmpty()) rows.add(cells);
				cells = new ArrayList<Cell>();
			} else if (SPECIAL.containsKey(word)) {
				addChar(SPECIAL.get(word));
			}
		}

		private void paragraphEnd() {
			endParagraph(inTable);
		}

		/** Ends the paragraph: in a cell, or in the body (which ends a table that was open). */
		private void endParagraph(boolean inCell) {
			Paragraph paragraph = new Paragraph(styles.get(style), text.toString());
			text.setLength(0);
			if (inCell) {
				cell.add(paragraph);
				return;
			}
			closeTable();
			blocks.add(paragraph);
		}

		private void closeTable() {
			if (!cell.isEmpty()) {
				cells.add(new Cell(cell));
				cell.clear();
			}
			if (!cells.isEmpty()) {
				rows.add(cells);
				cells = new ArrayList<Cell>();
			}
			if (rows.isEmpty()) return;
			int columns = 0;
			for (List<Cell> r : rows) columns = Math.max(columns, r.size());
			Table table = new Table(columns);
			for (List<Cell> r : rows) {
				Cell[] row = table.newRow(null);
				for (int k = 0; k < r.size(); k++) row[k] = r.get(k);
				table.rows.add(row);
			}
			rows.clear();
			if (!blocks.isEmpty() && blocks.get(blocks.size() - 1) instanceof Table) blocks.add(new Paragraph(null));
			blocks.add(table);
		}

		private void addByte(int b) {
			if (toSkip > 0) {
				toSkip--;
				return;
			}
			bytes.write(b);
		}

		private void addChar(char c) {
			flush();
			if (state.destination == BODY) {
				if (!inTable && !rows.isEmpty() && cell.isEmpty() && cells.isEmpty()) closeTable();
				text.append(c);
			} else if (state.destination == STYLE) {
				state.styleName.append(c);
			}
		}

		private void flush() {
			if (bytes.size() == 0) return;
			String decoded = new String(bytes.toByteArray(), charset);
			bytes.reset();
			for (int k = 0; k < decoded.length(); k++) addChar(decoded.charAt(k));
		}

		private static Charset charset(int codePage) {
			String[] names = { "windows-" + codePage, "x-mswin-" + codePage, "Cp" + codePage, "x-windows-" + codePage };
			for (String name : names) {
				try {
					return Charset.forName(name);
				} catch (Exception e) {
				}
			}
			return Charset.forName("windows-1252");
		}

		private static boolean isLetter(int c) {
			return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
		}

		private static boolean isDigit(int c) {
			return c >= '0' && c <= '9';
		}
	}

	// ================================================================ writing

	private static final int PAGE_WIDTH = 11906, PAGE_HEIGHT = 16838, MARGIN_SIDE = 1800, MARGIN_TOP = 1440;
	private static final int TEXT_WIDTH = PAGE_WIDTH - 2 * MARGIN_SIDE;
	private static final Pattern HEADING = Pattern.compile("(?i)\\s*(?:heading|标题)\\s*([1-9])\\s*");
	private static final int[] HEADING_SIZES = { 44, 32, 28, 24, 24, 21, 21, 21, 21 };

	static byte[] write(IDEWordDocumentModel document) {
		Map<String, Integer> styles = new LinkedHashMap<String, Integer>();
		collectStyles(document.blocks, styles);
		StringBuilder out = new StringBuilder();
		out.append("{\\rtf1\\ansi\\ansicpg1252\\deff0\\uc1\n");
		out.append("{\\fonttbl{\\f0\\fnil\\fcharset134 SimSun;}}\n");
		out.append("{\\stylesheet{\\s0\\snext0\\f0\\fs21 Normal;}\n");
		Set<Integer> written = new HashSet<Integer>();
		for (Map.Entry<String, Integer> e : styles.entrySet()) {
			int number = e.getValue();
			if (!written.add(number)) continue;
			out.append("{\\s").append(number).append("\\sbasedon0\\snext").append(number < 10 ? 0 : number)
					.append(properties(number)).append(' ');
			text(out, number < 10 ? "heading " + number : e.getKey());
			out.append(";}\n");
		}
		out.append("}\n");
		out.append("\\paperw").append(PAGE_WIDTH).append("\\paperh").append(PAGE_HEIGHT).append("\\margl").append(MARGIN_SIDE)
				.append("\\margr").append(MARGIN_SIDE).append("\\margt").append(MARGIN_TOP).append("\\margb").append(MARGIN_TOP).append('\n');
		for (Object block : document.blocks) {
			if (block instanceof Paragraph) {
				paragraph(out, (Paragraph) block, styles, false);
				out.append("\\par\n");
				continue;
			}
			Table table = (Table) block;
			for (Cell[] row : table.rows) {
				out.append("\\trowd\\trgaph108\\trleft0");
				for (int c = 0; c < table.columns; c++) {
					out.append("\\clbrdrt\\brdrs\\brdrw10\\clbrdrl\\brdrs\\brdrw10\\clbrdrb\\brdrs\\brdrw10\\clbrdrr\\brdrs\\brdrw10\\cellx")
							.append(TEXT_WIDTH * (c + 1) / table.columns);
				}
				out.append('\n');
				for (Cell cell : row) {
					for (int p = 0; p < cell.paragraphs.size(); p++) {
						if (p > 0) out.append("\\par\n");
						paragraph(out, cell.paragraphs.get(p), styles, true);
					}
					out.append("\\cell\n");
				}
				out.append("\\row\n");
			}
		}
		out.append("}\n");
		return out.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** Style numbers: 1-9 the heading levels, 10 on other names; Normal (0) is not listed. */
	private static void collectStyles(List<?> blocks, Map<String, Integer> styles) {
		for (Object block : blocks) {
			if (block instanceof Paragraph) {
				String name = ((Paragraph) block).style;
				if (name == null || styles.containsKey(name) || isNormal(name)) continue;
				Matcher heading = HEADING.matcher(name);
				int next = 10;
				for (int n : styles.values()) if (n >= next) next = n + 1;
				styles.put(name, heading.matches() ? Integer.parseInt(heading.group(1)) : next);
			} else {
				for (Cell[] row : ((Table) block).rows)
					for (Cell cell : row) collectStyles(cell.paragraphs, styles);
			}
		}
	}

	private static boolean isNormal(String name) {
		String n = name.trim();
		return n.equalsIgnoreCase("Normal") || n.equals("正文");
	}

	private static String properties(int style) {
		if (style >= 1 && style <= 9)
			return "\\outlinelevel" + (style - 1) + "\\keepn\\sb240\\sa120\\b\\f0\\fs" + HEADING_SIZES[style - 1];
		return "\\f0\\fs21";
	}

	private static void paragraph(StringBuilder out, Paragraph paragraph, Map<String, Integer> styles, boolean inCell) {
		Integer number = paragraph.style == null ? null : styles.get(paragraph.style);
		int style = number == null ? 0 : number;
		out.append("\\pard\\plain");
		if (inCell) out.append("\\intbl");
		out.append("\\s").append(style).append(properties(style)).append(' ');
		String text = paragraph.text.toString();
		int from = 0;
		for (Map.Entry<Integer, Picture> e : paragraph.pictures.entrySet()) {
			text(out, text.substring(from, e.getKey()));
			picture(out, e.getValue());
			from = e.getKey() + 1;
		}
		text(out, text.substring(from));
	}

	private static void text(StringBuilder out, String text) {
		for (int k = 0; k < text.length(); k++) {
			char c = text.charAt(k);
			if (c == '\\' || c == '{' || c == '}') out.append('\\').append(c);
			else if (c == '\t') out.append("\\tab ");
			else if (c == '\u000B') out.append("\\line ");
			else if (c == '\f') out.append("\\page ");
			else if (c < 0x20) continue;
			else if (c < 0x80) out.append(c);
			else out.append("\\u").append((int) (short) c).append('?');
		}
	}

	private static void picture(StringBuilder out, Picture picture) {
		int width = Math.max(1, picture.width), height = Math.max(1, picture.height);
		// 15 twips a pixel (96 dpi), narrowed to the text width.
		long goalWidth = width * 15L, goalHeight = height * 15L;
		if (goalWidth > TEXT_WIDTH) {
			goalHeight = goalHeight * TEXT_WIDTH / goalWidth;
			goalWidth = TEXT_WIDTH;
		}
		byte[] data = picture.data;
		int start = 0;
		out.append("{\\pict");
		if (picture.format.equals("bmp")) {
			out.append("\\dibitmap0");
			start = 14;
		} else {
			out.append(picture.format.equals("png") ? "\\pngblip" : "\\jpegblip");
		}
		out.append("\\picw").append(width).append("\\pich").append(height).append("\\picwgoal").append(goalWidth)
				.append("\\pichgoal").append(goalHeight).append('\n');
		final String hex = "0123456789abcdef";
		for (int k = start; k < data.length; k++) {
			out.append(hex.charAt((data[k] >> 4) & 0xF)).append(hex.charAt(data[k] & 0xF));
			if ((k - start) % 64 == 63) out.append('\n');
		}
		out.append("}");
	}
}

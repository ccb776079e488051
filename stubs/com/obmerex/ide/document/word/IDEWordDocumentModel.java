/*
 * Part of the stand-in for Microsoft Word behind the native library IDEWordDocument (see
 * IDEWordDocument): one open document and Word's selection in it, doing what the IDE's document
 * builders ask Word to do through WordDocument.
 *
 * The document is a list of blocks, each a paragraph (a style name and text; pictures sit in the
 * text as one character each) or a table (rows of cells, each cell holding paragraphs). A table
 * is always followed by a paragraph, as in Word. There is no page layout: a line is a paragraph.
 * The selection is an insertion point in a paragraph, or, after find, the found text.
 *   - typeText replaces the selection with the text; "\r\n", "\r" or "\n" ends the paragraph
 *     (the new one keeps its style), "\t" is a tab and "\u000B" a line break. Null text is an
 *     error (NullPointerException), as it is for the native call.
 *   - find selects the next occurrence of the text at or after the selection, within one
 *     paragraph; when there is none the selection stays.
 *   - moveRight(unit, count) moves count characters (unit 1, wdCharacter) or words (unit 2,
 *     wdWord); a selection first collapses to its end. Past the end of a paragraph it goes to
 *     the start of the next one; past the end of a cell to the next cell, row by row, and from
 *     the last cell to the paragraph after the table.
 *   - moveDown(unit, count) / moveUp(unit, count) move count lines (unit 5, wdLine): down to the
 *     start of the line below, up to the end of the line above. In a table they keep the column;
 *     from below a table up goes into its last row, first column; down from the last row leaves
 *     the table. At the first or last line the selection stays.
 *   - moveToHome goes to the start of the line; gotoFirst(1) (wdGoToPage, wdGoToFirst) to the
 *     start of the document.
 *   - setStyle sets the style of the paragraph of the selection.
 *   - addTable(rows, columns, titles) puts a table where the selection is (splitting the
 *     paragraph there; in a table, after that table) with the insertion point in its first cell,
 *     then types the titles into the cells one after the other, moving to the next cell after
 *     each, up to the first empty title (the callers end the list with ""). With column titles
 *     the insertion point ends in the first cell of row 2; with an empty first title it stays in
 *     the first cell.
 *   - insertRowsBelow(n) adds n empty rows under the row of the selection and goes to the first
 *     cell of the first new one; outside a table it does nothing.
 *   - addPicture puts the picture (JPEG, PNG or BMP; the file is read at once, as Word embeds it)
 *     at the selection; a file that can't be read is reported on the console and left out.
 */
package com.obmerex.ide.document.word;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class IDEWordDocumentModel {
	static final int WD_WORD = 2;

	/** A paragraph: style name (null: the default style) and text; a picture is one character of the text. */
	static class Paragraph {
		String style;
		final StringBuilder text = new StringBuilder();
		final TreeMap<Integer, Picture> pictures = new TreeMap<Integer, Picture>();

		Paragraph(String style) {
			this.style = style;
		}

		Paragraph(String style, String text) {
			this.style = style;
			this.text.append(text);
		}

		void insert(int at, String s) {
			shiftPictures(at, s.length());
			text.insert(at, s);
		}

		void delete(int from, int to) {
			pictures.subMap(from, to).clear();
			text.delete(from, to);
			shiftPictures(to, from - to);
		}

		/** Cuts the text from index at into a new paragraph of the same style. */
		Paragraph split(int at) {
			Paragraph rest = new Paragraph(style, text.substring(at));
			for (Map.Entry<Integer, Picture> e : pictures.tailMap(at).entrySet())
				rest.pictures.put(e.getKey() - at, e.getValue());
			pictures.tailMap(at).clear();
			text.setLength(at);
			return rest;
		}

		private void shiftPictures(int from, int by) {
			TreeMap<Integer, Picture> moved = new TreeMap<Integer, Picture>();
			for (Map.Entry<Integer, Picture> e : pictures.tailMap(from).entrySet())
				moved.put(e.getKey() + by, e.getValue());
			pictures.tailMap(from).clear();
			pictures.putAll(moved);
		}
	}

	/** An embedded picture: the file's bytes, their format and the size in pixels. */
	static class Picture {
		final byte[] data;
		final String format;
		final int width, height;

		Picture(byte[] data, String format, int width, int height) {
			this.data = data;
			this.format = format;
			this.width = width;
			this.height = height;
		}
	}

	static class Cell {
		final List<Paragraph> paragraphs = new ArrayList<Paragraph>();

		Cell(String style) {
			paragraphs.add(new Paragraph(style));
		}

		Cell(List<Paragraph> paragraphs) {
			this.paragraphs.addAll(paragraphs);
		}
	}

	static class Table {
		final List<Cell[]> rows = new ArrayList<Cell[]>();
		final int columns;

		Table(int columns) {
			this.columns = columns;
		}

		Cell[] newRow(String style) {
			Cell[] row = new Cell[columns];
			for (int i = 0; i < columns; i++) row[i] = new Cell(style);
			return row;
		}
	}

	/** Paragraphs and tables, in order. */
	final List<Object> blocks = new ArrayList<Object>();

	// The selection: in a table cell (table != null: row, column, paragraph of the cell) or in the
	// body paragraph blocks.get(paragraph); offset into its text, and the length of the selected
	// text after it.
	private Table table;
	private int row, column;
	private int paragraph;
	private int offset;
	private int selected;

	IDEWordDocumentModel() {
		blocks.add(new Paragraph(null));
	}

	/** A document of these blocks (read from a template), the selection at its start. */
	IDEWordDocumentModel(List<Object> content) {
		blocks.addAll(content);
		if (blocks.isEmpty() || !(blocks.get(blocks.size() - 1) instanceof Paragraph)) blocks.add(new Paragraph(null));
		goToStart();
	}

	// ---------------------------------------------------------------- operations

	void typeText(String text) {
		// A null text (an element without a document) is typed as an empty one.
		if (text == null) text = "";
		deleteSelection();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\r' || c == '\n') {
				breakParagraph();
				i += c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n' ? 2 : 1;
				continue;
			}
			int end = i;
			while (end < text.length() && text.charAt(end) != '\r' && text.charAt(end) != '\n') end++;
			String piece = text.substring(i, end).replaceAll("[\\x00-\\x08\\x0E-\\x1F]", "");
			current().insert(offset, piece);
			offset += piece.length();
			i = end;
		}
	}

	void find(String text) {
		if (text == null || text.length() == 0) return;
		List<int[]> order = new ArrayList<int[]>();
		List<Object> where = new ArrayList<Object>();
		listParagraphs(order, where);
		Paragraph here = current();
		int start = -1;
		for (int i = 0; i < where.size(); i++) if (where.get(i) == here) start = i;
		int from = offset + selected;
		for (int i = start; i < where.size(); i++) {
			int found = ((Paragraph) where.get(i)).text.indexOf(text, i == start ? from : 0);
			if (found >= 0) {
				int[] at = order.get(i);
				table = at[0] < 0 ? null : (Table) blocks.get(at[0]);
				paragraph = at[0] < 0 ? at[1] : at[3];
				row = at[1];
				column = at[2];
				offset = found;
				selected = text.length();
				return;
			}
		}
	}

	void gotoFirst(int what) {
		goToStart();
	}

	void moveToHome() {
		selected = 0;
		offset = 0;
	}

	void moveRight(int unit, int count) {
		if (count > 0 && selected > 0) {
			offset += selected;
			selected = 0;
			count--;
		}
		for (int i = 0; i < count; i++) {
			if (unit == WD_WORD) wordRight();
			else characterRight();
		}
	}

	void moveDown(int unit, int count) {
		offset += selected;
		selected = 0;
		for (int i = 0; i < count; i++) lineDown();
	}

	void moveUp(int unit, int count) {
		selected = 0;
		for (int i = 0; i < count; i++) lineUp();
	}

	void setStyle(String style) {
		current().style = style;
	}

	void addTable(int rows, int columns, String[] titles) {
		if (rows < 1 || columns < 1) return;
		deleteSelection();
		if (table != null) {
			// Nested tables are not kept: the new table goes before the first paragraph after the
			// one of the selection (tables added there before come first).
			paragraph = blocks.indexOf(table) + 1;
			while (!(blocks.get(paragraph) instanceof Paragraph)) paragraph++;
			table = null;
			offset = 0;
		}
		Paragraph here = (Paragraph) blocks.get(paragraph);
		Table added = new Table(columns);
		for (int r = 0; r < rows; r++) added.rows.add(added.newRow(here.style));
		int at = paragraph;
		if (offset > 0) {
			blocks.add(paragraph + 1, here.split(offset));
			at = paragraph + 1;
		}
		blocks.add(at, added);
		table = added;
		row = column = paragraph = offset = 0;
		for (int i = 0; titles != null && i < titles.length; i++) {
			if (titles[i] == null || titles[i].length() == 0) break;
			typeText(titles[i]);
			nextCell();
		}
	}

	void insertRowsBelow(int count) {
		selected = 0;
		if (table == null || count < 1) return;
		String style = current().style;
		for (int i = 0; i < count; i++) table.rows.add(row + 1, table.newRow(style));
		row++;
		column = paragraph = offset = 0;
	}

	void addPicture(String fileName) {
		Picture picture;
		try {
			picture = readPicture(new File(fileName));
		} catch (IOException e) {
			System.out.println("IDEWordDocument: picture [" + fileName + "] can't be read (" + e + "), it is left out.");
			return;
		}
		if (picture == null) {
			System.out.println("IDEWordDocument: picture [" + fileName + "] is not JPEG, PNG or BMP, it is left out.");
			return;
		}
		deleteSelection();
		Paragraph here = current();
		here.insert(offset, "\uFFFC");
		here.pictures.put(offset, picture);
		offset++;
	}

	void saveAs(String fileName) {
		try {
			Files.write(new File(fileName).toPath(), IDEWordDocumentRtf.write(this));
		} catch (IOException e) {
			throw new UncheckedIOException("Can't save the Word document as " + fileName, e);
		}
	}

	// ---------------------------------------------------------------- selection helpers

	private Paragraph current() {
		if (table != null) return table.rows.get(row)[column].paragraphs.get(paragraph);
		return (Paragraph) blocks.get(paragraph);
	}

	/** The paragraphs of the cell of the selection, or null in the body. */
	private List<Paragraph> cellParagraphs() {
		return table == null ? null : table.rows.get(row)[column].paragraphs;
	}

	private void deleteSelection() {
		if (selected > 0) current().delete(offset, offset + selected);
		selected = 0;
	}

	private void breakParagraph() {
		Paragraph rest = current().split(offset);
		if (table != null) cellParagraphs().add(paragraph + 1, rest);
		else blocks.add(paragraph + 1, rest);
		paragraph++;
		offset = 0;
	}

	private void goToStart() {
		selected = 0;
		offset = 0;
		enterBlock(0, true);
	}

	/** To the start (or end) of block i: a paragraph, or the first cell (last row, first column) of a table. */
	private void enterBlock(int i, boolean atStart) {
		Object block = blocks.get(i);
		if (block instanceof Paragraph) {
			table = null;
			paragraph = i;
			offset = atStart ? 0 : ((Paragraph) block).text.length();
		} else {
			table = (Table) block;
			row = atStart ? 0 : table.rows.size() - 1;
			column = 0;
			List<Paragraph> cell = cellParagraphs();
			paragraph = atStart ? 0 : cell.size() - 1;
			offset = atStart ? 0 : cell.get(paragraph).text.length();
		}
	}

	private void leaveTableDown() {
		enterBlock(blocks.indexOf(table) + 1, true);
	}

	private void characterRight() {
		if (offset < current().text.length()) {
			offset++;
		} else if (table != null && paragraph < cellParagraphs().size() - 1) {
			paragraph++;
			offset = 0;
		} else if (table != null) {
			if (column < table.columns - 1) column++;
			else if (row < table.rows.size() - 1) {
				row++;
				column = 0;
			} else {
				leaveTableDown();
				return;
			}
			paragraph = offset = 0;
		} else if (paragraph < blocks.size() - 1) {
			enterBlock(paragraph + 1, true);
		}
	}

	private void wordRight() {
		StringBuilder text = current().text;
		if (offset >= text.length()) {
			characterRight();
			return;
		}
		if (Character.isLetterOrDigit(text.charAt(offset)))
			while (offset < text.length() && Character.isLetterOrDigit(text.charAt(offset))) offset++;
		else offset++;
		while (offset < text.length() && Character.isWhitespace(text.charAt(offset))) offset++;
	}

	/** To the start of the next cell, if there is one (after typing a title). */
	private void nextCell() {
		if (column < table.columns - 1) column++;
		else if (row < table.rows.size() - 1) {
			row++;
			column = 0;
		} else return;
		paragraph = offset = 0;
	}

	private void lineDown() {
		if (table != null) {
			if (paragraph < cellParagraphs().size() - 1) paragraph++;
			else if (row < table.rows.size() - 1) {
				row++;
				paragraph = 0;
			} else {
				leaveTableDown();
				return;
			}
			offset = 0;
		} else if (paragraph < blocks.size() - 1) {
			enterBlock(paragraph + 1, true);
		}
	}

	private void lineUp() {
		if (table != null) {
			if (paragraph > 0) paragraph--;
			else if (row > 0) {
				row--;
				paragraph = cellParagraphs().size() - 1;
			} else {
				int before = blocks.indexOf(table) - 1;
				if (before >= 0) enterBlock(before, false);
				return;
			}
			offset = current().text.length();
		} else if (paragraph > 0) {
			enterBlock(paragraph - 1, false);
		}
	}

	/** Every paragraph in reading order; for each, {block, row, column, paragraph} (block -1 for a body paragraph, then row = its block). */
	private void listParagraphs(List<int[]> order, List<Object> where) {
		for (int b = 0; b < blocks.size(); b++) {
			Object block = blocks.get(b);
			if (block instanceof Paragraph) {
				order.add(new int[] { -1, b, 0, 0 });
				where.add(block);
				continue;
			}
			Table t = (Table) block;
			for (int r = 0; r < t.rows.size(); r++)
				for (int c = 0; c < t.columns; c++) {
					List<Paragraph> cell = t.rows.get(r)[c].paragraphs;
					for (int p = 0; p < cell.size(); p++) {
						order.add(new int[] { b, r, c, p });
						where.add(cell.get(p));
					}
				}
		}
	}

	// ---------------------------------------------------------------- pictures

	/** The picture in the file, or null when it is not JPEG, PNG or BMP. */
	static Picture readPicture(File file) throws IOException {
		byte[] data = Files.readAllBytes(file.toPath());
		int n = data.length;
		if (n > 24 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G')
			return new Picture(data, "png", bigEndian(data, 16), bigEndian(data, 20));
		if (n > 26 && data[0] == 'B' && data[1] == 'M')
			return new Picture(data, "bmp", littleEndian(data, 18), Math.abs(littleEndian(data, 22)));
		if (n > 4 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
			int i = 2;
			while (i + 9 < n && (data[i] & 0xFF) == 0xFF) {
				int marker = data[i + 1] & 0xFF;
				int length = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
				if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
					int height = ((data[i + 5] & 0xFF) << 8) | (data[i + 6] & 0xFF);
					int width = ((data[i + 7] & 0xFF) << 8) | (data[i + 8] & 0xFF);
					return new Picture(data, "jpeg", width, height);
				}
				i += 2 + length;
			}
			throw new IOException("no frame header in the JPEG data");
		}
		return null;
	}

	private static int bigEndian(byte[] b, int i) {
		return ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
	}

	private static int littleEndian(byte[] b, int i) {
		return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8) | ((b[i + 2] & 0xFF) << 16) | ((b[i + 3] & 0xFF) << 24);
	}
}

package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TreeItem;

/**
 * <code>Table</code> is the grid of a &lt;TABLE> in the visual JSP editor.
 * <p>
 * TableWrapper.layout builds a new one on every layout: it asks getCellOffset where the next TD
 * goes, lays the TD's content out there, adds the cell with addCell and finally calls endLayout.
 * Cells are placed as in HTML: a cell takes the first column of its row that no cell of an upper
 * row spans into, and covers colspan columns and rowspan rows (a span of 0 counts as 1).
 * getCell(row, column) gives a cell only at its top-left slot, so a spanned cell is drawn once.
 * <p>
 * endLayout sizes the grid: a column is as wide as its widest single-column cell, a spanning cell
 * widens the columns it covers evenly when they are too narrow for it, and the table's own width
 * is shared out among the columns in proportion to their widths when it is larger (rows likewise
 * with heights). The content of every cell is then moved from the estimated place it was laid out
 * at to its final place.
 * <p>
 * The edit operations (split, insert, merge, resize) change the XML of the table, and the
 * wrappers of its rows and cells, and leave the new layout to the next paint: TableWrapper marks
 * the layout as stale after each of them.
 */
public class Table {
	/**
	 * Set by TableWrapper right after it creates the table.
	 */
	TableWrapper tableWrapper;

	/**
	 * Slots of the grid: a Vector per row, holding for each column the cell that covers it, or
	 * null.
	 */
	private Vector slots = new Vector();

	/**
	 * Cells in the order they were added.
	 */
	private Vector cells = new Vector();

	/**
	 * TableCell -> int[] {row, column} of its top-left slot.
	 */
	private Hashtable positions = new Hashtable();

	/**
	 * TableCell -> Point, the estimated offset its content was laid out at.
	 */
	private Hashtable layoutOffsets = new Hashtable();

	private int rows = 0;

	private int colls = 0;

	private int[] collWidths = new int[0];

	private int[] rowHeights = new int[0];

	private int width = 0;

	private int height = 0;

	public Table() {
	}

	public int getRows() {
		return rows;
	}

	public int getColls() {
		return colls;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The cell whose top-left slot is (row, coll); null for an empty slot and for a slot that a
	 * cell only spans into.
	 */
	public TableCell getCell(int row, int coll) {
		TableCell cell = getSlot(row, coll);
		if (cell == null) {
			return null;
		}
		int[] pos = (int[]) positions.get(cell);
		if (pos[0] != row || pos[1] != coll) {
			return null;
		}
		return cell;
	}

	/**
	 * Where the next cell of the row goes, relative to the table origin, judged from the cells
	 * added so far: the widths of the columns and the heights of the rows before it. coll is the
	 * number of columns the row's earlier cells take; the cell goes to the first free slot from
	 * there. realWidth, the table's width, does not change the estimate; endLayout moves the
	 * content to its final place.
	 */
	public Point getCellOffset(int row, int coll, int realWidth) {
		int column = getFreeColumn(row, coll);
		int[] widths = new int[column];
		int[] heights = new int[row];
		for (int i = 0; i < cells.size(); i++) {
			TableCell cell = (TableCell) cells.elementAt(i);
			int[] pos = (int[]) positions.get(cell);
			if (span(cell.colspan) == 1 && pos[1] < column && widths[pos[1]] < cell.width) {
				widths[pos[1]] = cell.width;
			}
			if (span(cell.rowspan) == 1 && pos[0] < row && heights[pos[0]] < cell.height) {
				heights[pos[0]] = cell.height;
			}
		}
		return new Point(sum(widths, 0, column), sum(heights, 0, row));
	}

	/**
	 * Places the cell at the first free slot of the row from coll on; the slots it spans are
	 * taken unless an earlier cell holds them already (overlapping spans in the page).
	 */
	public void addCell(TableCell cell, int row, int coll) {
		Point offset = getCellOffset(row, coll, 0);
		int column = getFreeColumn(row, coll);
		for (int r = row; r < row + span(cell.rowspan); r++) {
			for (int c = column; c < column + span(cell.colspan); c++) {
				if (getSlot(r, c) == null) {
					setSlot(r, c, cell);
				}
			}
		}
		cells.addElement(cell);
		positions.put(cell, new int[] { row, column });
		layoutOffsets.put(cell, offset);
		if (rows < row + span(cell.rowspan)) {
			rows = row + span(cell.rowspan);
		}
		if (colls < column + span(cell.colspan)) {
			colls = column + span(cell.colspan);
		}
	}

	/**
	 * Sizes the columns and rows (see the class comment), gives every cell its final offset and
	 * size, moves its content there and sets the bounds of the cell wrappers to the cell borders
	 * TableWrapper draws, and of the row wrappers to their rows, so that a click anywhere in a
	 * cell selects it. x0, y0 is the table origin; realWidth and realHeight are the table's own
	 * size (0 for none).
	 */
	public void endLayout(int x0, int y0, int realWidth, int realHeight) {
		collWidths = new int[colls];
		rowHeights = new int[rows];
		for (int i = 0; i < cells.size(); i++) {
			TableCell cell = (TableCell) cells.elementAt(i);
			int[] pos = (int[]) positions.get(cell);
			if (span(cell.colspan) == 1 && collWidths[pos[1]] < cell.width) {
				collWidths[pos[1]] = cell.width;
			}
			if (span(cell.rowspan) == 1 && rowHeights[pos[0]] < cell.height) {
				rowHeights[pos[0]] = cell.height;
			}
		}
		for (int i = 0; i < cells.size(); i++) {
			TableCell cell = (TableCell) cells.elementAt(i);
			int[] pos = (int[]) positions.get(cell);
			widen(collWidths, pos[1], span(cell.colspan), cell.width);
			widen(rowHeights, pos[0], span(cell.rowspan), cell.height);
		}
		stretch(collWidths, realWidth);
		stretch(rowHeights, realHeight);
		width = sum(collWidths, 0, colls);
		height = sum(rowHeights, 0, rows);

		for (int i = 0; i < cells.size(); i++) {
			TableCell cell = (TableCell) cells.elementAt(i);
			int[] pos = (int[]) positions.get(cell);
			int cellX = sum(collWidths, 0, pos[1]);
			int cellY = sum(rowHeights, 0, pos[0]);
			Point offset = (Point) layoutOffsets.get(cell);
			cell.x0 = cellX;
			cell.y0 = cellY;
			cell.width = sum(collWidths, pos[1], span(cell.colspan));
			cell.height = sum(rowHeights, pos[0], span(cell.rowspan));
			if (cell.wrapper != null) {
				for (int k = 0; k < cell.wrapper.childs.size(); k++) {
					moveWrapper((VisualElementWrapper) cell.wrapper.childs.elementAt(k), cellX
							- offset.x, cellY - offset.y);
				}
				cell.wrapper.x = x0 + cellX + TableWrapper.CELL_SPACE;
				cell.wrapper.y = y0 + cellY + TableWrapper.CELL_SPACE;
				cell.wrapper.width = cell.width - TableWrapper.CELL_SPACE;
				cell.wrapper.height = cell.height - TableWrapper.CELL_SPACE;
			}
		}

		if (tableWrapper != null) {
			int row = 0;
			for (int i = 0; i < tableWrapper.childs.size() && row < rows; i++) {
				VisualElementWrapper rowWrapper = (VisualElementWrapper) tableWrapper.childs
						.elementAt(i);
				if ("TR".equalsIgnoreCase(rowWrapper.getXMLNode().getNodeName())) {
					rowWrapper.x = x0 + TableWrapper.CELL_SPACE;
					rowWrapper.y = y0 + sum(rowHeights, 0, row) + TableWrapper.CELL_SPACE;
					rowWrapper.width = width - TableWrapper.CELL_SPACE;
					rowWrapper.height = rowHeights[row] - TableWrapper.CELL_SPACE;
					row++;
				}
			}
		}
	}

	/**
	 * Gives the table the new size by scaling every column and row in proportion and writing the
	 * resulting sizes into the cells' width and height attributes.
	 */
	public void resizeTable(int newWidth, int newHeight) {
		if (colls == 0 || rows == 0) {
			return;
		}
		applyCollWidths(scale(collWidths, newWidth));
		applyRowHeights(scale(rowHeights, newHeight));
		changed();
	}

	/**
	 * Gives a cell the size of the border dragged by the user (w, h as drawn, without the cell
	 * space): the difference goes to its last column and last row, and the sizes of all columns
	 * and rows are written into the cells and the table, so the rest of the grid stays as it is.
	 */
	public void resizeCell(TableCell cell, int w, int h) {
		int[] pos = (int[]) positions.get(cell);
		if (pos == null) {
			return;
		}
		int[] widths = collWidths.clone();
		int[] heights = rowHeights.clone();
		int lastColl = pos[1] + span(cell.colspan) - 1;
		int lastRow = pos[0] + span(cell.rowspan) - 1;
		widths[lastColl] = Math.max(5, widths[lastColl] + (w + TableWrapper.CELL_SPACE) - cell.width);
		heights[lastRow] = Math.max(10, heights[lastRow] + (h + TableWrapper.CELL_SPACE) - cell.height);
		applyCollWidths(widths);
		applyRowHeights(heights);
		changed();
	}

	/**
	 * Splits the cell into two side by side. A cell spanning several columns keeps the left half
	 * of them (the larger one) and the new cell takes the rest; a one-column cell makes room by a
	 * new column right of it, which the cells of the other rows in that column span into. The new
	 * cell gets the cell's rows, its attributes, and half of its width attribute.
	 */
	public void splitTableColl(TableCell cell) {
		int[] pos = (int[]) positions.get(cell);
		if (pos == null) {
			return;
		}
		XMLNode node = cell.wrapper.getXMLNode();
		XMLNode newNode = createCellNode(node);
		int colspan = span(cell.colspan);
		if (colspan > 1) {
			setSpan(node, "colspan", colspan - colspan / 2);
			setSpan(newNode, "colspan", colspan / 2);
		} else {
			Vector others = getCellsIn(0, rows, pos[1], 1);
			for (int i = 0; i < others.size(); i++) {
				TableCell other = (TableCell) others.elementAt(i);
				if (other != cell) {
					setSpan(other.wrapper.getXMLNode(), "colspan", span(other.colspan) + 1);
				}
			}
		}
		setSpan(newNode, "rowspan", span(cell.rowspan));
		splitSize(node, newNode, "width");
		insertCell((VisualContainerWrapper) cell.wrapper.getParentWrapper(), newNode, cell.wrapper,
				cell.wrapper);
		changed();
	}

	/**
	 * Splits the cell into two one above the other. A cell spanning several rows keeps the upper
	 * half of them (the larger one) and the new cell starts in the row after; a one-row cell makes
	 * room by a new row below it, which the other cells of its row span into. The new cell gets
	 * the cell's columns, its attributes, and half of its height attribute.
	 */
	public void splitTableRow(TableCell cell) {
		int[] pos = (int[]) positions.get(cell);
		if (pos == null) {
			return;
		}
		XMLNode node = cell.wrapper.getXMLNode();
		int rowspan = span(cell.rowspan);
		VisualContainerWrapper rowWrapper;
		VisualElementWrapper after;
		if (rowspan > 1) {
			int row = pos[0] + rowspan - rowspan / 2;
			rowWrapper = getRowWrapper(row);
			if (rowWrapper == null) {
				return;
			}
			after = getLastCellBefore(row, pos[1]);
		} else {
			VisualContainerWrapper cellRow = getRowWrapper(pos[0]);
			if (cellRow == null) {
				return;
			}
			Vector others = getCellsIn(pos[0], 1, 0, colls);
			for (int i = 0; i < others.size(); i++) {
				TableCell other = (TableCell) others.elementAt(i);
				if (other != cell) {
					setSpan(other.wrapper.getXMLNode(), "rowspan", span(other.rowspan) + 1);
				}
			}
			rowWrapper = insertRowAfter(cellRow);
			after = null;
		}
		XMLNode newNode = createCellNode(node);
		if (rowspan > 1) {
			setSpan(node, "rowspan", rowspan - rowspan / 2);
			setSpan(newNode, "rowspan", rowspan / 2);
		}
		setSpan(newNode, "colspan", span(cell.colspan));
		splitSize(node, newNode, "height");
		insertCell(rowWrapper, newNode, after, cell.wrapper);
		changed();
	}

	/**
	 * Inserts an empty row below the cell (below its last row). Cells reaching across that border
	 * get one row more; below every other cell of the row above comes a new cell as wide, with
	 * that cell's attributes.
	 */
	public void insertTableRow(TableCell cell) {
		int[] pos = (int[]) positions.get(cell);
		if (pos == null) {
			return;
		}
		int row = pos[0] + span(cell.rowspan) - 1;
		VisualContainerWrapper rowWrapper = getRowWrapper(row);
		if (rowWrapper == null) {
			return;
		}
		VisualContainerWrapper newRow = insertRowAfter(rowWrapper);
		VisualElementWrapper after = null;
		int coll = 0;
		while (coll < colls) {
			TableCell above = getSlot(row, coll);
			if (above == null) {
				after = insertCell(newRow, createCellNode(cell.wrapper.getXMLNode()), after,
						cell.wrapper);
				coll++;
				continue;
			}
			int[] abovePos = (int[]) positions.get(above);
			int aboveRowspan = span(above.rowspan);
			if (abovePos[0] + aboveRowspan - 1 > row) {
				setSpan(above.wrapper.getXMLNode(), "rowspan", aboveRowspan + 1);
			} else {
				XMLNode newNode = createCellNode(above.wrapper.getXMLNode());
				setSpan(newNode, "colspan", abovePos[1] + span(above.colspan) - coll);
				after = insertCell(newRow, newNode, after, above.wrapper);
			}
			coll = abovePos[1] + span(above.colspan);
		}
		changed();
	}

	/**
	 * Inserts an empty column right of the cell (right of its last column). Cells reaching across
	 * that border get one column more; right of every other cell of the column comes a new cell as
	 * high, with that cell's attributes. A row too short to reach the column gets the new cell at
	 * its end.
	 */
	public void insertTableColl(TableCell cell) {
		int[] pos = (int[]) positions.get(cell);
		if (pos == null) {
			return;
		}
		int coll = pos[1] + span(cell.colspan) - 1;
		int row = 0;
		while (row < rows) {
			TableCell left = getSlot(row, coll);
			if (left == null) {
				VisualContainerWrapper rowWrapper = getRowWrapper(row);
				if (rowWrapper != null) {
					insertCell(rowWrapper, createCellNode(cell.wrapper.getXMLNode()),
							getLastCellBefore(row, coll + 1), cell.wrapper);
				}
				row++;
				continue;
			}
			int[] leftPos = (int[]) positions.get(left);
			int leftColspan = span(left.colspan);
			if (leftPos[1] + leftColspan - 1 > coll) {
				setSpan(left.wrapper.getXMLNode(), "colspan", leftColspan + 1);
			} else {
				XMLNode newNode = createCellNode(left.wrapper.getXMLNode());
				setSpan(newNode, "rowspan", leftPos[0] + span(left.rowspan) - row);
				insertCell((VisualContainerWrapper) left.wrapper.getParentWrapper(), newNode,
						left.wrapper, left.wrapper);
			}
			row = leftPos[0] + span(left.rowspan);
		}
		changed();
	}

	/**
	 * Merges the cell with the cell right of it when that one starts in the same row and has the
	 * same rows, so the result is still a rectangle: the cell spans both, gets the other's content
	 * after its own and the sum of both width attributes. Otherwise nothing happens.
	 */
	public void mergeTableColl(TableCell cell) {
		int[] pos = (int[]) positions.get(cell);
		if (pos == null) {
			return;
		}
		TableCell right = getSlot(pos[0], pos[1] + span(cell.colspan));
		if (right == null) {
			return;
		}
		int[] rightPos = (int[]) positions.get(right);
		if (rightPos[0] != pos[0] || span(right.rowspan) != span(cell.rowspan)) {
			return;
		}
		XMLNode node = cell.wrapper.getXMLNode();
		setSpan(node, "colspan", span(cell.colspan) + span(right.colspan));
		joinSize(node, right.wrapper.getXMLNode(), "width");
		mergeCell(cell.wrapper, right.wrapper);
		changed();
	}

	/**
	 * Merges the cell with the cell below it when that one starts in the same column and has the
	 * same columns: the cell spans both, gets the other's content after its own and the sum of
	 * both height attributes. Otherwise nothing happens.
	 */
	public void mergeTableRow(TableCell cell) {
		int[] pos = (int[]) positions.get(cell);
		if (pos == null) {
			return;
		}
		TableCell below = getSlot(pos[0] + span(cell.rowspan), pos[1]);
		if (below == null) {
			return;
		}
		int[] belowPos = (int[]) positions.get(below);
		if (belowPos[1] != pos[1] || span(below.colspan) != span(cell.colspan)) {
			return;
		}
		XMLNode node = cell.wrapper.getXMLNode();
		setSpan(node, "rowspan", span(cell.rowspan) + span(below.rowspan));
		joinSize(node, below.wrapper.getXMLNode(), "height");
		mergeCell(cell.wrapper, below.wrapper);
		changed();
	}

	// ---------------------------------------------------------------- grid

	private static int span(int span) {
		return (span > 0) ? span : 1;
	}

	private static int sum(int[] values, int from, int count) {
		int total = 0;
		for (int i = from; i < from + count && i < values.length; i++) {
			total += values[i];
		}
		return total;
	}

	private TableCell getSlot(int row, int coll) {
		if (row < 0 || row >= slots.size()) {
			return null;
		}
		Vector rowSlots = (Vector) slots.elementAt(row);
		if (coll < 0 || coll >= rowSlots.size()) {
			return null;
		}
		return (TableCell) rowSlots.elementAt(coll);
	}

	private void setSlot(int row, int coll, TableCell cell) {
		while (slots.size() <= row) {
			slots.addElement(new Vector());
		}
		Vector rowSlots = (Vector) slots.elementAt(row);
		if (rowSlots.size() <= coll) {
			rowSlots.setSize(coll + 1);
		}
		rowSlots.setElementAt(cell, coll);
	}

	private int getFreeColumn(int row, int coll) {
		int column = coll;
		while (getSlot(row, column) != null) {
			column++;
		}
		return column;
	}

	/**
	 * The distinct cells covering any slot of the given rows and columns, in grid order.
	 */
	private Vector getCellsIn(int row, int rowCount, int coll, int collCount) {
		Vector found = new Vector();
		for (int r = row; r < row + rowCount; r++) {
			for (int c = coll; c < coll + collCount; c++) {
				TableCell cell = getSlot(r, c);
				if (cell != null && !found.contains(cell)) {
					found.addElement(cell);
				}
			}
		}
		return found;
	}

	/**
	 * The wrapper of the last cell that starts in the row left of the column, null if none does.
	 */
	private VisualElementWrapper getLastCellBefore(int row, int coll) {
		VisualElementWrapper found = null;
		int foundColl = -1;
		for (int i = 0; i < cells.size(); i++) {
			TableCell cell = (TableCell) cells.elementAt(i);
			int[] pos = (int[]) positions.get(cell);
			if (pos[0] == row && pos[1] < coll && pos[1] > foundColl) {
				found = cell.wrapper;
				foundColl = pos[1];
			}
		}
		return found;
	}

	/**
	 * Makes a column or row wide enough for a cell spanning it: what is missing is shared evenly,
	 * the remainder going to the last one.
	 */
	private static void widen(int[] sizes, int from, int count, int size) {
		int missing = size - sum(sizes, from, count);
		if (count < 1 || missing <= 0) {
			return;
		}
		for (int i = from; i < from + count && i < sizes.length; i++) {
			sizes[i] += missing / count;
		}
		sizes[Math.min(from + count, sizes.length) - 1] += missing % count;
	}

	/**
	 * Shares out what the total falls short of the given size in proportion to the sizes (evenly
	 * when they are all 0), the remainder going to the last one.
	 */
	private static void stretch(int[] sizes, int size) {
		int total = sum(sizes, 0, sizes.length);
		if (sizes.length == 0 || size <= total) {
			return;
		}
		int[] scaled = scale(sizes, size);
		System.arraycopy(scaled, 0, sizes, 0, sizes.length);
	}

	/**
	 * The sizes scaled in proportion so that they add up to size; the remainder goes to the last
	 * one.
	 */
	private static int[] scale(int[] sizes, int size) {
		int[] scaled = new int[sizes.length];
		if (sizes.length == 0) {
			return scaled;
		}
		int total = sum(sizes, 0, sizes.length);
		int given = 0;
		for (int i = 0; i < sizes.length; i++) {
			if (total > 0) {
				scaled[i] = (int) (((long) sizes[i] * size) / total);
			} else {
				scaled[i] = size / sizes.length;
			}
			given += scaled[i];
		}
		scaled[sizes.length - 1] += size - given;
		return scaled;
	}

	private void applyCollWidths(int[] widths) {
		for (int i = 0; i < cells.size(); i++) {
			TableCell cell = (TableCell) cells.elementAt(i);
			int[] pos = (int[]) positions.get(cell);
			cell.wrapper.getXMLNode().setAttrValue("width",
					String.valueOf(sum(widths, pos[1], span(cell.colspan))));
		}
		if (tableWrapper != null) {
			tableWrapper.getXMLNode().setAttrValue("width",
					String.valueOf(sum(widths, 0, widths.length)));
		}
	}

	private void applyRowHeights(int[] heights) {
		for (int i = 0; i < cells.size(); i++) {
			TableCell cell = (TableCell) cells.elementAt(i);
			int[] pos = (int[]) positions.get(cell);
			cell.wrapper.getXMLNode().setAttrValue("height",
					String.valueOf(sum(heights, pos[0], span(cell.rowspan))));
		}
		if (tableWrapper != null) {
			tableWrapper.getXMLNode().setAttrValue("height",
					String.valueOf(sum(heights, 0, heights.length)));
		}
	}

	/**
	 * Moves a laid-out wrapper and everything in it. Containers are placed in editor coordinates;
	 * other wrappers are placed relative to their parent and move with it.
	 */
	private static void moveWrapper(VisualElementWrapper wrapper, int dx, int dy) {
		if (!(wrapper instanceof VisualContainerWrapper) || (dx == 0 && dy == 0)) {
			return;
		}
		wrapper.x += dx;
		wrapper.y += dy;
		for (int i = 0; i < wrapper.childs.size(); i++) {
			moveWrapper((VisualElementWrapper) wrapper.childs.elementAt(i), dx, dy);
		}
	}

	// ---------------------------------------------------------------- XML and wrappers

	/**
	 * The wrapper of the row-th TR of the table, counted as TableWrapper.layout counts them.
	 */
	private VisualContainerWrapper getRowWrapper(int row) {
		int count = 0;
		for (int i = 0; i < tableWrapper.childs.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) tableWrapper.childs.elementAt(i);
			if ("TR".equalsIgnoreCase(wrapper.getXMLNode().getNodeName())) {
				if (count == row) {
					return (VisualContainerWrapper) wrapper;
				}
				count++;
			}
		}
		return null;
	}

	private static void setSpan(XMLNode node, String attrName, int span) {
		node.setAttrValue(attrName, (span > 1) ? String.valueOf(span) : null);
	}

	/**
	 * A new empty TD (or TH, as the template) with the template's attributes, less its name, id,
	 * spans and size.
	 */
	private static XMLNode createCellNode(XMLNode template) {
		XMLNode node = new XMLNode(template.getNodeName());
		copyAttributes(template, node);
		node.setAttrValue("colspan", null);
		node.setAttrValue("rowspan", null);
		node.setAttrValue("width", null);
		node.setAttrValue("height", null);
		return node;
	}

	private static void copyAttributes(XMLNode from, XMLNode to) {
		Enumeration keys = from.getAttrs().keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (!"name".equalsIgnoreCase(key) && !"id".equalsIgnoreCase(key)) {
				to.setAttrValue(key, from.getAttrValue(key));
			}
		}
	}

	/**
	 * Shares a size attribute ("120" or "50%") between two cells: the first keeps the larger half.
	 */
	private static void splitSize(XMLNode from, XMLNode to, String attrName) {
		String value = from.getAttrValue(attrName);
		String unit = sizeUnit(value);
		int size = sizeValue(value);
		if (size < 0) {
			return;
		}
		from.setAttrValue(attrName, (size - size / 2) + unit);
		to.setAttrValue(attrName, (size / 2) + unit);
	}

	/**
	 * Adds the other cell's size attribute to the cell's when both are given in the same unit;
	 * otherwise the cell's own stays.
	 */
	private static void joinSize(XMLNode into, XMLNode other, String attrName) {
		String value = into.getAttrValue(attrName);
		String otherValue = other.getAttrValue(attrName);
		int size = sizeValue(value);
		int otherSize = sizeValue(otherValue);
		if (size < 0 || otherSize < 0 || !sizeUnit(value).equals(sizeUnit(otherValue))) {
			return;
		}
		into.setAttrValue(attrName, (size + otherSize) + sizeUnit(value));
	}

	private static String sizeUnit(String value) {
		return (value != null && value.trim().endsWith("%")) ? "%" : "";
	}

	/**
	 * The number of a size attribute, -1 when there is none or it is no number.
	 */
	private static int sizeValue(String value) {
		if (value == null) {
			return -1;
		}
		String number = value.trim();
		if (number.endsWith("%")) {
			number = number.substring(0, number.length() - 1).trim();
		}
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Creates the wrapper of a new cell node like the template's and puts node and wrapper into
	 * the row after the wrapper after (first when after is null). Returns the new wrapper.
	 */
	private VisualElementWrapper insertCell(VisualContainerWrapper rowWrapper, XMLNode node,
			VisualElementWrapper after, VisualElementWrapper template) {
		TableCellWrapper wrapper = new TableCellWrapper();
		insertWrapper(rowWrapper, wrapper, node, after, template);
		return wrapper;
	}

	/**
	 * Creates a TR like the given one (same wrapper class, attributes less name and id) and puts
	 * it right after it.
	 */
	private VisualContainerWrapper insertRowAfter(VisualContainerWrapper rowWrapper) {
		VisualContainerWrapper newRow;
		try {
			newRow = (VisualContainerWrapper) rowWrapper.getClass().newInstance();
		} catch (Exception e) {
			newRow = new VisualContainerWrapper();
		}
		XMLNode node = new XMLNode(rowWrapper.getXMLNode().getNodeName());
		copyAttributes(rowWrapper.getXMLNode(), node);
		insertWrapper(tableWrapper, newRow, node, rowWrapper, rowWrapper);
		return newRow;
	}

	/**
	 * Sets the new wrapper up as the template is (element, editor, owner, shown) and inserts it
	 * and its node into the parent, after the wrapper after or first. In a VisualJSPFramePanel the
	 * wrapper is also entered into the bean tree and made clickable.
	 */
	private void insertWrapper(VisualContainerWrapper parent, VisualContainerWrapper wrapper,
			XMLNode node, VisualElementWrapper after, VisualElementWrapper template) {
		wrapper.setElement(template.getElement());
		wrapper.setXMLNode(node);
		wrapper.editor = template.editor;
		wrapper.setWrapperOwner(template.getWrapperOwner());
		wrapper.setIsShow(template.getIsShow());
		wrapper.setParent(parent);

		XMLNode parentNode = parent.getXMLNode();
		int idx = 0;
		int nodeIdx = parentNode.getChilds().size();
		if (after != null && parent.childs.indexOf(after) != -1) {
			idx = parent.childs.indexOf(after) + 1;
			int afterIdx = parentNode.getChilds().indexOf(after.getXMLNode());
			if (afterIdx != -1) {
				nodeIdx = afterIdx + 1;
			}
		} else if (parent.childs.size() > 0) {
			XMLNode firstNode = ((VisualElementWrapper) parent.childs.elementAt(0)).getXMLNode();
			int firstIdx = parentNode.getChilds().indexOf(firstNode);
			if (firstIdx != -1) {
				nodeIdx = firstIdx;
			}
		}
		parent.childs.insertElementAt(wrapper, idx);
		parentNode.add(node, nodeIdx);

		if (tableWrapper.editor instanceof VisualJSPFramePanel) {
			VisualJSPFramePanel frame = (VisualJSPFramePanel) tableWrapper.editor;
			if (parent.getBeanTreeObject() != null) {
				frame.beanTreePanel.addWrapper(parent, wrapper, Math.min(idx,
						((TreeItem) parent.getBeanTreeObject()).getItemCount()));
			}
			frame.visualElements.addElement(wrapper);
		}
	}

	/**
	 * Moves the content of the other cell to the end of the cell, then removes the other cell
	 * through the editor.
	 */
	private void mergeCell(VisualContainerWrapper cellWrapper, VisualContainerWrapper other) {
		XMLNode otherNode = other.getXMLNode();
		Vector movedWrappers = new Vector(other.childs);
		Vector movedNodes = new Vector(otherNode.getChilds());
		other.childs.removeAllElements();
		otherNode.getChilds().removeAllElements();

		tableWrapper.editor.removeElement(other);

		XMLNode node = cellWrapper.getXMLNode();
		for (int i = 0; i < movedNodes.size(); i++) {
			node.add((XMLNode) movedNodes.elementAt(i));
		}
		for (int i = 0; i < movedWrappers.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) movedWrappers.elementAt(i);
			cellWrapper.childs.addElement(wrapper);
			wrapper.setParent(cellWrapper);
			if (tableWrapper.editor instanceof VisualJSPFramePanel
					&& cellWrapper.getBeanTreeObject() != null) {
				((VisualJSPFramePanel) tableWrapper.editor).addWrapperToBeanTree(cellWrapper,
						wrapper);
			}
		}
	}

	/**
	 * Repaints the editing area, which lays the table out again.
	 */
	private void changed() {
		if (tableWrapper != null && tableWrapper.editor instanceof VisualJSPFramePanel) {
			((VisualJSPFramePanel) tableWrapper.editor).workingArea.redraw();
		}
	}
}

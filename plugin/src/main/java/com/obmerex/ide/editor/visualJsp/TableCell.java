package com.obmerex.ide.editor.visualJsp;

/**
 * <code>TableCell</code> is a java bean corresponding to a &lt;TD> or &lt;TH> in JSP file.
 * 
*/


public class TableCell {
	/**
	 * A colspan or rowspan of 0 means no span attribute; layout and navigation count such a cell
	 * as one column. x0 and y0 are offsets from the table origin.
	 */
	int colspan = 0;
	int rowspan = 0;
	int width = 0;
	int height = 0;
	int x0;
	int y0;
	boolean isNullCell = false;
	
	VisualContainerWrapper wrapper;
	/**
	 * The copy does not carry the wrapper, so the clone's wrapper is null.
	 */
	public Object clone() {
		TableCell cell = new TableCell ();
		cell.colspan = colspan;
		cell.rowspan = rowspan;
		cell.width = width;
		cell.height = height;
		cell.x0 = x0;
		cell.y0 = y0;
		cell.isNullCell = isNullCell;
		return cell;
	}
}

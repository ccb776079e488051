/*
 * Holds one row of table cells, kept sorted by their x0 and placed at the y0 of the cell that
 * started the row.
 */
package com.obmerex.ide.editor.visualhtml;

import java.util.Vector;

public class TableLine {
	Vector tableCells=new Vector();
	int y0=0;
	
	public TableLine(){
	}

	/**
	 * The row takes its y0 from this first cell. The no-argument constructor leaves y0 at 0.
	 */
	public TableLine(TableCell tableCell){
		tableCells.addElement(tableCell);
		y0 = tableCell.y0;
	}
	
	/**
	 * A new cell goes before the first cell with a larger x0, and a cell with an equal x0 goes
	 * after the existing ones. With x0 values 10 and 30, adding 20 gives 10, 20, 30.
	 */
	public void addTableCell(TableCell tableCell){
		//插入一个单元格，并按x坐标的增加而排列
		for(int i=0;i<tableCells.size();i++){
			TableCell aCell = (TableCell)tableCells.elementAt(i);
			if(aCell.x0 > tableCell.x0){
				tableCells.insertElementAt(tableCell, i);
				return;
			}
		}
		tableCells.addElement(tableCell);
	}
}

/*
 * Wraps one TD or TH cell of a table in the visual editor. Its parent wrapper is the TR row and
 * its grandparent is the TableWrapper, whose layout pass assigns the TableCell this wrapper reads;
 * resizing and row moves therefore need that layout first. Resizing is routed to the table grid
 * instead of changing this wrapper. The cursor methods move the edit cursor through the cell's
 * children or activate a neighbouring cell, matching columns across rows by counting colspans.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.util.Vector;

import org.eclipse.swt.graphics.Rectangle;

public class TableCellWrapper extends VisualContainerWrapper {
    TableCell cell;

    public TableCellWrapper() {
        super();
        setResizable( true );
        setResizeMode( 3 );
    }

    /**
     * @param pWrapper
     * @param node
     * @param profile
     */
    public TableCellWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
        super(pWrapper, node, profile);
        setResizable( true );
        setResizeMode( 3 );
    }

    public void setBounds(Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setBounds(int x, int y, int width, int height) {
        // The position is ignored; only the new width and height go to the table, which resizes
        // this cell within its grid and clears its layout flag.
        TableWrapper tableWrapper = (TableWrapper) getParentWrapper().getParentWrapper();
        tableWrapper.setCellBounds( cell, width, height );
    }

    public void moveCurrsorUp() {
        moveToLastRow();
    }

    public void moveCurrsorDown() {
        moveToNextRow();
    }

    public void moveCurrsorLeft() {
        // If isHead is set and the cursor is at child 0, leaving to the left activates the
        // previous cell in the row. Otherwise the cursor alternates between setting isHead and
        // stepping back to the nearest earlier child taller than 10 pixels.
        if (isHead) {
            if (currentCursor == 0) {
                moveToLastColumn();
                return;
            }
            isHead = false;
            currentCursor = getProperCursor(false);
        } else {
            isHead = true;
        }
    }

    public void moveCurrsorRight() {
        if (isHead) {
            isHead = false;
        } else {
            // At or past the last child, activation moves to the next cell in the row instead.
            if (currentCursor >= childs.size() - 1) {
                moveToNextColumn();
                return;
            }
            isHead = true;
            currentCursor = getProperCursor(true);
        }
    }

    /**
     * Scans from currentCursor forwards or backwards for the first child wrapper taller than 10
     * pixels and returns its index; when there is none, the current index is returned. For
     * example, with heights [20, 5, 30], cursor 0 and a forward scan, index 1 is skipped and 2 is
     * returned.
     */
    private int getProperCursor(boolean inc) {
        int cursorIdx = currentCursor + 1;
        int properIdx = currentCursor;
        if (inc) {
            for (; cursorIdx < childs.size(); cursorIdx++) {
                VisualContainerWrapper wrapper = (VisualContainerWrapper) childs.elementAt(cursorIdx);
                if (wrapper.height > 10) {
                    properIdx = cursorIdx;
                    break;
                }
                if (cursorIdx >= childs.size())
                    break;
            }
        } else {
            for (cursorIdx = currentCursor - 1; cursorIdx >= 0; cursorIdx--) {
                VisualContainerWrapper wrapper = (VisualContainerWrapper) childs.elementAt(cursorIdx);
                if (wrapper.height > 10) {
                    properIdx = cursorIdx;
                    break;
                }
                if (cursorIdx >= childs.size())
                    break;
            }
        }
        return properIdx;
    }

    public void moveToNextColumn() {
        Vector childs = getParentWrapper().childs;
        int idx = childs.indexOf(this);
        // On the last cell of the row nothing changes.
        if (idx < childs.size() - 1) {
            idx++;
            VisualContainerWrapper nextWrapper = (VisualContainerWrapper) childs.elementAt(idx);
            editor.setActivateWrapper(nextWrapper);
        }
    }

    public void moveToLastColumn() {
        Vector childs = getParentWrapper().childs;
        int idx = childs.indexOf(this);
        if (idx > 0) {
            idx--;
            VisualContainerWrapper nextWrapper = (VisualContainerWrapper) childs.elementAt(idx);
            editor.setActivateWrapper(nextWrapper);
        }
    }

    public void moveToNextRow() {
        Vector childs = getParentWrapper().getParentWrapper().childs;
        int idx = childs.indexOf(getParentWrapper());
        if (idx < childs.size() - 1) {
            // The target row lies past every row this cell spans, with rowspan 0 counting as 1; a
            // cell in row 1 with rowspan 2 targets row 3.
            int rowSpan = cell.rowspan;
            if (rowSpan == 0) {
            	rowSpan = 1;
            }
            idx += rowSpan;
            // a row-spanning cell may reach past the last row
            if (idx >= childs.size()) {
                return;
            }
            VisualContainerWrapper nextRowWrapper = (VisualContainerWrapper) childs.elementAt(idx);
            idx = getParentWrapper().childs.indexOf(this);
            // The column position is the total span up to and including this cell, with colspan 0
            // counting as one column; for colspans [2, 0, 1] the second cell ends at column 3.
            int columnIdx = 0;
            for (int i = 0; i <= idx; i++) {
                TableCellWrapper cellWrapper = (TableCellWrapper) getParentWrapper().childs.elementAt(i);
                if (cellWrapper.cell.colspan > 0) {
                	columnIdx += cellWrapper.cell.colspan;
                } else {
                    columnIdx++;
                }
            }
            // Activates the first cell in the target row whose running span reaches that column.
            // For example, colspans [1, 3] reach 1 and then 4, so column 3 lands on the second
            // cell. A row that is too short activates nothing.
            idx = 0;
            for (int i = 0; i < nextRowWrapper.childs.size(); i++) {
                TableCellWrapper cellWrapper = (TableCellWrapper) nextRowWrapper.childs.elementAt(i);
                if (cellWrapper.cell.colspan > 0) {
                	idx += cellWrapper.cell.colspan;
                } else {
                    idx++;
                }
                if( idx >= columnIdx ) {
                	editor.setActivateWrapper(cellWrapper);
                	break;
                }
            }
        }
    }

    public void moveToLastRow() {
        Vector childs = getParentWrapper().getParentWrapper().childs;
        int idx = childs.indexOf(getParentWrapper());
        // Moves only one row up, whatever the spans, then matches the column the same way
        // moveToNextRow does.
        if (idx > 0) {
            idx--;
            VisualContainerWrapper nextRowWrapper = (VisualContainerWrapper) childs.elementAt(idx);
            idx = getParentWrapper().childs.indexOf(this);
            int columnIdx = 0;
            for (int i = 0; i <= idx; i++) {
                TableCellWrapper cellWrapper = (TableCellWrapper) getParentWrapper().childs.elementAt(i);
                if (cellWrapper.cell.colspan > 0) {
                	columnIdx += cellWrapper.cell.colspan;
                } else {
                    columnIdx++;
                }
            }
            idx = 0;
            for (int i = 0; i < nextRowWrapper.childs.size(); i++) {
                TableCellWrapper cellWrapper = (TableCellWrapper) nextRowWrapper.childs.elementAt(i);
                if (cellWrapper.cell.colspan > 0) {
                	idx += cellWrapper.cell.colspan;
                } else {
                    idx++;
                }
                if( idx >= columnIdx ) {
                	editor.setActivateWrapper(cellWrapper);
                	break;
                }
            }
        }
    }

    
}

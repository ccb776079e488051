/*
 * Lays out a table's column children side by side and paints the table frame around them. Every
 * paint first calls layOut, which places each TableColumn child left to right from the table's
 * left edge, two pixels below its top, and hides any column whose right edge passes the table's
 * right edge. addChild gives a newly added column its starting bounds in the same way. The table
 * paints a white 3D frame, a grey header strip, grey row lines and a vertical separator after each
 * column, then paints its children and the selection, activation and tab-order symbols under the
 * table's clip.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Wrapper for a table element; lays out its TableColumn children side by side.
 */
public class TableWrapper extends VisualElementWrapper {
	/**
	 * Set by childActivated to the column that reported activation, and set back to null when any
	 * child reports deactivation.
	 */
	private VisualElementWrapper activateColumn;

	public TableWrapper() {
		super();
	}

	public TableWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {
		// Column positions are rebuilt on every paint, so width changes made to a column since the
		// last paint show up before anything is drawn.
		layOut();
		int x = this.x + xOffset;
		int y = this.y + yOffset;

		Rectangle parentClipRect = gc.getClipping();
		// The table's own clip is derived from its rectangle and the caller's clip; the caller's
		// clip is kept so it can be put back at the end.
		Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
		gc.setClipping(clipRect);
		gc.getBackground();
		draw3DRect(gc, x, y, width, height, 0, Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Header strip 20 pixels high, inset 3 pixels from the left and 2 from the top so it sits
		// inside the 3D border.
		gc.fillRectangle(x + 3, y + 2, width - 5, 20);

		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
		// Row lines every 20 pixels, starting at 40 so the first one lies one row below the
		// header; with a height of 100, lines are drawn at y+40, y+60 and y+80.
		for (int i = 40; i < height; i += 20) {
			gc.drawLine(x + 2, y + i, x + width - 2, y + i);
		}

		int xOff = x;
		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper aChild = (VisualElementWrapper) childs.elementAt(i);

			aChild.paintControl(gc, x, y);
			// Only TableColumn children advance the separator position; xOff starts at the table's
			// left edge, so with column widths 60 and 80 the separators fall at x+60 and x+140.
			if ("TableColumn".equals(aChild.node.getNodeName())) {
				xOff += aChild.width;
				gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
				// Separators start at y+23, just under the header strip, and run to the table's
				// bottom.
				gc.drawLine(xOff, y + 23, xOff, y + height);
			}
		}
		// Sets the table's clip again after the children are painted, in case a child changed it,
		// so the symbols below are clipped to the table.
		gc.setClipping(clipRect);

		if (isActivated) {
			paintActivateSymbol(gc, xOffset, yOffset);
		}
		if (isSelected) {
			paintSelectedSymbol(gc, xOffset, yOffset);
		}
		if (getParentWrapper() != null) {
			if (getParentWrapper().getIsSetTabOrder()) {
				paintTabOrderSymbol(gc, xOffset, yOffset);
			}
		}
		gc.setClipping(parentClipRect);
	}

	public void addChild(VisualElementWrapper child) {
		// Only TableColumn children are given bounds here; any other child is just appended.
		if ("TableColumn".equals(child.node.getNodeName())) {
			Rectangle rect = getRectangle();
			int xOff = rect.x;
			int yOff = rect.y + 2;
			child.setResizable(true);
			child.setResizeMode(1);
			child.setMoveable(false);
			Point size = child.getSize();
			if (size.x <= 0) {
				// A column with no size yet gets a default of 60 by 25 pixels.
				size.x = 60;
			}
			if (size.y <= 0) {
				size.y = 25;
			}
			// The new column starts after the summed widths of every child already held, not only
			// the columns.
			for (int i = 0; i < childs.size(); i++) {
				VisualElementWrapper aChild = (VisualElementWrapper) childs.elementAt(i);
				xOff += aChild.width;
			}
			child.setBounds(xOff, yOff, size.x, size.y);
			// Here the column is hidden when its left edge is past the table's right edge; layOut
			// uses the right edge instead on the next paint.
			if (xOff > rect.x + width) {
				child.setIsShow(false);
			}
		}
		childs.addElement(child);
	}

	public void removeChild(VisualElementWrapper child) {
		childs.remove(child);
		// Removes the child's XML node from the table's node as well, so the document and the
		// wrapper list stay in step.
		node.remove(child.getXMLNode());
	}

	private void layOut() {
		Rectangle rect = getRectangle();
		int xOff = rect.x;
		int yOff = rect.y + 2;

		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper aChild = (VisualElementWrapper) childs.elementAt(i);
			if ("TableColumn".equals(aChild.node.getNodeName())) {
				aChild.setBounds(xOff, yOff, aChild.width, aChild.height);
				xOff += aChild.width;
				// Example: a table at x=0 with width 150 and three 60-pixel columns has right
				// edges at 60, 120 and 180, so only the third is hidden.
				if (xOff > rect.x + width) {
					aChild.setIsShow(false);
				} else {
					aChild.setIsShow(true);
				}
			}
		}
	}

	public void childActivated(VisualElementWrapper child, boolean value) {
		if (value) {
			activateColumn = child;
		} else {
			activateColumn = null;
		}
	}

	public boolean getIsCanSetTabOrder() {
		return false;
	}

}

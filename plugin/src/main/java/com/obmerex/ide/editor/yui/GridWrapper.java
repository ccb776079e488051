/*
 * Lays out a two-column grid whose split between the first and second child is set by the "mode"
 * attribute. Its width derives from the parent's width minus the margins, and its height comes
 * from the tallest child. Children call getCX and getCWidth with themselves to get their column,
 * and the grid resolves its own y through its parent's type.
 */
package com.obmerex.ide.editor.yui;

import org.eclipse.swt.graphics.GC;

public class GridWrapper extends YUIWrapper {

	/**
	 * Column split modes, matched against the integer "mode" attribute.
	 */
	public static int M11=0,M21=1,M12=2,M31=3,M13=4;

	public int getRectColor() {
		// Color 3 flags a grid that has fewer than two children.
		if (childs.size() < 2)
			return 3;
		else if (isActivated)
			return 5;
		else
			return 15;
	}

	protected void paintLayoutData(GC gc, int xOff, int yOff) {
		return;
	}

	public int getMode() {
		// With a missing or non-numeric "mode", the default of 0 equals M11, an even split.
		int mode = 0;
		try {
			mode = new Integer(node.getAttrValue("mode"));
		} catch (Exception e) {
		}
		return mode;
	}

	public boolean showHead() {
		return true;
	}

	public int getCHeight() {
		int result = 0;
		for (int i = 0; i < childs.size(); i++) {
			if (childs.elementAt(i) instanceof YUIWrapper) {
				int temp = vSpace
						+ ((YUIWrapper) childs.elementAt(i)).getCHeight();
				if (temp > result)
					result = temp;
			}
		}
		height = result + 20 + vSpace;
		if (height < 100)
			height = 100;
		return height;
	}

	public int getCWidth() {
		int cwidth = ((YUIWrapper) getParentWrapper()).getCWidth();
		width = cwidth - 2 * hSpace;
		return width;
	}

	/**
	 * 获取自己内部孩子的相对宽度
	 */
	public int getCWidth(UnitWrapper child) {
		// Splits the width left after three margins. For example, with a parent width of 1000 and
		// hSpace 10, getCWidth() is 980 and the usable width is 950; M21 gives 633 to the first
		// child and 316 to the second.
		if (childs.elementAt(0).equals(child)) {
			if (getMode() == M11)
				return (getCWidth() - 3 * hSpace) / 2;
			if (getMode() == M12)
				return (getCWidth() - 3 * hSpace) / 3;
			if (getMode() == M21)
				return 2 * (getCWidth() - 3 * hSpace) / 3;
			if (getMode() == M13)
				return (getCWidth() - 3 * hSpace) / 4;
			if (getMode() == M31)
				return 3 * (getCWidth() - 3 * hSpace) / 4;
		} else {
			if (getMode() == M11)
				return (getCWidth() - 3 * hSpace) / 2;
			if (getMode() == M12)
				return 2 * (getCWidth() - 3 * hSpace) / 3;
			if (getMode() == M21)
				return (getCWidth() - 3 * hSpace) / 3;
			if (getMode() == M13)
				return 3 * (getCWidth() - 3 * hSpace) / 4;
			if (getMode() == M31)
				return (getCWidth() - 3 * hSpace) / 4;
		}
		// Reached when the mode matches no constant.
		return 40;
	}

	public int getCY() {
		int cy = 0;
		if (getParentWrapper() instanceof UnitWrapper) {
			UnitWrapper gridParent = (UnitWrapper) getParentWrapper();
			cy = gridParent.getCY(this);
			y = cy;
			return y;

		} else if (getParentWrapper() instanceof DesktopWrapper) {
			DesktopWrapper desktop = getDesktopWrapper();
			HeadWrapper head = desktop.getHead();
			if (head != null) {
				cy = head.getCY() + head.getCHeight() + vSpace;
				y = cy;
				return cy;
			}
		} else if (getParentWrapper() instanceof ContentWrapper) {
			ContentWrapper contentWrapper = (ContentWrapper) getParentWrapper();
			cy = contentWrapper.getCY(this);
			y = cy;
			return y;
		}
		y = vSpace;
		return y;
	}

	public int getCX(UnitWrapper child) {
		if (childs.size() == 1) {
			return hSpace;
		}
		if (childs.elementAt(0).equals(child)) {
			return hSpace;
		} else {
			// The second column starts after the first column plus two margins.
			return getCWidth((UnitWrapper) childs.elementAt(0)) + 2 * hSpace;

		}
	}
}

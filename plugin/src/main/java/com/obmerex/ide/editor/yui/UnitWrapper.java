package com.obmerex.ide.editor.yui;

/**
 * A "unit" of a YUI layout: one column of a grid, or the main / side block of a unit-style
 * content. Its parent decides its x and width (by layout mode); the panels, divs, menubars, grids
 * and custom contents inside it are stacked below its title.
 */
public class UnitWrapper extends YUIWrapper {

	public int getRectColor() {
		if (isActivated)
			return 5;
		else
			return 15;
	}

	public boolean showHead() {
		return true;
	}

	public int getCWidth() {
		if (getParentWrapper() instanceof GridWrapper)
			width = ((GridWrapper) getParentWrapper()).getCWidth(this);
		else if (getParentWrapper() instanceof ContentWrapper)
			width = ((ContentWrapper) getParentWrapper()).getCWidth(this);
		else
			width = ((YUIWrapper) getParentWrapper()).getCWidth() - 2 * hSpace;
		return width;
	}

	public int getCX() {
		if (getParentWrapper() instanceof GridWrapper)
			x = ((GridWrapper) getParentWrapper()).getCX(this);
		else if (getParentWrapper() instanceof ContentWrapper)
			x = ((ContentWrapper) getParentWrapper()).getCX(this);
		else
			x = hSpace;
		return x;
	}

	/**
	 * Units stand side by side below their parent's 20-pixel title; in a content the content
	 * places them itself.
	 */
	public int getCY() {
		if (getParentWrapper() instanceof ContentWrapper)
			y = ((ContentWrapper) getParentWrapper()).getCY(this);
		else
			y = vSpace + 20;
		return y;
	}

	/**
	 * The children stacked with vSpace between them, plus the 20-pixel title; at least 40.
	 */
	public int getCHeight() {
		int result = 0;
		for (int i = 0; i < childs.size(); i++) {
			if (childs.elementAt(i) instanceof YUIWrapper)
				result = result + vSpace + ((YUIWrapper) childs.elementAt(i)).getCHeight();
		}
		height = result + vSpace + 20;
		if (height < 40)
			height = 40;
		return height;
	}

	/**
	 * y of a child, relative to this unit: below the title and the children before it.
	 */
	public int getCY(YUIWrapper child) {
		int cy = 0;
		for (int i = 0; i < childs.size(); i++) {
			if (childs.elementAt(i).equals(child))
				break;
			if (childs.elementAt(i) instanceof YUIWrapper)
				cy = cy + vSpace + ((YUIWrapper) childs.elementAt(i)).getCHeight();
		}
		return cy + vSpace + 20;
	}
}

package com.obmerex.ide.editor.yui;

import java.util.Vector;

/**
 * The "menu" settings of a YUI layout (menu data, menubars and the divs the menu drives). It is a
 * titled box of the desktop, placed below the desktop's other boxes (head, content, foot).
 */
public class MenuWrapper extends YUIWrapper {

	public int getRectColor() {
		if (isActivated)
			return 5;
		else
			return 15;
	}

	public boolean showHead() {
		return true;
	}

	public int getCHeight() {
		height = 40;
		return height;
	}

	public int getCWidth() {
		width = ((YUIWrapper) getParentWrapper()).getCWidth() - 2 * hSpace;
		return width;
	}

	public int getCY() {
		int cy = 0;
		Vector siblings = getParentWrapper().childs;
		for (int i = 0; i < siblings.size(); i++) {
			Object sibling = siblings.elementAt(i);
			if (sibling != this && sibling instanceof YUIWrapper)
				cy = cy + vSpace + ((YUIWrapper) sibling).getCHeight();
		}
		y = cy + vSpace;
		return y;
	}
}

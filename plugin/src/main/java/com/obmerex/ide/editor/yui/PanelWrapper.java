package com.obmerex.ide.editor.yui;

/**
 * A "panel" of a YUI layout (a ctp panel of the generated page): a titled box whose custom
 * contents are stacked below its title. It takes the width of its parent less the margins and is
 * placed by its parent like the other stacked boxes.
 */
public class PanelWrapper extends YUIWrapper {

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
		int cwidth = ((YUIWrapper) getParentWrapper()).getCWidth();
		width = cwidth - 2 * hSpace;
		return width;
	}

	public int getCY() {
		if (getParentWrapper() instanceof UnitWrapper)
			y = ((UnitWrapper) getParentWrapper()).getCY(this);
		else if (getParentWrapper() instanceof ContentWrapper)
			y = ((ContentWrapper) getParentWrapper()).getCY(this);
		else if (getParentWrapper() instanceof HeadWrapper)
			y = ((HeadWrapper) getParentWrapper()).getCY(this);
		else if (getParentWrapper() instanceof CustomContentWrapper)
			y = ((CustomContentWrapper) getParentWrapper()).getCY(this);
		else if (getParentWrapper() instanceof PanelWrapper)
			y = ((PanelWrapper) getParentWrapper()).getCY(this);
		else
			y = vSpace;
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
	 * y of a child, relative to this panel: below the title and the children before it.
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

/*
 * Base class for workflow node shapes on the visual editor canvas. paintControl clips to the
 * node's rectangle and draws the element image and a centered title that carries the "nodename"
 * value. It then writes one line for each entry in attrShow, adds state markers and paints each
 * child relative to this node's origin. Subclasses fill titleColor, attrShow and attrShowLabel in
 * their constructors, and override the two link checks to decide which connections the editor
 * allows.
 */
package com.obmerex.ide.workflow;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class WFElementWrapper extends VisualElementWrapper {
	int titleColor = SWT.COLOR_BLUE;

	/**
	 * Attribute names drawn one per line below the title; null skips that section.
	 */
	String attrShow[];

	/**
	 * Line prefixes that match attrShow by index, so this array must be at least as long as
	 * attrShow.
	 */
	String attrShowLabel[];

	public WFElementWrapper() {
		super();
	}

	public WFElementWrapper(VisualElementWrapper pWrapper, XMLNode node,
			EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {
		int x = this.x + xOffset;
		int y = this.y + yOffset;
		Rectangle parentClipRect = gc.getClipping();
		// The node's rectangle is intersected with the caller's clip, and the caller's clip is
		// restored at the end so siblings are unaffected.
		Rectangle clipRect = clipRect(getRectangle(), parentClipRect);

		gc.setClipping(clipRect);

		gc
				.setForeground(Display.getDefault().getSystemColor(
						SWT.COLOR_BLACK));

		Image image = element.getImage();

		int txtY = y + 2;

		int imgW = 0;

		// With an image, attribute lines start below it; imgW also shifts the title to the right
		// of the image.
		if (image != null) {
			txtY += image.getBounds().height;

			imgW = image.getBounds().width;
		}

		gc.getBackground();

		// draw title block

		String label = this.getElement().getLabel();

		String temp = node.getAttrValue("nodename");

		if (temp != null)
			label = label + "\n[" + temp + "]";

		// The width is an estimate: average char width times byte count, so multibyte characters
		// and the "\n" count too. For example, a width of 7 and "Task" (4 bytes) give w=28; with
		// width 100 the title starts at x+imgW+3+36.
		int w = gc.getFontMetrics().getAverageCharWidth()
				* (label.getBytes().length);

		int h = gc.getFontMetrics().getHeight();

		if (image != null)
			gc.drawImage(image, x + ((width - w) / 2), y + 3);

		gc.drawText(label, x + imgW + 3 + ((width - w) / 2), y + 3);

		// Advances by only one line height, even when the label has a second "[nodename]" line.
		txtY = txtY + h + 1;

		gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		if (attrShow != null) {
			for (int i = 0; i < attrShow.length; i++) {
				String str = attrShowLabel[i];

				// A missing value still prints the bare label, for example "Name: ".
				String attrValue = getAttrValue(attrShow[i]);

				if (attrValue != null)
					str = str + attrValue;

				gc.drawText(str, x + 3, txtY);

				txtY = txtY + h + 3;
			}
		}

		if (isActivated)
			paintActivateSymbol(gc, xOffset, yOffset);

		if (isSelected)
			paintSelectedSymbol(gc, xOffset, yOffset);

		if (this.getParentWrapper() != null
				&& this.getParentWrapper().getIsSetTabOrder())
			paintTabOrderSymbol(gc, xOffset, yOffset);

		// paint childs

		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) childs
					.elementAt(i);

			// Passes this node's absolute x and y, so child coordinates are relative to the parent
			// node.
			wrapper.paintControl(gc, x, y);
		}

		gc.setClipping(parentClipRect);
	}

	/**
	 * Returns a horizontal offset of 20 per position, counted from 1. The child at index 2 gives
	 * 60, and a child not in childs falls back to 20.
	 */
	public int getXX(WFElementWrapper child) {
		for (int i = 0; i < childs.size(); i++) {
			if (childs.elementAt(i).equals(child))
				return 20 * i + 20;
		}

		return 20;
	}

	public boolean isCanLinkOut() {
		return true;
	}

	public boolean isCanLinkIn(VisualElementWrapper wrapper) {
		return true;
	}

}

/*
 * Base wrapper for nodes in the flow diagram: paintControl draws the node's image, its label and
 * one line per attribute in attrToShow, then its marker symbols and children, all clipped to the
 * node's rectangle. Subclasses supply the label and may restrict linking, which here is allowed in
 * both directions.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.MVCChildWrapper;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public abstract class UIFWrapper extends VisualElementWrapper {
	protected int titleCollor = 7;
	protected String[] attrToShow;
	protected String[] attrToShowLabel;

	public UIFWrapper() {
	}

	public UIFWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {
		int x = this.x + xOffset;
		int y = this.y + yOffset;

		Rectangle parentClipRect = gc.getClipping();
		// Clips to the overlap of this node and the parent's clip so nothing spills out; the old
		// clip is restored at the end so later siblings paint normally.
		Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
		gc.setClipping(clipRect); //限定绘制范围

		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		Image image = element.getImage();
		int txtY = y + 2;
		int imgW = 0;
		if (image != null) {
			txtY += image.getBounds().height;
			imgW = image.getBounds().width;
		}

		gc.getBackground();

		String label = getLabel();
		int w = gc.getFontMetrics().getAverageCharWidth() * label.getBytes().length;
		int h = gc.getFontMetrics().getHeight();
		if (image != null)
			gc.drawImage(image, x + 3, y + 3);

		gc.drawText(label, x + imgW + 6, y + 3);

		// Text rows start below the image and the label: with y=10, a 16-pixel image and font
		// height 14, txtY is 12+16+15=43, and each attribute row adds 17.
		txtY += h + 1;

		gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		if (attrToShow != null)
			for (int i = 0; i < attrToShow.length; i++) {
				// attrToShowLabel must have at least as many entries as attrToShow; a null value
				// prints the label alone.
				String str = attrToShowLabel[i];
				String attrValue = getAttrValue(attrToShow[i]);
				if (attrValue != null)
					str = new StringBuffer().append(str).append(attrValue).toString();
				gc.drawText(str, x + 10, txtY);
				txtY += h + 3;
			}

		if (this.isActivated)
			paintActivateSymbol(gc, xOffset, yOffset);

		if (this.isSelected)
			paintSelectedSymbol(gc, xOffset, yOffset);

		if (this.getParentWrapper() != null && this.getParentWrapper().getIsSetTabOrder())
			paintTabOrderSymbol(gc, xOffset, yOffset);

		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper child = (VisualElementWrapper) childs.elementAt(i);
			// Children are painted with this node's absolute x and y as their offsets.
			child.paintControl(gc, x, y);
		}
		gc.setClipping(parentClipRect); //恢复原裁剪区域
	}

	public int getXX(MVCChildWrapper childWrapper) {
		for (int i = 0; i < childs.size(); i++) {
			if (childs.elementAt(i).equals(childWrapper))
				return i * 20 + 20;
		}
		return 20;
	}

	public boolean isCanLinkOut() {
		return true;
	}

	public boolean isCanLinkIn(VisualElementWrapper startWrapper) {
		return true;
	}

	public abstract String getLabel();
}

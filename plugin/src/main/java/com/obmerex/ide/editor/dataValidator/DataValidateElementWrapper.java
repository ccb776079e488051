/*
 * Draws one node of a visual flow diagram and sets the node's link rules. paintControl fills and
 * clips to the node's box. It centres an optional image, the node's "label" attribute and the
 * element label in angle brackets, then outlines a shape picked by the element's visual type.
 * After that it adds the activation, selection and tab-order markers. It restores the caller's
 * clip and paints only the children named "transition". Links may always start here, and may end
 * here only from a wrapper with the same parent.
 */
package com.obmerex.ide.editor.dataValidator;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DataValidateElementWrapper extends VisualElementWrapper {

	public DataValidateElementWrapper() {
		super();
	}

	public DataValidateElementWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {
		// Offsets belong to the caller, so x=40 with xOffset=100 draws at 140.
		int x = this.x + xOffset;
		int y = this.y + yOffset;
		// The caller's clip is kept so it can be restored before the transition children paint,
		// letting them draw outside this node's box.
		Rectangle parentClipRect = gc.getClipping();
		Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
		gc.setClipping(clipRect);
		gc.fillRectangle(x, y, width, height);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		String txt;
		// Text starts 3 px below the top, or below the image plus 2 px; a 16 px image gives y+21.
		int txtY = y + 3;
		Image image = element.getImage();
		if (image != null) {
			int imWidth = image.getBounds().width;
			gc.drawImage(image, x + (width - imWidth) / 2, y + 3);
			txtY = txtY + image.getBounds().height + 2;
		}
		int w = gc.getFontMetrics().getAverageCharWidth();
		int h = gc.getFontMetrics().getHeight();
		String label = getXMLNode().getAttrValue("label");
		if (label != null && label.length() > 0) {
			// Centring estimates text width as average char width times byte count: width 100, w=6
			// and "Name" gives x+38.
			gc.drawText(label, x + (width - (w * label.getBytes().length)) / 2, txtY);
			txtY = txtY + h + 2;
		}
		txt = "<" + getElement().getLabel() + ">";
		gc.drawText(txt, x + (width - (w * txt.getBytes().length)) / 2, txtY);

		String visualType = element.getVisualType();
		if ("end".equals(visualType)) {
			// "end" is a capsule of two height-sized half circles joined by lines; with width 120
			// and height 40 the lines run from x+20 to x+100.
			gc.drawArc(x, y, height, height, 90, 180);
			gc.drawArc(x + width - height, y, height, height, 270, 180);
			gc.drawLine(x + (height / 2), y, x + width - (height / 2), y);
			gc.drawLine(x + (height / 2), y + height, x + width - (height / 2), y + height);
		} else if ("decision".equals(visualType)) {
			// "decision" draws a diamond through the midpoints of the four sides.
			gc.drawLine(x, y + (height / 2), x + (width / 2), y);
			gc.drawLine(x + (width / 2), y, x + width, y + (height / 2));
			gc.drawLine(x + width, y + (height / 2), x + (width / 2), y + height);
			gc.drawLine(x + (width / 2), y + height, x, y + (height / 2));
		} else if ("optional".equals(visualType)) {
			gc.drawRoundRectangle(x, y, width, height, 10, 10);
		} else {
			gc.drawRectangle(x, y, width, height);
		}

		//绘制选中、激活状态
		if (isActivated) {
			paintActivateSymbol(gc, xOffset, yOffset);
		}
		if (isSelected) {
			paintSelectedSymbol(gc, xOffset, yOffset);
		}

		if (getParentWrapper() != null && getParentWrapper().getIsSetTabOrder()) {
			paintTabOrderSymbol(gc, xOffset, yOffset);
		}

		//恢复Clip
		gc.setClipping(parentClipRect);
		// The children get this node's absolute x and y as their offset.
		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper)childs.elementAt(i);
			if ("transition".equals(wrapper.getElement().getElementName())) {
				wrapper.paintControl(gc, x, y);
			}
		}
	}

	/**
	 * 判断节点是否能建立连接
	 */
	public boolean isCanLinkOut() {
		return true;
	}

	/**
	 * 判断此节点是否能成为连接的目标，由节点意义决定
	 */
	public boolean isCanLinkIn(VisualElementWrapper wrapper) {
		// Parents are compared by reference, so two top-level nodes with null parents can be
		// linked.
		if (wrapper.getParentWrapper() == getParentWrapper())
			return true;
		return false;
	}


}

/*
 * Draws a flow-diagram action node and sets its linking rules. Painting clips to the node's
 * bounds, fills the background, then centres an icon (a fold icon when the node is folded), an
 * optional label and the element's tag label. It outlines the node by its profile visual type
 * before drawing activation, selection and tab-order markers, then children. Any action node may
 * link out; it accepts incoming links only from wrappers with the same parent.
 */
package com.obmerex.ide.editor.visualflow;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ActionElementWrapper extends VisualElementWrapper {
    public ActionElementWrapper() {
    }

    public ActionElementWrapper(VisualElementWrapper pWrapper, XMLNode node,
        EditorProfile profile) {
        super(pWrapper, node, profile);
    }

    public void paintControl(GC gc, int xOffset, int yOffset) {
        // When the fold check reports the node as not visible, nothing is drawn, not even its
        // children.
        if (!IDEConstance.isFoldVisible(node)) {
            return;
        }

        int x = this.x + xOffset;
        int y = this.y + yOffset;

        // The caller's clip is saved and restored before children are painted; children get this
        // node's absolute x,y as their offset.
        Rectangle parentClipRect = gc.getClipping();
        Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
        gc.setClipping(clipRect);

        gc.fillRectangle(x, y, width, height);
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        Image image = element.getImage();

        if (IDEConstance.isFold(node)) {
            image = ResourceManager.getImage(VisualEditorFramePanel.class, "/images/fold.gif");
        }

        // txtY tracks the next free text line: 3 px below the top, then moved past the icon and
        // the label, each with 2 px spacing.
        int txtY = y + 3;

        if (image != null) {
            int imWidth = image.getBounds().width;
            gc.drawImage(image, x + ((width - imWidth) / 2), y + 3);
            txtY += (image.getBounds().height + 2);
        }

        int w = gc.getFontMetrics().getAverageCharWidth();
        int h = gc.getFontMetrics().getHeight();

        String label = getXMLNode().getAttrValue("label");

        if ((label != null) && (label.length() > 0)) {
            // Width is estimated as average char width times byte length, so a 100 px node with 6
            // px chars and a 10-byte label starts the text 20 px in.
            gc.drawText(label, x + ((width - (w * label.getBytes().length)) / 2), txtY);
            txtY += (h + 2);
        }

        String txt = "<" + getElement().getLabel() + ">";
        gc.drawText(txt, x + ((width - (w * txt.getBytes().length)) / 2), txtY);

        String visualType = element.getVisualType();

        // end draws a capsule from two half-circle arcs joined by lines, decision a diamond
        // through the edge midpoints, optional a rounded rectangle; other types get no outline.
        if ("end".equals(visualType)) {
            gc.drawArc(x, y, height, height, 90, 180);
            gc.drawArc(x + width - height, y, height, height, 270, 180);
            gc.drawLine(x + (height / 2), y, (x + width) - (height / 2), y);
            gc.drawLine(x + (height / 2), y + height, (x + width) - (height / 2), y + height);
        } else if ("decision".equals(visualType)) {
            gc.drawLine(x, y + (height / 2), x + (width / 2), y);
            gc.drawLine(x + (width / 2), y, x + width, y + (height / 2));
            gc.drawLine(x + width, y + (height / 2), x + (width / 2), y + height);
            gc.drawLine(x + (width / 2), y + height, x, y + (height / 2));
        } else if ("optional".equals(visualType)) {
            gc.drawRoundRectangle(x, y, width, height, 10, 10);
        }

        if (isActivated) {
            paintActivateSymbol(gc, xOffset, yOffset);
        }

        if (isSelected) {
            paintSelectedSymbol(gc, xOffset, yOffset);
        }

        if ((getParentWrapper() != null) && getParentWrapper().getIsSetTabOrder()) {
            paintTabOrderSymbol(gc, xOffset, yOffset);
        }

        gc.setClipping(parentClipRect);

        for (int i = 0; i < childs.size(); i++) {
            VisualElementWrapper wrapper = (VisualElementWrapper) childs.elementAt(i);
            wrapper.paintControl(gc, x, y);
        }
    }

    public boolean isCanLinkOut() {
        return true;
    }

    public boolean isCanLinkIn(VisualElementWrapper wrapper) {
        // Parents are compared by identity, so two wrappers that both have a null parent also
        // match.
        if (wrapper.getParentWrapper() == getParentWrapper()) {
            return true;
        }

        return false;
    }
}

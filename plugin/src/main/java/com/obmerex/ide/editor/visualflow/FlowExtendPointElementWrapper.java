/*
 * Draws a flow extension point and fills in its extendId. Painting follows the action node: clip
 * to bounds, fill, centred icon, optional label and tag label. The outline is always a dashed blue
 * rectangle, and no fold check is made. Linking works the same way: out always, in only from
 * wrappers with the same parent. Setting a node copies its name into extendId when that attribute
 * is absent.
 */
package com.obmerex.ide.editor.visualflow;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class FlowExtendPointElementWrapper extends VisualElementWrapper {
    public FlowExtendPointElementWrapper() {
    }

    public FlowExtendPointElementWrapper(VisualElementWrapper pWrapper, XMLNode node,
        EditorProfile profile) {
        super(pWrapper, node, profile);
    }

    /**
     * Coordinates are this node's position plus the parent offset; children later get this node's
     * absolute x,y as their offset.
     */
    public void paintControl(GC gc, int xOffset, int yOffset) {
        int x = this.x + xOffset;
        int y = this.y + yOffset;

        Rectangle parentClipRect = gc.getClipping();
        Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
        gc.setClipping(clipRect);

        gc.fillRectangle(x, y, width, height);
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        Image image = element.getImage();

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
            // Centring estimates text width as average char width times byte length of the label.
            gc.drawText(label, x + ((width - (w * label.getBytes().length)) / 2), txtY);
            txtY += (h + 2);
        }

        String txt = "<" + getElement().getLabel() + ">";
        gc.drawText(txt, x + ((width - (w * txt.getBytes().length)) / 2), txtY);

        // The colour is created per paint and disposed after the outline because SWT colours hold
        // native resources; foreground and line style are reset to solid black so later drawing is
        // unaffected.
        Color dashColor = new Color(Display.getDefault(), 94, 142, 206);
        gc.setForeground(dashColor);

        gc.setLineStyle(SWT.LINE_DASH);
        gc.drawRectangle(x, y, width, height);
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        gc.setLineStyle(SWT.LINE_SOLID);
        dashColor.dispose();

        if (isActivated) {
            paintActivateSymbol(gc, xOffset, yOffset);
        }

        if (isSelected) {
            paintSelectedSymbol(gc, xOffset, yOffset);
        }

        if ((getParentWrapper() != null) && getParentWrapper().getIsSetTabOrder()) {
            paintTabOrderSymbol(gc, xOffset, yOffset);
        }

        // The clip is restored before children so they paint against the caller's clip.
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
        // Parents are compared by identity, so two wrappers with null parents also match.
        if ((wrapper.getParentWrapper() == getParentWrapper())) {
            return true;
        }

        return false;
    }

    /**
     * Runs before the inherited setter so the node already carries extendId when the base class
     * receives it; an existing extendId is kept even if it differs from name.
     */
    public void setXMLNode(XMLNode node) {
        if (node.getAttrValue("extendId") == null) {
            node.setAttrValue("extendId", node.getAttrValue("name"));
        }

        super.setXMLNode(node);
    }

}

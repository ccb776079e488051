/*
 * Paints a flow node on the visual editor canvas and sets its linking rules. It draws nothing when
 * its fold state hides it. Otherwise it clips to its own rectangle and fills the background. It
 * then stacks the icon, the optional label and the bracketed element label, draws an outline
 * chosen by the element's visual type, and adds activation, selection and tab-order markers. It
 * then restores the clip and paints only transition children. Links may always start here but may
 * only arrive from a wrapper that shares this node's parent.
 */
package com.obmerex.emp.ide.biz.subflow;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualflow.TransitionWrapper;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ForActionWrapper extends VisualElementWrapper
{

    public ForActionWrapper()
    {
        super();

    }

    public ForActionWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile)
    {
        super(pWrapper, node, profile);

    }

    public void paintControl(GC gc, int xOffset, int yOffset)
    {
        if (!IDEConstance.isFoldVisible(node))
        {
            return;
        }
        int x = this.x + xOffset;
        int y = this.y + yOffset;
        // The parent clip is saved so it can be restored before the children are painted; without
        // that, later drawing would stay clipped to this node.
        Rectangle parentClipRect = gc.getClipping();
        Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
        gc.setClipping(clipRect);

        gc.fillRectangle(x, y, this.width, this.height);
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

        Image image = this.element.getImage();

        // A folded node shows the fold image in place of its element icon.
        if (IDEConstance.isFold(node))
        {
            image = ResourceManager.getImage(VisualEditorFramePanel.class, "/images/fold.gif");
        }

        // Text rows are stacked downward from 3 px below the top. Example: with y=100 and a 16 px
        // icon, the icon goes at 103 and the text starts at 121.
        int txtY = y + 3;
        if (image != null)
        {
            int imWidth = image.getBounds().width;
            gc.drawImage(image, x + (width - imWidth) / 2, y + 3);
            txtY += image.getBounds().height + 2;
        }

        int w = gc.getFontMetrics().getAverageCharWidth();
        int h = gc.getFontMetrics().getHeight();

        String label = this.getXMLNode().getAttrValue("label");
        if (label != null && label.length() > 0)
        {

            // Centering estimates text width as average char width times byte length. Example:
            // width 100, char width 7 and 4 bytes give a left offset of (100-28)/2=36.
            gc.drawText(label, x + (width - w * label.getBytes().length) / 2, txtY);
            txtY += h + 2;

        }

        String txt = "<" + this.getElement().getLabel() + ">";
        gc.drawText(txt, x + (width - w * txt.getBytes().length) / 2, txtY);

        String visualType = element.getVisualType();

        if ("end".equals(visualType))
        {
            // "end" draws a stadium shape: two half-circles as wide as the height, joined by top
            // and bottom lines.
            gc.drawArc(x, y, this.height, this.height, 90, 180);
            gc.drawArc(x + this.width - this.height, y, this.height, this.height, 270, 180);
            gc.drawLine(x + this.height / 2, y, x + width - this.height / 2, y);
            gc.drawLine(x + this.height / 2, y + this.height, x + width - this.height / 2, y + this.height);

        }
        else if ("decision".equals(visualType))
        {
            // "decision" draws a diamond through the midpoints of the four edges.
            gc.drawLine(x, y + this.height / 2, x + this.width / 2, y);
            gc.drawLine(x + this.width / 2, y, x + this.width, y + this.height / 2);
            gc.drawLine(x + this.width, y + this.height / 2, x + this.width / 2, y + this.height);
            gc.drawLine(x + this.width / 2, y + this.height, x, y + this.height / 2);
        }
        else if ("optional".equals(visualType))
        {
            // Visual types other than these three get the filled background and no outline.
            gc.drawRoundRectangle(x, y, width, height, 10, 10);
        }

        if (isActivated)
        {
            paintActivateSymbol(gc, xOffset, yOffset);
        }

        if (isSelected)
        {
            paintSelectedSymbol(gc, xOffset, yOffset);
        }
        if (getParentWrapper() != null)
        {
            if (getParentWrapper().getIsSetTabOrder())
            {
                paintTabOrderSymbol(gc, xOffset, yOffset);
            }
        }
        gc.setClipping(parentClipRect);

        // Transitions are painted with this node's canvas position as their offset. Every child,
        // transitions included, is then marked not shown.
        for (int i = 0; i < this.childs.size(); i++)
        {
            VisualElementWrapper wrapper = (VisualElementWrapper) childs.elementAt(i);

            if (wrapper instanceof TransitionWrapper)
            {

                wrapper.paintControl(gc, x, y);
            }
            wrapper.setIsShow(false);
        }

    }

    public boolean isCanLinkOut()
    {
        return true;
    }

    /**
     * Parents are compared by identity, so two wrappers with no parent also count as siblings.
     */
    public boolean isCanLinkIn(VisualElementWrapper wrapper)
    {
        if (wrapper.getParentWrapper() == this.getParentWrapper())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}

/*
 * Paints one receipt element in a visual editor. Labels are drawn as plain text, and field-type
 * elements as a white sunken box holding sample text; the selection, activation and tab-order
 * marks go on top. drawReceiptText turns the attributes cpi, heightAttr, widthAttr, bold and
 * underLine into a font size. It renders the text into an offscreen image and stretches that image
 * to the requested width-to-height ratio, then restores the GC's font and disposes what it
 * created.
 */
package com.obmerex.ide.editor.receipt;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ReceiptItemWrapper extends VisualElementWrapper {

    public ReceiptItemWrapper() {
        super();
    }

    public ReceiptItemWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
        super(pWrapper, node, profile);
    }

    /**
     * x and y are this element's position plus the parent's offset. Drawing is clipped to the
     * region clipRect computes from this element's rectangle and the parent's clip, and that clip
     * is restored at the end.
     */
    public void paintControl(GC gc, int xOffset, int yOffset) {
        int x = this.x + xOffset;
        int y = this.y + yOffset;
        Rectangle parentClipRect = gc.getClipping();
        Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
        gc.setClipping(clipRect);
        Color bkColor = gc.getBackground();
        // The visual type decides how the element is drawn; when none is set, the XML node name is
        // used instead. Any name containing "Field" takes the box branch.
        String fieldName = element.getVisualType();
        if (fieldName == null)
            fieldName = node.getNodeName();

        if (fieldName.equals("Label")) { //$NON-NLS-1$
            String text = node.getAttrValue("text"); //$NON-NLS-1$
            if (text != null)
                drawReceiptText(gc, text, x, y);
        }
        else if (fieldName.indexOf("Field") != -1) { //$NON-NLS-1$
            gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
            gc.fillRectangle(x, y, width, height);
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
            if (getAttrValue("testText") != null) //$NON-NLS-1$
                drawReceiptText(gc, getAttrValue("testText"), x, y); //$NON-NLS-1$
            gc.setBackground(bkColor);
            // Gray outer lines on all four sides plus dark gray inner top and left lines give the
            // box a sunken edge.
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
            gc.drawLine(x, y, x + width, y);
            gc.drawLine(x, y, x, y + height);
            gc.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
            gc.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
            gc.drawLine(x + 1, y + 1, x + width - 1, y + 1);
            gc.drawLine(x + 1, y + 1, x + 1, y + height - 1);
        }

        // Marks are painted after the content so they sit above it, still inside this element's
        // clip.
        if (isActivated)
            paintActivateSymbol(gc, xOffset, yOffset);
        if (isSelected)
            paintSelectedSymbol(gc, xOffset, yOffset);
        if (getParentWrapper() != null && getParentWrapper().getIsSetTabOrder())
            paintTabOrderSymbol(gc, xOffset, yOffset);
        gc.setClipping(parentClipRect);
    }

    /**
     * Empty text returns before any font or image is created.
     */
    private void drawReceiptText(GC gc, String text, int x, int y) {
        if (text.length() == 0)
            return;
        // The base size of 8 becomes 12 or 16 for cpi "2" or "3". heightAttr or widthAttr "1" or
        // "2" then doubles or triples that axis. Example: cpi "2" with heightAttr "1" gives height
        // 24 and width 12.
        int fontHeight = 8;
        int fontWidth = 8;
        String cpi = getAttrValue("cpi"); //$NON-NLS-1$
        if ("2".equals(cpi)) { //$NON-NLS-1$
            fontHeight = 12;
            fontWidth = 12;
        }
        if ("3".equals(cpi)) { //$NON-NLS-1$
            fontHeight = 16;
            fontWidth = 16;
        }
        String heightAttr = getAttrValue("heightAttr"); //$NON-NLS-1$
        if ("1".equals(heightAttr)) { //$NON-NLS-1$
            fontHeight = fontHeight * 2;
        }
        if ("2".equals(heightAttr)) { //$NON-NLS-1$
            fontHeight = fontHeight * 3;
        }
        String widthAttr = getAttrValue("widthAttr"); //$NON-NLS-1$
        if ("1".equals(widthAttr)) { //$NON-NLS-1$
            fontWidth = fontWidth * 2;
        }
        if ("2".equals(widthAttr)) { //$NON-NLS-1$
            fontWidth = fontWidth * 3;
        }
        int style = 8;
        if ("true".equals(getAttrValue("bold"))) //$NON-NLS-1$ //$NON-NLS-2$
            style = SWT.BOLD;
        Font savedFont = gc.getFont();
        // The font is made at the larger of the two sizes, and the smaller axis is shrunk later
        // when the image is scaled.
        int fontSize = fontHeight;
        if (fontSize < fontWidth)
            fontSize = fontWidth;
        FontData fontData = new FontData();
        fontData.setHeight(fontSize);
        fontData.setName(savedFont.getFontData()[0].getName());
        fontData.setStyle(style);
        Font font = new Font(Display.getDefault(), fontData);
        gc.setFont(font);
        FontMetrics fontMetrics = gc.getFontMetrics();
        int avWidth = fontMetrics.getAverageCharWidth();
        int lineHeight = fontMetrics.getHeight();
        // The width is the average character width times the text's byte count in the platform
        // charset, so multi-byte characters get more room. The two extra rows leave space for the
        // underline.
        Image image = new Image(Display.getDefault(), avWidth * text.getBytes().length, lineHeight + 2);
        GC imageGc = new GC(image);
        imageGc.setFont(font);
        imageGc.setBackground(gc.getBackground());
        imageGc.fillRectangle(image.getBounds());
        imageGc.drawText(text, 0, 0);
        if ("true".equals(getAttrValue("underLine"))) { //$NON-NLS-1$ //$NON-NLS-2$
            // Wide text gets a 2-pixel underline so the line stays visible after the height is
            // scaled down.
            if (fontWidth > fontHeight)
                imageGc.setLineWidth(2);
            imageGc.drawLine(3, lineHeight, 3 + avWidth * text.getBytes().length, lineHeight);
        }
        int dstWidth = image.getBounds().width;
        int dstHeight = image.getBounds().height;
        // scale the rendered text to the requested width/height ratio
        if (fontHeight > fontWidth) {
            float scale = (float) fontWidth / fontHeight;
            dstWidth = (int) (dstWidth * scale);
        }
        else if (fontWidth > fontHeight) {
            float scale = (float) fontHeight / fontWidth;
            dstHeight = (int) (dstHeight * scale);
        }

        // The whole image is stretched to dstWidth by dstHeight, placed 3 pixels right of and 2
        // pixels below the element's corner.
        gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, x + 3, y + 2, dstWidth, dstHeight);
        // The saved font goes back on the GC before the created font, image GC and image are
        // disposed, because each of these holds a native resource.
        gc.setFont(savedFont);
        font.dispose();
        imageGc.dispose();
        image.dispose();
    }
}

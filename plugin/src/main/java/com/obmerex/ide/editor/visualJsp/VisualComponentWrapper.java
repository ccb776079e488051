/*
 * Draws one element of a visual JSP page editor onto an SWT GC, picking a look from the node's
 * name: labels and link-like tags as text, buttons as shaded boxes, text areas as boxes with
 * scrollbar shapes, inputs by their type attribute, and hidden fields and scriptlet text as icons.
 * drawMe first recurses through the child wrappers, then draws the element's own shape, and last
 * draws the activation marker when the wrapper is activated. paintControl sends the inherited
 * paint call into drawMe. The x, y, width and height fields come from the superclass, and some
 * branches overwrite width.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class VisualComponentWrapper
    extends VisualContainerWrapper
{
  public VisualComponentWrapper()
  {
    // Wrappers built by either constructor are flagged moveable.
    setMoveable(true);
  }

  public VisualComponentWrapper(VisualElementWrapper pWrapper,
                                XMLNode node,
                                EditorProfile profile)
  {
    super(pWrapper, node, profile);
    setMoveable(true);
  }

  public void drawMe(GC gc)
  {
    int cltWidth = gc.getClipping().width;
    XMLNode node = getXMLNode();
    String nodeName = node.getNodeName();

    // do not draw it ,if it is script
    if ("SCRIPT".equalsIgnoreCase(nodeName))
    {
      // Returning before the child loop means a script element's children are not drawn either.
      return;
    }

    // draw the children first
    for (int i = 0; i < childs.size(); i++)
    {
      // Children are drawn before this element's own shape, so its decorations land on top of
      // them. Component children recurse through drawMe, and other wrappers go through
      // paintControl with zero offsets.
      VisualElementWrapper aChild = (VisualElementWrapper) childs.elementAt(i);
      if (aChild instanceof VisualComponentWrapper)
      {
        VisualComponentWrapper vc = (VisualComponentWrapper) aChild;
        vc.drawMe(gc);
      }
      else
      {
        aChild.paintControl(gc, 0, 0);
      }
    }

    if ("CTP:LABEL".equalsIgnoreCase(nodeName))
    {
      String text = node.getAttrValue("text");
      // The attribute is passed through getExternResource, and a null result draws nothing.
      // DRAW_DELIMITER breaks lines at line delimiters and DRAW_TAB expands tabs. The background
      // is not transparent.
      text = getExternResource(text);

      if (text != null)
      {
        gc.drawText(text, x, y, SWT.DRAW_DELIMITER | SWT.DRAW_TAB);
      }
    }
    else if ("CTP:BUTTON".equalsIgnoreCase(nodeName)
             || "BUTTON".equalsIgnoreCase(nodeName))
    {
      // Saved before draw3DRect, which leaves a shadow colour as the foreground.
      Color bkColor = gc.getBackground();
      Color forColor = gc.getForeground();
      draw3DRect(gc,
                 x,
                 y,
                 width,
                 height,
                 1,
                 Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

      String text = node.getAttrValue("text");
      text = getExternResource(text);
      if (text != null)
      {
        gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        gc.
            setForeground(Display.getDefault().
                          getSystemColor(SWT.COLOR_BLACK));
        // The text width is estimated from the byte count in the default charset times
        // averageCharWidth, so multi-byte characters count more than once. For "OK" with
        // averageCharWidth 7 and width 60, len is 14 and xs is x + 23.
        int len = text.getBytes().length;
        len *= averageCharWidth;

        int xs = (width - len) / 2 + x;

        // This assumes 16-pixel-high text: a height of 24 puts the text at y + 4.
        gc.drawText(text, xs, y + (height - 16) / 2); // aligns center
      }
      gc.setForeground(forColor);
      gc.setBackground(bkColor);
    }
    else if ("CTP:TEXTAREA".equalsIgnoreCase(nodeName)
             || "TEXTAREA".equalsIgnoreCase(nodeName))
    {
      Color bkColor = gc.getBackground();
      Color forColor = gc.getForeground();

      // Colors made with new hold OS resources and are disposed at the end of the branch. System
      // colors are shared and are not disposed.
      Color color = new Color(null, 28, 81, 128);
      gc.setForeground(color);
      gc.drawRectangle(x, y, width, height);

      Color aColor = new Color(null, 243, 241, 236);
      gc.setForeground(aColor);
      gc.setBackground(aColor);
      // One 16-pixel strip is drawn down the right edge and one across the bottom, standing in for
      // the vertical and horizontal scrollbars. The gradients below shade them, the first top to
      // bottom and the second left to right.
      gc.fillRectangle(x + width - 17, y + 2, 16, height - 20);
      gc.fillRectangle(x + 2, y + height - 19, width - 2, 16);
      gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
      gc.fillGradientRectangle(x + width - 17, y + 2, 16, height - 20, false);
      gc.fillGradientRectangle(x + 2, y + height - 19, width - 20, 16, true);
      gc.
          setForeground(Display.getDefault().
                        getSystemColor(SWT.COLOR_WHITE));
      gc.setBackground(aColor);
      // The 15x15 squares sit at both ends of each scrollbar strip as arrow buttons.
      gc.fillRectangle(x + width - 17 + 1, y + 2, 15, 15);
      gc.drawRectangle(x + width - 17 + 1, y + 2, 15, 15);
      gc.
          fillRectangle(x + width - 17 + 1, y + height - 19 - 16, 15, 15);
      gc.
          drawRectangle(x + width - 17 + 1, y + height - 19 - 16, 15, 15);
      gc.fillRectangle(x + 3, y + height - 18, 15, 15);
      gc.drawRectangle(x + 3, y + height - 18, 15, 15);
      gc.
          fillRectangle(x + width - 17 - 18, y + height - 18, 15, 15);
      gc.
          drawRectangle(x + width - 17 - 18, y + height - 18, 15, 15);
      gc.setForeground(forColor);
      gc.setBackground(bkColor);
      color.dispose();
      aColor.dispose();
    }
    else if ("ctp:text".equalsIgnoreCase(nodeName))
    {
      // With an element definition present, its image stands in for the tag. Width is set to 20 on
      // every draw.
      if (getElement() != null) // ctp definition
      {
        Image image = getElement().getImage();
        if (image != null)
        {
          gc.drawImage(image, x + 2, y + 2);
        }
        width = 20;
      }
    }
    else if ("CTP:INPUT".equalsIgnoreCase(nodeName)
             || "INPUT".equalsIgnoreCase(nodeName))
    {
      String type = node.getAttrValue("type");
      if (type != null)
      {
        // Lowercasing makes the type match case-insensitive. A missing type matches no named case
        // and falls to the plain box at the end.
        type = type.toLowerCase();
      }

      if ("button".equals(type) || "reset".equals(type) ||
          "submit".equals(type))
      {
        Color bkColor = gc.getBackground();
        Color forColor = gc.getForeground();

        Color color = new Color(null, 0, 60, 116);

        gc.
            setBackground(Display.getDefault().
                          getSystemColor(SWT.COLOR_GRAY));
        gc.
            setForeground(Display.getDefault().
                          getSystemColor(SWT.COLOR_WHITE));
        // The vertical gradient runs from the white foreground to the gray background.
        gc.fillGradientRectangle(x, y, width, height, true);

        gc.setForeground(color);
        gc.drawRoundRectangle(x + 1, y + 1, width - 2, height - 2, 6, 6);
        gc.setForeground(forColor);
        gc.setBackground(bkColor);

        color.dispose();

      }
      else if ("radio".equals(type))
      {
        Color forColor = gc.getForeground();
        Color color = new Color(null, 127, 157, 185);
        int ww = 13;

        gc.setForeground(color);

        // A 13-pixel circle centred vertically: a height of 21 puts its top at y + 4.
        gc.drawArc(x + 2, y + ( (height - ww) / 2), ww, ww, 0, 360);
        gc.setForeground(forColor);
        color.dispose();

      }
      else if ("checkbox".equals(type))
      {
        Color forColor = gc.getForeground();
        Color color = new Color(null, 28, 81, 128);
        int ww = 13;
        gc.setForeground(color);

        gc.drawRectangle(x + 2, y + ( (height - ww) / 2), ww, ww);

        gc.setForeground(forColor);
        color.dispose();
      }
      else if ("hidden".equals(type))
      {
        // Hidden fields show only an icon and narrow the width field to 20.
        Image image = ResourceManager.getImage(getClass(),
            "/images/hiddenField.gif");
        if (image != null)
        {
          gc.drawImage(image, x + 2, y + 2);
        }
        width = 20;
      }
      else
      {

        Color forColor = gc.getForeground();
        Color color = new Color(null, 127, 157, 185);

        gc.setForeground(color);
        gc.drawRectangle(x, y, width, height);
        gc.setForeground(forColor);
        color.dispose();
      }
    }
    else if ("ctp:jspAction".equalsIgnoreCase(nodeName)
             || "ctp:URL".equalsIgnoreCase(nodeName)
             || "ctp:srvOpAction".equalsIgnoreCase(nodeName)
             || "do".equalsIgnoreCase(nodeName)
             || "cmdItem".equalsIgnoreCase(nodeName))
    {
      // The label attribute is used if present, and otherwise the tag name is shown.
      String text = node.getAttrValue("label");
      if (text == null || text.length() == 0)

      {
        text = nodeName;
      }

      Color forColor = gc.getForeground();

      Color color = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
      gc.setForeground(color);

      // The clipping is saved and restored so the text and underline stay inside the element's
      // bounds without limiting later drawing.
      Rectangle rect = gc.getClipping();
      gc.setClipping(x, y, width, height);
      gc.drawText(text, x + 3, y + 3);
      // The underline sits one font height plus 4 pixels below the top and stops 6 pixels short of
      // the right edge.
      int h = gc.getFontMetrics().getHeight();
          gc.drawLine(x+3,y+h+4,x+width-6,y+h+4);
      gc.setForeground(forColor);
      gc.setClipping(rect);
    }
    else if ("ctp:data".equalsIgnoreCase(nodeName)
             || "ctp:pageIndex".equalsIgnoreCase(nodeName))
    {
      String text = node.getAttrValue("name");
      if (text == null || text.length() == 0)
      {
        text = nodeName;
      }

      Color forColor = gc.getForeground();
      Color color = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
      gc.setForeground(color);

      Rectangle rect = gc.getClipping();
      gc.setClipping(x, y, width, height);
      gc.drawText(text, x + 3, y + 3);
      gc.setForeground(forColor);
      gc.setClipping(rect);
    }
    else if ("#text".equalsIgnoreCase(nodeName))
    {
      String text = node.getTextValue();
      if (text != null)
      {
        // Text that starts with a scriptlet opener after trimming is shown only as the JSP icon,
        // with width 20.
        if (text.trim().startsWith("<%"))
        {
          Image image = ResourceManager.getImage(getClass(),
              "/images/jsp.gif");
          if (image != null)
          {
            gc.drawImage(image, x + 2, y + 2);
          }
          width = 20;
        }
        else
        {
          text = text.trim();

          // Text directly inside an A element is drawn blue and underlined like the link actions
          // above.
          if (node.getParent() != null &&
              "A".equalsIgnoreCase(node.getParent().getNodeName()))
          {
            Color forColor = gc.getForeground();
            Color color = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
            gc.setForeground(color);

            Rectangle rect = gc.getClipping();
            gc.setClipping(x, y, width, height);
            gc.drawText(text, x + 3, y + 3);
                int h = gc.getFontMetrics().getHeight();
                gc.drawLine(x+3,y+h+4,x+width-6,y+h+4);
                gc.setForeground(forColor);
            gc.setClipping(rect);
          }
          else
          {
            Rectangle rect = gc.getClipping();
            gc.setClipping(x, y, width, height);
            // DRAW_TRANSPARENT leaves the background under the text unpainted.
            gc.
                drawText(text, x + 3, y + 3,
                         SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
            gc.setClipping(rect);
          }
        }
      }
    }

    if (isActivated)
    {
      // The activation marker is drawn last, so it stays on top of the element and its children.
      paintActivateSymbol(gc);
    }
  }

  // 讓所有的Control都成透明的
  public void paintControl(GC gc, int xOffset, int yOffset)
  {
    // The offsets are ignored, because drawMe draws at the wrapper's own x and y.
    drawMe(gc);
  }

  public String toString()
  {
    return new StringBuffer("VisualComponentWrapper: <").append(node.
        toString()).append(">").toString();
  }

  public Rectangle layout(int x0, int y0, int cltWidth)
  {
    // Layout is left to the container behaviour, and drawing uses the bounds it sets.
    return super.layout(x0, y0, cltWidth);
  }

}

/*
 * Shows a fixed 17x17 icon for a content element. While the element is activated, it also shows a
 * note box holding the node's "nodeValue" text. The size is set in both constructors and in
 * setXMLNode, and setSize ignores requests, so only the position can change. setBounds stores that
 * position in the node's x and y attributes relative to the parent. paintControl saves the GC's
 * clip and colours, draws, and then restores them.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.io.BufferedReader;
import java.io.StringReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class HtmlCustomizedContentWrapper  extends VisualElementWrapper   {
	
  public HtmlCustomizedContentWrapper() {
    super();
    setResizable(false);
    width = 17;
    height = 17;
  }

  public HtmlCustomizedContentWrapper(VisualElementWrapper pWrapper,
      XMLNode node, EditorProfile profile) {
    super(pWrapper,node,profile);
    setResizable(false);
    width = 17;
    height = 17;
  }

  /**
   * The width and height arguments are ignored, so the icon keeps its fixed 17x17 size.
   */
  public void setBounds(int x, int y, int width, int height) {
    int x1 = this.x;
    int y1 = this.y;
    int w1 = this.width;
    int h1 = this.height;
    
    Rectangle rec = new Rectangle(0, 0, 10, 10);
    if (getParentWrapper() != null) {
      Rectangle rec1 = getParentWrapper().getRectangle();
      rec.x = rec1.x;
      rec.y = rec1.y;
    }

    // The stored position is relative to the parent origin: with the parent at (50,20),
    // setBounds(70,30,...) gives x=20, y=10.
    this.x = x - rec.x;
    this.y = y - rec.y;

    // The node is only written when the position actually changed, so a call that does not move
    // the element leaves the attributes untouched.
    if ((x1 != this.x) || (y1 != this.y)) {
      node.setAttrValue("x", String.valueOf(this.x));
      node.setAttrValue("y", String.valueOf(this.y));
    }
  }

  public void setXMLNode(XMLNode node) {
    super.setXMLNode(node);
    width = 17;
    height = 17;    
  }

  public void setSize(int width, int height) {
  
  }

  public void paintControl(GC gc, int xOffset, int yOffset) {
    int x = this.x + xOffset;
    int y = this.y + yOffset;

    Rectangle parentClipRect = gc.getClipping();
    Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
    gc.setClipping(clipRect);
    
    // The colours are saved so the info colours set for the note do not carry into later painting.
    Color bkColor = gc.getBackground();
    Color fgColor = gc.getForeground();
    Image image = element.getImage();
     if (image != null) {
      gc.drawImage(image, x, y);
    }

    if (isActivated) {
      paintActivateSymbol(gc, xOffset, yOffset);
    }

    if (isSelected) {
      paintSelectedSymbol(gc, xOffset, yOffset);
    }

    if ( (getParentWrapper() != null) &&
        (getParentWrapper().getIsSetTabOrder())) {
      paintTabOrderSymbol(gc, xOffset, yOffset);
    }

    
    // The note is drawn after the selection and tab marks so it lies on top. Its own clip replaces
    // the element's clip, letting the note extend past the 17x17 box.
    if (isActivated) {
        String text = node.getAttrValue("nodeValue");
        if (text != null) {
          Rectangle rect = getNotationRectangle(gc,text);
          rect.x = x + 5;
          rect.y = y + 5;
          gc.setClipping(rect);
          gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
          // drawRectangle covers width+1 by height+1 pixels, so shrinking by one keeps the right
          // and bottom border inside the clip.
          rect.height--;
          rect.width--;
          gc.fillRectangle(rect);
          gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
          gc.drawRectangle(rect);
          // DRAW_DELIMITER renders line breaks as separate lines, and DRAW_TRANSPARENT leaves the
          // filled background visible.
          gc.drawText(text,x+10,y+10,SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
        }
      }
    
    // Puts back the colours and clip changed above.
    gc.setBackground(bkColor);
    gc.setForeground(fgColor);
    gc.setClipping(parentClipRect);
  }

  /**
   * Example: 3 lines with a 15px font height and a longest line of 20 characters at 7px gives
   * height 55 and width 140. Results are capped at 300 high and 500 wide. If reading fails, the
   * default 200x120 is returned.
   */
  private Rectangle getNotationRectangle(GC gc, String text) {
    Rectangle rect = new Rectangle(0, 0, 200, 120);
    try {
      StringReader sr = new StringReader(text);
      BufferedReader br = new BufferedReader(sr);
      String aline;
      String longestLine = "";
      int lineCount = 0;
      while ( (aline = br.readLine()) != null) {
        ++lineCount;
        if (aline.length() > longestLine.length()) {
          longestLine = aline;
        }
      }
      // The extra 10px is vertical padding around the lines.
      int height = lineCount * gc.getFontMetrics().getHeight() + 10;
      int width = longestLine.length() *
          gc.getFontMetrics().getAverageCharWidth();
      if (height > 300) {
        height = 300;
      }
      if (width > 500) {
        width = 500;
      }
      rect.height = height;
      rect.width = width;
      return rect;
    }
    catch (Exception ex) {}
    return rect;
  }
}

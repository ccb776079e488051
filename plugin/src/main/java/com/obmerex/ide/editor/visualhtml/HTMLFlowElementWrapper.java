/*
 * Places and paints an element in the flow view, keeping its geometry in the node's fx, fy, fWidth
 * and fHeight attributes. The constructor and setXMLNode read these attributes back, while
 * setBounds and setSize write them as the element is moved or resized. paintControl draws a filled
 * box with a centred image and label and any state marks. It then paints the children using this
 * element's drawn position as their offset.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class HTMLFlowElementWrapper extends
    VisualElementWrapper {
    public HTMLFlowElementWrapper() {
        super();
    }
    
    public HTMLFlowElementWrapper(
            VisualElementWrapper pWrapper,
              XMLNode node,
              EditorProfile profile) {
      super(pWrapper, node, profile);
      // 80x50 is the size kept when the attributes are absent or not numeric.
      width=80;
      height=50;
      // Parsing stops at the first failure, since Integer.parseInt throws on null or bad text; a
      // valid fx with a missing fy updates x only and leaves the size at 80x50.
      try {
        x=Integer.parseInt(node.getAttrValue("fx"));
        y=Integer.parseInt(node.getAttrValue("fy"));
        width=Integer.parseInt(node.getAttrValue("fWidth"));
        height=Integer.parseInt(node.getAttrValue("fHeight"));
      } catch (Exception e) {
        
      }
    }
    
    /**
     * Flow elements always report that they cannot be deleted.
     */
    public boolean canBeDelete() {
      return false;
    }

    public void setXMLNode(XMLNode node) {
        super.setXMLNode(node);
        // The size is reset before parsing so a node without size attributes does not keep the
        // previous node's size.
        width=80;
        height=50;
        try {
          x=Integer.parseInt(node.getAttrValue("fx"));
          y=Integer.parseInt(node.getAttrValue("fy"));
          width=Integer.parseInt(node.getAttrValue("fWidth"));
          height=Integer.parseInt(node.getAttrValue("fHeight"));
        } catch (Exception e) {
          
        }    
    }
    
    public void setBounds(int x,int y,int width,int height) {
      // Only the parent's origin is taken from rec; its 10x10 size is never read, and without a
      // parent the origin stays 0,0.
      Rectangle rec = new Rectangle(0, 0, 10, 10);
      if (getParentWrapper() != null) {
        Rectangle rec1 = getParentWrapper().getRectangle();
        rec.x = rec1.x;
        rec.y = rec1.y;
      }

      // Incoming coordinates are absolute and are stored relative to the parent: with the parent
      // at (100,40), setBounds(130,60,...) stores x=30, y=20 in fx and fy.
      this.x = x - rec.x;
      this.y = y - rec.y;
      this.width = width;
      this.height = height;
      
      //存储编辑信息
      node.setAttrValue("fx", String.valueOf(this.x));
      node.setAttrValue("fy", String.valueOf(this.y));
      node.setAttrValue("fWidth", String.valueOf(width));
      node.setAttrValue("fHeight", String.valueOf(height));
      
    }
    
    public void setSize(int width,int height) {
      // Position is left as it is; only the size attributes are rewritten.
      this.width = width;
      this.height = height;

      //存储编辑信息
      node.setAttrValue("fWidth", String.valueOf(width));
      node.setAttrValue("fHeight", String.valueOf(height));
    }
    
    public void paintControl(GC gc, int xOffset, int yOffset) {
        // These locals shadow the fields: the drawing position is the stored relative position
        // plus the offset passed down by the parent.
        int x = this.x + xOffset;
        int y = this.y + yOffset;
        
        // The clip is narrowed to this element while it draws itself, then restored before the
        // children paint, so children are not clipped to this box.
        Rectangle parentClipRect = gc.getClipping();
        Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
        gc.setClipping(clipRect);
        
        gc.fillRectangle(x,y,width,height);
        
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        
        Image image = element.getImage();
        // Text starts 3px below the top, or below the image with a 2px gap: with a 16px image,
        // txtY is y+21.
        int txtY = y+3;
        if (image != null) {
          int imWidth = image.getBounds().width;
          gc.drawImage(image, x+(width-imWidth)/2, y+3);
          txtY = txtY +image.getBounds().height+2;
        }
        
        String label = getLabel();
        if (label == null) label = new StringBuffer("Unamed [").append(node.getNodeName()).append("]").toString();
        
        // The label width is estimated as byte count times average character width: "Start" with
        // 7px characters gives 35, so in an 80px box the text starts at x+22.
        int w = gc.getFontMetrics().getAverageCharWidth()
        * label.getBytes().length;
        gc.drawText(label, x + (width - w) / 2, txtY);
        
        if (isActivated) {
            paintActivateSymbol(gc, xOffset, yOffset);
        }

        if (isSelected) {
            paintSelectedSymbol(gc, xOffset, yOffset);
        }
        
        if ((getParentWrapper()!=null)&&(getParentWrapper().getIsSetTabOrder())) {
            paintTabOrderSymbol(gc, xOffset, yOffset);
        }
        
        gc.setClipping(parentClipRect);
        
        for (int i = 0; i < childs.size(); i++) {
          VisualElementWrapper wrapper = (VisualElementWrapper) childs.
              elementAt(i);
          wrapper.paintControl(gc, x, y);
        }
    }
    
    /**
     * A null name makes paintControl fall back to "Unamed [nodeName]".
     */
    public String getLabel() {
        return node.getAttrValue("name");
    }

}

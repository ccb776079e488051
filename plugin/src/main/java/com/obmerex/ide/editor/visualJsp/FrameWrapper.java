/*
 * Draws a titled frame around its children: a red dotted rectangle with the title set into its top
 * edge, then each child drawn inside. Layout places the children through the superclass, inset 5
 * from the left and 20 from the top, then grows the frame around them.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Frame Wrapper
 *
 * </p>
 */
public class FrameWrapper extends VisualContainerWrapper {

    public FrameWrapper () {
    	super();
    }

    public FrameWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile){
    	super(pWrapper, node, profile);
    }

    public void drawMe( GC gc){
	    	int cltWidth = gc.getClipping().width;
	    	// A frame with no size yet is drawn at 50 by 20.
	    	if (width <= 0) width = 50;
	    	if (height <=0) height = 20;
        	XMLNode node = getXMLNode();

	        Color forColor = gc.getForeground();
	        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
	        gc.setLineStyle(SWT.LINE_DOT);
	       	// The border starts 5 pixels below y, so the title drawn at y+2 sits across its top
	       	// edge. Line style and color are reset so children draw with the caller's settings.
	       	gc.drawRectangle(x, y+5, width, height-5);
	       	gc.setLineStyle(SWT.LINE_SOLID);
	       	gc.setForeground(forColor);
        	String title = node.getAttrValue("title");
         	if (title != null) gc.drawText(new StringBuffer("  ").append(title).append(" ").toString(), x+10, y+2);
					for ( int i=0; i < childs.size(); i++) {
	    	  	VisualElementWrapper aChild = (VisualElementWrapper)childs.elementAt(i);
	    	  	if (aChild instanceof VisualContainerWrapper) {
	    	  		VisualContainerWrapper vc = (VisualContainerWrapper)aChild;
	    	  		vc.drawMe(gc);
	    	  	} else {
	    	  		// Children that are not containers paint themselves through paintControl with
	    	  		// zero offsets.
	    	  		aChild.paintControl(gc, 0, 0);
	    	  	}
	    	}
	    	if(isActivated) {
	        		paintActivateSymbol( gc);
	    	}
    }

  /**
   * shoudChangeLine
   */
  public boolean shoudChangeLine() {
    return true;
  }

	/**
	 * layout
	 * @param left
	 * @param top
	 * @param cltWidth
	 * @return
	 */
	public Rectangle layout(int left, int top, int cltWidth) {
		super.layout(left+5, top+20, cltWidth);
		// Position is set after super.layout, which got the inset origin, so the frame keeps the
		// outer one. For example, if width and height stand at 200 and 60 after super.layout, the
		// result at (0,0) is 210 by 80.
		this.x = left;
		this.y = top;
		this.height += 20;
		this.width += 10;
		return new Rectangle(left, top, width, height);
	}	

}

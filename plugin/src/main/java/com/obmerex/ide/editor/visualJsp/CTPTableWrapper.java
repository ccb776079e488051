/*
 * Draws a table placeholder: a white raised frame with a gray header strip, gray row lines every
 * 20 pixels, and its columns side by side with vertical separators. Layout fixes the height at
 * 120, takes the client width while the width is still 50, and places the children left to right
 * by the width each one returns. Drawing is clipped to the table's own rectangle, and the caller's
 * clip is put back at the end.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * CTP Table Wrapper 
 */
public class CTPTableWrapper extends VisualContainerWrapper {

	private int columns = 0;
	
  public CTPTableWrapper () {
  	super();
  	setResizable(true);
  }                                        

  public CTPTableWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile){
  	super(pWrapper, node, profile);
  	setResizable(true);
  }

  public void drawMe( GC gc){
  	Rectangle parentClipRect = gc.getClipping();
  	// Clips to the overlap of the table and the incoming clip, so children wider than the table
  	// are cut off; parentClipRect is restored at the end.
  	Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
  	gc.setClipping(clipRect);
  	gc.getBackground();
  	draw3DRect(gc, x, y, width, height, 0, Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    gc.fillRectangle(x+3, y+2, width-5, 20);
    gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
    // Row lines start below the header. With height 120 they fall at y+40, 60, 80 and 100.
    for (int i = 40; i < height; i += 20) {
    	gc.drawLine(x+2, y+i, x+width-2, y+i);
    }
    
  	int xOff = x;
  	for (int i = 0; i < childs.size(); i++) {
  	  // Each child is cast to VisualContainerWrapper, and a separator follows each one at the
  	  // running x. For example, columns 80 and 60 wide at x=10 give lines at 90 and 150.
  	  VisualContainerWrapper aChild = (VisualContainerWrapper)childs.elementAt(i);
  	  aChild.drawMe(gc);
  	  xOff += aChild.width;
  	  gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
  	  gc.drawLine(xOff, y+23, xOff, y+height);
  	}
  	// Reapplies the table clip before the activation marker, so any clip a child left behind does
  	// not apply to it.
  	gc.setClipping(clipRect);
	    if(isActivated) {
	        paintActivateSymbol( gc);
	    }
		gc.setClipping(parentClipRect);
  }

  /* (non-Javadoc)
   * @see com.obmerex.ide.visualeditor.VisualElementWrapper#shoudChangeLine()
   */
  public boolean shoudChangeLine() {
    return true;
  }

  /* (non-Javadoc)
   * @see com.obmerex.ide.visualeditor.VisualElementWrapper#setBounds(org.eclipse.swt.graphics.Rectangle)
   */
  public void setBounds(Rectangle rect) {
    setBounds(rect.x, rect.y, rect.width, rect.height);
  }

  /**
   * set bounds
   */
  public void setBounds(int x, int y, int width, int height){
  	// None of the arguments reach a field; the call's effect on state is to clear isLayout.
  	if (width < columns*15) width = columns*5;
  	isLayout = false;
  }

	/**
	 * layout
	 * @param left
	 * @param top
	 * @param cltWidth
	 * @return
	 */
	public Rectangle layout(int left, int top, int cltWidth) {
		if (width == 50) width = cltWidth; //default width is 50, when not set value.
		this.x = left;
		this.y = top;
		// Height is fixed at 120 whatever the children report, and the returned width is the
		// client width, not this.width.
		height = 120;
		int x = left;
		int y = top;
		for (int i=0; i<childs.size(); i++) {
			VisualContainerWrapper wrapper = (VisualContainerWrapper)childs.elementAt(i);
			// Each child gets width 0; CTPTableColumnWrapper.layout ignores it and returns its
			// stored width, which advances x.
			Rectangle rec = wrapper.layout(x, y, 0);
			x = x + rec.width;
		}
		return new Rectangle(0,0,cltWidth, height);
	}	
}

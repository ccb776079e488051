/*
 * Draws and sizes one column of a table in the visual JSP editor: a raised header cell with its
 * label, plus green edge lines when active. A resize keeps only the new width, stores it in the
 * "width" attribute and lays out again the wrapper two levels up. That wrapper places this column
 * through layout(), which takes the given position and keeps the column's own width.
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
 * CTP Table Column Wrapper 
 *
 * </p>
 */
public class CTPTableColumnWrapper extends VisualContainerWrapper {

  public CTPTableColumnWrapper () {
  	super();
  	setResizable(true);
  	setResizeMode(1);
  }                                        

  public CTPTableColumnWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile){
  	super(pWrapper, node, profile);
  	setResizable(true);
  	setResizeMode(1);
  }
  
  public void drawMe( GC gc){
  	int xOff = x;
  	int yOff = y;
    gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    // The header is 20 pixels high and ends one pixel short of x+width, where the table draws its
    // separator after this column.
    draw3DRect(gc, xOff, yOff, width-1, 20, 1, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    if(getAttrValue("label") != null){
      String text = getAttrValue("label");
      // The raw label is resolved through getExternResource before drawing, inset 4 pixels right
      // and 5 down.
      text = super.getExternResource(text);
      gc.drawText(text, xOff+4, yOff+5);
    }
    
    if(isActivated) {
      gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));  
      gc.drawLine(xOff+width-1, yOff+3, xOff+width-1, yOff+21);
      gc.drawLine(xOff, yOff+22, xOff+width, yOff+22);
      gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GREEN));    

      gc.drawLine(xOff+width, yOff+3, xOff+width, yOff+21); //right line
      gc.drawLine(xOff+1, yOff+21, xOff+width+1, yOff+21); //bottom line
    }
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
  public void setBounds(int x, int y, int width, int height) {
    this.width = width;
    // x, y and height are ignored. The cast requires the grandparent to be a
    // VisualContainerWrapper, which is laid out again at its current position and width so the
    // columns after this one move.
    VisualContainerWrapper tableWrapper = (VisualContainerWrapper)getParentWrapper().getParentWrapper();
    tableWrapper.layout(tableWrapper.x, tableWrapper.y, tableWrapper.width);
    setAttrValue("width", String.valueOf(width));
  }

  public Rectangle layout(int x, int y, int width) {
  	// The width argument is ignored, and the returned rectangle reports this.width, which the
  	// parent uses to advance. For example, a column at x=10 with width 80 puts the next one at 90.
  	this.x = x;
  	this.y = y;
  	return new Rectangle(0, 0, this.width, height);
  }
}

/*
 * Contract for a positioned, sized element that can be moved by X and Y and paints itself onto a
 * flow panel.
 */
package com.obmerex.ide.editor.visualflow;

import org.eclipse.swt.graphics.GC;

public interface VisualComponent {
  
  public int getX();
  public int getY();
  public int getWidth();
  public int getHeight();
  
  public void setX(int val);
  public void setY(int val);
  
  public void paint(FlowVisualPanel panel,GC gc);
}

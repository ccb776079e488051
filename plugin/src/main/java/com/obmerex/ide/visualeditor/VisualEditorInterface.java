/*
 * Declares what a visual editor offers beyond Editor: finding the active, root, positioned or
 * named element, adding, linking, removing and reordering elements, loading and serialising
 * content, resolution queries and toolbar item enabling.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.Editor;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;

import java.io.InputStream;

import org.eclipse.swt.graphics.Rectangle;

public interface VisualEditorInterface extends Editor
{
  /**
   * Item indices passed to setItemEnable to switch the undo and redo actions on or off.
   */
  public static final int UNDO_ITEM=0;
  public static final int REDO_ITEM=1;

  public VisualElementWrapper getActivateVisualElement();
  public VisualElementWrapper getRootElement();
  public void showStateMessage(String msg);
  public void showPosition(Rectangle resizeRect);

  /**
   * Coordinates are relative; the interface does not say what they are measured from.
   */
  public VisualElementWrapper getVisualElement(int relativeX,int relativeY);
  /**
   * The new element is placed under parentWrapper at the given next position.
   */
  public VisualElementWrapper addNewElement(VisualElementWrapper parentWrapper,Element element,int nextXPosition,int nextYPosition);
  public void doLink(VisualElementWrapper srcWrapper,VisualElementWrapper dstWrapper);
  public void removeElement(VisualElementWrapper wrapper);
  public void loadXMLContent(InputStream contentStream) throws Exception;
  public String getStringContent();
  public void adjustTabOrder(VisualElementWrapper aWrapper,int tabOrder);
  public double getXResolution();
  public double getYResolution();
  public void updateContent();
  public boolean isValidName(String name);

  public VisualElementWrapper getVisualElementNamed(String name);
  public EditorProfile getEditorProfile();

  public void setItemEnable(int item,boolean enable);
}

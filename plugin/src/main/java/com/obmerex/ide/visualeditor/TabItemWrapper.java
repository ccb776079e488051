/*
 * Draws one tab page of a TabPanelWrapper: its header box, its label and, while the tab is active,
 * its children sized to fill the parent panel. isShowTab holds the active state. setIsActivate
 * changes it and passes the same visibility to every child. addChild places a new child below the
 * parent's title strip. Both painting and addChild read the parent wrapper's size or rectangle, so
 * the parent must be set first.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class TabItemWrapper extends VisualElementWrapper {

	private int titleHeight = 25;
	private boolean isShowTab = true;

	public TabItemWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
		super(pWrapper,node,profile);
	}
	
	public TabItemWrapper() {
		super();
	}
		
	public void paintControl(GC gc,int xOffset,int yOffset){
		// x and y are relative to the parent, so the caller's offsets are added to get the drawing
		// position.
		int xOff = this.x+xOffset;
		int yOff = this.y+yOffset;
		Rectangle parentClipRect =gc.getClipping();
		// Drawing is clipped to this tab's rectangle within the incoming clip. The incoming clip
		// is restored before the children paint.
		Rectangle clipRect = clipRect(getRectangle(),parentClipRect);
		gc.setClipping(clipRect);
				
		gc.getBackground();

		//paint border
		gc.setForeground(org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.drawRectangle(xOff,yOff,width,height);


		//draw string label
		if (this.getAttrValue("label")!=null){
			gc.setForeground(org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			gc.drawText(this.getAttrValue("label"),xOff+3,yOff+3);
		}
		
		//paint tabs
		
		if (isShowTab){
			gc.setForeground(org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			// The white line is drawn over the bottom border, so the active tab's header looks
			// open toward the page below it.
			gc.drawLine(xOff+1,yOff+height,xOff+width-1,yOff+height);
		}
		
		
		// set the size of childs
		Point size = this.getParentWrapper().getSize();  //get TabPanelWrapper's size
		// Children get the parent panel's size less 4 pixels each way and less the 25-pixel title
		// strip. For example, a 300x200 panel gives children 296x171.
		size.x = size.x-4;
		size.y = size.y-titleHeight-4;

		//paint childs
		gc.setClipping(parentClipRect);
		// An inactive tab paints only its header and skips its children.
		if (!this.isShowTab){
			return;
		}
		
		for (int i = 0; i < childs.size();i++){
			VisualElementWrapper wrapper = (VisualElementWrapper) childs.elementAt(i);
			// The size is applied on every paint, so any size a child set for itself is replaced
			// by the panel's inner size.
			wrapper.setSize(size.x,size.y);
			wrapper.paintControl(gc,xOff,yOff);
		}
	}
	
	public void setIsShow(boolean value){
		// Only the inherited isShow flag changes here; the children are left alone, unlike in
		// setIsActivate.
		this.isShow = value;
	}
	
	public void setIsActivate(boolean value){
		isShowTab=value;
		for(int i = 0;i<childs.size();i++){
			VisualElementWrapper wrapper = (VisualElementWrapper)childs.elementAt(i);
			wrapper.setIsShow(value);
		}
	}
	
	public void addChild(VisualElementWrapper child){
		Rectangle rect0 = this.getRectangle();
		Rectangle rect = this.getParentWrapper().getRectangle();
		
		int xOff = rect.x + 2;
		// x comes from the parent panel's rectangle and y from this tab's own rectangle. With the
		// parent at x=10 and the tab at y=40, the child lands at (12, 67), sized to the parent's
		// width minus 2 and height minus 27.
		int yOff = rect0.y + titleHeight+2;
		child.setResizable(false);
		child.setMoveable(false);
		child.setIsShow(isShowTab);
		child.setBounds(xOff,yOff,rect.width-2,rect.height-titleHeight-2);
		childs.addElement(child);
	}
	
}

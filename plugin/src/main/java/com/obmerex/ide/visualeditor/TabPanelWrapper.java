/*
 * Lays out tab headers (TabItemWrapper children) left to right in 60-pixel slots along a 25-pixel
 * title strip. childActivated keeps at most one of them active. Each paint first lays the headers
 * out again, then draws the body frame, the activation, selection and tab-order markers, and
 * finally the children. addChild and childActivated cast children to TabItemWrapper, so only tab
 * items can be added. getIsCanSetTabOrder always returns false for this panel.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class TabPanelWrapper extends VisualElementWrapper {
	private int titleHeight = 25;
	private VisualElementWrapper activateWrapper;
		
	public TabPanelWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
		super(pWrapper,node,profile);
	}

	public TabPanelWrapper() {
		super();
	}
	
	public void paintControl(GC gc,int xOffset,int yOffset){
		int xOff = this.x+xOffset;
		int yOff = this.y+yOffset;
		// Layout runs before every paint, so the header positions always follow the panel's
		// current position and width.
		layOut();
		
		//paint border
		Rectangle parentClipRect = gc.getClipping();
		Rectangle clipRect = clipRect(getRectangle(),parentClipRect);
		gc.setClipping(clipRect);

		
		gc.getBackground();
		
		// The fill uses whatever background the GC already has; the getBackground call above
		// changes nothing.
		gc.fillRectangle(xOff,yOff,width,height);
		gc.setForeground(org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		// The frame starts below the title strip. A dark outer rectangle plus a white one inset by
		// a pixel give a bevelled edge.
		gc.drawRectangle(xOff,yOff+titleHeight,width,height-titleHeight);
		gc.setForeground(org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		gc.drawRectangle(xOff+1,yOff+titleHeight+1,width-2,height-titleHeight-2);

		if (isActivated){
			// The marker painters receive the caller's offsets, not the absolute xOff/yOff.
			paintActivateSymbol(gc,xOffset,yOffset);
		}
		if (isSelected){
			paintSelectedSymbol(gc,xOffset,yOffset);
		}
		if (getParentWrapper()!=null && getParentWrapper().getIsSetTabOrder()){
			paintTabOrderSymbol(gc,xOffset,yOffset);			
		}
		// paint child
		for (int i = 0; i < childs.size();i++){
			VisualElementWrapper wrapper = (VisualElementWrapper) childs.elementAt(i);
			// xOff appears on both sides of the test, so it reduces to wrapper.x > width. This
			// overrides the visibility that layOut has just set.
			if ((xOff+wrapper.x) > (xOff+width)){
				wrapper.setIsShow(false);
			}else{
				wrapper.setIsShow(true);
			}
			wrapper.paintControl(gc,xOff,yOff);
		}
		gc.setClipping(parentClipRect);
	}
	
	public void addChild(VisualElementWrapper child){
		Rectangle rect = this.getRectangle();
		int xOff = rect.x; // target position
		int yOff = rect.y;
		child.setResizable(false);
		child.setMoveable(false);
		((TabItemWrapper)child).setIsActivate(false);  // new tab starts inactive

		for (int i = 0; i < childs.size();i++){
			VisualElementWrapper aChild = (VisualElementWrapper) childs.elementAt(i);	
			// A new header goes after the existing ones. With the panel at x=10 and two 60-pixel
			// tabs already added, it starts at x=130.
			xOff = xOff + aChild.width;
		}
		child.setBounds(xOff,yOff,60,titleHeight);
		// A header that starts past the panel's right edge is hidden. Visibility is worked out
		// again by layOut on the next paint.
		if (xOff>rect.x+this.width){
			child.setIsShow(false);
		}
		childs.addElement(child);
	}
	
	private void layOut(){
		Rectangle rect = this.getRectangle();
		int xOff = rect.x; // target position
		int yOff = rect.y;

		for (int i = 0; i < childs.size();i++){
			VisualElementWrapper aChild = (VisualElementWrapper) childs.elementAt(i);	
			// Every header is given a 60-by-25 slot, whatever size it had before, so slot
			// positions step by the headers' widths.
			aChild.setBounds(xOff,yOff,60,titleHeight);
			if (xOff>rect.x+this.width){
				aChild.setIsShow(false);
			}else{
				aChild.setIsShow(true);
			}
			xOff = xOff + aChild.width;
		}
	}
	
	public void childActivated(VisualElementWrapper child,boolean value){
		if (value){
			// The previous tab is deactivated first, so only one tab shows its children. A call
			// with value false is ignored and leaves the current tab active.
			if (activateWrapper!=null && activateWrapper!=child){
				((TabItemWrapper)activateWrapper).setIsActivate(false);
			}
			((TabItemWrapper)child).setIsActivate(true);	
			activateWrapper = child;
		}				
	}
	
	public boolean getIsCanSetTabOrder(){
		return false;
	}

}

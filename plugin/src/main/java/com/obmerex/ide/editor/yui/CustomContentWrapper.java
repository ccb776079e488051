/*
 * Draws a free-text block that shows its "content" attribute, truncated to fit its width, and can
 * also hold stacked children. It resolves its own y by asking whichever container type is its
 * parent. Its width follows the parent's width minus the margins.
 */
package com.obmerex.ide.editor.yui;

import org.eclipse.swt.graphics.GC;

public class CustomContentWrapper extends YUIWrapper {
	public int getPanelHeight(){
		return 35;
	}
	
	public int getRectColor(){
		if(isActivated)
			return 5;
		else
			return 15;
	}
	
	public boolean showHead(){
		return false;
	}
	
	public int getCHeight() {
		if (childs.size()!=0){
			int result = 0;
			for (int i = 0; i < childs.size(); i++) {
				if (childs.elementAt(i) instanceof YUIWrapper)
					result = result + vSpace+((YUIWrapper) childs.elementAt(i)).getCHeight();
			}
			// A 25-pixel header band sits above the stacked children, and the total has a floor of
			// 40; with no children the fixed panel height of 35 is used.
			height = result+vSpace+25;
			if (height<40)
				height = 40;
		}else{
			height = getPanelHeight();
		}
		return height;
	}
	public int getCWidth(){
		int cwidth = ((YUIWrapper)getParentWrapper()).getCWidth();
		width = cwidth-2*hSpace;
		return width;
	}
	public int getCY(){
		int cy = 0;
		// Each supported parent type positions this block through its own getCY(child); any other
		// parent yields vSpace and leaves y unchanged.
		if (getParentWrapper() instanceof UnitWrapper){
			UnitWrapper unitParent = (UnitWrapper)getParentWrapper();
			cy = unitParent.getCY(this);
			y = cy;
			return y;
		}else if (getParentWrapper() instanceof ContentWrapper){
			ContentWrapper contentWrapper = (ContentWrapper)getParentWrapper();
			cy = contentWrapper.getCY(this);
			y = cy;
			return y;
		}else if (getParentWrapper() instanceof HeadWrapper){
			HeadWrapper headParent = (HeadWrapper)getParentWrapper();
			cy = headParent.getCY(this);
			y = cy;		
			return y;
		}else if (getParentWrapper() instanceof CustomContentWrapper){
			cy = ((CustomContentWrapper) getParentWrapper()).getCY(this);
			y = cy;
			return y;
		}else if (getParentWrapper() instanceof PanelWrapper){
			cy = ((PanelWrapper) getParentWrapper()).getCY(this);
			y = cy;
			return y;
		}
		return vSpace;
	}
	public int getCY(YUIWrapper wrapper){
		int cy=0;
		for (int i=0;i<childs.size();i++){
			if (childs.elementAt(i).equals(wrapper))
				break;
			cy=cy+vSpace+((YUIWrapper)childs.elementAt(i)).getCHeight();
		}
		cy=cy+vSpace+25;
		return cy;
	}
	
	public void paintControl(GC gc,int xOffset, int yOffset){
		super.paintControl(gc, xOffset, yOffset);
		
		try {
			String content = getXMLNode().getAttrValue("content");
			int strWidth = 0;
			int idx = 0;
			// Adds up glyph advance widths until the text fills all but 30 pixels of the block.
			// With "..." appended when cut, the text stays inside the box.
			while(strWidth<getCWidth()-30 && idx<content.length()){
				char ch = content.charAt(idx++);
				strWidth += gc.getAdvanceWidth(ch);
			}
			if (idx<content.length()){
				content = content.substring(0, idx)+"...";
			}
			
			// Any exception, including a null content attribute, skips drawing the text.
			gc.drawText(content, x+xOffset+5, y+yOffset+5 );

		} catch (Exception e) {
		}
	}

}

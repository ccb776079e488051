/*
 * Lays out the page header band, which is pinned at the top-left margin of the desktop and takes
 * the desktop width minus the margins. Its children stack vertically below a 20-pixel header, and
 * its height sums theirs with a floor of 40.
 */
package com.obmerex.ide.editor.yui;

public class HeadWrapper extends YUIWrapper{
	public int getRectColor(){
		if(isActivated)
			return 5;
		else
			return 15;
	}
	
	public boolean showHead(){
		return true;
	}
	
	public int getCHeight() {
		int result = 0;
		for (int i = 0; i < childs.size(); i++) {
			if (childs.elementAt(i) instanceof YUIWrapper)
				result = result + vSpace+((YUIWrapper) childs.elementAt(i)).getCHeight();
		}
		height = result+vSpace+20;
		if (height<40)
			height = 40;
		return height;
	}
	
	public int getCWidth(){
		// The width comes from the desktop directly, whatever the immediate parent is.
		int cwidth = getDesktopWrapper().getCWidth();
		width = cwidth - 2*hSpace;
		return width;
	}	
	
	public int getCX(){
		x = hSpace;
		return x;
	}
	public int getCY(){
		y = vSpace;
		return y;
	}
	public int getCY(YUIWrapper wrapper){
		int cy=0;
		for (int i=0;i<childs.size();i++){
			if (childs.elementAt(i).equals(wrapper))
				break;
			cy=cy+vSpace+((YUIWrapper)childs.elementAt(i)).getCHeight();
		}
		// With vSpace 5 and one earlier child of height 30, the next child's y is 5+30+5+20 = 60.
		cy=cy+vSpace+20;
		return cy;

	}
	

}

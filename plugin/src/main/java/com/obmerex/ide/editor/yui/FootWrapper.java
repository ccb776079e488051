/*
 * Places the foot below the desktop's head and content by adding their heights and margins, and
 * caches the result in y.
 */
package com.obmerex.ide.editor.yui;

public class FootWrapper extends HeadWrapper{
	
	public int getCY(){
		int cy = 0;
		DesktopWrapper desktop= (DesktopWrapper)getParentWrapper();
		if (desktop.getHead()!=null)
			cy = cy + vSpace + desktop.getHead().getCHeight();
		
		if (desktop.getContent()!=null)
			cy = cy + vSpace + desktop.getContent().getCHeight();
		y =	cy + vSpace;
		return y;
	}
}

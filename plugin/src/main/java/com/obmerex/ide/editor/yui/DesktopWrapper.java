/*
 * Root of the page layout tree: it holds the head, content, foot and menu wrappers and supplies
 * the base width that nested wrappers shrink by their margins. Its height is the sum of its
 * children's heights. It also has lookups that children use to find their siblings.
 */
package com.obmerex.ide.editor.yui;

import com.obmerex.ide.visualeditor.VisualElementWrapper;

public class DesktopWrapper extends YUIWrapper{
	
	public DesktopWrapper(){
		this.setResizable(true);
	}
	public int getRectColor(){
		return 15;
	}
	public boolean showHead(){
		return false;
	}
	public int getCHeight(){
		int result = 0;
		for (int i=0;i<childs.size();i++){
			if (childs.elementAt(i) instanceof YUIWrapper)
				result = result +vSpace+((YUIWrapper)childs.elementAt(i)).getCHeight();
		}
		// No minimum height and no header band, unlike the nested wrappers.
		height = result+vSpace;
		return height;
	}
	public int getCWidth(){
		// Returns the stored width as is; the widths of all descendants are derived from it.
		return width;
	}

	//取得自己的head
	public HeadWrapper getHead(){
		for (int i=0;i<childs.size();i++){
			// FootWrapper extends HeadWrapper, so it has to be excluded explicitly to find the
			// real head.
			if (childs.elementAt(i) instanceof HeadWrapper && !(childs.elementAt(i) instanceof FootWrapper))
				return (HeadWrapper)childs.elementAt(i);
		}	
		return null;
	}
	//取得自己的Content部分
	public ContentWrapper getContent(){
		for (int i=0;i<childs.size();i++){
			if (childs.elementAt(i) instanceof ContentWrapper)
				return (ContentWrapper)childs.elementAt(i);
		}	
		return null;
	}
	//取得自己的menu
	public MenuWrapper getMenu(){
		for (int i = 0; i<childs.size(); i++){
			VisualElementWrapper aChild = (VisualElementWrapper)childs.elementAt(i);
			// Matches on the XML node name and then casts the child to MenuWrapper.
			if ("menu".equals(aChild.getXMLNode().getNodeName()))
				return (MenuWrapper)aChild;
		}
		return null;
	}
	
}

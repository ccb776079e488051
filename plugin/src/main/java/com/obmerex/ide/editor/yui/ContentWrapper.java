/*
 * Lays out the content region of a YUI page in the visual editor, in one of two styles chosen from
 * the children: unit style, where up to two children sit side by side, or grid style, where
 * children stack vertically. Child wrappers call getCX, getCY and getCWidth with themselves as the
 * argument to get their position and width. Those results depend on the "mode" attribute and on
 * this wrapper's own width, which it derives from its parent's width. getCHeight recurses into the
 * children and caches the result in height.
 */
package com.obmerex.ide.editor.yui;

import com.obmerex.ide.editor.Wrapper;

public class ContentWrapper extends YUIWrapper {
	/**
	 * Values matched against the "mode" attribute; modes above 7 (MR180, MR240, MR300) put the
	 * first child on the left, while the rest put it on the right.
	 */
	public static int ML160=5,ML180=6,ML300=7,MR180=8,MR240=9,MR300=10;
	private UnitWrapper mainUnit = null;
	
	public boolean showHead(){
		return true;
	}
	
	public int getRectColor(){
		if(isActivated)
			return 5;
		else
			return 15;
	}
	
	public int getMode(){
		// With a missing or non-numeric "mode", the default of 5 equals ML160.
		int mode = 5;
		try {
			mode = new Integer(node.getAttrValue("mode"));
		} catch (Exception e) {
		}
		return mode;
	}
	
	/**
	 * 获取相对X
	 */
	public int getCX(UnitWrapper child){
		// The first child is placed after the second child's width unless the mode is above 7. For
		// example, with hSpace 10 in ML160, the first child gets x = 20 + the second child's
		// width.
		if (childs.size()>0  &&  isUnitStyle()){
			if (childs.size()==1)
				return hSpace;
			if (childs.get(0).equals(child)){
				if (getMode()>7)
					return hSpace;
				else{
					int cx = hSpace*2+getCWidth((UnitWrapper)childs.elementAt(1));
					return cx;
				}
			}else{
				if (getMode()>7){
					int cx = hSpace*2+getCWidth((UnitWrapper)childs.elementAt(0));
					return cx;
				}else
					return hSpace;
			}
		}else{
			return hSpace;
		}
	}
	
	/**
	 * 取得相对Y
	 */
	public int getCY(YUIWrapper wrapper){
		// In unit style every child shares one row, so all get the same y below the 20-pixel
		// header band.
		if (childs.size()>0  &&  isUnitStyle()){
			return vSpace+20;
		}else{
			// Stacks siblings: with vSpace 5 and two earlier children 40 and 60 high, y =
			// 5+40+5+60+5+20 = 135.
			int cy=0;
			for (int i=0;i<childs.size();i++){
				if (childs.elementAt(i).equals(wrapper))
					break;
				cy=cy+vSpace+((YUIWrapper)childs.elementAt(i)).getCHeight();
			}
			cy=cy+vSpace+20;
			return cy;
		}
	}

	/**
	 * 取得自适应的高度
	 */
	public int getCHeight() {
		// Checked first, so the empty case gets 40, not the unit-style minimum of 100.
		if (childs.size()==0){
			height = 40;
			return height;
		}
		if (childs.size()>0  &&  isUnitStyle()){
			int result = 0;
			for (int i = 0; i < childs.size(); i++) {
				if (childs.elementAt(i) instanceof YUIWrapper) {
					int temp = vSpace+((YUIWrapper) childs.elementAt(i)).getCHeight();
					if (temp>result)
						result=temp;
				}
			}
			// Height is the tallest child plus the header band and margins, with a floor of 100.
			height = result+20+vSpace;
			if (height<100)
				height = 100;
			return height;
		}else{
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

	}
	
	//判断某个部件是否为自己的孩子
	public boolean isRelaUnit(UnitWrapper unitWrapper){
		// An inactive wrapper reports no related units, even its own children.
		if (!isActivated)
			return false;
		for (int i=0;i<childs.size();i++){
			Object obj = childs.elementAt(i);
			if (obj.equals(unitWrapper))
				return true;
		}
		return false;
	}
	
	//是否为一个完备的Unit
	public boolean isMainUnit(UnitWrapper unitWrapper){
		if (childs.size()>0 && isUnitStyle() && childs.get(0).equals(unitWrapper)){
			return true;
		}
		return false;
	}
	
	/**
	 * 样式为Unit
	 */
	public boolean isUnitStyle(){
		// Any child whose element is named "unit" selects unit style, and so does having no
		// children.
		for (int i=0;i<childs.size();i++){
			Wrapper wrapper = (Wrapper)childs.elementAt(i);
			if ("unit".equals(wrapper.getElement().getElementName()))
				return true;
		}
		if (childs.size()==0)
			return true;
		return false;
	}
	
	/**
	 * 样式为Grid
	 */
	public boolean isGridStyle(){
		if (childs.size()==0)
			return true;
		return !isUnitStyle();
	}
	
	public int getCWidth(){
		int cwidth = ((YUIWrapper)getParentWrapper()).getCWidth();
		width = cwidth-2*hSpace;
		return width;
	}
	/**
	 * 获取自己内部孩子的相对宽度
	 */
	public int getCWidth(UnitWrapper child){
		// A lone child fills the width minus the margins on both sides.
		if (childs.size()==1){
			return (getCWidth()-2* hSpace);
		}
		if (((Wrapper)childs.elementAt(0)).equals(child)){
			if (getMode()==ML160){
				// The first child takes what remains after the fixed side column. For example,
				// with a parent width of 1000 and hSpace 10, getCWidth() is 980, so ML160 gives
				// 980-30-160 = 790, floored at 10.
				int w = getCWidth()-3*hSpace-160;
				if (w<10)
					w=10;
				return w;
			}
			if (getMode()==ML180){
				int w = getCWidth()-3*hSpace-180;
				if (w<10)
					w=10;
				return w;
			}
			if (getMode()==ML300){
				int w = getCWidth()-3*hSpace-300;
				if (w<10)
					w=10;
				return w;
			}			
			if (getMode()==MR180){
				int w = getCWidth()-3*hSpace-180;
				if (w<10)
					w=10;
				return w;
			}
			if (getMode()==MR240){
				int w = getCWidth()-3*hSpace-240;
				if (w<10)
					w=10;
				return w;
			}			
			if (getMode()==MR300){
				int w = getCWidth()-3*hSpace-300;
				if (w<10)
					w=10;
				return w;
			}			
		}else{				
			// The second child gets the fixed column width, unless that would leave less than 10
			// for the first child; it then takes all but 10.
			if (getMode()==ML160){
				int w = getCWidth()-3*hSpace-160;
				if (w<10)
					return getCWidth()-3*hSpace-10;
				return 160;
			}
			if (getMode()==ML180){
				int w = getCWidth()-3*hSpace-180;
				if (w<10)
					return getCWidth()-3*hSpace-10;
				return 180;
			}
			if (getMode()==ML300){
				int w = getCWidth()-3*hSpace-300;
				if (w<10)
					return getCWidth()-3*hSpace-10;
				return 300;
			}			
			if (getMode()==MR180){
				int w = getCWidth()-3*hSpace-180;
				if (w<10)
					return getCWidth()-3*hSpace-10;
				return 180;
			}
			if (getMode()==MR240){
				int w = getCWidth()-3*hSpace-240;
				if (w<10)
					return getCWidth()-3*hSpace-10;
				return 240;
			}
			if (getMode()==MR300){
				int w = getCWidth()-3*hSpace-300;
				if (w<10)
					return getCWidth()-3*hSpace-10;
				return 300;
			}			
		}
		// Reached with two or more children when the mode matches none of the constants.
		return 0;
	}
	
	public int getCY(){
		int cy = 0;
		// Directly under the desktop, the content sits below the head and caches y; otherwise it
		// returns vSpace without touching y.
		if (getParentWrapper() instanceof DesktopWrapper){
			DesktopWrapper desktop = getDesktopWrapper();
			HeadWrapper head = desktop.getHead();
			if(head != null){
				cy = head.getCY()+head.getCHeight()+vSpace;
				y = cy;
				return cy;
			}
		}
		return vSpace;		
	}

}

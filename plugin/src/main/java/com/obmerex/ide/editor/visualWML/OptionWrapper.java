/*
 * Visual wrapper for an option element that cannot be resized. It draws a circle, or a square when
 * the parent's multiple attribute is "true", then draws its children and the activation marker.
 * layout places the children 25 pixels to the right of the option's own position to leave room for
 * that symbol.
 */
package com.obmerex.ide.editor.visualWML;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualJsp.VisualContainerWrapper;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class OptionWrapper extends VisualContainerWrapper{
	public OptionWrapper(){
		setResizable(false);
	}

	public OptionWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile){		
		super(pWrapper, node, profile);
		setResizable(false);
	}
	
	/**
	 * A size of zero or less is replaced with 50 by 20 before drawing.
	 */
	public void drawMe(GC gc) {
		int cltWidth = gc.getClipping().width;
		if(width <= 0) {
			width = 50;
		}
		
		if(height <= 0) {
			height = 20;
		}
		XMLNode node = this.getXMLNode();
		String type = "radio";
		if ("true".equals(node.getParent().getAttrValue("multiple"))){
			type = "checkbox";
		}
		
		if("radio".equals(type)) {
			Color forColor = gc.getForeground();;
			// The color is created for drawing and disposed right after the foreground is
			// restored, which releases its resource.
			Color color = new Color(null,127,157,185);
			
			int ww = 13;
			
			gc.setForeground(color);
			// The 13-pixel symbol sits 2 pixels in from the left edge and is centered vertically;
			// with a height of 20 it starts 3 pixels below y.
			gc.drawArc(this.x + 2, y + (this.height - ww)/2, ww, ww, 0, 360);
			gc.setForeground(forColor);
			color.dispose();
		}else if("checkbox".equals(type)) {
			Color forColor = gc.getForeground();;
			Color color = new Color(null,28,81,128);
			
			int ww = 13;
			
			gc.setForeground(color);
			gc.drawRectangle(this.x + 2, y + (this.height - ww)/2, ww, ww);
			gc.setForeground(forColor);
			color.dispose();
		}
		
		// Container children draw themselves with drawMe; other children are painted with a zero
		// offset.
		for(int i = 0; i < this.childs.size(); i++) {
			VisualElementWrapper aChild = (VisualElementWrapper)childs.elementAt(i);
			if(aChild instanceof VisualContainerWrapper){
				VisualContainerWrapper vc = (VisualContainerWrapper) aChild;
				vc.drawMe(gc);
			}else{
				aChild.paintControl(gc, 0, 0);
			}
		}	
		
		if(isActivated) {
			paintActivateSymbol(gc);
		}	
	}
	
	
	public boolean shoudChangeLine() {
		return true;
	}
	
	/**
	 * Children are laid out from x0 + 25, then the wrapper moves back to x0 and its width grows by
	 * 25 to cover the symbol. With x0 of 10, children start at 35.
	 */
	public Rectangle layout(int x0, int y0, int cltWidth) {		
		super.layout(x0 + 25, y0, cltWidth);
		this.x = x0;
		this.y = y0;
		this.width += 25;
		return new Rectangle(x0, y0, width, height);
			
	}	
	
}

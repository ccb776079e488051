/*
 * Paints a table column header: a 3D box 20 pixels high across the wrapper's width, its label text
 * and, when activated, a two-tone green line along the right and bottom edges. It then paints its
 * children, using its own position as their offset.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

public class TableColumnWrapper extends VisualElementWrapper {
	
	public TableColumnWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
		super(pWrapper,node,profile);
	}
	
	public TableColumnWrapper() {
		super();
	}

	public void paintControl(GC gc,int xOffset,int yOffset){

		int xOff = x+xOffset;
		int yOff = y+yOffset;
		gc.setForeground(org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		// The header height is fixed at 20 pixels, whatever height the wrapper has.
		draw3DRect(gc,xOff,yOff,width-1,20,1,org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		if (this.getAttrValue("label")!=null){
			String text = this.getAttrValue("label"); 
			// The raw label goes through getExternResource before it is drawn, so the text shown
			// can differ from the attribute value.
			text = super.getExternResource(text);
			gc.drawText(text,xOff+4,yOff+5);
		}
		if (isActivated){
			// Dark green lines at x=width-1 and y=22, with lighter green at x=width and y=21, make
			// a two-pixel highlight on the right and bottom of the header.
			gc.setForeground(org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));
			gc.drawLine(xOff+width-1,yOff+3,xOff+width-1,yOff+21);
			gc.drawLine(xOff,yOff+22,xOff+width,yOff+22);
			
			gc.setForeground(org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_GREEN));
			gc.drawLine(xOff+width,yOff+3,xOff+width,yOff+21);
			gc.drawLine(xOff+1,yOff+21,xOff+width+1,yOff+21);
		}

		// paint child
		for (int i = 0; i < childs.size();i++){
			VisualElementWrapper aChild = (VisualElementWrapper) childs.elementAt(i);		
			aChild.paintControl(gc,xOff,yOff);
		}
	}
}

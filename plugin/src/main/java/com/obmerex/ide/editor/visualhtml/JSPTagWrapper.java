/*
 * Draws a JSP tag element as a fixed 57 by 17 box holding the element's icon and name, followed by
 * the activation, selection and tab order marks. When the tag has children it outlines the box in
 * black and paints each child with the tag's own position as the offset, so child coordinates are
 * relative to the tag. The clipping and background colour are restored before returning.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class JSPTagWrapper extends VisualElementWrapper {
	
	public JSPTagWrapper() {
		width = 57;
		height = 17;
	}

	public JSPTagWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
		super(pWrapper, node, profile);
		width = 57;
		height = 17;
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {

		int x = this.x + xOffset;
		int y = this.y + yOffset;
		
		Rectangle parentClipRect = gc.getClipping();
		Rectangle clipRect = clipRect(getRectangle(),parentClipRect);

		gc.setClipping(clipRect);

		Color bkColor = gc.getBackground();
		
		Image image = element.getImage();
		if (image != null) {
			gc.drawImage(image, x,y);
		}
		
		// The flags draw the text transparently and honour line delimiters. The text starts 16
		// pixels right of the icon.
		gc.drawText(getElement().getElementName(), x+16, y+3, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
		
		if (isActivated) {
			paintActivateSymbol(gc,xOffset,yOffset);
		}
	
		if (isSelected) {
			paintSelectedSymbol(gc,xOffset,yOffset);
		}
		
		if( getParentWrapper() != null &&
			( getParentWrapper().getIsSetTabOrder()) ){
			paintTabOrderSymbol(gc,xOffset,yOffset);
		}
		
		if( childs.size() > 0 ){
			// The black border is drawn only when the tag has children.
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			gc.drawRectangle(x,y,width,height);
		}
		
		// Children are painted last, on top of the tag's own drawing, with x and y as their
		// origin.
		for( int i = 0; i < childs.size(); i ++ ){
			VisualElementWrapper wrapper = (VisualElementWrapper) childs.elementAt(i);
			wrapper.paintControl( gc,x,y );
		}
		
		gc.setBackground(bkColor);

		gc.setClipping(parentClipRect);
	}
}

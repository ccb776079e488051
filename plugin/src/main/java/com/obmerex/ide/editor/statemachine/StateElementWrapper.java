/*
 * Draws one state box in the state-machine editor. The box is a filled rounded rectangle holding
 * an optional centred image, the centred label and a separator line, then one text line for each
 * element child of the matching common-state node, then the activation, selection and tab-order
 * marks and finally the child wrappers. The matching node is looked up on the first paint from the
 * editor's common states by element name, and only when the editor is a StateMachineVisualPanel or
 * a StateMachineViewer. If the lookup throws, the node stays null and only the image and label are
 * drawn.
 */
package com.obmerex.ide.editor.statemachine;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualflow.ActionElementWrapper;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class StateElementWrapper extends ActionElementWrapper {
	/**
	 * Cached common-state node for this element. It stays null until a lookup succeeds, so a
	 * failed lookup is tried again on every paint.
	 */
	XMLNode stateNode=null;
	public StateElementWrapper(){
		super();
	}
	public StateElementWrapper(
		VisualElementWrapper pWrapper,
		XMLNode node,
		EditorProfile profile) {
		super(pWrapper,node,profile);
	}
	public void paintControl(GC gc, int xOffset, int yOffset) {
		if(stateNode==null){
			if(editor instanceof StateMachineVisualPanel){
				try{
				stateNode=((StateMachineVisualPanel)editor).getCommonStates().findChildNode(this.element.getElementName());						
				}catch(Exception e){
				}				
			}else
			if(editor instanceof StateMachineViewer){
				try{
				stateNode=((StateMachineViewer)editor).getCommonStates().findChildNode(this.element.getElementName());						
				}catch(Exception e){
				}				
			}
			
		}
		int x = this.x + xOffset;
		int y = this.y + yOffset;
		Rectangle parentClipRect = gc.getClipping();
		// The clip is narrowed to this element's rectangle within the parent clip and put back
		// after the children are painted, so nothing drawn here leaks into siblings.
		Rectangle clipRect = clipRect( getRectangle(), parentClipRect);
		gc.setClipping(clipRect);
		gc.fillRectangle(x, y, width, height);
		gc.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_BLACK ) );
		//A Flow element draws a nice Image on top, then its Label, then shows its content	
		int w, h;
		Image im = element.getImage();
		int txtY = y + 3;
		if (im != null ) {
			w = im.getBounds().width ;
			gc.drawImage(im, x + (width - w)/2, y + 3);
			txtY += im.getBounds().height + 2;
		}
		String s = getElement().getLabel();		
		// Estimates the width as average char width times the label's byte count in the platform
		// encoding. With an 8-pixel average and a 5-byte label, w is 40 and the text starts at x +
		// (width - 40)/2. Multi-byte characters widen the estimate.
		w = gc.getFontMetrics().getAverageCharWidth() * s.getBytes().length;
		h = gc.getFontMetrics().getHeight();
		gc.drawText(s,x + (width - w)/2, txtY);
		gc.drawLine(x, txtY + h + 3, x+width, txtY + h + 3);
		txtY += h + 10;
		if(stateNode!=null){
			for(int i=0;i<stateNode.getChilds().size();i++){
				XMLNode node=(XMLNode)stateNode.getChilds().elementAt(i);
				// Skips "document" and "#text" nodes, so only element children are listed, each
				// one h + 3 pixels below the last.
				if(!"document".equals(node.getNodeName())&&!"#text".equals(node.getNodeName())){
					gc.drawText(node.getNodeName(),x+10, txtY);
					txtY += h + 3;					
				}
			}
		}
		gc.drawRoundRectangle(x,y,width,height,10,10);
		if (isActivated) {
			paintActivateSymbol(gc, xOffset, yOffset);
		}
		if (isSelected) {
			paintSelectedSymbol(gc, xOffset, yOffset);
		}
		if (getParentWrapper() != null
			&& getParentWrapper().getIsSetTabOrder()) {
			paintTabOrderSymbol(gc, xOffset, yOffset);
		}

		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper) childs.elementAt(i);
			// Children are painted with this element's absolute origin as their offset.
			wrapper.paintControl(gc, x, y);
		}
		gc.setClipping(parentClipRect);

	}

}

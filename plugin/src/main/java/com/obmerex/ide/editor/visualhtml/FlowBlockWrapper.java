/*
 * Acts as a hidden, fixed-size, fixed-position block that refuses incoming links. When painted, it
 * draws its children offset by its own position. It then draws a transition arrow from itself to
 * each child.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * 可视化元素的包装类
 */
public class FlowBlockWrapper extends HTMLFlowElementWrapper {

	public FlowBlockWrapper() {
		super();
		setResizable(false);
		setMoveable(false);
		setIsShow(false);
	}

	public FlowBlockWrapper(VisualElementWrapper pWrapper, XMLNode node,
			EditorProfile profile) {
		super(pWrapper, node, profile);
		setResizable(false);
		setMoveable(false);
		setIsShow(false);
	}

	public boolean isCanLinkIn(VisualElementWrapper wrapper){
		return false;
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {
		if( childs == null ) return;
		
		
		int x = this.x + xOffset;
		int y = this.y + yOffset;
		Rectangle parentClipRect = gc.getClipping();
		Rectangle clipRect = clipRect(this.getRectangle(), parentClipRect);
		gc.setClipping(clipRect);

		gc.setClipping(parentClipRect);
		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper wrapper = (VisualElementWrapper)childs.elementAt(i);
			wrapper.paintControl(gc,x,y);
		}
		// A single "transition" node is shared by all the temporary link wrappers, which are
		// rebuilt on each paint and then discarded.
		XMLNode node = new XMLNode();
		node.setNodeName("transition");
		ElementLinkWrapper lWrapper = null;
		for (int i = 0; i < childs.size(); i++) {
			lWrapper = new ElementLinkWrapper(this,(VisualElementWrapper)childs.elementAt(i),node,editor.getEditorProfile());
			// The link wrapper's constructor does not set editor, and its paintControl needs
			// editor.
			lWrapper.editor = this.editor;
			lWrapper.paintControl(gc,x,y);
		}
	}

}

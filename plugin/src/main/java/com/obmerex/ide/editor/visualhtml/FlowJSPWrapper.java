/*
 * Represents an element that accepts incoming links. After normal painting, it draws a transition
 * arrow to each of its children, skipping children whose element name is "block".
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.graphics.GC;

public class FlowJSPWrapper extends HTMLFlowElementWrapper {

	public FlowJSPWrapper() {
		super();
	}

	public FlowJSPWrapper(VisualElementWrapper pWrapper, XMLNode node,
			EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public boolean isCanLinkIn(VisualElementWrapper wrapper){
		return true;
	}
	
	public void paintControl(GC gc, int xOffset, int yOffset) {
		super.paintControl(gc, xOffset, yOffset);
		if (childs == null)
			return;

		ElementLinkWrapper wrapper = null;
		XMLNode node = new XMLNode();
		node.setNodeName("transition");
		// block children get no link
		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper childWrapper = (VisualElementWrapper)childs
					.elementAt(i);
			if("block".equals(childWrapper.getElement().getElementName())) continue;
			wrapper = new ElementLinkWrapper(this, childWrapper,
					node, editor.getEditorProfile());
			// The link wrapper needs editor for its lookup and clipping, and its constructor does
			// not set it.
			wrapper.editor = this.editor;
			wrapper.paintControl(gc, x, y);
		}
	}

}

/*
 * Paints the element normally, then draws a transition arrow to the element named by its srvOpName
 * attribute. Nothing extra is drawn when the element has no child list or no srvOpName.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.graphics.GC;

public class FlowOpActionWrapper extends HTMLFlowElementWrapper {

	public FlowOpActionWrapper() {
		super();
	}

	public FlowOpActionWrapper(VisualElementWrapper pWrapper, XMLNode node,
			EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {
		super.paintControl(gc, xOffset, yOffset);
		if (childs == null)
			return;

		VisualElementWrapper dst = null;
		ElementLinkWrapper wrapper = null;
		XMLNode node = new XMLNode();
		node.setNodeName("transition");
		String opName = getAttrValue("srvOpName");
		if (opName == null) {
			return;
		}
		// If no element has that name, the link's paintControl finds no destination and draws
		// nothing.
		dst = editor.getVisualElementNamed(opName);
		wrapper = new ElementLinkWrapper(this, dst, node, editor
				.getEditorProfile());
		wrapper.editor = this.editor;
		wrapper.paintControl(gc, x, y);
	}

}

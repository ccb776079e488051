/*
 * Paints the element, then draws a transition arrow to the target chosen by actionType, and
 * finally one arrow to each child. "JSPFile" targets the element named by jspFileName, and
 * "serverOperation" targets the one named by srvOpName. Other action types get no target arrow but
 * still get child arrows.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.graphics.GC;

public class FlowFormWrapper extends HTMLFlowElementWrapper {

	public FlowFormWrapper() {
		super();
	}

	public FlowFormWrapper(VisualElementWrapper pWrapper, XMLNode node,
			EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {
		super.paintControl(gc, xOffset, yOffset);
		VisualElementWrapper dst = null;
		ElementLinkWrapper wrapper = null;
		XMLNode node = new XMLNode();
		node.setNodeName("transition");
		String actionType = getAttrValue("actionType");
		// A missing actionType, or a missing target name below, returns before any child arrows
		// are drawn.
		if (actionType == null) {
			return;
		}
		String jspFileName;
		if ("JSPFile".equals(actionType)) {
			jspFileName = getAttrValue("jspFileName");
			if (jspFileName == null) {
				return;
			}
			dst = editor.getVisualElementNamed(jspFileName);
			wrapper = new ElementLinkWrapper(this, dst, node,
					editor.getEditorProfile());
			wrapper.editor = this.editor;
			wrapper.paintControl(gc, x, y);
		} else if ("serverOperation".equals(actionType)) {
			String opName = getAttrValue("srvOpName");
			if (opName == null) {
				return;
			}
			dst = editor.getVisualElementNamed(opName);
			wrapper = new ElementLinkWrapper(this, dst, node, editor
					.getEditorProfile());
			wrapper.editor = this.editor;
			wrapper.paintControl(gc, x, y);
		}
		ElementLinkWrapper lWrapper = null;
		// The null check sits in the loop because the method does not return early when childs is
		// null.
		for (int i = 0; childs != null && i < childs.size(); i++) {
			lWrapper = new ElementLinkWrapper(this, (VisualElementWrapper) childs.elementAt(i), node, editor.getEditorProfile());
			lWrapper.editor = this.editor;
			lWrapper.paintControl(gc, x, y);
		}
	}

}

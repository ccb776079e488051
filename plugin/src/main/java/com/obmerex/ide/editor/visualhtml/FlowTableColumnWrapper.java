/*
 * Paints a table column, then draws a transition arrow to its action target. The target is the
 * element named by jspFileName for actionType "JSPFile", or by srvOpName for "serverOperation".
 * Unlike a form, the column draws no arrows to its children.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.graphics.GC;

public class FlowTableColumnWrapper extends HTMLFlowElementWrapper {

	public FlowTableColumnWrapper() {
		super();
	}

	public FlowTableColumnWrapper(VisualElementWrapper pWrapper, XMLNode node,
			EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {
		super.paintControl(gc, xOffset, yOffset);
		// only columns with their own action get a link
		String selfActionStr = getAttrValue("selfAction");
		// The comparison is case-sensitive, and a missing attribute counts as not "true".
		if( !"true".equals(selfActionStr) ) return;
		VisualElementWrapper dst = null;
		ElementLinkWrapper wrapper = null;
		XMLNode node = new XMLNode();
		node.setNodeName("transition");
		String actionType = getAttrValue("actionType");
		// Any other actionType, or a missing target name, draws no arrow.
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
	}

}

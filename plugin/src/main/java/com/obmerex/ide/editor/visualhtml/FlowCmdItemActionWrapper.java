/*
 * Paints the element normally, then draws a transition arrow to the element named by its
 * jspFileName attribute. No arrow is drawn when the element has no child list or no jspFileName.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.graphics.GC;

public class FlowCmdItemActionWrapper extends HTMLFlowElementWrapper {

	public FlowCmdItemActionWrapper() {
		super();
	}

	public FlowCmdItemActionWrapper(VisualElementWrapper pWrapper, XMLNode node,
			EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {
		super.paintControl(gc, xOffset, yOffset);
		if (childs == null)
			return;
		
		//jspFileName Map
		VisualElementWrapper dst = null;
		ElementLinkWrapper wrapper = null;
		XMLNode node = new XMLNode();
		node.setNodeName("transition");
		String actionType = getAttrValue("actionType");
		String jspFileName = getAttrValue("jspFileName");
		if (jspFileName == null) {
			return;
		}
		// The lookup result is passed as is. The link's paintControl draws nothing when it ends up
		// with no destination.
		dst = editor.getVisualElementNamed(jspFileName);
		wrapper = new ElementLinkWrapper(this, dst, node,
				editor.getEditorProfile());
		wrapper.editor = this.editor;
		wrapper.paintControl(gc, x, y);
	}

}

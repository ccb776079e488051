/*
 * Workflow diagram node that shows its "nodename" attribute under a "Name: " label. It accepts
 * incoming links from any wrapper and allows outgoing links, because both checks return true.
 */
package com.obmerex.ide.workflow;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;

public class AutonodeElementWrapper extends WFElementWrapper {
	public AutonodeElementWrapper() {
		titleColor = SWT.COLOR_MAGENTA;

		attrShow = new String[] { "nodename" };

		attrShowLabel = new String[] { "Name: " };
	}

	public AutonodeElementWrapper(VisualElementWrapper pWrapper, XMLNode node,
			EditorProfile profile) {
		// The color and attribute settings are applied after the parent constructor, so they
		// override the parent's defaults for this node.
		super(pWrapper, node, profile);

		titleColor = SWT.COLOR_RED;

		attrShow = new String[] { "nodename" };

		attrShowLabel = new String[] { "Name: " };
	}

	public boolean isCanLinkOut() {
		return true;
	}

	public boolean isCanLinkIn(VisualElementWrapper wrapper) {
		return true;
	}

}

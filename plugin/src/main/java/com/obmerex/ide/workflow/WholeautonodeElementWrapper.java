package com.obmerex.ide.workflow;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;

/**
 * Workflow node that never accepts links, either in or out. It shows its "nodename" with a "Name:
 * " label.
 */
public class WholeautonodeElementWrapper extends WFElementWrapper {
	public WholeautonodeElementWrapper() {
		titleColor = SWT.COLOR_MAGENTA;

		attrShow = new String[] { "nodename" };

		attrShowLabel = new String[] { "Name: " };
	}

	/**
	 * Field initializers in the superclass run before this body, so the values set here replace
	 * the defaults.
	 */
	public WholeautonodeElementWrapper(VisualElementWrapper pWrapper,
			XMLNode node, EditorProfile profile) {
		super(pWrapper, node, profile);

		titleColor = SWT.COLOR_RED;

		attrShow = new String[] { "nodename" };

		attrShowLabel = new String[] { "Name: " };
	}

	public boolean isCanLinkOut() {
		return false;
	}

	public boolean isCanLinkIn(VisualElementWrapper wrapper) {
		return false;
	}

}

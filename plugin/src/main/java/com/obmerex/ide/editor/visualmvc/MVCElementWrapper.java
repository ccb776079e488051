package com.obmerex.ide.editor.visualmvc;

import com.obmerex.emp.ide.mvc.UIFWrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

/**
 * Base of the MVC model elements on the MVC canvas. Drawing (image, label, the attributes named
 * in attrToShow) and the link rules come from UIFWrapper; the label is the profile element's
 * label.
 */
public abstract class MVCElementWrapper extends UIFWrapper {

	public MVCElementWrapper() {
		super();
	}

	public MVCElementWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public String getLabel() {
		return getElement().getLabel();
	}
}

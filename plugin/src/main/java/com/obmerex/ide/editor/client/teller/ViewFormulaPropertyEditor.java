/*
 * Provides a ViewFormulaEditorPanel as the custom editor for a property and writes the panel's
 * formula back into the stored value whenever the value is read.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.widgets.Composite;

public class ViewFormulaPropertyEditor extends PropertyEditorSuport {
	private ViewFormulaEditorPanel editorPanel = null;

	public boolean isCustomEditor() {
		return true;
	}

	/**
	 * Assumes the editing wrapper is a VisualElementWrapper whose editor is a
	 * VisualEditorFramePanel; otherwise the casts throw ClassCastException. The profile is set
	 * before the XML content so the tree items get their icons.
	 */
	public Composite getCustomEditor(Composite parent) {

		editorPanel = new ViewFormulaEditorPanel(parent, 0);

		VisualElementWrapper vWrapper = (VisualElementWrapper) this.wrapper;
		VisualEditorFramePanel vp = (VisualEditorFramePanel) vWrapper.editor;

		editorPanel.setViewEditorProfile(vp.getEditorProfile());
		editorPanel.setViewXMLContent(vWrapper.editor.getRootElement()
				.getXMLNode());

		editorPanel.setFunctionProfile(vp.getFunctionProfile());
		editorPanel.setFunctionXMLNode(vp.getFunctionNode());
		 
		editorPanel.setValue(super.getValue());
		return editorPanel;
	}

	/**
	 * Once a panel exists, every read replaces the stored value with the panel's current text.
	 * Before that, the stored value is returned unchanged.
	 */
	public Object getValue() {
		if (editorPanel != null) {
			setValue(editorPanel.getValue());
		}
		return super.getValue();
	}
 
}

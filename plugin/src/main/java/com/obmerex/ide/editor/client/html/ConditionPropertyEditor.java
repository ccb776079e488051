/*
 * Supplies a ConditionEditorPanel as the custom property editor and keeps the property value in
 * step with the panel's text.
 */
package com.obmerex.ide.editor.client.html;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.visualhtml.HtmlFlowFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 条件的属性编辑器。
 */
public class ConditionPropertyEditor extends PropertyEditorSuport {

	private ConditionEditorPanel editorPanel = null;

	public boolean isCustomEditor() {
		return true;
	}

	public Composite getCustomEditor(Composite parent) {
		editorPanel = new ConditionEditorPanel(parent, SWT.NONE);
		// The casts require the wrapper to be a VisualElementWrapper whose editor is an
		// HtmlFlowFramePanel; otherwise a ClassCastException is thrown.
		VisualElementWrapper vWrapper = (VisualElementWrapper) this.wrapper;
		HtmlFlowFramePanel vp = (HtmlFlowFramePanel) vWrapper.editor;
		editorPanel.setDataEditorProfile(this.wrapper.getWrapperOwner().getDataEditorProfile());
		editorPanel.setDataDictionary(this.wrapper.getWrapperOwner().getDataDictionary());
		editorPanel.setFunctionProfile(vp.getFunctionProfile());
		editorPanel.setFunctionXMLNode(vp.getFunctionNode());
		editorPanel.setValue(super.getValue());
		return editorPanel;
	}

	public Object getValue() {
		// Before a panel exists, the stored value is returned unchanged; afterwards the panel text
		// is copied in first.
		if (editorPanel != null) {
			this.setValue(editorPanel.getValue());
		}
		return super.getValue();
	}

}

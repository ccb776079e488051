/*
 * Gives the property a multi-line text panel as its custom editor, seeded with the stored value.
 */
package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 文本域字符串属性编辑器(SWT版本)
 */
public class TextAreaPropertyEditor extends PropertyEditorSuport {

	private TextAreaEditorPanel editorPanel = null;

	public boolean isCustomEditor() {
		return true;
	}

	public Composite getCustomEditor(Composite parent) {
		editorPanel = new TextAreaEditorPanel(parent, SWT.NONE);
		editorPanel.setValue(super.getValue());
		return editorPanel;
	}

	/**
	 * Once a panel exists, each call first overwrites the stored value with the panel's current
	 * text.
	 */
	public Object getValue() {
		if (editorPanel != null) {
			setValue(editorPanel.getValue());
		}
		return super.getValue();
	}
}

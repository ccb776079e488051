package com.obmerex.ide.editor.pattern;

import com.obmerex.ide.editor.PropertyEditorSuport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Property editor that picks a pattern id through a PatternPropertyPanel instead of a plain text
 * field.
 */
public class PatternPropertyEditor extends PropertyEditorSuport{
	/**
	 * The editor panel to edit the property.
	 */
	private PatternPropertyPanel editorPanel = null;

	/**
	 * Default constructor.
	 */
	public PatternPropertyEditor() {
		super();
	}

	/**
	 * Indicates that this editor is a custom editor.
	 *
	 * @return true for custom editor.
	 */
	public boolean isCustomEditor() {
		return true;
	}

	/**
	 * Returns the component to edit the value of a property. The content of
	 * the editor must match the current value of the property. After this
	 * method is called, the Wrapper continuously calls getValue method to
	 * update the property with the new value of this editor.
	 *
	 * @param parent the parent component.
	 */
	public Composite getCustomEditor(Composite parent) {
		editorPanel = new PatternPropertyPanel(parent,SWT.NONE);
		editorPanel.setEditingWrapper(this.wrapper);
		// Seeds the panel with the current value, so that with no new selection the same id is
		// read back.
		editorPanel.setValue(super.getValue());
		return editorPanel;
	}

	/**
	 * Returns the latest value edited in the editor.
	 */
	public Object getValue() {
		// Until getCustomEditor has built the panel, this returns the stored value unchanged.
		// After that, every call first copies the panel's current selection into this editor.
		if(editorPanel != null) {
			setValue(editorPanel.getValue());
		}
		return super.getValue();
	}
}

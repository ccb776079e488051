/*
 * Text editor for template files that pairs the JSP source-viewer configuration with a document
 * provider; the configuration uses one ColorManager that the editor owns and disposes.
 */
package com.obmerex.ide.plugin.editors.jsp;

import com.obmerex.emp.ide.plugin.editors.jsp.JSPDocumentProvider;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Template的编辑器类
 * 
 */
public class JSPTextEditor extends TextEditor {

	
	private ColorManager colorManager;

	/**
	 * 构造器
	 */
	public JSPTextEditor() {
		super();
		// Must exist before the configuration is built, because the configuration receives it.
		colorManager = new ColorManager();
		setSourceViewerConfiguration(new JSPConfiguration(colorManager));
		setDocumentProvider(new JSPDocumentProvider());
	}
	
	public void dispose() {
		colorManager.dispose();
		super.dispose();
	}
	
	public void fireContentChangedEvent() {
		super.firePropertyChange(IEditorPart.PROP_DIRTY);

		firePropertyChange(IEditorPart.PROP_INPUT);
	}

}

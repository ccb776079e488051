/*
 * Edits a file-name property through a FileNameEditPanel. getCustomEditor seeds the panel with the
 * stored value and with the root path of the Editor that owns the edited wrapper. If there is no
 * such Editor, the root path passed to the panel is null.
 */
package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FilePropertyEditor extends PropertyEditorSuport {
	private FileNameEditPanel editorPanel = null;
	private String fileName;

	public FilePropertyEditor() {
		super();
	}
	
	public boolean isCustomEditor() {
		return true;
	}

	public Composite getCustomEditor(Composite parent) {
		String curFileName = null;
		if (super.getValue() != null)
			curFileName = super.getValue().toString();
		editorPanel = new FileNameEditPanel(parent, SWT.NONE);
		// set root path to file name edit panel
		String rootPath = null;
		Wrapper wrapper = getEditingWrapper();
		if (wrapper != null && wrapper.getWrapperOwner() != null 
			&& wrapper.getWrapperOwner() instanceof Editor) {
			Editor vf = (Editor)wrapper.getWrapperOwner();
			rootPath = vf.getRootPath();
		}
		
		editorPanel.setRootPath(rootPath);
		
		if (curFileName != null)
			editorPanel.setFileName(curFileName);

		return editorPanel;
	}

	/**
	 * Once a panel exists, its file name takes the place of the stored value, so edits are read
	 * from the panel rather than pushed through setValue.
	 */
	public Object getValue() {
		if (editorPanel != null)
			return editorPanel.getFileName();
		return super.getValue();
	}
}

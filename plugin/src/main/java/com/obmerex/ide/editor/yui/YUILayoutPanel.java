package com.obmerex.ide.editor.yui;

import com.obmerex.ide.visualeditor.VisualEditorContentPanel;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;

/**
 * Visual editor of a YUI grid layout (.grd): the desktop element and its head, content, foot,
 * grids, units, panels and menu are drawn as nested boxes that lay themselves out (see
 * YUIWrapper.layout); the desktop sizes the work area to fit.
 */
public class YUILayoutPanel extends VisualEditorFramePanel {

	private IProject project;

	public YUILayoutPanel(Composite parent, int style) {
		super(parent, style);
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * The canvas the layout is drawn on.
	 */
	public VisualEditorContentPanel getWorkArea() {
		return workingArea;
	}
}

/*
 * Selection handler that applies the project property panel's values with performOk, then saves
 * the project's setting node through IDEContent, then disposes the dialog shell. The shell is
 * closed even if the save reports nothing, since no result is checked.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.properties.ProjectPropertyPanel;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class ProjectPanel$52 extends SelectionAdapter {
	final ProjectPanel projectPanel;

	private final IProject project;
	private final ProjectPropertyPanel projectPropertyPanel;
	private final Shell shell;
	
	ProjectPanel$52(final ProjectPanel projectPanel, final ProjectPropertyPanel propertyPanel, final IProject project, final Shell shell) {
		this.projectPanel = projectPanel;
		this.projectPropertyPanel = propertyPanel;
		this.project = project;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		projectPropertyPanel.performOk();
		IDEContent.saveSettingNode(project,35);
		shell.dispose();
	}
}

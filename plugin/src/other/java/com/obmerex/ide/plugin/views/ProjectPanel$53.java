/*
 * Selection handler that resets the project property panel through performDefaults. The shell
 * stays open and nothing is saved, unlike the handler that applies, saves and disposes.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.plugin.properties.ProjectPropertyPanel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ProjectPanel$53 extends SelectionAdapter {
	final ProjectPanel projectPanel;
	private final ProjectPropertyPanel projectPropertyPanel;

	ProjectPanel$53(final ProjectPanel projectPanel, final ProjectPropertyPanel projectPropertyPanel) {
		this.projectPanel = projectPanel;
		this.projectPropertyPanel = projectPropertyPanel;
	}

	public void widgetSelected(SelectionEvent e) {
		projectPropertyPanel.performDefaults();
	}
}

/*
 * Selection handler that forwards every selection to ProjectPanel.createNewHtmlLayout and ignores
 * the event's details.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ProjectPanel$6 extends SelectionAdapter {
	final ProjectPanel projectPanel;

	ProjectPanel$6(final ProjectPanel projectPanel) {
		this.projectPanel = projectPanel;
	}

	public void widgetSelected(SelectionEvent e) {
		this.projectPanel.createNewHtmlLayout();
	}
}

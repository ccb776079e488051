/*
 * Selection handler that forwards every selection to ProjectPanel.createNewWmlBusinessLogic and
 * ignores the event's details.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ProjectPanel$8 extends SelectionAdapter {
	final ProjectPanel projectPanel;

	ProjectPanel$8(final ProjectPanel projectPanel) {
		this.projectPanel = projectPanel;
	}

	public void widgetSelected(SelectionEvent e) {
		this.projectPanel.createNewWmlBusinessLogic();
	}
}

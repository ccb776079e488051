/*
 * Selection handler that disposes the dialog shell without applying or saving the property panel's
 * values.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class ProjectPanel$54 extends SelectionAdapter {
	final ProjectPanel projectPanel;
	private final Shell shell;

	ProjectPanel$54(final ProjectPanel projectPanel, final Shell shell) {
		this.projectPanel = projectPanel;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		shell.dispose();
	}
}

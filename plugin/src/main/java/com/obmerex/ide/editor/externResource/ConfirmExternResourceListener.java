/*
 * Handles OK in the nested resource-selection shell by copying the chosen resource id back into
 * the panel, storing it as an "@"-prefixed value and then closing the shell.
 */
package com.obmerex.ide.editor.externResource;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class ConfirmExternResourceListener extends SelectionAdapter {
	final ExternResourcePropertyPanel panel;
	private final ExternResourceEditPanel editPanel;
	private final Shell shell;

	ConfirmExternResourceListener(ExternResourcePropertyPanel panel, ExternResourceEditPanel editPanel, Shell shell) {
		this.panel = panel;
		this.editPanel = editPanel;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		// If the edit panel reports no id, the panel's value is cleared instead; for example, the
		// id "title" gives resourceValue "@title".
		if (editPanel.getResourceId() != null) {
			panel.resourceIdText.setText(editPanel.getResourceId());
			panel.resourceValue = new StringBuffer("@").append(editPanel.getResourceId()).toString();
		} else {
			panel.resourceValue = null;
		}
		shell.dispose();
	}
}

/*
 * Closes the nested resource-selection shell when Cancel is pressed, which ends its modal loop and
 * leaves the panel's resource id and stored value unchanged.
 */
package com.obmerex.ide.editor.externResource;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class CancelExternResourceListener extends SelectionAdapter {
	final ExternResourcePropertyPanel panel;
	private final Shell shell;

	CancelExternResourceListener(ExternResourcePropertyPanel panel, Shell shell) {
		this.panel = panel;
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		shell.dispose();

	}
}

/*
 * Handles the Cancel button of the resource property dialog by clearing the dialog's result and
 * closing its shell, so open() returns null.
 */
package com.obmerex.ide.editor.externResource;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelDialogListener extends SelectionAdapter {
	final ResourcePropertyDialog dialog;

	CancelDialogListener(ResourcePropertyDialog dialog) {
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent e) {
		dialog.result = null;
		dialog.dispose();
	}
}

/*
 * Handles OK in the resource property dialog. If validation passes, it stores the panel's edited
 * XML node as the result and closes the dialog; otherwise the dialog stays open with the error
 * shown.
 */
package com.obmerex.ide.editor.externResource;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class OkDialogListener extends SelectionAdapter {
	final ResourcePropertyDialog dialog;

	OkDialogListener(ResourcePropertyDialog dialog) {
		this.dialog = dialog;
	}

	public void widgetSelected(SelectionEvent e) {
		if(!dialog.isOK())return;
		dialog.result = dialog.editPanel.getXMLContent();
		dialog.dispose();
	}
}

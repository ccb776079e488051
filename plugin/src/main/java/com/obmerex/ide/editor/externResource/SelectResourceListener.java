/*
 * Opens the modal resource-selection shell when the panel's select button is pressed; the call
 * returns only after that shell is closed.
 */
package com.obmerex.ide.editor.externResource;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectResourceListener extends SelectionAdapter {
	final ExternResourcePropertyPanel panel;

	SelectResourceListener(ExternResourcePropertyPanel panel) {
		this.panel = panel;
	}

	public void widgetSelected(SelectionEvent e) {
		panel.selectExternResource();
	}
}

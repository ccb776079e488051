package com.obmerex.ide.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancel button: open returns null.
 */
final class ElementAttributePropertyDlg$6 extends SelectionAdapter {
	final ElementAttributePropertyDlg owner;

	ElementAttributePropertyDlg$6(ElementAttributePropertyDlg dlg) {
		this.owner = dlg;
	}

	public void widgetSelected(SelectionEvent e) {
		// Fields are not written back, so attrNode keeps its values.
		owner.result = null;
		owner.shell.dispose();
	}
}

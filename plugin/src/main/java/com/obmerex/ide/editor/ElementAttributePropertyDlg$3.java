package com.obmerex.ide.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enable formula button: edits the formula against the dialog's attribute definitions.
 */
final class ElementAttributePropertyDlg$3 extends SelectionAdapter {
	final ElementAttributePropertyDlg owner;

	ElementAttributePropertyDlg$3(ElementAttributePropertyDlg dlg) {
		this.owner = dlg;
	}

	public void widgetSelected(SelectionEvent e) {
		String formulaStr = owner.enableFormulaText.getText();
		formulaStr = owner.editFormula(formulaStr);
		// A null result keeps the current formula text.
		if (formulaStr != null)
			owner.enableFormulaText.setText(formulaStr);
	}
}

package com.obmerex.ide.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Must-input formula button: works the same way as the enable formula button.
 */
final class ElementAttributePropertyDlg$4 extends SelectionAdapter {
	final ElementAttributePropertyDlg owner;

	ElementAttributePropertyDlg$4(ElementAttributePropertyDlg dlg) {
		this.owner = dlg;
	}

	public void widgetSelected(SelectionEvent e) {
		String formulaStr = owner.mustInputFormulaText.getText();
		formulaStr = owner.editFormula(formulaStr);
		// A null result keeps the current formula text.
		if (formulaStr != null)
			owner.mustInputFormulaText.setText(formulaStr);
	}
}

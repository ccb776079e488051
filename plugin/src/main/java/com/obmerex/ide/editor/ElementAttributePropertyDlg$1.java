package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.ValueListEditorDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Value list button: edits the list text in ValueListEditorDialog.
 */
final class ElementAttributePropertyDlg$1 extends SelectionAdapter {
	final ElementAttributePropertyDlg owner;

	ElementAttributePropertyDlg$1(ElementAttributePropertyDlg dlg) {
		this.owner = dlg;
	}

	public void widgetSelected(SelectionEvent e) {
		try {
			ValueListEditorDialog dia = new ValueListEditorDialog(owner.shell,
					SWT.NULL);
			String valueListStr = owner.valueListText.getText();
			// A null result leaves the field unchanged. Any exception is swallowed, which also
			// leaves it as it was.
			valueListStr = dia.open(valueListStr);
			if (valueListStr != null)
				owner.valueListText.setText(valueListStr);

		} catch (Exception ex) {

		}
	}
}

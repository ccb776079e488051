package com.obmerex.ide.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Class picker button: offers defined classes of kind "propertyEditor" for the configured class
 * type.
 */
final class ElementAttributePropertyDlg$2 extends SelectionAdapter {
	final ElementAttributePropertyDlg owner;

	ElementAttributePropertyDlg$2(ElementAttributePropertyDlg dlg) {
		this.owner = dlg;
	}

	public void widgetSelected(SelectionEvent e) {
		DefinedClassSelectDialog dlg= new DefinedClassSelectDialog(owner.shell);
		dlg.setDefinedClassType(owner.definedClassTypeNode);
		String result = dlg.open("propertyEditor");
		// A null result keeps the current editor class.
		if(result!=null)
			owner.editorClassText.setText(result);
	}
}

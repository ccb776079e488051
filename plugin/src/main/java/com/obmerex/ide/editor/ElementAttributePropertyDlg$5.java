package com.obmerex.ide.editor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * OK button: the node is updated and returned only if the id is non-empty and unique among
 * attrDefNode's children.
 */
final class ElementAttributePropertyDlg$5 extends SelectionAdapter {
	final ElementAttributePropertyDlg owner;

	ElementAttributePropertyDlg$5(ElementAttributePropertyDlg dlg) {
		this.owner = dlg;
	}

	public void widgetSelected(SelectionEvent e) {
		String attrId = owner.attrIDText.getText();
		if (attrId.length() == 0) {
			MessageDialog.openError(owner.shell, "error", "Please input proper attrId!");
			return;
		}
		XMLNode aNode = owner.attrDefNode.findChildNode(attrId);
		// A new attribute may not reuse any existing id. An existing attribute may keep its own id
		// but not take another's.
		if (owner.isNewAttr && aNode != null) {
			MessageDialog.openError(owner.shell, "error", "duplicated attrId!");
			return;
		} else if (aNode != null && aNode != owner.attrNode) {
			MessageDialog.openError(owner.shell, "error", "duplicated attrId!");
			return;
		}
		// Fields are written to attrNode only after validation passes.
		owner.updateProperties();
		owner.result = owner.attrNode;
		owner.shell.dispose();
	}
}

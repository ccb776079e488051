package com.obmerex.ide.editor.teller.passbook;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.teller.DeviceDefSelectDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog listing the passbook definitions (the children of the passbookDef.xml node) and
 * returning the id of the chosen one, or null on Cancel. setPassbookDefNode must be called before
 * open.
 */
public class PassbookSelectDialog extends DeviceDefSelectDialog {

	public PassbookSelectDialog(Shell parent, int style) {
		super(parent, style, "Passbook", "TellerPassbookDefinePanel.passbookId1", "TellerPassbookDefinePanel.passbookName1"); //$NON-NLS-1$
	}

	public void setPassbookDefNode(XMLNode passbookDefNode) {
		setDefNode(passbookDefNode);
	}
}

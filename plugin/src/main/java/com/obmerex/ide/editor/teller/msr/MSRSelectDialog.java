package com.obmerex.ide.editor.teller.msr;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.teller.DeviceDefSelectDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog listing the MSR definitions (the children of the MSRDef.xml node) and returning the
 * id of the chosen one, or null on Cancel. setMsrDefNode must be called before open.
 */
public class MSRSelectDialog extends DeviceDefSelectDialog {

	public MSRSelectDialog(Shell parent, int style) {
		super(parent, style, "MSR", "TellerMSRDefinePanel.MSRID1", "TellerMSRDefinePanel.MSRName1"); //$NON-NLS-1$
	}

	public void setMsrDefNode(XMLNode msrDefNode) {
		setDefNode(msrDefNode);
	}
}

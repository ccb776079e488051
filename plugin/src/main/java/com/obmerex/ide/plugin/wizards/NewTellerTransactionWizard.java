package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IContainer;

/**
 * Creates a teller client transaction (*.ttx, root TellerTransaction, the node the teller property editors look for, with trxCode and trxName) and opens it in the teller transaction editor, which adds the task property, data and request parts.
 */
public class NewTellerTransactionWizard extends NewDesignFileWizard {

	protected String getExtension() {
		return "ttx";
	}

	protected String getDefaultFolder() {
		return "designFiles/tellerTrxs";
	}

	protected String getEditorId() {
		return "com.obmerex.ide.plugin.editors.TellerTransactionEditor";
	}

	protected String getPageDescription() {
		return "此向导将创建一个以 *.ttx 为后缀的柜面交易定义文件，它可以由柜面交易编辑器进行可视编辑.";
	}

	protected XMLNode createContent(IContainer container, String code, String name) {
		return trxNode("TellerTransaction", code, name);
	}
}

package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IContainer;

/**
 * Creates a WML client transaction (*.wtx, root WMLTransaction with trxCode and trxName) and opens it in the WML transaction editor, which adds the jsps part.
 */
public class NewWMLTransactionWizard extends NewDesignFileWizard {

	protected String getExtension() {
		return "wtx";
	}

	protected String getDefaultFolder() {
		return "designFiles/wmlTrxs";
	}

	protected String getEditorId() {
		return "com.obmerex.ide.plugin.editors.WMLTransactionEditor";
	}

	protected String getPageDescription() {
		return "此向导将创建一个以 *.wtx 为后缀的WML客户端交易定义文件，它可以由WML交易编辑器进行可视编辑.";
	}

	protected XMLNode createContent(IContainer container, String code, String name) {
		return trxNode("WMLTransaction", code, name);
	}
}

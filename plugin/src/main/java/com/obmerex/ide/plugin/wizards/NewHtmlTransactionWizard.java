package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IContainer;

/**
 * Creates an HTML client transaction (*.htx, root HTMLTransaction with trxCode and trxName) and opens it in the HTML transaction editor, which adds the jsps part.
 */
public class NewHtmlTransactionWizard extends NewDesignFileWizard {

	protected String getExtension() {
		return "htx";
	}

	protected String getDefaultFolder() {
		return "designFiles/htmlTrxs";
	}

	protected String getEditorId() {
		return "com.obmerex.ide.plugin.editors.HTMLTransactionEditor";
	}

	protected String getPageDescription() {
		return "此向导将创建一个以 *.htx 为后缀的HTML客户端交易定义文件，它可以由HTML交易编辑器进行可视编辑.";
	}

	protected XMLNode createContent(IContainer container, String code, String name) {
		return trxNode("HTMLTransaction", code, name);
	}
}

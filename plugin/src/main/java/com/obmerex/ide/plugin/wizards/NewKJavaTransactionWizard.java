package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IContainer;

/**
 * Creates a KJava client transaction (*.ktx, root KJavaTransaction with trxCode and trxName) and opens it in the KJava transaction editor, which adds the jsps part.
 */
public class NewKJavaTransactionWizard extends NewDesignFileWizard {

	protected String getExtension() {
		return "ktx";
	}

	protected String getDefaultFolder() {
		return "designFiles/kjavaTrxs";
	}

	protected String getEditorId() {
		return "com.obmerex.ide.plugin.editors.KJavaTransactionEditor";
	}

	protected String getPageDescription() {
		return "此向导将创建一个以 *.ktx 为后缀的KJava客户端交易定义文件，它可以由KJava交易编辑器进行可视编辑.";
	}

	protected XMLNode createContent(IContainer container, String code, String name) {
		return trxNode("KJavaTransaction", code, name);
	}
}

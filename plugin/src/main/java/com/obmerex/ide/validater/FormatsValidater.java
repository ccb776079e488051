/*
 * Checks a standalone formats file: each direct child named format goes to the base format check,
 * and all collected messages are thrown together as one ValidateError if any exist.
 */
package com.obmerex.ide.validater;

import com.obmerex.ide.editor.XMLNode;

public class FormatsValidater extends Validater {

	public FormatsValidater() {
	}
	
	public void validateFormatsNode() throws ValidateError {
		XMLNode formatsNode = loadXMLContent(file);
		ValidateError error = new ValidateError();

		for (int i = 0; i < formatsNode.getChilds().size(); i++) {
			XMLNode fmtNode = (XMLNode) formatsNode.getChilds().elementAt(i);
			if ("format".equals(fmtNode.getNodeName())) {
				checkoutFormatInProfile(fmtNode, error);
			}
		}
		if (!error.getValidateMsgList().isEmpty())
			throw error;
	}

}

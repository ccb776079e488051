/*
 * Checks a server flow file: each direct child named flow goes to the base action check, and all
 * collected messages are thrown together as one ValidateError if any exist.
 */
package com.obmerex.ide.validater;

import com.obmerex.ide.editor.XMLNode;

public class ServerFlowValidater extends Validater {

	public ServerFlowValidater() {
	}

	public void validateServerFlow() throws ValidateError {
		XMLNode flowDefsNode = loadXMLContent(file);
		ValidateError error = new ValidateError();
		for (int i = 0; i < flowDefsNode.getChilds().size(); i++) {
			XMLNode flowNode = (XMLNode) flowDefsNode.getChilds().elementAt(i);
			if ("flow".equals(flowNode.getNodeName())) {
				checkoutActionInProfile(flowNode, error);
			}
		}
		
		if (!error.getValidateMsgList().isEmpty()) throw error;
	}

}

/*
 * Checks a services file by passing its whole root to the base service check and throwing the
 * collected messages as one ValidateError if any exist.
 */
package com.obmerex.ide.validater;

import com.obmerex.ide.editor.XMLNode;

public class ServicesValidater extends Validater {

	public ServicesValidater() {
	}

	
	public void validateServicesNode() throws ValidateError {
		XMLNode servicesNode = loadXMLContent(file);
		ValidateError error = new ValidateError();
		
		checkoutServiceInProfile(servicesNode, error);
		
		if (!error.getValidateMsgList().isEmpty()) throw error;
	}
	

}

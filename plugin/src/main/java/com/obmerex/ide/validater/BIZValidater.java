/*
 * Checks a BIZ definition file. Each validate method reloads the file and walks one part of it:
 * datas, operation inputs and outputs, operation flows, services or formats. It feeds the nodes to
 * the base class checks with one fresh ValidateError and throws that error only when it holds
 * messages. The methods share no state besides the inherited file and profiles, so RunValidate may
 * call them in any order, and each failing method yields its own set of markers.
 */
package com.obmerex.ide.validater;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;

import java.util.List;

public class BIZValidater extends Validater {

	public BIZValidater() {
	}

	public void validateBIZDataReference() throws ValidateError {
		XMLNode bizNode = loadXMLContent(file);
		ValidateError error = new ValidateError();
		
		XMLNode datasNode = bizNode.findChild("datas");
		checkoutDataInDict(datasNode, error);
		
		if (!error.getValidateMsgList().isEmpty()) throw error;
	}

	public void validateOpInputOutput() throws ValidateError {
		XMLNode bizNode = loadXMLContent(file);
		ValidateError error = new ValidateError();
		
		// Operations are taken only from the root's direct children; each one's input and output
		// children go to the dictionary check, and its other children are ignored here.
		for (int i = 0; i < bizNode.getChilds().size(); i++) {
			XMLNode child = (XMLNode) bizNode.getChilds().elementAt(i);
			if ("operation".equals(child.getNodeName())) {
				XMLNode inputDatas = child.getChild("input");
				checkoutDataInDict(inputDatas, error);
				XMLNode outputDatas = child.getChild("output");
				checkoutDataInDict(outputDatas, error);
			}
		}
		
		if (!error.getValidateMsgList().isEmpty()) throw error;
	}

	public void validateBIZActionReference() throws ValidateError {
		XMLNode bizNode = loadXMLContent(file);
		ValidateError error = new ValidateError();
		
		List operationNodes = findRequiredNodes(bizNode, "operation");
		
		// An exception while walking an operation's flow is added as a message, and the next
		// operation is still checked.
		for (int i = 0; i < operationNodes.size(); i++) {
			try {
				XMLNode opNode = (XMLNode) operationNodes.get(i);
				
				checkoutActionInProfile(opNode.findChild("flow"), error);
				
				// Only flow children whose node name has an element in actionFlowProfile get
				// attribute checks; a child with no profile element is skipped in this loop.
				for (int w = 0; w < opNode.getChild("flow").getChilds().size(); w++) {
					XMLNode aAction = (XMLNode) opNode.getChild("flow").getChilds().elementAt(w);
					Element element = actionFlowProfile.getElement(aAction.getNodeName());
					if (element != null){
						checkAttrs(aAction, element, error);
					}
				}
				
			}
			catch(Exception e){
				error.addValidateMsg("Exception in Validater:" + e);
			}
		}
		
		if (!error.getValidateMsgList().isEmpty()) throw error;
	}

	public void validateBIZServiceReference() throws ValidateError {
		XMLNode bizNode = loadXMLContent(file);
		ValidateError error = new ValidateError();
		
		XMLNode servicesNode = bizNode.findChild("services");
		checkoutServiceInProfile(servicesNode, error);
		
		// Same pattern as the flow check: each child of services that has a matching
		// serviceProfile element has its attributes checked.
		for (int w = 0; w < servicesNode.getChilds().size(); w++) {
			XMLNode aAction = (XMLNode) servicesNode.getChilds().elementAt(w);
			Element element = serviceProfile.getElement(aAction.getNodeName());
			if (element != null){			
				checkAttrs(aAction, element, error);
			}
		}
		if (!error.getValidateMsgList().isEmpty()) throw error;
	}

	public void validateBIZInputAndOutput() throws ValidateError {
	}

	public void validateBIZFormat() throws ValidateError {
		XMLNode bizNode = loadXMLContent(file);
		ValidateError error = new ValidateError();
		
		XMLNode formatsNode = bizNode.findChild("formats");
		// Only children named format are checked; any other child of formats is skipped.
		for (int i =0; i < formatsNode.getChilds().size(); i++){
			XMLNode fmtNode = (XMLNode)formatsNode.getChilds().elementAt(i);
			if ("format".equals(fmtNode.getNodeName())){
				checkoutFormatInProfile(fmtNode, error);	
			}
		}
		if (!error.getValidateMsgList().isEmpty()) throw error;
	}

}

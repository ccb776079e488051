/*
 * Runs a one-page wizard that turns the data items checked on a TextDefinePage into emp:label and
 * emp:text tags under a new XMLNode, which is read afterwards through getXMLNode().
 */
package com.obmerex.emp.ide.jsp.tagWizard;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

public class TextWizard extends ECCIDEWizard {

	private TextDefinePage textDefinePage;
	private XMLNode textNode;

	public XMLNode getXMLNode(){
		return textNode;
	}
	public boolean canFinish(){
		return true;
	}
	public void addPages(){
		textDefinePage = new TextDefinePage("EMP:TEXT Define",refDataNode,dataDictionary,commonDataNode);
		addPage(textDefinePage);
	}
	public boolean performFinish(){

		textNode = new XMLNode();
		boolean isUserTable = textDefinePage.isUserTable();
		// With userTable checked, the pairs are wrapped in a table of tr/td rows; otherwise they
		// go straight under the root.
		if(isUserTable){
			textDefinePage.setTableXMLNode(textNode);
			return true;
		}	

			textDefinePage.setXMLNode(textNode);
		
		return true;
	}
	
}

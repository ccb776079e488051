/*
 * Runs a one-page wizard that edits an externalize-string pattern in place. addPages gives the
 * inherited xmlContentNode to the define page, and getXMLNode writes the panel's values onto that
 * same node's attributes and returns it.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;

public class ExternalizePatternWizard extends ECCIDEWizard {

	private ExternalizePatternDefinePage definePage;

	public void addPages() {
		definePage = new ExternalizePatternDefinePage(
				Messages
						.getString("ExternalizePatternWizard.Externalize_Pattern_define_1"), 
						Messages
						.getString("ExternalizePatternWizard.Define_the_Externalize_pattern_2"),
				null);
		addPage(definePage);
		// The page's control is not built yet at this point, so the page caches the node until
		// createControl.
		definePage.setXMLContent(xmlContentNode);

	}

	public IWizardPage getNextPage(IWizardPage page) {
		return null;
	}

	public XMLNode getXMLNode() {
		// Writes into the inherited node itself and returns it, so the caller receives the node it
		// supplied.
		definePage.setValueToXMLNode(xmlContentNode);
		return xmlContentNode;
	}

	public boolean performFinish() {
		

		// Finish does nothing itself, and the result is collected through getXMLNode.
		return true;
	}

}

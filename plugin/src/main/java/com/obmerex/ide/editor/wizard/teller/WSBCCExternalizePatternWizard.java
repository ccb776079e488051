/*
 * A one-page wizard that edits an externalize pattern on the given node and passes the page both
 * that node and the data dictionary. getXMLNode copies the panel's values back into the same node
 * and returns it.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;

public class WSBCCExternalizePatternWizard extends ECCIDEWizard {

	private WSBCCExternalizePatternDefinePage definePage;

	@Override
	public void addPages() {
		definePage = new WSBCCExternalizePatternDefinePage(Messages.getString("WSBCCExternalizePatternWizard.Externalize_Pattern_define_1"),//$NON-NLS-1$
				Messages.getString("WSBCCExternalizePatternWizard.Define_the_Externalize_pattern_2"), null);//$NON-NLS-1$
		addPage(definePage);
		definePage.setXMLContent(this.xmlContentNode);
		definePage.setDataDictionary(this.dataDictionary);
	}

	/**
	 * Returning null means there is never a second page.
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {

		return null;
	}

	@Override
	public XMLNode getXMLNode() {
		this.definePage.setValueToXMLNode(xmlContentNode);
		return this.xmlContentNode;
	}

	@Override
	public boolean performFinish() {

		return true;
	}
}

/*
 * A one-page wizard that edits a time pattern on the node it was given. getXMLNode writes the
 * page's values back into that same node and returns it.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;

public class TimePatternWizard extends ECCIDEWizard {

	private TimePatternDefinePage definePage;

	@Override
	public void addPages() {
		definePage = new TimePatternDefinePage(Messages.getString("TimePatternWizard.Date_Pattern_define_1"),//$NON-NLS-1$
				Messages.getString("TimePatternWizard.Date_pattern_define_2"), null);//$NON-NLS-1$
		addPage(definePage);
		definePage.setXMLContent(this.xmlContentNode);

	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {

		return null;
	}

	@Override
	public XMLNode getXMLNode() {
		// The page must already have built its controls, otherwise its panel is still null here.
		this.definePage.setValueToXMLNode(xmlContentNode);
		return this.xmlContentNode;
	}

	@Override
	public boolean performFinish() {

		return true;
	}
}

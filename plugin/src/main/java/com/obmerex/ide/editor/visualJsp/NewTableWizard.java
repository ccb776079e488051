package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Single-page wizard that fills the inherited xmlContentNode with a new table's attributes and
 * rows.
 */
public class NewTableWizard extends ECCIDEWizard {

	private NewTablePage definePage;

	public NewTableWizard() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		definePage = new NewTablePage("Add new Table define", "Add new Table", null);
		addPage(definePage);
		definePage.setXMLContent(xmlContentNode);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage(IWizardPage page) {
        return null;
	}
    
	/**
	 * @return Returns the XMLNode.
	 */
	public XMLNode getXMLNode() {
		return xmlContentNode;
	}

	/**
	 * This method is always called when user click Finish button.
	 */
	public boolean performFinish() {
		// Returning false keeps the wizard open so the input can be corrected.
		if( !definePage.isOK() ) {
			return false;
		}
		// The node is passed in explicitly, not read from the one given in addPages.
		definePage.setValueToXMLNode( xmlContentNode );
		return true;
	}
   
}

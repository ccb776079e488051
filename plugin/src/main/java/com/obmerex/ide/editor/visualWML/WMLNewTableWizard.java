/*
 * Single-page wizard that edits a table definition on the XML node held by the base wizard;
 * finishing writes the page's values into that node only when the page reports its input valid.
 */
package com.obmerex.ide.editor.visualWML;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;

public class WMLNewTableWizard extends ECCIDEWizard {
    private NewTablePage definePage;

    public WMLNewTableWizard() {
        super();
    }

    public void addPages() {
        definePage = new NewTablePage("Add new Table define", "Add new Table", null);
        addPage(definePage);

        definePage.setXMLContent(xmlContentNode);
    }

    /**
     * Null means no page follows the definition page.
     */
    public IWizardPage getNextPage(IWizardPage page) {
        return null;
    }

    public XMLNode getXMLNode() {
        return xmlContentNode;
    }

    public boolean performFinish() {
        if (!definePage.isOK()) {
            return false;
        }

        definePage.setValueToXMLNode(xmlContentNode);

        return true;
    }
}

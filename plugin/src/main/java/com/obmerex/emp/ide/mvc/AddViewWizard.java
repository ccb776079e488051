/*
 * Supplies an XML node for the editor by letting the user pick an existing view in a dialog
 * instead of showing wizard pages, then copying that view's id into the new node's viewId
 * attribute. Finishing always succeeds and no next page is offered.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class AddViewWizard extends ECCIDEWizard {

    @Override
    public XMLNode getXMLNode()
    {
        try
        {
            IWorkbenchPage workbenchPage = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage();
            // The dialog is parented to the active editor's shell and offered the "views" child of
            // the node being edited's parent.
            SelectViewDialog selectViewDialog = new SelectViewDialog(workbenchPage.getActiveEditor()
                    .getSite().getShell());
            selectViewDialog.setInput(project, editingXMLContent.getParent().getChild("views"));
            Object ret = selectViewDialog.open();

            // A null result means the user closed the dialog without choosing, so no node is
            // produced.
            if (ret == null)
            {
                return null;
            }
            xmlContentNode.setAttrValue("viewId", ( (XMLNode)ret).getAttrValue("id"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // After an exception the node is returned without viewId set.
        return xmlContentNode;
    }

    @Override
    public boolean isSelfWizard()
    {
        return true;
    }

    @Override
    public boolean performFinish()
    {
        return true;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {
        return null;
    }

}

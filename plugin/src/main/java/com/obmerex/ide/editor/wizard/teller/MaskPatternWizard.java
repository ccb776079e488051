/*
 * A one-page wizard for mask patterns. The page gets the current content node, and on completion
 * the panel's values are written back into that same node.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;

public class MaskPatternWizard extends ECCIDEWizard 
{
    private MaskPatternDefinePage definePage;

    public void addPages() 
    {
        definePage = new MaskPatternDefinePage(Messages.getString("MaskPatternWizard.Mask_Pattern_define_1"), Messages.getString("MaskPatternWizard.Mask_pattern_define_2"), null);
        addPage(definePage);
        
        // The page's panel does not exist yet, so the node is stored and applied when the page's
        // controls are created.
        definePage.setXMLContent(xmlContentNode);
    }

    public IWizardPage getNextPage(IWizardPage page) 
    {
        return null;
    }

    public XMLNode getXMLNode() 
    {
    	
    	// This fills the existing content node in place and returns the same object.
    	definePage.setValueToXMLNode(xmlContentNode);
        return xmlContentNode;
    }

    /**
     * There is nothing to validate, so finishing always succeeds.
     */
    public boolean performFinish() 
    {
        return true;
    }
}

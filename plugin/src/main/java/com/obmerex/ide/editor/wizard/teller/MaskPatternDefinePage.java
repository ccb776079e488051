/*
 * A wizard page that hosts a MaskPatternEditPanel filling the whole page. It carries an XML node
 * into the panel and later writes the panel's values back into a node. setXMLContent may be called
 * before or after createControl: the node is stored and applied when the panel is built, or passed
 * straight on if the panel already exists.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.pattern.MaskPatternEditPanel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class MaskPatternDefinePage extends WizardPage {
    private XMLNode xmlContent;

    private XMLNode dataDictionary;

    private MaskPatternEditPanel definePanel;

    public MaskPatternDefinePage(String pageName) {
        super(pageName);
    }

    public MaskPatternDefinePage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);

    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayout(new FillLayout());

        setControl(container);
        
        definePanel = new MaskPatternEditPanel(container,SWT.NULL);
        if(xmlContent != null)
            definePanel.setXMLContent(xmlContent);
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Always false, because this page is the only one and has no next page.
     */
    public boolean canFlipToNextPage() {
        boolean canFlip = false;

        return canFlip;
    }

    public void setXMLContent(XMLNode node) {
        this.xmlContent = node;      
        if(definePanel != null)        
        	definePanel.setXMLContent(node);
    }
    
    /**
     * Needs createControl to have run first, since definePanel is built there.
     */
    public void setValueToXMLNode(XMLNode node){
    	definePanel.setValueToXMLContent(node);
    }

    /**
     * The dictionary is only stored; nothing in this page reads it.
     */
    public void setDataDictionary(XMLNode node) {
        this.dataDictionary = node;
    }
    
}

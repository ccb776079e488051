/*
 * Hosts an ExternalizeStringPatternEditPanel that fills the whole wizard page, loads an XML node
 * into it and writes the edited values back onto a node's attributes. setXMLContent caches the
 * node and forwards it if the panel is already built, and createControl applies the cached node
 * when it builds the panel.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.pattern.ExternalizeStringPatternEditPanel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class ExternalizePatternDefinePage extends WizardPage {

	private XMLNode xmlContent;
	private ExternalizeStringPatternEditPanel externalizePanel;

	public ExternalizePatternDefinePage(String pageName) {
		super(pageName);
	}

	public ExternalizePatternDefinePage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.None);
		container.setLayout(new FillLayout());
		setControl(container);

		externalizePanel = new ExternalizeStringPatternEditPanel(container,
				SWT.None);
		if (xmlContent != null) {
			// Applies a node that was set before the page control existed.
			externalizePanel.setXMLNode(xmlContent);
		}
	}

	@Override
	public void dispose() {

		super.dispose();
	}

	@Override
	public boolean canFlipToNextPage() {

		// The page is a dead end, so Next stays disabled.
		return false;
	}
	
	public void setXMLContent(XMLNode node){
		xmlContent=node;
		// The panel is null until createControl runs, so in that case the node is only cached.
		if(externalizePanel!=null){
			externalizePanel.setXMLNode(node);
		}
	}
	
	public void setValueToXMLNode(XMLNode node){
		// externalizePanel is created only in createControl, so this must be called after the page
		// control exists.
		externalizePanel.setValueToXMLNodeAttr(node);
	}
}

/*
 * A single wizard page that wraps a WSBCCExternalizePatternEditPanel, which edits an externalize
 * pattern node against a data dictionary. The node and the dictionary may arrive before the panel
 * exists. In that case they are stored and applied in createControl, and if the panel is already
 * built they are forwarded at once.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.pattern.WSBCCExternalizePatternEditPanel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class WSBCCExternalizePatternDefinePage extends WizardPage {

	private XMLNode xmlContent;

	private XMLNode dataDictionary;

	private WSBCCExternalizePatternEditPanel definePanel;

	public WSBCCExternalizePatternDefinePage(String pageName) {
		super(pageName);
	}

	public WSBCCExternalizePatternDefinePage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());
		setControl(container);

		this.definePanel = new WSBCCExternalizePatternEditPanel(container,
				SWT.NONE);

		// The null checks leave the panel without a node or a dictionary when the wizard supplied
		// none.
		if (xmlContent != null) {
			definePanel.setXMLNode(xmlContent);
		}

		if (dataDictionary != null)
			definePanel.setDataDictionary(dataDictionary);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Returns false so the wizard offers no next page from here.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	public void setXMLContent(XMLNode node) {
		this.xmlContent = node;
		if (definePanel != null) {
			definePanel.setXMLNode(node);
		}
	}

	/**
	 * Only valid after createControl, which is where definePanel is created.
	 */
	public void setValueToXMLNode(XMLNode node) {
		this.definePanel.setValueToXMLNodeAttr(node);
	}

	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;

		// Forwards the dictionary when it arrives after the controls were built.
		if (definePanel != null) {
			definePanel.setDataDictionary(node);
		}
	}
}

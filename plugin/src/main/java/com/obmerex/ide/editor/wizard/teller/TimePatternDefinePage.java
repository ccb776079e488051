/*
 * A single wizard page that hosts a TimePatternEditPanel for editing a time pattern XML node.
 * Content set before createControl is stored and handed to the panel once the panel is built,
 * while content set afterwards goes straight to the panel.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.pattern.TimePatternEditPanel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class TimePatternDefinePage extends WizardPage {

	private XMLNode xmlContent;

	private XMLNode dataDictionary;

	private TimePatternEditPanel definePanel;

	public TimePatternDefinePage(String pageName) {
		super(pageName);
	}

	public TimePatternDefinePage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());
		setControl(container);

		this.definePanel = new TimePatternEditPanel(container, SWT.NONE);

		// The wizard may set content before or after the controls exist, so this path and
		// setXMLContent both feed the panel.
		if (xmlContent != null) {
			definePanel.setXMLContent(xmlContent);
		}
	}

	@Override
    public void dispose() {
		super.dispose();
	}

	/**
	 * Returns false so the wizard never lets the user move on from this page.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	public void setXMLContent(XMLNode node) {
		this.xmlContent = node;
		if (definePanel != null) {
			definePanel.setXMLContent(node);
		}
	}

	/**
	 * Needs createControl to have run first, because definePanel is only created there.
	 */
	public void setValueToXMLNode(XMLNode node) {
		this.definePanel.setValueToXMLContent(node);
	}

	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
	}
}

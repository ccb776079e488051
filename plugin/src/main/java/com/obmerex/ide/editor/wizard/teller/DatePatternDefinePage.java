/*
 * Hosts a DatePatternEditPanel that fills the whole wizard page, loads XML content into it for
 * editing and copies the edited values back out. Content may arrive before or after the panel
 * exists. setXMLContent caches the node and forwards it if the panel is already built, and
 * createControl applies the cached node when it builds the panel.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.pattern.DatePatternEditPanel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class DatePatternDefinePage extends WizardPage {

	private XMLNode xmlContent;
	private XMLNode dataDictionary;
	private DatePatternEditPanel definePanel;

	public DatePatternDefinePage(String pageName) {
		super(pageName);
	}

	public DatePatternDefinePage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.None);
		container.setLayout(new FillLayout());
		setControl(container);

		definePanel = new DatePatternEditPanel(container, SWT.None);
		// Applies content that was set before the page control existed.
		if (xmlContent != null) {
			definePanel.setXMLContent(xmlContent);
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

	public void setXMLContent(XMLNode node) {
		this.xmlContent = node;
		// The panel is null until createControl runs, so in that case the node is only cached.
		if (definePanel != null) {
			definePanel.setXMLContent(node);
		}
	}

	public void setValueToXMLNode(XMLNode node) {
		// definePanel is created only in createControl, so this must be called after the page
		// control exists.
		this.definePanel.setValueToXMLContent(node);
	}

	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
	}
}

/*
 * Hosts a ViewFormulaEditorPanel for editing a formula. The view node, function node and view
 * profile are stored by their setters and only reach the panel when createControl builds it. They
 * must therefore be set before the page control is created, because setting them later does not
 * update an existing panel. getFormula reads the panel's value as a string, so it needs
 * createControl to have run.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.ViewFormulaEditorPanel;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class LinkBeanFormulaPage extends WizardPage {
	private XMLNode viewNode;
	private EditorProfile viewProfile;
	private XMLNode functionNode;
	private ViewFormulaEditorPanel formulaPanel;

	public LinkBeanFormulaPage(String pageName) {
		super(pageName);
	}

	public LinkBeanFormulaPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.None);
		container.setLayout(new FillLayout());
		formulaPanel = new ViewFormulaEditorPanel(container, SWT.None);
		// The profile is passed even when it is null, while the two nodes below are applied only
		// when present.
		formulaPanel.setViewEditorProfile(this.viewProfile);
		if (this.viewNode != null) {
			formulaPanel.setViewXMLContent(this.viewNode);
		}
		if(functionNode!=null){
			formulaPanel.setFunctionXMLNode(functionNode);
		}
		// The container is registered as the page control only after the panel is fully
		// configured.
		setControl(container);
	}

	public void setViewXMLNode(XMLNode node) {
		this.viewNode = node;
	}

	public void setFunctionNode(XMLNode node) {
		this.functionNode = node;
	}

	public void setViewEditorProfile(EditorProfile profile) {
		this.viewProfile = profile;
	}

	public void dispose() {
		super.dispose();
	}

	public boolean canFlipToNextPage() {
		// Next is always enabled on this page.
		boolean canFlip = true;

		return canFlip;
	}

	public String getFormula(){
		// Uses formulaPanel, which exists only after createControl, and converts the panel's value
		// with toString.
		return formulaPanel.getValue().toString();
	}
}

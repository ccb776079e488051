/*
 * Wizard page that hosts an ElementAttributePanel for editing a component's attributes. Callers
 * hand in the element, defined class node, function profile and function node through setters.
 * createControl then passes these values to the panel.
 */
package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttributePanel;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ComponentPropertyPage extends WizardPage {
	private ISelection selection;

	private ElementAttributePanel editPanel;

	private EditorProfile profile;

	private Element element;

	private XMLNode definedClass;

	@SuppressWarnings("unchecked")
	private ArrayList attrList = new ArrayList();

	private XMLNode functionNode;

	private EditorProfile functionProfile;

	public ComponentPropertyPage(ISelection selection) {
		super("wizardPage");
		setTitle(Messages.getString("NewActionWizard.attrLabel"));
		setDescription(Messages.getString("NewActionWizard.attrDescLabel"));
		this.selection = selection;
	}

	/**
	 * The setter values reach the panel only here, so the setters must be called before the page's
	 * control is created. Setting them later does not update the panel.
	 */
	public void createControl(Composite parent) {
		editPanel = new ElementAttributePanel(parent, SWT.NULL, true);

		// Clears any error message and marks the page complete; no input is checked.
		dialogChanged();
		setControl(editPanel);

		editPanel.setElement(this.element);
		editPanel.setDefinedClassType(this.definedClass);
		editPanel.setFunctionProfile(this.functionProfile);
		editPanel.setFunctionXMLNode(this.functionNode);
	}

	private void dialogChanged() {
		this.updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message counts as "no error", so the page is complete. Any non-null message keeps
		// the Next and Finish buttons disabled.
		setPageComplete(message == null);
	}

	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public void setDefinedClass(XMLNode definedClass) {
		this.definedClass = definedClass;
	}

	public void setFunctionProfile(EditorProfile profile) {
		this.functionProfile = profile;
	}

	public void setFunctionXMLNode(XMLNode node) {
		this.functionNode = node;
	}
}

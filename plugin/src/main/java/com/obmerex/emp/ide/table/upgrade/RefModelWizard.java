/*
 * Two-page wizard that picks a related table model and then the linking fields. getNextPage passes
 * the model chosen on the first page to the field page. performFinish builds a new XMLNode named
 * nodeName holding refModelId, fromField and toField, and getRefNode returns it. getRefNode stays
 * null until a finish succeeds.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class RefModelWizard extends Wizard {

	/**
	 * nodeName serves both as the wizard type passed to the select page and as the element name of
	 * the created reference node.
	 */
	public static final String One2OneRef = "One2OneRef";

	public static final String One2MultiRef = "One2MultiRef";

	private RefModelSelectPage modelPage = null;
	private RefFieldSelectPage fieldPage = null;
	private IProject project = null;
	private XMLNode masterModel = null;
	private XMLNode refNode = null;
	private String nodeName = null;

	public RefModelWizard(IProject project, XMLNode model, String nodeName) {
		this.project = project;
		this.masterModel = model;
		this.nodeName = nodeName;
	}

	@Override
	public void addPages() {
		modelPage = new RefModelSelectPage(project);
		modelPage.setWizardType(nodeName);
		addPage(modelPage);
		fieldPage = new RefFieldSelectPage(masterModel);
		addPage(fieldPage);
		super.addPages();
	}

	@Override
	public boolean performFinish() {
		// Finish is refused when no model is selected or either field is null, empty or only
		// whitespace.
		if (this.modelPage.getSelectModel() == null
				|| this.fieldPage.getFromField() == null
				|| this.fieldPage.getFromField().trim().length() == 0
				|| this.fieldPage.getToField() == null
				|| this.fieldPage.getToField().trim().length() == 0) {
			return false;
		}
		// 设置左右模型关联信息
		refNode = new XMLNode(nodeName);
		refNode.setAttrValue("refModelId", this.modelPage.getSelectModel().getAttrValue("id"));
		refNode.setAttrValue("fromField", this.fieldPage.getFromField());
		refNode.setAttrValue("toField", this.fieldPage.getToField());
		return true;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// The servant model is pushed on each advance from the first page, so the field page
		// follows the latest selection, which may be null.
		if (page == modelPage) {
			XMLNode sNode = modelPage.getSelectModel();
			fieldPage.setServantModel(sNode);
			return fieldPage;
		}
		return super.getNextPage(page);
	}

	public XMLNode getRefNode(){
		return refNode;
	}
}

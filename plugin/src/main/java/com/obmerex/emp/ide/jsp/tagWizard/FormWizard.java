/*
 * Two-page wizard that builds one emp:form node. On finish, the define page first sets the form's
 * own name and attributes, then the data page adds field tags, laid out as a table when the data
 * page reports that option.
 */
package com.obmerex.emp.ide.jsp.tagWizard;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;

public class FormWizard extends ECCIDEWizard {

	private FormDefineWizardPage definePage;
	private FormDataSelectWizardPage dataPage;

	private XMLNode formNode;

	public void addPages() {
		definePage = new FormDefineWizardPage("new form");
		addPage(definePage);
		dataPage = new FormDataSelectWizardPage("form data", refDataNode, dataDictionary, commonDataNode);
		addPage(dataPage);
	}

	/**
	 * Only the define page has a next page; the data page and any other page return null.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == definePage)
			return dataPage;

		return null;
	}

	public XMLNode getXMLNode() {
		return formNode;
	}

	public boolean canFinish() {
		return true;
	}

	public boolean performFinish() {
		// A new node is created on each finish, so getXMLNode returns null until finish has run.
		formNode = new XMLNode();

		if (definePage.isOK())
			definePage.setXMLNode(formNode);
		
		boolean useTableLayout = dataPage.isUserTable();
		if(useTableLayout){
			dataPage.setTableXMLNode(formNode);
		}else{
			dataPage.setXMLNode(formNode);	
		}
		
		return true;
	}
	
}

/*
 * One-page wizard that copies the inherited context and its own content node into a
 * ServiceXMLDefinePage, then returns that same node from getXMLNode. Finishing does no extra work
 * and always lets the wizard close.
 */
package com.obmerex.ide.editor.wizard;

import com.obmerex.ide.editor.XMLNode;

public class ServiceXMLDefineWizard extends ECCIDEWizard {
	private ServiceXMLDefinePage serviceDefinePage;
	private XMLNode contentNode;

	public XMLNode getXMLNode() {
		return contentNode;
	}

	public boolean performFinish() {
		return true;
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		serviceDefinePage = new ServiceXMLDefinePage(Messages.getString("ServiceXMLDefineWizard.Service_Define_Page_1"), Messages.getString("ServiceXMLDefineWizard.Define_The_service_!_2"), null); //$NON-NLS-1$ //$NON-NLS-2$
		// Values are copied at this point, so setters called on the wizard after addPages do not
		// reach the page.
		serviceDefinePage.setEditorProfile(editorProfile);
		serviceDefinePage.setXMLNode(contentNode);
		serviceDefinePage.setDataEditorProfile(dataEditorProfile);
		serviceDefinePage.setDataDictionary(dataDictionary);
		serviceDefinePage.setCommonServiceNode(commonServiceNode);
		serviceDefinePage.setSelfDefineNode(selfDefineNode);
		addPage(serviceDefinePage);
	}

	/**
	 * @param contentNode
	 */
	public void setXMLNode(XMLNode contentNode) {
		// Overrides the base setter, so the base class's xmlContentNode stays unset and getXMLNode
		// returns this field.
		this.contentNode = contentNode;
	}
}

/*
 * Single-page wizard that lets the user pick an existing JSP under designFiles/mvcs/<group> of the
 * project. The group is taken from the editor's MVC file name. performFinish records the picked
 * file's name and its path relative to the group folder in xmlContentNode.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.wizard.IWizardPage;

public class NewJSPWizWizard extends ECCIDEWizard {
	private RefFileWizardPage definePage;
	String mvcGroupId;
	public void addPages() {
		String mvcFileName = ((MVCVisualPanel)editor).mvcFileName;
		mvcGroupId = IDEContent.getGroupId(mvcFileName);
		// The project id is the last segment of rootPath, and the result is stored in the
		// inherited project field.
		String projectId = rootPath.substring(rootPath.lastIndexOf("/") + 1, rootPath.length());
		project = IDEContent.getProject(projectId);
		IFolder folder = project.getFolder(new StringBuffer("designFiles/mvcs/").append(mvcGroupId).toString());
		definePage = new RefFileWizardPage("Reference an JSP File ", "Reference an JSP File ", null, folder, "jsp");
		addPage(definePage);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		return null;
	}
	/**
	 * This holds the values only after performFinish has succeeded; before that the node is
	 * unchanged.
	 */
	public XMLNode getXMLNode() {
		return xmlContentNode;
	}
	
	public boolean performFinish() {
		PrjViewXMLNode node = definePage.getResult();
		// Only a node named "jsp" is accepted; returning false keeps the wizard open.
		if(node == null || !"jsp".equals(node.getNodeName())) {
			return false;
		}

		if(node != null) {
		  	IFile file = (IFile) node.obj;
		  	String fileName = file.getName();
		  	String filePath = file.getLocation().toString();
			String mvcGrpId = IDEContent.getGroupId(((MVCVisualPanel)editor).mvcFileName);
		  	mvcGrpId = new StringBuffer("designFiles/mvcs/").append(mvcGrpId).append("/").toString();
		  	// getLocation().toString() uses forward slashes, matching the prefix, so
		  	// ".../designFiles/mvcs/g1/pages/a.jsp" gives "pages/a.jsp".
		  	filePath = filePath.substring(filePath.indexOf(mvcGrpId) + mvcGrpId.length());
		  	
		  	xmlContentNode.setAttrValue("id", fileName);
		  	xmlContentNode.setAttrValue("jspFile", filePath);
		  	return true;
		}
		return false;
	}
  
}

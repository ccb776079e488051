/*
 * Collects the settings for a new JSP page on one NewJSPWizardPage. addPages passes the page the
 * project, the content node and a sub directory worked out from the editor's MVC file path.
 * performFinish refuses a JSP name that already exists in the parent folder. Otherwise it lets the
 * page validate its fields and write them into xmlContentNode.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;

public class NewJSPWizard extends ECCIDEWizard {
	private NewJSPWizardPage definePage;
	private IFolder parentFolder = null;

	public void addPages() {
		definePage = new NewJSPWizardPage("Create an new JSP page ", "Create a new JSP page", null);
		addPage(definePage);
		// When no project was given, it is taken from the editor.
		if(project == null) {
		  MVCVisualPanel editor=	(MVCVisualPanel) this.editor;
		  project = editor.getProject();
		}
		this.definePage.setProject(this.project);
		this.definePage.setXMLContent(this.xmlContentNode);
		try{
		  String mvcFilePath = ((MVCVisualPanel)this.editor).mvcFileName;
		  String s= "designFiles/mvcs/";
		  // For "designFiles/mvcs/g1/sub/a.mvc", idx points just past the prefix, so the group id
		  // is "g1" and the sub directory becomes "sub".
		  int idx = mvcFilePath.indexOf(s) +s.length();
		  String mvcGrpId = mvcFilePath.substring(idx,mvcFilePath.indexOf("/",idx));
		  
		  // When the MVC file sits directly in the group folder, the start index is one past the
		  // end index and substring throws. The catch then leaves the page without a sub
		  // directory.
		  String mvcSubDir = mvcFilePath.substring(mvcFilePath.indexOf(mvcGrpId)+mvcGrpId.length()+1,mvcFilePath.lastIndexOf("/"));
		  this.definePage.setSubDir(mvcSubDir);
		}catch(Exception e){
			
		}
	}

	public IWizardPage getNextPage(IWizardPage page) {
		return null;
	}
	public XMLNode getXMLNode() {
		return xmlContentNode;
	}
	
	public boolean performFinish() {
		// Unless setParentFolder supplied a folder, the folder that holds the MVC file is used.
		if(parentFolder == null) {
			MVCVisualPanel editor=	(MVCVisualPanel) this.editor;
			IFile newFile = project.getFile(editor.mvcFileName);
			parentFolder = (IFolder) newFile.getParent();	
		}
		// The lookup uses the name with ".jsp" appended but without the page's sub directory.
		if(parentFolder != null && parentFolder.findMember(definePage.getJspFileName()) == null) {
			return definePage.setValueToXMLNode(xmlContentNode);
		}
		MessageDialog.openError(getShell(), "Error", new StringBuffer("Jsp File[").append(definePage.getJspFileName()).append("] already exists!").toString());
		return false;
	}

	/**
	 * Anything that is not an IFolder, including null, is ignored and the current value is kept.
	 */
	public void setParentFolder(Object parentFolder) {
		if(parentFolder instanceof IFolder) {
			this.parentFolder = (IFolder) parentFolder;
		}
	}
  
}

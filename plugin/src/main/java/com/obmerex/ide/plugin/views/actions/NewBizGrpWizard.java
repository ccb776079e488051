/*
 * Wizard that asks for a new business group id and checks it before the caller goes on. addPages
 * adds the single NewBizGrpWizardPage. The caller must call setParentFolder before the dialog
 * finishes, because performFinish reads the page's text field, strips a ".biz" suffix, and accepts
 * only an id that is not already a member of that folder. The accepted id is left in the public
 * bizId field.
 */
package com.obmerex.ide.plugin.views.actions;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewBizGrpWizard extends Wizard implements INewWizard{

	private NewBizGrpWizardPage page;
	public IProject project = null;
	private IFolder parentFolder = null;
	
	public String bizId;

	public NewBizGrpWizard(){
		super();
		setNeedsProgressMonitor(true);
		project = project;
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
}
public void addPages() {
	try{
	page = new NewBizGrpWizardPage();
	addPage(page);
	}catch(Exception e){
		
	}
}

public boolean performFinish() {
	String bizId = page.bizText.getText();
	// An empty id returns false without any message, and the dialog stays open.
	if(bizId == null || bizId.length() == 0){
		return false;
	}
	if(bizId.endsWith(".biz")){
		// "grp1.biz" becomes "grp1", so the name check and the stored id never carry the suffix.
		bizId = bizId.substring(0,bizId.lastIndexOf(".biz"));
	}
	// The id is accepted only when a parent folder is set and has no member of that name. When no
	// folder is set, the "already exists" error is shown as well.
	if(parentFolder != null && parentFolder.findMember(bizId) == null){
		this.bizId = bizId;
		return true;
	}else{
		MessageDialog.openError(
				getShell(),
				"Error",
				new StringBuffer("BIZGroup[").append(bizId).append("] already exists!").toString());
		return false;
	}
}

private void doFinish(
	String containerName,
	String fileName,
	IProgressMonitor monitor)
	throws CoreException {
}

public void setSelection(IStructuredSelection selection){
	
}

public void setParentFolder(Object folder){
	// Anything that is not an IFolder is ignored, and parentFolder keeps its earlier value.
	if(folder instanceof IFolder){
		parentFolder = (IFolder)folder;
	}
}
}

/*
 * A one-field wizard for a new folder name. performFinish strips a trailing ".biz", rejects names
 * already present in the parent folder, and stores the result in the public bizId field, which the
 * caller reads after the dialog returns OK. setParentFolder must be called before finishing.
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

public class NewFolderWizard extends Wizard implements INewWizard {
	private NewFolderWizardPage page;
	public String bizId;
	public IProject project = null;
	private IFolder  parentFolder = null;
	
	public NewFolderWizard() {
		super();
		setNeedsProgressMonitor(true);
		project = project;
	}
    /**
     * Adding the page to the wizard.
     */

    public void addPages() {
        try {
            page = new NewFolderWizardPage("新建文件夹",new String[]{"文件夹名称"});
             addPage(page);
        } catch (Exception e) {
        }
    }

    /**
     * Strips a trailing ".biz" and rejects names that already exist
     * in the parent folder.
     */
    public boolean performFinish() {
        // The page's controls exist by now because the page was shown, so inputTexts[0] is set.
        final String containerName = page.inputTexts[0].getText();
        String newBizName = containerName;
		if (newBizName == null || newBizName.length() == 0) {
			return false;
		}
        if(newBizName.endsWith(".biz")){
        	// Only the last ".biz" is removed. "orders.biz" becomes "orders", and "a.biz.biz"
        	// becomes "a.biz".
        	newBizName = newBizName.substring(0,newBizName.lastIndexOf(".biz"));
        }
        // Without a parent folder, or when that name is taken, an error dialog is shown and the
        // wizard stays open.
        if(parentFolder == null || parentFolder.findMember(newBizName)!= null){
    		MessageDialog.openError(getShell(), "错误", "文件夹["+newBizName+"] 已经存在!");
    		return false;
        }
        bizId = newBizName;
        return true;
        
    }

	private void doFinish(
		String containerName,
		String fileName,
		IProgressMonitor monitor)
		throws CoreException {
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
    public void setSelection(IStructuredSelection s)
    {

    }
	public void setParentFolder(Object parentFolder)
	{
		// Objects that are not IFolder instances are ignored, leaving the previous value.
		if(parentFolder instanceof IFolder)
		{
			this.parentFolder = (IFolder)parentFolder;
		}
	}
}

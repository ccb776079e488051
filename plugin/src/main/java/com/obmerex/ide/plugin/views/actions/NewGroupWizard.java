/*
 * A generic wizard that shows one text field per label through NewFolderWizardPage. On finish it
 * strips the given extension from the first field, rejects that name if it already exists in the
 * parent folder, and copies all fields into the public input array. setParentFolder must be called
 * first, and the caller reads input after the dialog returns OK.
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

public class NewGroupWizard extends Wizard implements INewWizard {
	private NewFolderWizardPage page;
	
	public String[] input;
	public IProject project = null;
	private IFolder  parentFolder = null;
	private String title=null;
	private String[] label=null;
	private String ext=null;
	public NewGroupWizard(String title,String[] label,String ext) {
		super();
		setNeedsProgressMonitor(true);
		project = project;
		this.title=title;
		this.label=label;
		this.ext=ext;
	}
    /**
     * Adding the page to the wizard.
     */

    public void addPages() {
        try {
            page = new NewFolderWizardPage(title,label);
             addPage(page);
        } catch (Exception e) {
        }
    }

    /**
     * Strips the extension from the first input, rejects names that
     * already exist in the parent folder and collects all inputs.
     */
    public boolean performFinish() {
        final String containerName = page.inputTexts[0].getText();
        String newBizName = containerName;
		if (newBizName == null || newBizName.length() == 0) {
			return false;
		}
        // The stripping is skipped when ext is null or empty. With ext "grp", "sales.grp" becomes
        // "sales".
        if(ext!=null&&ext.length()!=0&&newBizName.endsWith(new StringBuffer().append(".").append(ext).toString())){
        	newBizName = newBizName.substring(0,newBizName.lastIndexOf(new StringBuffer().append(".").append(ext).toString()));
        }
        // A clash with an existing member, or a missing parent folder, keeps the wizard open.
        if(parentFolder == null || parentFolder.findMember(newBizName)!= null){
        	MessageDialog.openError(getShell(), "Error", "BIZGroup["+newBizName+"] already exists!");
    		return false;
        }
        // input has one entry per label: the normalized name first, then the other fields exactly
        // as typed.
        input=new String[page.inputTexts.length];
        input[0]=newBizName;
        for(int i=1;i<input.length;i++){
            input[i]=page.inputTexts[i].getText();
        }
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
		if(parentFolder instanceof IFolder)
		{
			this.parentFolder = (IFolder)parentFolder;
		}
	}
}

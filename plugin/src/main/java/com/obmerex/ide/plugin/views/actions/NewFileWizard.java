/*
 * Collects a file name and a template choice through one NewFileWizardPage, and hands them back in
 * the public fields fileName and templateFileName for the caller to read after the dialog returns
 * OK. The caller must pass the target folder to setParentFolder before finishing, because
 * performFinish checks for name clashes in that folder.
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

public class NewFileWizard extends Wizard implements INewWizard {
	private NewFileWizardPage page;
	public String fileName;
	public String templateFileName;
	private IProject project = null;
	private IFolder parentFolder = null;
	private String title = "";
	private String label = "";
	private String templateType = "";
	private String ext = "";
	
	public NewFileWizard(IProject project,String title,String label,String templateType,String ext) {
		super();
		setNeedsProgressMonitor(true);
		this.title = title;
		this.label = label;
		this.templateType = templateType;
		this.ext = ext;
		this.project = project;
	}
    /**
     * Adding the page to the wizard.
     */

    public void addPages() {
        try {
            getShell().setBounds(200,50,600,600);
            // The label becomes the caption of the name field, and templateType picks the template
            // folder that the page loads.
            page = new NewFileWizardPage(project,title,label,templateType);
            addPage(page);
        } catch (Exception e) {
        }
    }

    /**
     * Appends the extension if it is missing and rejects names
     * that already exist in the parent folder.
     */
    public boolean performFinish() {
        final String strFileName = page.getFileName();
        // The selected template's fileName property, or an empty string when nothing is selected.
        templateFileName = page.getTemplateId();
		if (strFileName == null || strFileName.length() == 0) {
			return false;
		}
		String realFileName = strFileName;
       	// The check is case-sensitive. With ext "grd", "main" becomes "main.grd" and "main.GRD"
       	// becomes "main.GRD.grd", while "main.grd" stays as typed.
       	if (!realFileName.endsWith(new StringBuffer().append(".").append(ext).toString())) {
			realFileName = new StringBuffer().append(realFileName).append(".").append(ext).toString();
       	}
       	// If no parent folder was set, or the folder already has a member with that name, an error
       	// dialog is shown and returning false keeps the wizard open.
       	if (parentFolder == null || parentFolder.findMember(realFileName) != null) {
       		MessageDialog.openError(getShell(), "Error", "文件已经存在!");
       		return false;
       	}
       	fileName = realFileName;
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

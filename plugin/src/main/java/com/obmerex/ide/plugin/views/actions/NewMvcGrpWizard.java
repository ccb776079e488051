/*
 * Single-page wizard that checks the MVC group input and hands it back through public fields.
 * performFinish reads the page's three text fields and copies them into mvcId, bizId and
 * urlPattern only when all are non-empty and the parent folder has no member with the MVC group id
 * as its name. The calling action reads those fields after the dialog returns OK. setParentFolder
 * has to be called before Finish, because without an IFolder parent the check fails and an error
 * is shown.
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

public class NewMvcGrpWizard extends Wizard implements INewWizard
{
	private NewMvcGrpWizardPage page;
	public String mvcId;
	public String bizId;
	public String urlPattern;
	public IProject project = null;
	private IFolder parentFolder = null;
	/**
	 * Constructor for NewMvcGrpWizard.
	 */
	public NewMvcGrpWizard(IProject project)
	{

		super();

		setNeedsProgressMonitor(true);
		this.project = project;
	}

	/**
	 * Adding the page to the wizard.
	 */

	public void addPages()
	{
		try
		{
			page = new NewMvcGrpWizardPage();
			// The page needs the project to root its BIZ group chooser.
			page.project = this.project;
			addPage(page);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 */

	public boolean performFinish()
	{
		String bizGroupId = page.bizText.getText();
		String mvcGroupId = page.mvcText.getText();
		String urlPattern = page.urlPatternText.getText();
		if (bizGroupId == null || bizGroupId.length() == 0 || mvcGroupId == null
				|| mvcGroupId.length() == 0 || urlPattern==null || urlPattern.length()==0)
		{
			return false;
		}
		// A null parent folder falls through to the same error as an existing group; for example,
		// if the folder holds a member named orders, entering orders is refused.
		if (parentFolder != null && parentFolder.findMember(mvcGroupId) == null)
		{
			this.mvcId = mvcGroupId;
			this.bizId = bizGroupId;
			this.urlPattern = urlPattern;
			return true;
		}
		MessageDialog.openError(getShell(), "Error",
				new StringBuffer("MVCGroup[").append(mvcGroupId).append("] already exists!")
						.toString());
		return false;
	}

	private void doFinish(String containerName, String fileName, IProgressMonitor monitor)
			throws CoreException
	{

	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}

	public void setSelection(IStructuredSelection selection)
	{

	}

	public void setParentFolder(Object parentFolder)
	{
		// Objects that are not folders are ignored, so the earlier value stays, and that value
		// starts as null.
		if (parentFolder instanceof IFolder)
		{
			this.parentFolder = (IFolder) parentFolder;
		}
	}
}

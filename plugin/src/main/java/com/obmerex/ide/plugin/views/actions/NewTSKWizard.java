/*
 * Single-page wizard asking for a menu tree name. performFinish rejects an empty name and any name
 * whose .tsk file already exists in the parent folder, and only on success stores the name in
 * bizId for the caller.
 */
package com.obmerex.ide.plugin.views.actions;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewTSKWizard extends Wizard implements INewWizard
{
	private NewFolderWizardPage page;
	public String bizId;

	private IFolder parentFolder = null;

	/**
	 * Constructor for NewTSKWizard.
	 */
	public NewTSKWizard()
	{

		super();

		setNeedsProgressMonitor(true);

	}

	/**
	 * Adding the page to the wizard.
	 */

	public void addPages()
	{
		try
		{
			page = new NewFolderWizardPage("新建菜单树定义", new String[] { "名称" });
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
		String bizId = page.inputTexts[0].getText();
		String fileName = bizId;
		if (bizId == null || bizId.length() == 0)
		{
			return false;
		}
		// Adds .tsk only when it is missing, so menu and menu.tsk both check menu.tsk, while bizId
		// keeps the text as typed.
		if (!bizId.endsWith(".tsk"))
		{
			fileName = new StringBuffer(bizId).append(".tsk").toString();
		}

		// If no folder was set, this check fails and the same file-exists error is shown.
		if (this.parentFolder != null && this.parentFolder.findMember(fileName) == null)
		{
			this.bizId = bizId;
			return true;
		}
		MessageDialog.openError(getShell(), "Error", "文件已经存在!");
		return false;

	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}

	public void setParentFolder(Object parentFolder)
	{
		if (parentFolder instanceof IFolder)
		{
			this.parentFolder = (IFolder) parentFolder;
		}
	}
}

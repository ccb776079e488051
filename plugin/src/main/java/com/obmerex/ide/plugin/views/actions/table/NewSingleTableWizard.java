/*
 * Wraps a single SingleTablePage that edits the shared SingleTableData for the given project.
 * Finishing runs tableData.getResult(), so the calling action can read the result after the dialog
 * closes.
 */
package com.obmerex.ide.plugin.views.actions.table;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewSingleTableWizard extends Wizard implements INewWizard {
	private SingleTablePage page;

	public String bizId;

	public IProject project = null;

	private IFolder parentFolder = null;

	private SingleTableData tableData = null;

	public NewSingleTableWizard(SingleTableData tableData, IProject project) {
		super();
		// Asks the dialog to provide a progress monitor area.
		setNeedsProgressMonitor(true);
		this.tableData = tableData;
		this.project = project;
	}

	public void addPages() {
		try {
			page = new SingleTablePage(tableData, project);
			addPage(page);
		} catch (Exception e) {
		}
	}

	public boolean performFinish() {
		// When the page reports an existing file with the same name, finish returns false and the
		// dialog stays open. Otherwise getResult() fills tableData and the wizard closes.
		if (!page.hasSameFile()) {
			this.tableData.getResult();
			return true;
		} else
			return false;
	}

	private void doFinish(String containerName, String fileName,
			IProgressMonitor monitor) throws CoreException {

		this.tableData.getResult();

	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public void setSelection(IStructuredSelection selection) {
	}

	public void setParentFolder(Object selectFolder) {
		if (selectFolder instanceof IFolder) {
			this.parentFolder = (IFolder) selectFolder;

		}
	}

}

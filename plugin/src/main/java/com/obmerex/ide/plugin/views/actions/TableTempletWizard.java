/*
 * Collects five settings for a single-table template: a presentation group, a business group, a
 * table name, a data source and a TableService. The page from TableTempletWizardPage fills in
 * defaults and exposes its text fields. performFinish copies each field into a public field of
 * this wizard, so the code that opens the wizard can read them after the dialog closes.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class TableTempletWizard extends Wizard implements INewWizard {
	
	private TableTempletWizardPage page;
	
	/**
	 * These public fields hold the entered values only after performFinish has returned true.
	 */
	public String bizGrpId;
	public String mvcGrpId;
	public String tableName;
	public String dataSource;
	public String tableService;
	public IProject project = null;	
	private IFolder parentFolder = null;
	
	private PrjViewXMLNode node;
	
	/**
	 * Requests a progress monitor for the dialog and keeps the project and selected node so that
	 * addPages can pass them on to the page.
	 */
	public TableTempletWizard(IProject project, PrjViewXMLNode node) {
		setNeedsProgressMonitor(true);
		this.project = project;
		this.node = node;
	}
	
	public void addPages() {
		try {
			// The page receives the project and node so that it can prefill its fields from the
			// project's design files and the selected file.
			page = new TableTempletWizardPage(project, node);
			addPage(page);
		} catch (Exception e) {}
	}
	
	/**
	 * Fields are read in a fixed order and checked one at a time. The first empty field returns
	 * false, which keeps the wizard open. Any fields after it keep whatever values they held
	 * before this call.
	 */
	public boolean performFinish() {
		bizGrpId = page.BizGrpIdText.getText();
		if (bizGrpId == null || bizGrpId.length() == 0) {
			return false;
		}
		
		mvcGrpId = page.MvcGrpText.getText();
		if (mvcGrpId == null || mvcGrpId.length() == 0) {
			return false;
		}
		
		tableName = page.tableNameText.getText();
		if (tableName == null || tableName.length() == 0) {
			return false;
		}
		
		dataSource = page.dataSourceText.getText();
		if (dataSource == null || dataSource.length() == 0) {
			return false;
		}
		
		tableService = page.tableServiceText.getText();
		if (tableService == null || tableService.length() == 0) {
			return false;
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
	
	public void setSelection(IStructuredSelection selection) {

	}
	
	/**
	 * Arguments that are not an IFolder, including null, are ignored, and the previous folder is
	 * kept.
	 */
	public void setParentFolder(Object obj) {
		if (obj instanceof IFolder) {
			parentFolder = (IFolder)obj;
		}
	}

}

/*
 * Wizard page that shows a SingleTableWizardPanel bound to the shared SingleTableData and project,
 * and reports whether the entered logical name already has a table file.
 */
package com.obmerex.ide.plugin.views.actions.table;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 新建图形表界面
 */
public class SingleTablePage extends WizardPage {

	private SingleTableData tableData = null;
	private IProject project = null;
	private SingleTableWizardPanel container;

	public SingleTablePage(SingleTableData tableData, IProject project) {
		super("wizardPage");
		this.setTitle("EMP Application"); 
		this.setDescription("新建表模型文件");
		this.tableData = tableData;
		this.project = project;
	}

	public void createControl(Composite parent) {
		container = new SingleTableWizardPanel(parent, SWT.NONE, tableData,project);
		setControl(container);
	}
	
	/**
	 * Reads the flag that the panel keeps current; container is still null until createControl has
	 * run.
	 */
	public boolean hasSameFile(){
		return container.isHasSameFile();
	}
}

/*
 * Builds the starting page layout of the ECC perspective: createInitialLayout hands off to
 * defineLayout, which splits space off the editor area, fills two folders with views, and
 * registers action sets and New-wizard shortcuts by their string ids. Each id string must match an
 * id contributed to the workbench by some plugin; nothing here checks them.
 */
package com.obmerex.ide.plugin.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * ECC Perspective
 */
public class ECCPerspective implements IPerspectiveFactory {
	/**
	 * Creates the initial layout for the page.
	 * 
	 * Two folders appended around the editor area: topLeft, bottom.
	 * topLeft: ProjectExplorerView, PackageExplorer;
	 * bottom: BuilderProblemView, TaskList, ConsoleView;
	 * plus the ECC action sets and new wizard shortcuts.
	 * 
	 * @param layout
	 * @see IPageLayout
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		defineLayout(layout);
	}
	
	/**
	 * Define ECC RCP Layout
	 * 
	 * @param layout
	 */
	private void defineLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		
		// Ratio 0.25 gives the new left folder a quarter of the width the editor area held, and
		// the editor keeps three quarters.
		IFolderLayout left = layout.createFolder("topLeft",
				IPageLayout.LEFT, 0.25f, editorArea);

		left.addView("com.obmerex.ide.plugin.views.ProjectExplorerView");
		left.addView("org.eclipse.jdt.ui.PackageExplorer");
		layout.addActionSet("com.obmerex.ide.popup.actions.ImportSettingFilesAction");
		layout.addActionSet("com.obmerex.ide.popup.actions.AddMCINatureAction");
		layout.addActionSet("com.obmerex.ide.plugin.actions.ECCIDETrxAction");
		layout.addActionSet("com.obmerex.ide.plugin.actions.AboutAction");
		
		// 添加新建向导的快捷方式
		layout.addNewWizardShortcut("com.obmerex.ide.plugin.wizards.NewMCITransactionWizard");
		layout.addNewWizardShortcut("com.obmerex.ide.plugin.wizards.NewMCIActionComponentWizard");
		layout.addNewWizardShortcut("com.obmerex.ide.plugin.wizards.NewMCIServiceComponentWizard");
		layout.addNewWizardShortcut("com.obmerex.ide.plugin.wizards.NewHtmlTransactionWizard");
		layout.addNewWizardShortcut("com.obmerex.ide.plugin.wizards.NewHtmlTaskInfoWizard");
		layout.addNewWizardShortcut("com.obmerex.ide.plugin.wizards.NewHtmlLayoutWizard");
		layout.addNewWizardShortcut("com.obmerex.ide.plugin.wizards.NewWMLTransactionWizard");
		layout.addNewWizardShortcut("com.obmerex.ide.plugin.wizards.NewKJavaTransactionWizard");
		layout.addNewWizardShortcut("com.obmerex.ide.plugin.wizards.NewTellerTransactionWizard");

		// Created after the left folder, so it splits only the editor's remaining space: with
		// ratio 0.75 the editor keeps the top 75% and this folder takes the bottom 25%, lying
		// under the editor but not under the left folder.
		IFolderLayout outputfolder = layout.createFolder("bottom",
				IPageLayout.BOTTOM, 0.75f, editorArea);
		outputfolder.addView("com.obmerex.ide.plugin.views.BuilderProblemView");
		outputfolder.addView(IPageLayout.ID_TASK_LIST);
		outputfolder.addView("org.eclipse.ui.console.ConsoleView");
		// Keeps the editor area shown even when no editor is open.
		layout.setEditorAreaVisible(true);
		
	}

}

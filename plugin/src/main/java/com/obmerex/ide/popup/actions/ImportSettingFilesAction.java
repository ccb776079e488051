/*
 * Menu action that imports settings into one project with a reverse engine. selectionChanged
 * enables it only for a single selected project or Java project that contains ECCMCIProject.xml.
 * run(IAction) shows the import wizard, copies its choices and the project's paths into the shared
 * engine, then opens the progress dialog. The dialog's worker calls run(IProgressMonitor), which
 * executes the engine, writes its messages to a log file and refreshes the workspace. Because
 * run(IAction) is replaced, the base flow and its initPath step never run here.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.reverse.engin.ReverseEngin;
import com.obmerex.ide.reverse.engin.ReverseEnginWizard;

import java.io.FileWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ImportSettingFilesAction extends IDEPluginAction {

	/**
	 * One engine serves every invocation, and each run overwrites its fields before use.
	 */
	ReverseEngin engin = new ReverseEngin();
	
	public void initPath() {
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			action.setEnabled(false);
			return;
		}
		IStructuredSelection ssel = (IStructuredSelection) selection;
		// Exactly one element is required; any other count disables the action.
		if (ssel == null || ssel.size() != 1)	{
			action.setEnabled(false);
			return;
		}

		Object obj = ssel.getFirstElement();

		if (obj instanceof IProject) {
			IProject prj = (IProject) obj;
			project = prj;
		} else if (obj instanceof IJavaProject) {
			IJavaProject prj = (IJavaProject) obj;
			project = prj.getProject();
		} else {
			project = null;
		}

		if (action == null)
			return;

		if (project == null) {
			action.setEnabled(false);
			return;
		}

		IFile file = project.getFile("ECCMCIProject.xml");
		if (file == null || file.exists() == false) {
			action.setEnabled(false);
			return;
		}

		action.setEnabled(true);

	}
	
	public void run(IAction action) {
		if (project == null) {
			reportProblem(2, com.obmerex.ide.plugin.Messages
					.getString("BuildMCITrxDesignDocumentAction.Build_ECC_MCI_Transaction_error_1"), "", "",
					null);
			return;
		}
		try {
			ReverseEnginWizard wizard = new ReverseEnginWizard(); 

			Shell shell = this.getWorkbenchWindow().getShell();
			WizardDialog dialog = new WizardDialog(shell,wizard);
			int ret = dialog.open();
			// Cancelling the wizard skips everything below, so the engine is configured only for
			// an accepted import.
			if(ret == WizardDialog.OK){
				engin.settingsFile = wizard.getSettingsFileName();
				engin.outputPath = this.project.getLocation().toString();
				
				XMLNode prjSettingsNode = IDEContent.getSettingNode(project,IDEConstance.PRJ_SETTINGS_FILE);
				prjSettings = new IDEProjectSettings(prjSettingsNode);
				
				String webContentPath = prjSettings.getWebContentPath();
				String settingsRootPath = prjSettings.getSettingsRootPath();
				
				// Example: a web content path "WebContent" and a settings root "settings" give
				// "WebContent/settings".
				engin.settingsRootPath = new StringBuffer().append(webContentPath).append("/").append(settingsRootPath).toString();

				engin.rootCtxName = wizard.getRootCtxName();
				engin.converterDefs = wizard.getFormatSettings();
				engin.groupDataByOp = wizard.getGroupDataByOp();
				
				try {
					ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(
							shell);
					monitorDialog.run(true, false, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run(IProgressMonitor monitor) {
		reportProblem(0,
				"Import settings...", "", "",null);
		engin.monitor = monitor;
		engin.reporter = this;
		// Runs on the progress dialog's worker thread, so any reports the engine sends through
		// this reporter reach the problem view via asyncExec.
		engin.run();
		
		try{
			String logFileName = new StringBuffer().append(this.project.getLocation()).append("/designFiles/IDEImportLog.txt").toString();
			// FileWriter truncates any earlier log, so only the latest import's messages are kept;
			// if the folder is missing, the open fails and no log is written.
			FileWriter fw = new FileWriter(logFileName);
			fw.write(engin.getMessages());
			fw.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		

		try {
			// Refreshing these folders from the file system makes their current contents visible
			// in the workspace; an exception from one skips the folders after it.
			project.getFolder("WebContent/WEB-INF/server").refreshLocal(
					IResource.DEPTH_INFINITE, monitor);
			project.getFolder("designFiles")
					.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			project.getFolder("profiles")
			.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (Exception e) {
			System.out.println(e);
		}

		// refresh settings
		ECCIDEPlugin.getDefault().refreshSettings(project);
	}

	/**
	 * When no window is active, falls back to the first window whose shell is not disposed, and
	 * returns null if there is none.
	 */
	public IWorkbenchWindow getWorkbenchWindow() {

		IWorkbench workbench = getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

		if (window == null) {
			IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();

			for (int i = 0; i < windows.length; i++) {
				if (!windows[i].getShell().isDisposed()) {
					window = windows[i];
					break;
				}
			}
		}

		return window;
	}

	protected IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}	

}

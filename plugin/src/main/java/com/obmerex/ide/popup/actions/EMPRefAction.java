package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.module.EMPRefWizard;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Popup action on a single project. It runs EMPRefWizard, adds the chosen modules to the project
 * and records them in the project settings.
 */
public class EMPRefAction extends IDEPluginAction {

	public EMPRefAction() {
	}

	public void selectionChanged(IAction action, ISelection selection) {

		if (!(selection instanceof IStructuredSelection)) {

			action.setEnabled(false);

			return;
		}

		IStructuredSelection ssel = (IStructuredSelection) selection;

		if (ssel != null && ssel.size() == 1) {

			Object obj = ssel.getFirstElement();

			if (obj instanceof IProject) {

				IProject prj = (IProject) obj;

				// project is assigned only for IProject or IJavaProject selections. For any other
				// element, the value already held is used.
				project = prj;
				targetPath = new StringBuffer().append(project.getLocation())
						.append(relativePath).toString();
			} else if (obj instanceof IJavaProject) {

				IJavaProject prj = (IJavaProject) obj;

				project = prj.getProject();
				targetPath = new StringBuffer().append(project.getLocation())
						.append(relativePath).toString();
			}

			if (project == null) {

				action.setEnabled(false);
				return;
			}

			// not offered for MCI projects
			IFile file = project.getFile("ECCMCIProject.xml");

			if (file != null && file.exists()) {
				
				action.setEnabled(false);
			} else {
			
				action.setEnabled(true);				
			}

			return;
		}

		action.setEnabled(false);
	}

	public void run(IAction action) {

		// Falls back to default settings when none are stored, so the wizard always receives a
		// settings object.
		IDEProjectSettings settings = IDEContent.getPRJSettings(project);

		if (settings == null) {

			settings = IDEContent.getDefaultPRJSettings(project);
		}
		EMPRefWizard wizard = new EMPRefWizard(project, settings);
		try {
			Shell shell = this.getWorkbenchWindow().getShell();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			int ret = dialog.open();
			// Cancelling returns before anything is saved or added. An exception while opening the
			// dialog is printed, and the run ends.
			if (ret == WizardDialog.OK) {

			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Folders are created parent first, because a folder can only be created inside an
		// existing one. EMPPrj.xml is created empty because its contents are null; it exists
		// before the modules are added, so they keep the settings chosen in the wizard.
		// The files written from here on start no auto-deploy: the end of such a deploy would
		// clear the flag while the group targets of addModuleToPrj, which clears it, still run.
		ModuleUtility.addingmodule = true;
		try {
			IFolder folder = project
					.getFolder("designFiles");
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
			folder = project
					.getFolder("designFiles/commons");
			if (!folder.exists()) {
				folder.create(true, true, null);
			}				
			IFile file = project
					.getFile("designFiles/commons/EMPPrj.xml");
			if (!file.exists()) {
				file.create(null, true, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Settings are saved here and again after the module entries are added. The second save
		// is the one that carries the new modules.
		IDEContent.saveSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE,
				settings.getSettingsNode());

		ModuleUtility.addModuleToPrj(wizard.getSelectedModules(), project);

		XMLNode modules = wizard.getSelectedModules();

		// Only children named "module" are recorded, each as a new node that carries just its id.
		for (int i = 0; i < modules.getChilds().size(); i++) {

			XMLNode module = (XMLNode) modules.getChilds().elementAt(i);

			if ("module".equals(module.getNodeName())) {

				XMLNode aNode = new XMLNode("module");
				aNode.setAttrValue("id", module.getAttrValue("id"));
				settings.getModules().add(aNode);
			}
		}
		
		IDEContent.saveSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE,
				settings.getSettingsNode());
		
		// Refreshes src and then the whole project so the added files appear. Refresh failures are
		// ignored.
		try {			
			project.getFolder("src").refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
		}
		
		try {			
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
		}
	}

	public void run(IProgressMonitor monitor) {
	}

	public void initPath() {
	}

	/**
	 * When no window is active, falls back to the first window whose shell is not disposed.
	 * Returns null if there is none.
	 */
	public IWorkbenchWindow getWorkbenchWindow() {
		IWorkbench iworkbench = getWorkbench();
		IWorkbenchWindow iworkbenchwindow = iworkbench
				.getActiveWorkbenchWindow();
		if (iworkbenchwindow == null) {
			IWorkbenchWindow aiworkbenchwindow[] = iworkbench
					.getWorkbenchWindows();
			for (int i = 0; i < aiworkbenchwindow.length; i++)
				if (!aiworkbenchwindow[i].getShell().isDisposed()) {
					iworkbenchwindow = aiworkbenchwindow[i];
					break;
				}
		}
		return iworkbenchwindow;
	}

	protected IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

}

/*
 * Opens the MBean wizard for a given project, service name and group inside a modal wizard dialog
 * parented to a workbench window. run() takes its shell from getWorkbenchWindow(), which prefers
 * the active window and otherwise falls back to another open one.
 */
package com.obmerex.emp.ide.mbean;

import com.obmerex.ide.plugin.views.actions.BaseAction;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MbeanAction extends BaseAction{
	private IProject project = null;
	private String serviceName;
	private String bizGrup;
	public MbeanAction(IProject project, String serviceName, String bizGrup) {
		this. project =project;
		this.serviceName = serviceName;
		this.bizGrup = bizGrup;
	}
	public void run() {		
		MbeanWizard mbeanWizard = new MbeanWizard(project,serviceName,bizGrup);
		try {
			IWorkbenchWindow window = getWorkbenchWindow();
			Shell shell = window.getShell();
			WizardDialog dialog = new WizardDialog(shell, mbeanWizard);
			// open() blocks until the wizard finishes or is cancelled; both outcomes simply end
			// run(), so the return code changes nothing here.
			int ret = dialog.open();
			if (ret == Window.OK) {
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	public IWorkbenchWindow getWorkbenchWindow() {
		IWorkbenchWindow window;
        IWorkbench workbench = getWorkbench();
        window = workbench.getActiveWorkbenchWindow();
        // With no active window, the loop takes the first window whose shell is not disposed; if
        // there is none, null is returned and the getShell() call in run() throws, which its catch
        // prints.
        if (window == null) {
            IWorkbenchWindow windows[] = workbench.getWorkbenchWindows();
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

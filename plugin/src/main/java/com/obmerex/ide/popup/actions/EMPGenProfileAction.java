/*
 * Enables a popup action only when exactly one Java compilation unit is selected and its first
 * type has a supertype named EMPAction, and on run opens EMPGenProfileWizard for that unit.
 * selectionChanged stores the qualifying unit in javaFile, which run(IAction) passes to the
 * wizard, so run relies on an earlier enabling selection. The progress-monitor run and initPath do
 * nothing here. getWorkbenchWindow falls back to the first window whose shell is not disposed when
 * no window is active.
 */
package com.obmerex.ide.popup.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class EMPGenProfileAction extends IDEPluginAction {

	/**
	 * Set only when a selection enables the action; a selection that does not qualify leaves the
	 * previous value in place.
	 */
	ICompilationUnit javaFile = null;

	public void run(IAction action) {

		EMPGenProfileWizard wizard = new EMPGenProfileWizard(javaFile);
		try {
			Shell shell = this.getWorkbenchWindow().getShell();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			// Nothing follows on OK because the wizard's performFinish does all the work; any
			// other result just returns.
			int ret = dialog.open();
			if (ret == WizardDialog.OK) {

			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	public void run(IProgressMonitor monitor) {
	}

	public void initPath() {
	}

	public void selectionChanged(IAction action, ISelection selection) {

		if (!(selection instanceof IStructuredSelection)) {

			action.setEnabled(false);

			return;
		}

		IStructuredSelection ssel = (IStructuredSelection) selection;

		if (ssel != null && ssel.size() == 1) {

			Object obj = ssel.getFirstElement();

			if (obj instanceof ICompilationUnit) {

				ICompilationUnit myJavaFile = (ICompilationUnit) obj;

				// A unit with no types, or a failure while building the hierarchy, throws here;
				// the exception is swallowed and the action is disabled below.
				try {

					// enabled only when the first type has EMPAction among its supertypes
					IType[] types = myJavaFile.getAllTypes()[0]
							.newSupertypeHierarchy(null).getAllSupertypes(
									myJavaFile.getAllTypes()[0]);
					for (int i = 0; i < types.length; i++) {

						IType type = types[i];

						// Only the simple name is compared, so a supertype called EMPAction in any
						// package qualifies.
						if ("EMPAction".equals(type.getElementName())) {

							javaFile = myJavaFile;
							action.setEnabled(true);
							return;
						}
					}

				} catch (Exception e) {
				}

				action.setEnabled(false);

				return;
			}

			action.setEnabled(false);

			return;
		}

		action.setEnabled(false);
	}

	public IWorkbenchWindow getWorkbenchWindow() {
		IWorkbench iworkbench = getWorkbench();
		IWorkbenchWindow iworkbenchwindow = iworkbench
				.getActiveWorkbenchWindow();
		// Without an active window, the first window with an undisposed shell is used; if there is
		// none, null is returned.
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

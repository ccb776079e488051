/*
 * Base class for actions that launch a creation wizard supplied by a subclass through
 * createWizard. run first applies the empty-selection rule unless checking is switched off, then
 * makes sure the workspace has at least one project, offering to create one, and finally
 * initializes the wizard with the workbench and selection and opens it in a dialog on a live
 * workbench window. The selection comes from selectionChanged or setCurrentSelection and is shared
 * by the check and the wizard setup.
 */
package com.obmerex.ide.plugin.actions;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.NewProjectAction;

/**
 * 本类代表新建元素（流程，界面，表格等）的Action的基类
 * 
 */
public abstract class AbstractNewAction extends Action implements
		IWorkbenchWindowActionDelegate {
	
	/**
	 * currentSelection
	 */
	private IStructuredSelection curSelection;

	
	/**
	 * Types on which the action should be activated.
	 */
	private Class[] fActivatedOnTypes = null;

	/**
	 * whether the action is enabled when the selection is empty
	 */
	private boolean fAcceptEmptySelection = false;

	/**
	 * skips the enablement check when true
	 */
	private boolean fNoChecking = false;

	/**
	 * Constructor
	 */
	public AbstractNewAction(String text, boolean acceptEmptySelection) {
		// Leaves the activated types null, so isOfAcceptedType accepts any object.
		this(text, null, acceptEmptySelection);
	}

	/**
	 * Constructor
	 */
	public AbstractNewAction(String text, Class[] activatedOnTypes,
			boolean acceptEmptySelection) {
		super(text);
		fActivatedOnTypes = activatedOnTypes;
		fAcceptEmptySelection = acceptEmptySelection;
		// Instances built here have run check the selection through canActionBeAdded.
		fNoChecking = false;
	}

	/**
	 * Constructor with no type checking.
	 */

	protected AbstractNewAction() {
		// With checking off, run skips canActionBeAdded entirely, so the wizard opens whatever is
		// selected, including nothing.
		fActivatedOnTypes = null;
		fAcceptEmptySelection = true;
		fNoChecking = true;
	}

	/**
	 * return the active WorkbenchWindow, or else the first one whose shell is not disposed
	 */
	public IWorkbenchWindow getWorkbenchWindow() {
		IWorkbench workbench = getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench
				.getActiveWorkbenchWindow();
		// When no window is active, the first window with a live shell is used; the result is null
		// if there are none.
		if (workbenchWindow == null) {
			IWorkbenchWindow[] workbenchWindows = workbench
					.getWorkbenchWindows();
			for (int i = 0; i < workbenchWindows.length; i++) {
				if (!workbenchWindows[i].getShell().isDisposed()) {
					workbenchWindow = workbenchWindows[i];
					break;
				}
			}
		}
		return workbenchWindow;
	}

	/**
	 * get workbench
	 */
	protected IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/**
	 * 如果设定了该Action有关联的类，就检查所选的元素是否属于那些类中的一个或多个。
	 */
	private boolean isOfAcceptedType(Object o) {
		// Null types accept every object; otherwise o must be an instance of at least one listed
		// class, so an empty array accepts nothing.
		if (fActivatedOnTypes != null) {
			for (int i = 0; i < fActivatedOnTypes.length; i++) {
				if (fActivatedOnTypes[i].isInstance(o)) {
						return true; // we found a matching type
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * 判断该Action对所选的元素是否可用
	 */
	private boolean isEnabled(IStructuredSelection selection) {
		// Any non-empty selection enables the action, so canActionBeAdded is false only for a
		// missing or empty selection when empty ones are not accepted.
		return true;
	}

	/**
	  * 本方决定是否选择的对象接受关联的Action
	  */
	protected boolean shouldAcceptElement(Object object) {
		return true;
	}

	/**
	  * 本方法返回建立该对象的向导
	  */
	protected abstract Wizard createWizard();

	/**
	 * 返回当前所选的对象
	 */
	protected IStructuredSelection getCurrentSelection()
	{
		return curSelection;
	}
	/**
	 * Runs this action. Invoke corresponding Wizard
	 */
	public void run() {
		// Both checks run before createWizard, so a refused check never creates a wizard.
		if (!fNoChecking && !canActionBeAdded())
			return;
		if(!checkWorkspaceNotEmpty())
			return;
		
		Wizard wizard = createWizard();
		// Only workbench wizards receive the workbench and selection; the selection is null if
		// none has been recorded yet.
		if (wizard instanceof IWorkbenchWizard) {
			((IWorkbenchWizard)wizard).init(getWorkbench(), getCurrentSelection());
		}
		
		WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
		
		// create builds the dialog shell, which must exist before its title can be set; open then
		// blocks until the wizard closes.
		wizardDialog.create();
		String title = wizard.getWindowTitle();
		// A null wizard title leaves the dialog's default title.
		if (title != null)
			wizardDialog.getShell().setText(title);
		wizardDialog.open();
	}

	/**
	 * return enable
	 */
	public boolean canActionBeAdded() {
		// e.g. a null selection with acceptEmptySelection false gives false, while any non-empty
		// selection gives true.
		IStructuredSelection selection = getCurrentSelection();
		if (selection != null && !selection.isEmpty()) {
			return isEnabled(selection);
		}
		return fAcceptEmptySelection;
	}

	/**
	 * run
	 */
	public void run(IAction action) {
		// The delegate entry point goes through the same checks as the JFace Action run.
		run();
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		System.out.println(window);
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Non-structured selections are ignored, so the last structured selection stays current.
		if (selection instanceof IStructuredSelection)
			curSelection = (IStructuredSelection) selection;			
	}

	protected boolean checkWorkspaceNotEmpty() {
		IWorkspace ws=ResourcesPlugin.getWorkspace();
		// With no projects the user is asked; after the New Project action runs the count is read
		// again, so true is returned only if a project now exists.
		if(ws.getRoot().getProjects().length==0){
			Shell shell=getWorkbenchWindow().getShell();
			String title=com.obmerex.ide.plugin.actions.Messages.getString("AbstractNewAction.No_Projects_1");
			String message=com.obmerex.ide.plugin.actions.Messages.getString("AbstractNewAction.A_project_must_be_created_first_2");
			if(MessageDialog.openQuestion(shell, title, message)){
			    (new NewProjectAction()).run();
				if(ws.getRoot().getProjects().length==0)
					return false;
				else
					return true;
			}
			else
				return false;
		}
		else
			return true;
	}

	/**
	 * Sets the current iStructuredSelection.
	 */
	public void setCurrentSelection(IStructuredSelection currentSelection) {
		this.curSelection=currentSelection;
	}
}

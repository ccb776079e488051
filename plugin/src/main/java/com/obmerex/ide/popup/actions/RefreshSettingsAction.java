/*
 * Menu action that reloads the selected project's settings through the plugin and tells the user
 * to reopen that project's editors. It overrides run(IAction), so the base class's settings load,
 * initPath and progress dialog never happen.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RefreshSettingsAction extends IDEPluginAction implements
		IObjectActionDelegate, BuildProblemReporter {

	public RefreshSettingsAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		// project comes from the inherited selectionChanged and is null when the selection
		// resolved to no single project.
		if(project == null){
			reportProblem(2, Messages.getString("BuildHtmlTrxAction.Build_ECC_Html_Transaction_error_1"),
					"","",null);
			return;
		}
		
		ECCIDEPlugin.getDefault().refreshSettings(project);
		MessageDialog.openInformation(null, "Message",
				Messages.getString("RefreshSettingsAction.All_settings_was_refreshed,_please_close_all_editors_associate_to_this_project,_then_reopen,_to_make_the_refresh_work._2"));

	}

	public void initPath() {
		
	}

	/**
	 * Left empty because this action never opens the progress dialog that would call it.
	 */
	public void run(IProgressMonitor monitor) {
		
	}
	
	
}

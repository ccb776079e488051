/*
 * Base for the plugin's menu and popup actions. selectionChanged records the project, and for
 * files their paths, from the workbench selection, and enables the action only when that project
 * holds ECCMCIProject.xml. run(IAction) then loads the project settings, lets the subclass fill
 * its paths through initPath, and runs this object in a progress dialog, which calls the
 * subclass's run(IProgressMonitor) off the UI thread. Both reportProblem forms queue a problem
 * entry onto the problem view's display, so they can be called from that worker thread.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.views.BuilderProblemView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class IDEPluginAction 
							implements 	IObjectActionDelegate,
										BuildProblemReporter,
										IRunnableWithProgress,
										IWorkbenchWindowActionDelegate {
	protected IDEProjectSettings prjSettings;
	protected IProject project;
	/**
	 * Absolute OS paths of the selected files, index-aligned with relativeFilePath; slots for
	 * selected projects stay null.
	 */
	protected String[] fileName;
	protected String[] relativeFilePath;
	protected String relativePath;
	protected String settingPath;
	protected String targetPath;
	
	public IDEPluginAction(){
		
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public abstract void initPath();
	
	public void run(IAction action) {
		// project is null when nothing has been selected yet, when the selection held no file or
		// project, or when the files came from different projects.
		if(project == null){
			reportProblem(
					2,
					Messages.getString("BuildMCITrxDesignDocumentAction.Build_ECC_MCI_Transaction_error_1"),
					"",
					"",
					null);
			return;
		}
		try{
			XMLNode prjSettingsNode = IDEContent.getSettingNode(project,IDEConstance.PRJ_SETTINGS_FILE);
			prjSettings = new IDEProjectSettings(prjSettingsNode);
			// initPath runs after prjSettings is set, so subclasses can derive their paths from
			// the project settings.
			initPath();
			Shell parentShell = new Shell(Display.getCurrent());
			ProgressMonitorDialog monitorDialog =
					 new ProgressMonitorDialog(parentShell);
			try{
				// fork=true runs run(IProgressMonitor) on a separate thread, and cancelable=false
				// offers no cancel button; the call returns once that runnable ends.
				monitorDialog.run(true,false,this);
			}finally{
				parentShell.dispose();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		try{
			IStructuredSelection ssel = (IStructuredSelection)selection;
			if(ssel ==null || ssel.size() == 0)
				return;
			
			Object[] objs = ssel.toArray();
			// project is reset before the scan so no value from an earlier selection mixes with
			// this one. An empty selection returns above and keeps the old value.
			project = null;
			relativeFilePath = new String[objs.length];
			fileName = new String[objs.length];
			for(int i = 0; i < objs.length; i++){
				Object obj = objs[i];
				
				if(obj instanceof org.eclipse.core.internal.resources.File){
					org.eclipse.core.internal.resources.File file=(org.eclipse.core.internal.resources.File)obj;
					IProject prj = file.getProject();
					if(project == null)
						project = prj;
					// Files from two projects clear project and show an error without touching the
					// action's enabled state.
					if(project != prj){
						project = null;
						Shell shell = new Shell();
						MessageDialog.openError(shell, "e-Channels IDE",
								Messages.getString("IDEPluginAction.You_can__t_select_multi_file_from_different_project_to_build_!_3"));
						shell.dispose();
						return;
					}
					relativeFilePath[i] = file.getProjectRelativePath().toString();
					fileName[i] =file.getLocation().toOSString();
				}else if(obj instanceof IProject){
					IProject prj=(IProject)obj;
					project = prj;
					targetPath=new StringBuffer().append(project.getLocation()).append(relativePath).toString();
				}else if(obj instanceof IJavaProject){
					IJavaProject prj=(IJavaProject)obj;
					project = prj.getProject();
				}
			}
			
			if(project == null || action == null){
				return;
			}
			
			IFile file = project.getFile("ECCMCIProject.xml");
			if(file == null || file.exists() == false){
				action.setEnabled(false);
				return;
			}
			
			action.setEnabled(true);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void reportProblem(int type, String msg, String location, String fileName,
			Exception e) {
		// Without a problem view display there is nowhere to post, so the report is dropped.
		if(BuilderProblemView.display == null){
			return;
		}
		String detailMsg = msg;
		if(e != null){
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// With an exception, the detail becomes its full stack trace text while msg stays the
			// short message.
			e.printStackTrace(new PrintStream(bo));
			detailMsg = new String(bo.toByteArray());
		}
		final BuildProblemObject obj = new BuildProblemObject(type,msg,
				detailMsg, project == null ? "" : project.getName(), location, fileName);
		// asyncExec queues the add onto the UI thread and returns at once, so the entry can appear
		// after this method has returned.
		BuilderProblemView.display.asyncExec(new Runnable() {
			public void run() {	
				ECCIDEPlugin.getDefault().addProblemElement(obj);
			}
		});
	}

	public void reportProblem(int type, String msg, String detail) {
		if(BuilderProblemView.display == null){
			return;
		}
		String detailMsg = msg;
		if(detail != null)
			detailMsg = detail;
		final BuildProblemObject obj = new BuildProblemObject(type, msg, 
				detailMsg,project == null ? "" : project.getName(),"","");
		BuilderProblemView.display.asyncExec(new Runnable() {
			public void run() {	
				ECCIDEPlugin.getDefault().addProblemElement(obj);
			}
		});
	}

	public void init(IWorkbenchWindow window) {
		System.out.println("init:"+window);
	}

	public void dispose() {
	}

	public abstract void run(IProgressMonitor monitor);

}

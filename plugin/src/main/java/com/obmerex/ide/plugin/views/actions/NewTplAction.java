/*
 * Creates a template instance from the project view's selected tree node. The node's resource
 * becomes the wizard's parent folder, and the wizard opens in a dialog. On Finish, the file is
 * written, refreshed and opened in the template editor. Any exception is printed and shown in an
 * error dialog. The view reloads at the node unless the dialog was cancelled.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.plugin.wizards.NewMCITemplateWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class NewTplAction extends BaseAction {

	public NewTplAction(PrjViewPanel prjViewPanel) {
		this.setText("新增模版实例");
		this.prjViewPanel = prjViewPanel;
	}

	public void run() {
		NewMCITemplateWizard wizard = new NewMCITemplateWizard();
		IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
		node = (PrjViewXMLNode) selection.getFirstElement();
		wizard.init(null, selection);
		// setParentFolder keeps the object only when it is an IFolder, and this must happen before
		// dialog.create(), because creating the dialog runs the wizard's addPages, which reads the
		// parent folder.
		wizard.setParentFolder(node.obj);
		 // Refreshing the folder first lets the wizard's existence checks see files added outside
		 // the workspace.
		 try{
				((IFolder)node.obj).refreshLocal(IResource.DEPTH_ONE,null);
				WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
				dialog.create();
				int result = dialog.open();
				if (result == Dialog.CANCEL) {
					return;
				}
				// doFinish builds the file from the infos array filled by performFinish when
				// Finish was pressed, so it is only reached after a non-cancel result.
				IFile f = wizard.doFinish("","",null);
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// The file was written straight to disk, so the workspace must refresh it before
				// the editor can open it.
				f.refreshLocal(IResource.DEPTH_ZERO,null);
				IDE.openEditor(page, f, "com.obmerex.ide.plugin.editors.TemplateFileEditor",true);
			
			}catch (Exception e) {
				e.printStackTrace();
				MessageDialog.openError(prjViewPanel.getShell(), "新增模版实例", e.toString());
			}
			prjViewPanel.reload(node);
    }

}

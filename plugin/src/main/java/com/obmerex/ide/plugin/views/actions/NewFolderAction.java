/*
 * Handles the "new folder" menu entry of the project view. It takes the first selected tree node,
 * which must wrap an IFolder, and asks for a name through NewFolderWizard. It then creates that
 * subfolder and reloads the node.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class NewFolderAction extends BaseAction {

    public NewFolderAction(PrjViewPanel  prjViewPanel) {
    	setText("新增文件夹");
    	this.prjViewPanel = prjViewPanel;
    }

    public void run() {
    	IStructuredSelection selected = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
        node = (PrjViewXMLNode)selected.getFirstElement();
        if(!(node.obj instanceof IFolder))return;
        IFolder parentFolder = (IFolder)node.obj;
        NewFolderWizard folderwiz = new NewFolderWizard();
        folderwiz.setParentFolder(node.obj);
        
		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(),folderwiz);
     	dialog.create();
		int retvalue = dialog.open();
     	// After OK, bizId holds the name that performFinish validated and normalized.
     	if(retvalue == WizardDialog.CANCEL)return;
     	String newFolderName = folderwiz.bizId;
		IFolder folder = parentFolder.getFolder(newFolderName);
		try{
			// An existing folder is left alone. Creation errors are shown to the user, and the view is
			// still reloaded.
			if(!folder.exists()){
			    // The arguments mean force and local, with no progress monitor.
			    folder.create(true, true, null);
			}
		}catch(Exception e){
			// String.valueOf shows "null" when the exception has no message.
			MessageDialog.openError(prjViewPanel.getShell(), "新增文件夹", String.valueOf(e.getLocalizedMessage()));
		}
        prjViewPanel.reload(node);
    }
}

/*
 * Project-view menu action that opens the action-ID wizard for the folder selected in the project
 * tree. Only the first selected element is used, and nothing happens unless that element wraps an
 * IFolder.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * 决定要遍历的文件夹
 */

public class ShowAllActionID extends BaseAction {
    public ShowAllActionID(PrjViewPanel prjViewPanel) {
        setText("查看Action信息");
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        
        IStructuredSelection structedSelection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
        // The first selected element is cast to PrjViewXMLNode. Its obj field carries the
        // underlying workspace resource.
        node = (PrjViewXMLNode) structedSelection.getFirstElement();
        
        if (!(node.obj instanceof IFolder))
            return;
        
        IFolder folder = (IFolder) node.obj;
        
		ShowActionWizard myWizard = new ShowActionWizard(folder,prjViewPanel);
		myWizard.needsPreviousAndNextButtons();
		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), myWizard);
		// create() builds the dialog's controls before open(). open() blocks until the dialog
		// closes and returns the button code.
		dialog.create();
		int result = dialog.open();
		if (result == Window.CANCEL)
			return ;
	}
}

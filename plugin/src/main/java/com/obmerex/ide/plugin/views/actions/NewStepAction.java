/*
 * Opens the MCI action component wizard for the project of the selected tree node. All creation
 * work is left to that wizard, since run neither reads its results nor starts Ant.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.plugin.wizards.NewMCIActionComponentWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * 新建自定义业务操作
 */
public class NewStepAction extends BaseAction {
    public NewStepAction(PrjViewPanel prjViewPanel) {
        setText("新增EMP Action定义");
        setEnabled(true);
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        IStructuredSelection ss = (IStructuredSelection) prjViewPanel
                .getTreeViewer().getSelection();
        node = (PrjViewXMLNode) (ss.getFirstElement());
        NewMCIActionComponentWizard wizard = new NewMCIActionComponentWizard(node
                .getProject());

        WizardDialog dialog;
        try {
            dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
            // open is called without create, which a JFace window performs itself when its shell
            // does not exist yet.
            int retValue = dialog.open();
            if (retValue == WizardDialog.CANCEL) {
                return;
            }
        } catch (Exception e) {
            // Exceptions from building or opening the dialog are printed and the action ends.
            e.printStackTrace();
        }
    }
}

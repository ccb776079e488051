/*
 * Action that, for a selected folder node, asks NewFileWizard for a workflow file name and
 * template, then runs the newworkflow ant target with both values and reloads the node. Everything
 * runs inside one try block, so any exception from the selection, the dialog or the ant call is
 * printed and the action ends without a reload.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Creates a new workflow logic definition in the selected folder.
 */

public class NewWorkFlowAction extends BaseAction {
    /**
     * NewWorkFlowAction constructor.
     */
    public NewWorkFlowAction(PrjViewPanel prjViewPanel) {
        super();

        setText("新增流程逻辑定义");
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        try {
            IStructuredSelection selection = (IStructuredSelection) prjViewPanel
                    .getTreeViewer().getSelection();

            node = (PrjViewXMLNode) selection.getFirstElement();

            if (!(node.obj instanceof IFolder))
                return;

            IFolder folder = (IFolder) node.obj;

            // The project, title, field label and the two "wf" arguments configure NewFileWizard,
            // which then supplies both fileName and templateFileName, read below.
            NewFileWizard wizard = new NewFileWizard(folder.getProject(),
                    "新建流程逻辑定义", "名称", "wf", "wf");
            wizard.setParentFolder(node.obj);
            WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(),
                    wizard);
            dialog.create();
            int result = dialog.open();

            // A cancelled dialog leaves fileName and templateFileName unread and starts no ant
            // run.
            if (result == WizardDialog.CANCEL) {
                return;
            }

            String fileName = wizard.fileName;

            String tempName = wizard.templateFileName;

            AntObject ant = this.getAntObject("newworkflow", "新建流程逻辑定义");
            ant.setProperty("templateName", tempName);
            ant.setProperty("wfName", fileName);

            // newId gets the file name exactly as the wizard returned it, and is set before the
            // ant run starts.
            newId = fileName;
            RunAntInIDE.run(ant);
            prjViewPanel.reload(node);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}

/*
 * Action that asks NewUIFWizard for a UI Flow name in the selected folder, removes a trailing
 * .uif, and runs the newuif ant target with the bare name before reloading the node. The name plus
 * .uif is stored in the inherited newId field just before the ant run starts.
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
 * Creates a new EMP UI Flow definition in the selected folder.
 */

public class NewUIFAction extends BaseAction {
    /**
     * NewUIFAction constructor.
     * 
     * @param prjViewPanel
     *            PrjViewPanel
     */
    public NewUIFAction(PrjViewPanel prjViewPanel) {
        super();

        setText("新增EMP UIF Flow定义");

        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) prjViewPanel
                .getTreeViewer().getSelection();

        node = (PrjViewXMLNode) selection.getFirstElement();

        // Only folder nodes can receive a new flow definition; any other node ends the action
        // silently.
        if (!(node.obj instanceof IFolder))
            return;

        NewUIFWizard wizard = new NewUIFWizard();
        wizard.setParentFolder(node.obj);
        WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
        dialog.create();
        int result = dialog.open();
        if (result == WizardDialog.CANCEL) {
            return;
        }

        // The wizard returns the name as typed, so the suffix is removed here; for example, both
        // main.uif and main give uifName main and newId main.uif.
        String tableName = wizard.bizId;
        if (tableName.endsWith(".uif")) {
            tableName = tableName.substring(0, tableName.length() - ".uif".length());
        }

        AntObject ant = this.getAntObject("newuif", "新建EMP UI Flow定义");
        // The ant property gets the name without the .uif suffix.
        ant.setProperty("uifName", tableName);

        newId = tableName + ".uif";
        RunAntInIDE.run(ant);
        prjViewPanel.reload(node);

    }

}

/*
 * Context-menu action that asks for a table name through NewTableWizard when a folder node is
 * selected, then runs the newtable ant target with that name and reloads the node. The wizard's
 * bizId is read only when the dialog returns something other than CANCEL, so a cancelled dialog
 * starts no ant run.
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
 * Creates a new single table model in the selected folder.
 */

public class NewTableAction extends BaseAction {
    /**
     * NewTableAction constructor.
     * 
     * @param prjViewPanel
     *            PrjViewPanel
     */
    public NewTableAction(PrjViewPanel prjViewPanel) {
        super();

        setText("新增单表模型");

        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) prjViewPanel
                .getTreeViewer().getSelection();

        // Only the first selected element is used; it is kept in the inherited node field so the
        // later reload targets the same node.
        node = (PrjViewXMLNode) selection.getFirstElement();

        if (!(node.obj instanceof IFolder))
            return;

        IFolder folder = (IFolder) node.obj;

        NewTableWizard wizard = new NewTableWizard();
        // The wizard needs this folder to look for an existing .table file, because with no folder
        // set it rejects every name.
        wizard.setParentFolder(node.obj);
        WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
        dialog.create();
        int result = dialog.open();
        if (result == WizardDialog.CANCEL) {
            return;
        }

        // bizId is the name exactly as typed, with or without the .table suffix, and ant receives
        // it unchanged.
        String tableName = wizard.bizId;

        AntObject ant = this.getAntObject("newtable", "新建单表模型");
        ant.setProperty("tableName", tableName);
        RunAntInIDE.run(ant);
        prjViewPanel.reload(node);

    }

}

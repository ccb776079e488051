/*
 * Action that asks the plugin singleton to reload settings for the project of the first selected
 * tree node, and reports any failure in an error dialog over the tree's shell.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.views.Messages;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Reloads the settings of the selected node's project.
 */

public class RefreshSettingAction extends Action {
    private PrjViewPanel prjViewPanel = null;

    public RefreshSettingAction(PrjViewPanel prjViewPanel) {
        super();
        setText(Messages.getString("ECCIDEProjectPanel.refreshSettings"));
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        try {
            // The cast needs the viewer to return a StructuredSelection specifically; any other
            // selection type goes to the error dialog.
            StructuredSelection s = (StructuredSelection) prjViewPanel
                    .getTreeViewer().getSelection();
            // With no selection, node is null and the resulting exception is reported, so nothing
            // is refreshed.
            PrjViewXMLNode node = (PrjViewXMLNode) s.getFirstElement();
            ECCIDEPlugin.getDefault().refreshSettings(node.getProject());
        } catch (Exception e) {
            // The dialog title reuses the action's label and the message is the exception's
            // toString, so the user sees the exception type as well as its text.
            MessageDialog.openError(prjViewPanel.getTreeViewer().getControl().getShell(),
                    getText(), e.toString());
        }
    }
}

/*
 * Opens the first selected project-tree node by handing it to the panel's openSelectedResource,
 * with null as the second argument.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

public class EditAction extends Action {
    private PrjViewPanel prjViewPanel = null;

    private PrjViewXMLNode node = null;

    public EditAction(PrjViewPanel prjViewPanel) {
        setText("编辑");

        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
        // Only the first element is used even when several nodes are selected; this local variable
        // hides the node field.
        PrjViewXMLNode node = (PrjViewXMLNode) selection.getFirstElement();
        prjViewPanel.openSelectedResource(node, null);

    }
}

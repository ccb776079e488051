/*
 * Action that asks the panel to open the first selected node's resource, passing itself as the
 * second argument. When its buildFinished runs, it calls setDataSource on the active editor if
 * that editor is a BizSettingsEditor.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.editors.BizSettingsEditor;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.apache.tools.ant.BuildEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the selected resource and sets the data source in the biz settings
 * editor once the build is finished.
 */

public class SetDataSourceAction extends BaseAction {
    private PrjViewPanel prjViewPanel = null;

    private PrjViewXMLNode node = null;

    public SetDataSourceAction(PrjViewPanel prjViewPanel) {
        super();
        setText("编辑");
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) prjViewPanel
                .getTreeViewer().getSelection();

        PrjViewXMLNode node = (PrjViewXMLNode) selection.getFirstElement();

        // The action passes itself along with the node, and the panel decides how the resource is
        // opened.
        prjViewPanel.openSelectedResource(node, this);
    }

    public void buildFinished(BuildEvent arg0) {

        // The active page is read when the build finishes, so whichever editor is active at that
        // moment gets the call, not necessarily the one opened by run.
        IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();

        Object obj = page.getActiveEditor();

        // Any other editor, or no active editor, is left untouched.
        if (obj instanceof BizSettingsEditor) {
            ((BizSettingsEditor) obj).setDataSource();
        }
    }
}

/*
 * Renames a group folder selected in the project tree by reading its current folder name, asking
 * for a new one, and running ant targets chosen by the node's descriptor name. A bizgrp first has
 * each related MVC group renamed in its own ant run and is then renamed itself; an mvcgrp gets a
 * single refactorMVCGrp run; any other descriptor runs nothing. When a build finishes,
 * buildFinished refreshes and reloads the parent folder, then on the UI thread shows a notice and
 * runs deployEMP.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.apache.tools.ant.BuildEvent;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Renames a biz or mvc group and updates the groups that refer to it.
 */

public class RefactorAction extends BaseAction {
    /**
     * Reset on each run from the dialog input and passed to ant under the same property name.
     */
    private String renameId = "renameId";

    /**
     * Reset on each run from the selected folder's name and passed to ant under the same property
     * name.
     */
    private String srcGrpId = "srcGrpId";

    public RefactorAction(PrjViewPanel prjViewPanel) {
        super();
        setText("重命名");

        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) prjViewPanel
                .getTreeViewer().getSelection();

        node = (PrjViewXMLNode) selection.getFirstElement();

        XMLNode descNode = node.descNode;

        // Only nodes with a descriptor can be renamed; the descriptor's node name later picks the
        // ant target.
        if (descNode == null)
            return;

        // The node's object is cast to IFolder without a check, so the current group ID is simply
        // the folder name.
        srcGrpId = ((IFolder) node.obj).getName();

        InputDialog dialog = new InputDialog(null, "重命名", "重命名分组ID", srcGrpId, null);
        int result = dialog.open();
        // Cancelling or closing the dialog starts no ant run and leaves the selection as it was.
        if (result != Window.OK) {
            return;
        }

        renameId = dialog.getValue();

        // Node names are compared ignoring case, so BizGrp and bizgrp both take this branch.
        if ("bizgrp".equalsIgnoreCase(descNode.getNodeName())) {
            // The related MVC groups are looked up by the old ID, and the lookup runs before any
            // rename target starts.
            String[] relatedMvcGrps = IDEContent.getMVCGrpRelated2BIZGrp(
                    ((IResource) node.obj).getProject(), srcGrpId);
            for (int i = 0; i < relatedMvcGrps.length; i++) {
                // Each related MVC group gets its own AntObject and its own ant run; only the run
                // of the group itself reports to buildFinished, which asks once and deploys once.
                AntObject ant = new AntObject("refactorMVCGrpRelated2BIZGrp",
                        "重命名", node.getProject(), null);
                String mvcGrpId = relatedMvcGrps[i];
                ant.setProperty("mvcGrpId", mvcGrpId);
                ant.setProperty("srcGrpId", srcGrpId);
                ant.setProperty("renameId", renameId);
                RunAntInIDE.run(ant);
            }
            // All related mvc groups done, now the biz group itself
            AntObject ant = this.getAntObject("refactorBIZGrp", "重命名");
            ant.setProperty("srcGrpId", srcGrpId);
            ant.setProperty("renameId", renameId);
            RunAntInIDE.run(ant);
        } else if ("mvcgrp".equalsIgnoreCase(descNode.getNodeName())) {
            AntObject ant = this.getAntObject("refactorMVCGrp", "重命名");
            ant.setProperty("srcGrpId", srcGrpId);
            ant.setProperty("renameId", renameId);
            RunAntInIDE.run(ant);
        }
    }

    /**
     * Works on the parent of the selected node, because the rename changes the selected folder
     * itself; the parent is refreshed to full depth so the workspace sees the new folder name
     * before the view reloads.
     */
    public void buildFinished(BuildEvent event) {
        try {
            if (node != null && node.obj instanceof IFolder) {
                IFolder folder = (IFolder) ((PrjViewXMLNode) node.getParent()).obj;

                try {
                    folder.refreshLocal(IResource.DEPTH_INFINITE, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            prjViewPanel.reload((PrjViewXMLNode) node.getParent());
            // asyncExec runs the dialog on the SWT UI thread, and because openInformation blocks,
            // the deployEMP run starts only after the user closes the notice.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    MessageDialog.openInformation(null, "提示", "请收工修改Web.xml");

                    // deployEMP is built directly rather than through getAntObject and uses the
                    // selected node's project.
                    AntObject ant = new AntObject("deployEMP", "重命名", node
                            .getProject(), null);

                    RunAntInIDE.run(ant);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

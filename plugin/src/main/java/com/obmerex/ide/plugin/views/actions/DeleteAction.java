/*
 * Deletes the project-tree items the user selects, together with the files generated from them
 * under the web content WEB-INF folder. run asks for confirmation with the item count, then for
 * each selected node takes its resource and project and skips resources that no longer exist. For
 * each remaining one it calls deleteResource to remove the generated counterparts, deletes the
 * tree node and reloads its parent. deleteResource maps design files to generated paths by file
 * extension and walks folders depth first, so the counterparts of contained files go before the
 * folder's own. It reads the project field, which run sets just before each call.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DeleteAction extends Action {
    private PrjViewPanel prjViewPanel = null;

    /**
     * Holds the project of the resource being processed; deleteResource resolves every generated
     * path against it.
     */
    private IProject project;

    public DeleteAction(PrjViewPanel prjViewPanel) {
        setText("删除");

        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
        List selectionList = selection.toList();
        // The count covers all selected nodes, including any whose resource is already gone and is
        // later skipped.
        boolean result = MessageDialog.openConfirm(null, "确认", "确认删除该" + selectionList.size() + "项?");
        if (!result) {
            return;
        }
        // A failure on any item stops the rest and is reported; items already handled stay deleted.
        try {
            for (int i = 0; i < selectionList.size(); i++) {
                PrjViewXMLNode node = (PrjViewXMLNode) selectionList.get(i);
                IResource resource = (IResource) node.obj;
                // Taken from each node, so generated files are resolved in that node's project.
                project = resource.getProject();

                // A missing resource is skipped whole: its generated files stay, and its node is
                // neither deleted nor reloaded.
                if (!resource.exists()) {
                    continue;
                }

                // Removes generated counterparts only; this method does not delete the selected
                // resource itself.
                deleteResource(resource);

                node.delete();

                prjViewPanel.reload((PrjViewXMLNode) node.getParent());
            }
        } catch (Exception e) {
            MessageDialog.openError(null, "错误", "删除失败: " + e.getMessage());
        }
    }

    private void deleteResource(IResource resource) {
        try {
            String webContentPath = IDEContent.getPRJSettings(project).getWebContentPath();
            if (resource instanceof IFolder) {
                IFolder folder = (IFolder) resource;
                // Children are handled first through this same method, so nested design files also
                // lose their counterparts.
                IResource[] subPesources = folder.members();
                for (int i = 0; i < subPesources.length; i++) {
                    // A CoreException inside a child call is caught by that call, so this loop
                    // goes on with the next child.
                    deleteResource(subPesources[i]);
                }
                String relatedPath = folder.getLocation().toOSString();
                // Keeps the path from the separator before "designFiles" and swaps that segment
                // for <webContent>/WEB-INF. For example, .../designFiles/a with "WebContent"
                // becomes /WebContent/WEB-INF/a. A path without "designFiles" has no counterpart
                // and is skipped.
                if (relatedPath.indexOf("designFiles") < 1) {
                    return;
                }
                relatedPath = relatedPath.substring(relatedPath.indexOf("designFiles") - 1);
                relatedPath = relatedPath.replaceAll("designFiles", webContentPath + "/WEB-INF");
                IFolder relatedFolder = project.getFolder(relatedPath);
                if (relatedFolder.exists()) {
                    relatedFolder.delete(true, null);
                }
            }

            if (resource instanceof IFile) {
                IFile file = (IFile) resource;
                // Extension checks ignore case here, unlike the table check below. For example,
                // order.biz in group g maps to /<webContent>/WEB-INF/bizs/g/operations/order.xml,
                // where g comes from IDEContent.getGroupId on the project-relative path.
                if ("biz".equalsIgnoreCase(file.getFileExtension())) {
                    String bizGrpId = IDEContent.getGroupId(file.getProjectRelativePath().toOSString());
                    String relatedPath = "/" + webContentPath + "/WEB-INF/bizs/" + bizGrpId + "/operations/"
                            + file.getName().substring(0, file.getName().indexOf(".")) + ".xml";
                    IFile relatedFile = project.getFile(relatedPath);
                    if (relatedFile.exists()) {
                        relatedFile.delete(true, null);
                    }
                }
                if ("mvc".equalsIgnoreCase(file.getFileExtension())) {
                    String mvcGrpId = IDEContent.getGroupId(file.getProjectRelativePath().toOSString());
                    // Same scheme as biz files but under mvcs/<group>/actions; for example,
                    // page.mvc maps to .../WEB-INF/mvcs/<group>/actions/page.xml.
                    String relatedPath = "/" + webContentPath + "/WEB-INF/mvcs/" + mvcGrpId + "/actions/"
                            + file.getName().substring(0, file.getName().indexOf(".")) + ".xml";
                    IFile relatedFile = project.getFile(relatedPath);
                    if (relatedFile.exists()) {
                        relatedFile.delete(true, null);
                    }
                }

                if ("jsp".equalsIgnoreCase(file.getFileExtension()) || "tsk".equalsIgnoreCase(file.getFileExtension())) {
                    String relatedPath = file.getLocation().toOSString();
                    // Uses the folder mapping above: .../designFiles/x/p.jsp becomes
                    // /<webContent>/WEB-INF/x/p.jsp, and the file keeps its own name and
                    // extension.
                    relatedPath = relatedPath.substring(relatedPath.indexOf("designFiles") - 1);
                    relatedPath = relatedPath.replaceAll("designFiles", webContentPath + "/WEB-INF");
                    IFile relatedFile = project.getFile(relatedPath);
                    if (relatedFile.exists()) {
                        relatedFile.delete(true, null);
                    }
                }
                if ("table".equals(file.getFileExtension())) {
                    String relatedPath = "/" + webContentPath + "/WEB-INF/tables/"
                            + file.getName().substring(0, file.getName().indexOf(".")) + ".xml";
                    IFile relatedFile = project.getFile(relatedPath);
                    if (relatedFile.exists()) {
                        relatedFile.delete(true, null);
                    }
                }
            }

        } catch (CoreException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Deploys the project through the Ant target deployEMP, optionally clearing earlier deployment
 * output first. If the user agrees, run takes the first selected node. When that node wraps a
 * folder, run deletes every member of WEB-INF/bizs and WEB-INF/mvcs under the project's web
 * content path. The Ant target runs whether or not the user agreed. After the build, buildFinished
 * reloads the IDE and profile settings and refreshes the WEB-INF folder of the node's project.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.apache.tools.ant.BuildEvent;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DeployEMPPrjAction extends BaseAction{
	public DeployEMPPrjAction(PrjViewPanel prjViewPanel) {
		setText("部署");
		this.prjViewPanel = prjViewPanel;
	}
	
	public void run() {
        boolean overwrite = MessageDialog.openQuestion(null, "Question", "是否删除已部署项目？");
        if(overwrite){
        	IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
        	// node is the inherited field that buildFinished reads later, and it is assigned only
        	// on this branch.
        	node = (PrjViewXMLNode) selection.getFirstElement();

            if (node.obj instanceof IFolder) {
                IProject project = ((IFolder) node.obj).getProject();
                String WebRootPath = IDEContent.getPRJSettings(project).getWebContentPath();
                try {
                	IFolder bizsFolder = project.getFolder(WebRootPath + "/WEB-INF/bizs");
                	// Only the members are deleted; the bizs and mvcs folders themselves remain. A
                	// CoreException stops the remaining deletions, which skips mvcs as well if it
                	// is thrown while clearing bizs.
                	IResource[] resource = bizsFolder.members();
                	for(int i =0; i < resource.length; i++){
                		resource[i].delete(true, null);
                	}
                
                	IFolder mvcsFolder = project.getFolder(WebRootPath + "/WEB-INF/mvcs");
                	resource = mvcsFolder.members();
                	for(int i =0; i < resource.length; i++){
                		resource[i].delete(true, null);
                	}
                } catch (CoreException e) {
                    e.printStackTrace();
                }                
            }
        }
    
        RunAntInIDE.run(getAntObject("deployEMP", "部署EMP项目"));

    
	}
	
	public void buildFinished(BuildEvent event) {
		try {
            IDEContent.refreshSettings();
            IDEProfile.refreshSettings();
            // Uses the configured web content path;
            // errors are ignored.
            node.getProject().getFolder(IDEContent.getPRJSettings(node.getProject()).getWebContentPath() + "/WEB-INF").refreshLocal(5, null);

        } catch (Exception e) {

        }
    }

}

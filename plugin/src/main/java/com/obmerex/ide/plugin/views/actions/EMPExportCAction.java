/*
 * Exports the selected node's project by running its root build.xml with Ant, passing a
 * destination folder that the user picks in EMPExportDialog; cancelling the dialog runs nothing.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * 导出
 */
public class EMPExportCAction extends BaseAction {

	public EMPExportCAction(PrjViewPanel prjViewPanel) {
		setText("导出");
		this.prjViewPanel = prjViewPanel;
	}
	
    public void run() {
        IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
        PrjViewXMLNode node = (PrjViewXMLNode) selection.getFirstElement();
                
        IProject prj = node.getProject();
        // build.xml must sit at the project root; otherwise file is null and nothing is exported.
        IFile file= (IFile) prj.findMember("build.xml");
        if (file == null) {
            return;
        }
        String buildFile= file.getLocation().toOSString();
        
        // open blocks in its own event loop until the dialog shell is disposed, so getConfirm and
        // getPath are read only after the user has closed it.
        EMPExportDialog dialog = new EMPExportDialog(prjViewPanel.getShell());
        dialog.open();
        if(dialog.getConfirm()){
            String path = dialog.getPath();
            // The target name is empty, and the chosen destination reaches the build as the
            // destPath property.
            AntObject obj = new AntObject(buildFile, "", "项目导出", node.getProject(), null);
            obj.setProperty("destPath", path);
            RunAntInIDE.run(obj);
            
        }
    }
}

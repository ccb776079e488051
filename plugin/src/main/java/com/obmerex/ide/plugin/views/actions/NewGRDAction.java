/*
 * Handles the "new layout definition" menu entry. For a folder node, it opens NewFileWizard with
 * template type and extension "grd" and no project. It then runs an AntObject for "newgrd" with
 * the chosen template and file name, and reloads the node.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class NewGRDAction extends BaseAction {

    public NewGRDAction(PrjViewPanel  prjViewPanel) {
    	setText("新增布局定义");
    	this.prjViewPanel = prjViewPanel;
    }

    public void run() {
    	IStructuredSelection selected = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
        node = (PrjViewXMLNode)selected.getFirstElement();
        if(!(node.obj instanceof IFolder))return;
        IFolder parentFolder = (IFolder)node.obj;
        // With a null project, the page loads only the plugin templates and skips its live name
        // check.
        NewFileWizard folderwiz = new NewFileWizard(null,"新建布局定义","名称","grd","grd");
        folderwiz.setParentFolder(node.obj);
        
		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(),folderwiz);
     	dialog.create();
		int retvalue = dialog.open();
     	if(retvalue == WizardDialog.CANCEL)return;
     	String fileName = folderwiz.fileName;
     	// The selected template's fileName property, or an empty string.
     	String templateName = folderwiz.templateFileName;
        AntObject antObject = getAntObject("newgrd","新建布局定义");
        antObject.setProperty("templateName", templateName);
        antObject.setProperty("grdName", fileName);
        // Recorded before the Ant run starts.
        newId = fileName;
        RunAntInIDE.run(antObject);
        prjViewPanel.reload(node);
    }
}

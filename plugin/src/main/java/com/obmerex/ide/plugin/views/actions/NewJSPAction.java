/*
 * Handles the "new JSP" menu entry. It opens NewJSPWizard with the node's project, its folder and
 * a fresh "view" XMLNode. After OK it reads subDir, fileName, toBeLayout and encoding back from
 * that node. It then runs an AntObject for "newjsp" with the group id and subfolder worked out
 * from the folder's file-system path.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.NewJSPWizard;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class NewJSPAction extends BaseAction {

    public NewJSPAction(PrjViewPanel  prjViewPanel) {
    	setText("新增JSP");
    	this.prjViewPanel = prjViewPanel;
    }

    public void run() {
    	IStructuredSelection selected = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
        node = (PrjViewXMLNode)selected.getFirstElement();
        NewJSPWizard ts = new NewJSPWizard();
		XMLNode viewNode = new XMLNode("view");
		ts.setProject(node.getProject());
		ts.setParentFolder(node.obj);
		ts.setXMLNode(viewNode);
		WizardDialog pageWizDialog = new WizardDialog(prjViewPanel.getShell(),ts);
		int retValue = pageWizDialog.open();
		// The attributes are read only after OK; cancelling leaves them unread.
		if(retValue == WizardDialog.CANCEL)return;
		String subDir = viewNode.getAttrValue("subDir");
		String fileName = viewNode.getAttrValue("fileName");
		viewNode.getAttrValue("jspType");
		String toBeLayout = viewNode.getAttrValue("toBeLayout");
		String encoding = viewNode.getAttrValue("encoding");
		viewNode.getAttrValue("divId");
        // A subdirectory is prefixed to the name. For example, "admin" and "list.jsp" give
        // "admin/list.jsp".
        if(subDir!=null&&subDir.length()>0){
			fileName = new StringBuffer().append(subDir).append("/").append(fileName).toString();
        }
        AntObject antObject = new AntObject("newjsp","新建.jsp表现逻辑页面文件", node.getProject(), this);
        // node.obj must be an IFolder for this cast.
        String folderPath = ((IFolder)node.obj).getLocation().toOSString();
        String grpId =  IDEContent.getGroupId(folderPath );
        antObject.setProperty("mvcGroupId", grpId);
        antObject.setProperty("subFolder", IDEContent.getSubFolder(folderPath));
        antObject.setProperty("jspfile", fileName);
        antObject.setProperty("encode", encoding);
        antObject.setProperty("toBeLayout", toBeLayout);
        // Recorded before the Ant run starts.
        newId = fileName;
        RunAntInIDE.run(antObject);
    }
}

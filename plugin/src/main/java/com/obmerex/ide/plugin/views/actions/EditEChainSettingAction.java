/*
 * Opens the project's workflow settings file, echain.properties, when this menu action runs. run
 * takes the first node selected in the panel's tree viewer. getTargetXMLPath builds the file's
 * path from the project's web content folder, and run opens that file in the active workbench page
 * with whatever editor Eclipse associates with it.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class EditEChainSettingAction extends Action {

	private PrjViewPanel prjViewPanel = null;
	
	public EditEChainSettingAction(PrjViewPanel  prjViewPanel){
		this.setText("设置工作流公共属性");
		this.prjViewPanel = prjViewPanel;
	}
	
	public void run(){
		IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
		PrjViewXMLNode node = (PrjViewXMLNode)selection.getFirstElement();
		IFile file = getTargetXMLPath(node);
		if(file == null) return;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// No editor id is passed here, so Eclipse picks the editor registered for .properties
			// files.
			IDE.openEditor(page,file,true);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the path "/" + web content path + "/WEB-INF/classes/echain.properties", which
	 * resolves against the node's project; a web content path of "WebContent" gives
	 * "/WebContent/WEB-INF/classes/echain.properties".
	 */
	private IFile getTargetXMLPath(PrjViewXMLNode node){
		IProject project = node.getProject();
		IFile file = project.getFile(new StringBuffer("/").append(IDEContent.getPRJSettings(project).getWebContentPath()).append("/WEB-INF/classes/echain.properties").toString());
		return file;
	}
	
}

/*
 * Lists the action ids of every MVC file under the selected project folder. run takes the first
 * node selected in the panel's tree, accepts it only if it wraps a folder, and passes the folder's
 * file-system location to a new FindMVCFile, which shows the results.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;

public class LookActionID extends BaseAction{

	public LookActionID(PrjViewPanel  prjViewPanel){
		this.setText("查看所有MVC中Action的ID");
		this.prjViewPanel = prjViewPanel;
	}

	public void  run(){
		IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
		node = (PrjViewXMLNode)selection.getFirstElement();
		// Any selection other than a folder is ignored.
		if(!(node.obj instanceof IFolder)) return;
		IFolder mvcFolder = (IFolder)node.obj;		
		// The folder's absolute file-system location is passed, so java.io.File resolves
		// it independently of the process working directory.
		String filename = mvcFolder.getLocation().toOSString();
		// Each run builds a new FindMVCFile, and each one opens its own window.
		FindMVCFile findmvc = new FindMVCFile();
		findmvc.traversDir(filename);
	}
}

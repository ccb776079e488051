/*
 * Action that runs the Ant target buildfile for the selected node, with the file's name in the
 * title. It overrides buildFinished to do nothing, so no refresh or reload follows.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.apache.tools.ant.BuildEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;

/** 
 * 用于某成员文件的安装
 */
public class BuildFileAction extends BaseAction{
	public BuildFileAction(PrjViewPanel prjViewPanel){
		setText("部署");
		this.prjViewPanel = prjViewPanel;
	}
	public void run() {
	    IStructuredSelection selection = (IStructuredSelection) prjViewPanel
		.getTreeViewer().getSelection();
       node = (PrjViewXMLNode) selection.getFirstElement();
       
       // The selected node must hold an IFile here, or the cast throws before any build starts.
       IFile file = (IFile)node.obj;
       
	     RunAntInIDE.run(getAntObject("buildfile","部署"+file.getName()));
	}
	public void buildFinished(BuildEvent e) {
		return;
	}
}

/*
 * Base for tree-view actions that run Ant builds and react when they end. A subclass stores
 * prjViewPanel in its constructor, then passes one of the getAntObject results to the Ant runner.
 * Both overloads take the first selected tree node, keep it in node, and make this action the
 * build's listener. They also pass the selected file or folder path as a property. When the build
 * ends, buildFinished refreshes that folder, reloads the panel at that node and, if newId is set,
 * opens that file. The other callbacks do nothing.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/** 
 * 所有构建 Actions的基类
 */

public abstract class BaseAction extends Action implements BuildListener{
	/**
	 * Subclasses must set this before getAntObject or buildFinished runs, because both dereference
	 * it.
	 */
	protected PrjViewPanel prjViewPanel = null;
	protected  PrjViewXMLNode node = null;
	/**
	 * Name of a file inside the selected folder to open once the build has finished. Null or an
	 * empty string means nothing is opened.
	 */
	protected String newId = null;
	
	public AntObject getAntObject(String target,String title){
	   IStructuredSelection selection = (IStructuredSelection) prjViewPanel
		.getTreeViewer().getSelection();
       // The node is stored in the field because buildFinished reads it later, so the last
       // getAntObject call decides what is refreshed.
       node = (PrjViewXMLNode) selection.getFirstElement();
       
       AntObject antObject = new AntObject(target,title,node.getProject(),this);
       if(node.obj instanceof IFile){
       	IFile file = (IFile)node.obj;
       	// Files get an OS-style project-relative path as srcFile. Folders get a slash-separated
       	// one as srcPath: folder src/biz gives srcPath=src/biz.
       	String temp = file.getProjectRelativePath().toOSString();
       	antObject.setProperty("srcFile",temp);
       }
       if(node.obj instanceof IFolder){
       	IFolder folder = (IFolder)node.obj;
       	String folderName = folder.getProjectRelativePath().toString();
       	antObject.setProperty("srcPath",folderName);
       }
       return antObject;
	}
	
	public AntObject getAntObject(String buildFilePath,String target,String title){
		   IStructuredSelection selection = (IStructuredSelection) prjViewPanel
			.getTreeViewer().getSelection();
		   
	       node = (PrjViewXMLNode) selection.getFirstElement();
	       // buildFilePath is looked up relative to the selected node's project and then replaced
	       // by that file's absolute OS location before the AntObject is built.
	       IFile buildFile =(IFile)node.getProject().findMember(buildFilePath);
	       buildFilePath = buildFile.getLocation().toOSString();
	       AntObject antObject = new AntObject(buildFilePath,target,title,node.getProject(),this);
	       
	       if(node.obj instanceof IFile){
	       	IFile file = (IFile)node.obj;
	       	String temp = file.getProjectRelativePath().toOSString();
	       	antObject.setProperty("srcFile",temp);
	       }
	       if(node.obj instanceof IFolder){
	       	IFolder folder = (IFolder)node.obj;
	       	String folderName = folder.getProjectRelativePath().toString();
	       	antObject.setProperty("srcPath",folderName);
	       }
	       return antObject;
	}

	public void buildFinished(BuildEvent e) {
		try{
		  // Only folder selections are refreshed from disk. A file selection still reaches the
		  // panel reload with its node.
		  if(node != null && (node.obj instanceof IFolder)){
             IFolder folder = (IFolder)node.obj;
			 try {
				// DEPTH_INFINITE brings files the build wrote anywhere below the folder into the
				// workspace before the tree is reloaded.
				folder.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		  }
			prjViewPanel.reload(node);
			if(newId != null && newId.length() > 0){
				try{
					if(node != null && (node.obj instanceof IFolder)){
						 IFolder folder = (IFolder)node.obj;
						 IFile file = folder.getFile(newId);
						 final PrjViewXMLNode aNode = PrjViewXMLNode.getNode(file,node);
							Runnable runnable = new Runnable(){
								public void run() {
								  try {
									  prjViewPanel.openSelectedResource(aNode, null);
								  } catch (Exception e1) {
									e1.printStackTrace();
								  }
								}
							 };
							// asyncExec queues the open on the display's UI thread and returns at
							// once. Exceptions inside the runnable are printed there.
							prjViewPanel.getDisplay().asyncExec(runnable);	
					}
				}catch(Exception ee){}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}

	public void buildStarted(BuildEvent arg0) {
	}

	public void messageLogged(BuildEvent arg0) {
	}

	public void targetFinished(BuildEvent arg0) {
	}

	public void targetStarted(BuildEvent arg0) {	
	}

	public void taskFinished(BuildEvent arg0) {
	}

	public void taskStarted(BuildEvent arg0) {
	}	
}

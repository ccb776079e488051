/*
 * Opens the generated file that belongs to the design file selected in the project tree. run
 * passes the first selected node to getTargetXMLPath. That method maps the node's design file to a
 * path under the project's WEB-INF folder and returns the file only if it exists. run then opens
 * the result in the active page: a JSP editor for a .jsp target, otherwise the XML multi-page
 * editor.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class EditTargetXMLAction  extends Action{

	private PrjViewPanel prjViewPanel = null;
	
	private PrjViewXMLNode node = null;
	
	public EditTargetXMLAction(PrjViewPanel  prjViewPanel){
		this.setText("打开目标文件");
		this.prjViewPanel = prjViewPanel;
	}
	
	public void run(){
		IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
		PrjViewXMLNode node = (PrjViewXMLNode)selection.getFirstElement();
		IFile file = getTargetXMLPath(node);
		// A null result covers three cases: a node that is not a file, an unknown extension, and a
		// generated file that does not exist yet. In each case nothing opens and no message is
		// shown.
		if(file == null) return;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			String editor = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart";
			// Only the .grd branch below produces a .jsp target, so grid files are the ones that
			// open in the JSP source editor.
			if(file.getName().endsWith(".jsp")){
				editor = "org.eclipse.jst.jsp.core.jspsource.source";
			}
			IDE.openEditor(page,file,editor,true);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	// Maps a design file (.biz/.mvc/.grd/.acc) to its generated file under WEB-INF
	private IFile getTargetXMLPath(PrjViewXMLNode node){
		// Folders and other non-file nodes yield no target.
		if(!(node.obj instanceof IFile)) return null;
		// Names are cut after the last backslash, so the path is taken with backslash separators,
		// which are turned back into slashes for the workspace lookups below.
		String filename = ((IFile)node.obj).getLocation().toOSString().replace('/', '\\');
		// The match is on the last three letters, with no dot; the file name keeps its trailing
		// dot, so "xml" is appended straight after it.
		if(filename.endsWith("biz")){
			String bizid = IDEContent.getGroupId(filename);
			// For "...\grp1\Order.biz" the name after the last backslash, minus "biz", is
			// "Order.", which gives "Order.xml"; the target then becomes
			// webContent\WEB-INF\bizs\<groupId>\operations\Order.xml.
			String file = new StringBuffer(filename.substring(filename.lastIndexOf("\\")+1,filename.length()-"biz".length())).append("xml").toString();
			IDEProjectSettings settings = IDEContent.getPRJSettings(node.getProject());
			String wc = settings.getWebContentPath();
			file =  new StringBuffer(String.valueOf(wc)).append("\\WEB-INF\\bizs\\").append(bizid).append("\\operations\\").append(file).toString();
			IFile iFile = node.getProject().getFile(file.replace('\\', '/'));
			// The target is returned only if it already exists, so a design file that has not been
			// generated opens nothing.
			if(iFile != null && iFile.exists()){
				return iFile;
			}
			return null;
		}else if(filename.endsWith("mvc")){
			String bizid = IDEContent.getGroupId(filename);
			String file = new StringBuffer(filename.substring(filename.lastIndexOf("\\")+1,filename.length()-"mvc".length())).append("xml").toString();
			IDEProjectSettings settings = IDEContent.getPRJSettings(node.getProject());
			String wc = settings.getWebContentPath();
			// MVC design files map to the actions subfolder of the group under WEB-INF\mvcs, for
			// example webContent\WEB-INF\mvcs\<groupId>\actions\Main.xml.
			file =  new StringBuffer(String.valueOf(wc)).append("\\WEB-INF\\mvcs\\").append(bizid).append("\\actions\\").append(file).toString();
			IFile iFile = node.getProject().getFile(file.replace('\\', '/'));
			if(iFile != null && iFile.exists()){
				return iFile;
			}
			return null;
		}else if(filename.endsWith("grd")){
			String bizid = IDEContent.getGroupId(filename);
			// Unlike the other branches, this one keeps every subfolder below the group folder.
			// The cut is made after the last occurrence of "<groupId>\", so
			// "...\grp1\pages\list.grd" gives "pages\list.jsp".
			String file = new StringBuffer(filename.substring(filename.lastIndexOf(new StringBuffer(String.valueOf(bizid)).append("\\").toString())+ bizid.length() + 1 ,filename.length()-"grd".length())).append("jsp").toString();
			IDEProjectSettings settings = IDEContent.getPRJSettings(node.getProject());
			String wc = settings.getWebContentPath();
			// The grid's JSP sits directly under the group folder in WEB-INF\mvcs, with no actions
			// or operations level.
			file =  new StringBuffer(String.valueOf(wc)).append("\\WEB-INF\\mvcs\\").append(bizid).append("\\").append(file).toString();
			IFile iFile = node.getProject().getFile(file.replace('\\', '/'));
			if(iFile != null && iFile.exists()){
				return iFile;
			}
			return null;
		}else if(filename.endsWith("acc")){
			// Channel files have no group: "Net.acc" maps to webContent\WEB-INF\channels\Net.xml.
			String file = new StringBuffer(filename.substring(filename.lastIndexOf("\\")+1,filename.length()-"acc".length())).append("xml").toString();
			IDEProjectSettings settings = IDEContent.getPRJSettings(node.getProject());
			String wc = settings.getWebContentPath();
			file =  new StringBuffer(String.valueOf(wc)).append("\\WEB-INF\\channels\\").append(file).toString();
			IFile iFile = node.getProject().getFile(file.replace('\\', '/'));
			if(iFile != null && iFile.exists()){
				return iFile;
			}
			return null;
		}else{
			
			return null;
		}
	}
}

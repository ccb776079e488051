/*
 * Multi-select counterpart of ViewWizard.getXMLNode: it opens the same page-selection dialog with
 * an extra false argument and turns every file child of the returned node into a new jspView
 * XMLNode. Each node gets a url relative to designFiles/mvcs/<group>, plus a designFile attribute
 * for files that are not .jsp/.htm/.html, whose url is rewritten to .jsp. The result is null on
 * cancel or on any exception, and otherwise keeps the order of the selected children.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.views.PrjNodeSelectDialog;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class ViewsWizard{
	
	public XMLNode[] getViews(){
		try{
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IFile activeEditorFile = ((FileEditorInput) page.getActiveEditor().getEditorInput()).getFile();
			String mvcGroupId = IDEContent.getGroupId(activeEditorFile.getLocation().toOSString());
			IFolder rootFolder = activeEditorFile.getProject().getFolder(new StringBuffer("designFiles/mvcs/").append(mvcGroupId).toString());
			PrjNodeSelectDialog dlg = new PrjNodeSelectDialog(page.getActiveEditor().getSite().getShell(),rootFolder,"选择页面",false);
			dlg.setSelectTypes(new String[]{"jsp","grd","htm","html"});
			int ret = dlg.open();
			if(ret == Window.CANCEL)return null;
			PrjViewXMLNode selectNode = dlg.getResult();
			
			Vector selects = new Vector();
			// The chosen entries arrive as children of the returned node; folder entries are
			// skipped and only files become views.
			for(int ii=0;ii<selectNode.getChilds().size();ii++){
				PrjViewXMLNode ss = (PrjViewXMLNode)selectNode.getChilds().elementAt(ii);
				if(ss.obj instanceof IFolder){
					continue;
				}
				IFile file = (IFile)ss.obj;
				String path = file.getLocation().toString();
				String prefixPath = new StringBuffer("designFiles/mvcs/").append(mvcGroupId).append("/").toString();
				// Same prefix stripping as in ViewWizard: ".../designFiles/mvcs/g1/pages/b.htm"
				// becomes "pages/b.htm".
				int idx = path.indexOf(prefixPath)+prefixPath.length();
				path = path.substring(idx);
				String dsgFile = "";
				// A design file such as "pages/c.grd" gets designFile "pages/c.grd" and url
				// "pages/c.jsp".
				if(!(path.endsWith(".jsp") || path.endsWith(".htm") || path.endsWith(".html")) )
				{
					dsgFile = path;
					path = new StringBuffer(path.substring(0,path.lastIndexOf("."))).append(".jsp").toString();
				}
				XMLNode view = new XMLNode("jspView");
				view.setAttrValue("url",path);
				if(dsgFile!=null && dsgFile.length()>0){
					view.setAttrValue("designFile",dsgFile);
				}
				selects.add(view);
			}
			// Copies into an array in selection order; if no files were chosen the array has zero
			// length rather than being null.
			XMLNode xmlNodes[] = new XMLNode[selects.size()];
			for(int ii=0;ii<xmlNodes.length;ii++){
				xmlNodes[ii] = (XMLNode)selects.elementAt(ii);
			}
			return xmlNodes;
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
}

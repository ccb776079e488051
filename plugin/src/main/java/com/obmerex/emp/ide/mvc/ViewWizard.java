/*
 * Lets the user pick a page file from the current MVC group's design folder and records it on the
 * inherited xmlContentNode. getXMLNode takes the group from the file open in the active editor and
 * roots a selection dialog at designFiles/mvcs/<group>. It stores the chosen file's path, relative
 * to that folder, as url; a file that is not .jsp/.htm/.html is kept as designFile and its url is
 * rewritten to a .jsp name. performFinish reads the operation id from pageOp, and getNextPage
 * returns null so no page follows.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.SelectOpWizardPage;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.plugin.views.PrjNodeSelectDialog;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class ViewWizard extends ECCIDEWizard
{
	//op select page
	SelectOpWizardPage pageOp = null;

	/**
	 * Operation id selected on pageOp; it stays empty until performFinish stores the selection.
	 */
	String opId = "";
	
	/**
	 * Returns null on cancel; otherwise it returns xmlContentNode, which is left unchanged if any
	 * step throws.
	 */
	public XMLNode getXMLNode()
	{
		try{
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// The active editor's input is expected to be a FileEditorInput; anything else is
			// caught below as a ClassCastException.
			IFile activeEditorFile = ((FileEditorInput) page.getActiveEditor().getEditorInput()).getFile();
			String mvcGroupId = IDEContent.getGroupId(activeEditorFile.getLocation().toOSString());
			IFolder rootFolder = activeEditorFile.getProject().getFolder(new StringBuffer("designFiles/mvcs/").append(mvcGroupId).toString());
			PrjNodeSelectDialog dlg = new PrjNodeSelectDialog(page.getActiveEditor().getSite().getShell(),rootFolder,"选择页面");
			dlg.setSelectTypes(new String[]{"jsp","grd","htm","html"});
			int ret = dlg.open();
			if(ret == Window.CANCEL)return null;
			PrjViewXMLNode selectNode = dlg.getResult();
			IFile file = (IFile)selectNode.obj;
			String path = file.getLocation().toString();
			String prefixPath = new StringBuffer("designFiles/mvcs/").append(mvcGroupId).append("/").toString();
			// Strips everything up to and including the group prefix. For example,
			// "/ws/prj/designFiles/mvcs/g1/pages/a.grd" with prefix "designFiles/mvcs/g1/" becomes
			// "pages/a.grd".
			int idx = path.indexOf(prefixPath)+prefixPath.length();
			path = path.substring(idx);
			String dsgFile = "";
			// Continuing the example, designFile becomes "pages/a.grd" and url becomes
			// "pages/a.jsp"; a .jsp, .htm or .html file keeps its path as url and gets no
			// designFile.
			if(!(path.endsWith(".jsp") || path.endsWith(".htm") || path.endsWith(".html")) )
			{
				dsgFile = path;
				path = new StringBuffer(path.substring(0,path.lastIndexOf("."))).append(".jsp").toString();
			}
			xmlContentNode.setAttrValue("url",path);
			if(dsgFile!=null && dsgFile.length()>0){
				xmlContentNode.setAttrValue("designFile",dsgFile);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return xmlContentNode;
	}

	public boolean isSelfWizard(){
		return true;
	}
	
	public boolean performFinish()
	{
		// A null selection returns false, so the wizard does not finish.
		opId = pageOp.getResult();
		if(opId == null)return false;

		return true;
	}

	public IWizardPage getNextPage(IWizardPage page)
	{
		return null;
	}
	
	/**
	 * Parses the file with an XMLElementObjectMaker registered, so elements load as XMLNode
	 * objects; any failure yields null.
	 */
	private XMLNode loadXMLFile(IFile file)
	{
		try
		{
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode) xmlLoader.loadXMLFile(file.getLocation().toOSString());
			return node;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
}

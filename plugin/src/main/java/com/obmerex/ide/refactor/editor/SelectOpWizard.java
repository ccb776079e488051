/*
 * Builds a TCPIPService XML node from a business component and operation chosen in a wizard
 * dialog. getXMLNode decides whether a group page is needed, adds the component and operation
 * pages, and waits on the dialog. performFinish stores the selections in fields that getXMLNode
 * reads after OK. If a group was picked, the group's folder name is also written back to the
 * edited node as factoryName.
 */
package com.obmerex.ide.refactor.editor;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.RefFileWizardPage;
import com.obmerex.ide.editor.visualmvc.SelectOpWizardPage;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;

public class SelectOpWizard extends ECCIDEWizard {
	/**
	 * Stays null when factoryName is already set; performFinish and getXMLNode test for that.
	 */
	RefFileWizardPage pageGrp = null;
	RefFileWizardPage page = null;
	SelectOpWizardPage pageOp = null;
	
	PrjViewXMLNode result;

	/**
	 * Set in performFinish from the chosen group folder's name and copied to factoryName after OK.
	 */
	String factroyName = "";
	String opId = "";
	
	public XMLNode getXMLNode() {
		try{	
			IFolder folder=project.getFolder("designFiles/bizs/");
			String factory = xmlContentNode.getAttrValue("factoryName");
			// A null or empty factoryName adds the group page. The component folder then becomes
			// designFiles/bizs/ with nothing appended.
			if(factory == null || factory.length() == 0) {
				factory = "";
				pageGrp = new RefFileWizardPage("选择业务逻辑分组","选择关联的业务逻辑分组",null,folder,"bizgrp");				
				this.addPage(pageGrp);
			}
			folder=project.getFolder("designFiles/bizs/" + factory);			
			page = new RefFileWizardPage("选择业务构件","选择关联的业务构件",null,folder,"biz");
	    	this.addPage(page);
	    	
	    	//选择操作
	    	pageOp = new SelectOpWizardPage("选择operation", "选择业务构件中的业务逻辑", null);
	    	this.addPage(pageOp);
	    	
			//显示向导
			WizardDialog dialog=new WizardDialog(getShell(),this);
			int retValue= dialog.open();
			// A cancelled dialog produces no node and leaves the factoryName attribute as it was.
			if(retValue != Window.OK) return null;
				
			XMLNode node=new XMLNode("TCPIPService");
			//------xml content
			IFile file=(IFile)result.obj;
			XMLNode bizNode = loadXMLFile(file);
			node.setAttrValue("bizId", bizNode.getAttrValue("trxCode"));
			// Joins trxCode and opId with an underscore, e.g. T001 and query become T001_query.
			node.setAttrValue("id",bizNode.getAttrValue("trxCode") + "_" + opId);
			node.setAttrValue("opId",opId);
			node.setAttrValue("label",bizNode.getAttrValue("trxName") + "[" + opId + "]");
			node.setAttrValue("checkSession","false");
			node.setAttrValue("serviceType","normal");
			XMLNode req=new XMLNode("reqFmt");
			XMLNode rep=new XMLNode("repFmt");
			req.setAttrValue("id", "reqFmt");
			rep.setAttrValue("id", "repFmt");
			req.setAttrValue("label", "请求报文");
			rep.setAttrValue("label", "相应报文");
			node.add(req);
			node.add(rep);

			if (pageGrp != null)
				xmlContentNode.setAttrValue("factoryName", factroyName);
			
			return node;
		}catch(Exception e){
			// Errors anywhere above, such as a null bizNode from a failed load, are printed and
			// turned into null.
			e.printStackTrace();
			return null;
		}	
	}
	/**
	 * 指出是否此向导已经处理所有节点添加操作
	 * @return true是
	 */
	public boolean isSelfWizard(){
		return true;
	}	
	
	public boolean performFinish() {	
		if (pageGrp != null)
			factroyName = ((IFolder)pageGrp.getResult().obj).getName();
		if (pageOp != null)
			opId = pageOp.getResult();
		result = page.getResult();
		// With no component chosen, Finish is refused and the dialog stays open.
		if (result == null) return false;
		
		return true;
	}
	/**
	 * Moves from the group page to the component page and then to the operation page, which is the
	 * last.
	 */
	public IWizardPage getNextPage(IWizardPage apage) {
		if(apage.equals(pageGrp))
			return page;
		else if(apage.equals(page))
			return pageOp;
		
		return null;
	}
	
	private XMLNode loadXMLFile(IFile file){
		try{
			//使用XMLLoader工具类加载文件
			XMLLoader xmlLoader=new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node= (XMLNode)xmlLoader.loadXMLFile(file.getLocation().toOSString());
			return node;
		}catch(Exception e){
			// Load failures are printed and reported as null.
			e.printStackTrace();
			return null;
		}
	}	
}

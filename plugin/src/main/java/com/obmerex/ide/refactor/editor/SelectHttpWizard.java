/*
 * Runs a JFace wizard that picks a business component and one of its operations, then builds an
 * HttpService XML node for it. getXMLNode adds the pages, opens the dialog and blocks. On Finish,
 * performFinish copies the page selections into the result, opId and factroyName fields.
 * getXMLNode then reads trxCode and trxName from the chosen component file to fill the node.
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

//弹出时首先选择业务逻辑分组（未设置factoryName时）。
//其次选择业务构件，读取构件文件中的trxCode和trxName。
//最后选择业务构件operation，生成服务节点。
public class SelectHttpWizard extends ECCIDEWizard {
	/**
	 * Only created when the edited node has no factoryName, so a null here means the group step
	 * was skipped.
	 */
	RefFileWizardPage pageGrp = null;	
	RefFileWizardPage page = null;
	SelectOpWizardPage pageOp = null;
	
	PrjViewXMLNode result;

	String factroyName = "";
	String opId = "";
	
	public XMLNode getXMLNode() {
		try{	
			IFolder folder=project.getFolder("designFiles/bizs/");
			String factory = xmlContentNode.getAttrValue("factoryName");
			// With factory left as "", the component page below browses designFiles/bizs/ itself
			// instead of a group subfolder.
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
			// By the time OK is returned, performFinish has already filled result and opId.
			int retValue= dialog.open();
			if(retValue != Window.OK) return null;
				
			XMLNode node=new XMLNode("HttpService");
			//------xml content
			IFile file=(IFile)result.obj;
			XMLNode bizNode = loadXMLFile(file);
			node.setAttrValue("bizId", bizNode.getAttrValue("trxCode"));
			// For example, trxCode T001 and opId query give id T001_query and label
			// trxName[query].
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

			// Cancel returns earlier, so factoryName is only written after a group was actually
			// chosen and finished.
			if (pageGrp != null)
				xmlContentNode.setAttrValue("factoryName", factroyName);
			
			return node;
		}catch(Exception e){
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
		// Returning false keeps the dialog open until a component is selected.
		if (result == null) return false;
		
		return true;
	}
	/**
	 * Pages run in the order group, component, operation; after the operation page there is no
	 * next page.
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
			// Any load or parse error is printed and yields null here instead of an exception.
			e.printStackTrace();
			return null;
		}
	}		
}

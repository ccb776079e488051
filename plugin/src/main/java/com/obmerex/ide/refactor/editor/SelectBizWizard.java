/*
 * Lets the user pick a business component file and turns it into a "WebService" XML node.
 * getXMLNode builds the pages and runs the dialog. After performFinish has validated the choice
 * and stored it in result, getXMLNode reads the chosen file again to fill the node. When the
 * content node has no factoryName, a group page comes first, and the chosen group's folder name is
 * written back as factoryName.
 */
package com.obmerex.ide.refactor.editor;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.RefFileWizardPage;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;

public class SelectBizWizard extends ECCIDEWizard{
	
	RefFileWizardPage pageGrp = null;
	RefFileWizardPage page = null;
	
    /**
     * Selection from the component page; performFinish sets it and getXMLNode reads it after the
     * dialog closes.
     */
    PrjViewXMLNode  result ;
    String factroyName = "";
	public XMLNode getXMLNode() {
	
		// The group page browses designFiles/bizs/ itself.
		IFolder folder = project.getFolder("designFiles/bizs/");
		String factory =xmlContentNode.getAttrValue("factoryName");
		if (factory == null || factory.length() == 0){
			factory = "";
			pageGrp = new RefFileWizardPage(
				"选择业务逻辑分组","选择WebService所关联的业务逻辑分组",
				null,folder,"bizgrp"
			);
			this.addPage(pageGrp);
		}	
		// With an empty factory this is designFiles/bizs/ again; otherwise it is the subfolder
		// named by factoryName, so factory "loan" gives designFiles/bizs/loan.
		folder = project.getFolder("designFiles/bizs/"+factory);
		page = new RefFileWizardPage(
			"选择业务构件","选择所关联的业务构件",
			null,folder,"biz"
		);
		this.addPage(page);
		WizardDialog sw = new WizardDialog(this.getShell(),this);
		int retValue = sw.open();
		if(retValue==WizardDialog.OK){
			XMLNode node = new XMLNode("WebService");	
			IFile file = (IFile)result.obj;
			XMLNode bizNode = loadXMLFile(file);
			if(bizNode==null)
				return null;
			// The component's trxCode becomes both id and EMPFlowId, and its trxName becomes both
			// label and description; file holds the OS path and url holds the project-relative
			// one.
			node.setAttrValue("id",bizNode.getAttrValue("trxCode"));	
			node.setAttrValue("EMPFlowId",bizNode.getAttrValue("trxCode"));
			node.setAttrValue("checkSession","false");
			node.setAttrValue("serviceType","normal");
			node.setAttrValue("label",bizNode.getAttrValue("trxName"));
			node.setAttrValue("description",bizNode.getAttrValue("trxName"));
			node.setAttrValue("file",file.getLocation().toOSString());
			node.setAttrValue("url",file.getProjectRelativePath().toString());
			if(pageGrp!=null)
				xmlContentNode.setAttrValue("factoryName",factroyName);
			return node;
		}else{
			return null;
		}		
	}
	/**
	 * Records the chosen group's folder name when the group page exists. It then rejects the
	 * finish if nothing is chosen, if the file cannot be parsed, or if any WebService child
	 * already has an EMPFlowId equal to the file's trxCode.
	 */
	public boolean performFinish(){
		if(pageGrp!=null) {
			IFolder folder= (IFolder)pageGrp.getResult().obj;
			factroyName = folder.getName();
		}
		result = page.getResult();
		if(result ==null){
			return false;
		}
		IFile file = (IFile)result.obj;
		XMLNode bizNode = loadXMLFile(file);
		if(bizNode==null){
			MessageDialog.openError(getShell(),"error","无法读取该业务构件");
			return false;
		}
		for(int i=0;i<xmlContentNode.getChilds().size();i++){
			XMLNode child = (XMLNode)xmlContentNode.getChilds().elementAt(i);
			if(!"WebService".equals(child.getNodeName()))
				continue;
			if(child.getAttrValue("EMPFlowId").equals(bizNode.getAttrValue("trxCode"))){
				MessageDialog.openError(getShell(),"error","该业务构件已经被引用");
				return false;
			}
		}
		return true;
	}
	public boolean isSelfWizard(){
		return true;
	}
	/**
	 * 是否需要第二页
	 */	
	public IWizardPage getNextPage(IWizardPage apage) {
		// The group page leads to the component page; any other page, including the component
		// page, has no next page.
		if(apage.equals(pageGrp))
			return page;
		return null;
	}
	/**
	 * Returns null on any read or parse failure, and callers treat null as an unreadable
	 * component.
	 */
	private XMLNode loadXMLFile(IFile file){
		try{
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode)xmlLoader.loadXMLFile(
				file.getLocation().toOSString()
			);
			return node;
		}catch(Exception e){
			return null;
		}
	}	
}

/*
 * Lets the user pick an operation for the node being edited, first offering a business-component
 * page when the parent has no bizId yet. getXMLNode builds the pages, opens its own WizardDialog
 * and, after OK, writes opId onto xmlContentNode and bizId onto the parent. performFinish copies
 * the page results into opId and bizFile just before the dialog closes. getNextPage chains the
 * component page to the operation page.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.RefFileWizardPage;
import com.obmerex.ide.editor.visualmvc.SelectOpWizardPage;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class SelectOpWizard extends ECCIDEWizard {
	RefFileWizardPage pageBiz = null;
	SelectOpWizardPage pageOp = null;
	PrjViewXMLNode bizFile;
	String opId="";

	public XMLNode getXMLNode() {
		try {
			String bizId = editingXMLContent.getParent().getAttrValue("bizId");
			// With no bizId, the component folder comes from the group id that IDEContent derives
			// from the active editor's file, giving designFiles/bizs/<group>.
			if(bizId==null) {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IFile file = ((FileEditorInput) page.getActiveEditor().getEditorInput()).getFile();
				String factory = IDEContent.getBizGroupIdFromMVCFile(project,file.getProjectRelativePath().toString());
	
				IFolder folder = project.getFolder(new StringBuffer().append("designFiles/bizs/").append(factory).toString());
	
				pageBiz = new RefFileWizardPage("选择业务构件","选择关联的业务构件",null,folder,"biz");
				this.addPage(pageBiz);
			}
			pageOp = new SelectOpWizardPage("选择operation","选择业务构件中的业务逻辑",null);
			this.addPage(pageOp);

			// When the parent already names a component, the operation page is filled straight
			// from that component's biz file, and no component page exists.
			if (bizId!=null) {
				// 得到事件列表
				IFile bizFile = IDEContent.getFile(project, null, bizId, "biz");
				pageOp.setRoot(bizFile);
			}
			//动态创建wizard dialog
			WizardDialog dialog = new WizardDialog(this.getShell(), this);
			int retValue = dialog.open();//打开对话框
			if (retValue != WizardDialog.OK)
				//如果用户点击取消按钮
				return null; //不执行任何操作
			xmlContentNode.setAttrValue("opId",opId);

			// bizFile is only set when the component page was shown; when it is not set, or the
			// file fails to load, the exception is swallowed and bizId keeps its earlier value.
			try {
				IFile file = (IFile) bizFile.obj;
				XMLNode bizNode = this.loadXMLFile(file);
				this.editingXMLContent.getParent().setAttrValue("bizId",bizNode.getAttrValue("trxCode"));
			} catch (Exception e) {
			}
			return xmlContentNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isSelfWizard(){
		return true;
	}

	public boolean performFinish() {
		opId = pageOp.getResult();
		try {
			bizFile = pageBiz.getResult();
		} catch (Exception e) {
		}
		if(opId==null)
			return false;
		return true;
	}
	
	public IWizardPage getNextPage(IWizardPage apage){
		if(apage==pageBiz)
			return pageOp;
		else
			return null;
	}

	/**
	 * load xml file
	 */
	private XMLNode loadXMLFile(IFile file) {
		try {
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());    
			XMLNode node = (XMLNode) xmlLoader.loadXMLFile(file.getLocation().toOSString());
			return node;
		} catch (Exception e) {
			return null;
		}
	}
}

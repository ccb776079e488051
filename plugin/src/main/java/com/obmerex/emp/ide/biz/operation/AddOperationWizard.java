/*
 * Shows a one-page wizard that collects details for a new operation and turns them into an
 * "operation" XML node. When no common flow is referenced, the node also gets a default flow
 * holding a start and an end action; cancelling returns null.
 */
package com.obmerex.emp.ide.biz.operation;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class AddOperationWizard extends Wizard {

	OperationPage infoPage = null;
	
	/**
	 * 打开向导，生成新的业务逻辑节点
	 * @param project
	 * @param operationNode
	 * @param commonFlowNode
	 * @return
	 */
	public XMLNode getXMLNode(IProject project,XMLNode operationNode,XMLNode commonFlowNode) {
		
		infoPage = new OperationPage();
		//初始化向导页
		infoPage.init(project,operationNode,commonFlowNode);
		addPage(infoPage);

		WizardDialog dialog = new WizardDialog(getShell(), this);
		
		int ret = dialog.open();
		// The dialog returns OK only after performFinish accepted the page, that is, after
		// getOperationInfo validated the input.
		if (ret == Window.OK) {
			OperationInfo info = infoPage.getOperationInfo();
			XMLNode opNode = new XMLNode("operation");
			opNode.setAttrValue("id",info.opId);
			opNode.setAttrValue("name",info.opName);
			opNode.setAttrValue("refFlowId",info.commonFlowId);
			opNode.setDocument(info.desc);
			
			// An empty combo selection leaves commonFlowId null, so this branch adds the default
			// flow.
			if(info.commonFlowId == null || info.commonFlowId.length() == 0) {
				//未引用公共流程时创建默认流程
				XMLNode flowNode = new XMLNode("flow");
				flowNode.setAttrValue("x","10");
				flowNode.setAttrValue("y","10");
				flowNode.setAttrValue("width","500");
				flowNode.setAttrValue("height","400");
				
				opNode.add(flowNode);
				
				XMLNode startNode = new XMLNode("StartAction");
				startNode.setAttrValue("name","StartAction0");
				startNode.setAttrValue("height","40");
				startNode.setAttrValue("width","100");
				// Start and end actions share x 100 and sit at y 50 and y 350 inside the 500 by
				// 400 flow.
				startNode.setAttrValue("x","100");
				startNode.setAttrValue("y","50");
				
				XMLNode endNode = new XMLNode("EndAction");
				endNode.setAttrValue("name","EndAction0");
				endNode.setAttrValue("height","40");
				endNode.setAttrValue("width","100");
				endNode.setAttrValue("x","100");
				endNode.setAttrValue("y","350");
				
				flowNode.add(startNode);
				flowNode.add(endNode);
			}
			return opNode;
		}
		return null;
	}

	public boolean performFinish() {
		if(infoPage.getOperationInfo() != null) {
			return true;
		}
		return false;
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// Returning null means no page follows, which keeps the wizard to a single page.
		return null;
	}
	
}

/*
 * Adds a business logic group under the selected tree node. run opens a NewBizGrpWizard and gives
 * it the selected node's object as the parent folder. If the dialog is not cancelled, run passes
 * the wizard's group id to the Ant target "newbizgrp" in the node's project.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class NewBizGrpAction extends BaseAction{

	public NewBizGrpAction(PrjViewPanel  prjViewPanel){
		this.setText("新增业务逻辑分组");
		this.prjViewPanel = prjViewPanel;
	}
	
	public void run(){
		NewBizGrpWizard wizard = new NewBizGrpWizard();
		IStructuredSelection selection = (IStructuredSelection) prjViewPanel
				.getTreeViewer().getSelection();
		node = (PrjViewXMLNode)selection.getFirstElement();
		wizard.init(null, selection);
		
		wizard.setParentFolder(node.obj);
		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
		dialog.create();
		int result = dialog.open();
		if(result == WizardDialog.CANCEL) return;
		// The AntObject is built here from the node's project and this action, not through
		// getAntObject.
		AntObject antObject = new AntObject("newbizgrp","添加业务逻辑分组",node.getProject(),this);
		// bizId is set only when performFinish accepts, so on this path it holds the id with any
		// ".biz" suffix removed.
		antObject.setProperty("bizGroupId", wizard.bizId);
		RunAntInIDE.run(antObject);
	}
}

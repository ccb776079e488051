/*
 * Asks for one group id through the generic group wizard, with no file type, and unless cancelled
 * runs the newrptgrp Ant target with it as rptGroupId. It leaves newId unset and does not reload
 * the tree.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * 新建凭条定义rpt分组
 *
 *
 */
public class NewRptGrpAction extends BaseAction
{

	public NewRptGrpAction(PrjViewPanel prjViewPanel)
	{
		setText("新增凭条定义分组");
		this.prjViewPanel = prjViewPanel;
	}

	public void run()
	{

		NewGroupWizard wizard = new NewGroupWizard("新增凭条定义分组", new String[] { "分组ID" }, null);
		IStructuredSelection ss = (IStructuredSelection) prjViewPanel.getTreeViewer()
				.getSelection();
		node = (PrjViewXMLNode) (ss.getFirstElement());

		wizard.init(null, ss);
		wizard.setParentFolder(node.obj);

		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
		dialog.create();
		int retValue = dialog.open();
		if (retValue == WizardDialog.CANCEL)
		{
			return;
		}

		// Built with the node's project and this action rather than through getAntObject.
		AntObject obj = new AntObject("newrptgrp", "添加凭条定义分组", node.getProject(), this);
		obj.setProperty("rptGroupId", wizard.input[0]);
		RunAntInIDE.run(obj);
	}

}

/*
 * Collects an MVC group id, a related BIZ group id and a URL pattern through NewMvcGrpWizard and,
 * unless cancelled, runs the newmvcgrp Ant target with those three values as properties.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * 新增MVC模型分组
 *
 *
 */
public class NewMvcGrpAction extends BaseAction
{

	public NewMvcGrpAction(PrjViewPanel prjViewPanel)
	{
		setText("新增MVC逻辑分组");
		this.prjViewPanel = prjViewPanel;
	}

	public void run()
	{
		IStructuredSelection ss = (IStructuredSelection) prjViewPanel.getTreeViewer()
				.getSelection();
		node = (PrjViewXMLNode) (ss.getFirstElement());

		// The wizard needs the project so its page can browse the project's BIZ groups, and the
		// parent folder is used to refuse a group id that already exists.
		NewMvcGrpWizard wizard = new NewMvcGrpWizard(node.getProject());
		wizard.setParentFolder(node.obj);
		
		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
		dialog.create();
		int retValue = dialog.open();
		if (retValue == WizardDialog.CANCEL)
		{
			return;
		}

		// Built directly rather than through getAntObject, with the node's project and this action
		// as arguments.
		AntObject obj = new AntObject("newmvcgrp", "添加表现逻辑分组", node.getProject(), this);
		obj.setProperty("bizGroupId", wizard.bizId);
		obj.setProperty("mvcGroupId", wizard.mvcId);
		obj.setProperty("urlPattern", wizard.urlPattern);
		RunAntInIDE.run(obj);
	}

}

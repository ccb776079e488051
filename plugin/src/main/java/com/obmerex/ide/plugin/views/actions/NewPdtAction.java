/*
 * Opens the generic group wizard with product id and name fields and the pdt type, then, unless
 * cancelled, runs the newpdt Ant target with both values and reloads the selected tree node.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * 新建产品定义pdt文件
 * 
 * 
 */
public class NewPdtAction extends BaseAction
{

	public NewPdtAction(PrjViewPanel prjViewPanel)
	{
		setText("新增产品模型");
		this.prjViewPanel = prjViewPanel;
	}

	public void run()
	{

		NewGroupWizard wizard = new NewGroupWizard("新增产品定义模型", new String[] { "产品ID", "产品名称" }, "pdt");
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

		AntObject obj = getAntObject("newpdt", "新建.pdt产品定义模型");
		// input[0] and input[1] follow the order of the field labels passed to the wizard.
		obj.setProperty("productId", wizard.input[0]);
		obj.setProperty("productName", wizard.input[1]);
		// For a product id of P01 the expected file is P01.pdt.
		newId = wizard.input[0] + ".pdt";

		RunAntInIDE.run(obj);
		prjViewPanel.reload(node);
	}
}

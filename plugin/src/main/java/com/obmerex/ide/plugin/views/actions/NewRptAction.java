/*
 * Opens the generic group wizard with receipt id and name fields and the rpt type, then, unless
 * cancelled, runs the newrpt Ant target with both values and reloads the selected tree node.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * 新建凭证定义rpt文件
 * 
 * 
 */
public class NewRptAction extends BaseAction
{

	public NewRptAction(PrjViewPanel prjViewPanel)
	{
		setText("新增凭证模型");
		this.prjViewPanel = prjViewPanel;
	}

	public void run()
	{

		NewGroupWizard wizard = new NewGroupWizard("新增凭证定义模型", new String[] { "凭证ID", "凭证名称" }, "rpt");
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

		AntObject obj = getAntObject("newrpt", "新建.rpt凭证定义模型");
		// Index 0 is the id and index 1 the name, in the order of the labels given to the wizard.
		obj.setProperty("receiptId", wizard.input[0]);
		obj.setProperty("receiptName", wizard.input[1]);
		// For a receipt id of R01 the expected file is R01.rpt.
		newId = wizard.input[0] + ".rpt";

		RunAntInIDE.run(obj);
		prjViewPanel.reload(node);
	}
}

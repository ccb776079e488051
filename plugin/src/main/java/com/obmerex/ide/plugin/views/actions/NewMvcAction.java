/*
 * Opens the MVC model wizard for the node selected in the project tree and, unless the dialog is
 * cancelled, runs an Ant target to create the model, passing the entered MVC id.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.plugin.wizards.NewMVCModelWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * 新增MVC模型
 *
 *
 */
public class NewMvcAction extends BaseAction
{


	public NewMvcAction(PrjViewPanel prjViewPanel)
	{
		setText("新增MVC模型");
		this.prjViewPanel = prjViewPanel;
	}

	public void run()
	{

		NewMVCModelWizard wizard = new NewMVCModelWizard();
		IStructuredSelection ss = (IStructuredSelection) prjViewPanel.getTreeViewer()
				.getSelection();
		// Only the first selected element is used, and it is taken as a project tree node.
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
		// The target name is newmvc with the wizard's MVC type appended, so each type runs its own
		// target.
		AntObject obj = getAntObject("newmvc" + wizard.getMVCType(), "新建.mvc表现逻辑处理模型");
		obj.setProperty("mvcId", wizard.getMvcId());
		// newId records the expected file name, which is the MVC id plus .mvc.
		newId = wizard.getMvcId() + ".mvc";
		RunAntInIDE.run(obj);
	}

}

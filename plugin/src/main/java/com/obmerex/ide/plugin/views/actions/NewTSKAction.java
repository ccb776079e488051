/*
 * Creates a menu tree definition in the selected folder: NewTSKWizard asks for a name, and unless
 * cancelled the newtsk Ant target runs with it as tskName before the node is reloaded.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * 新增菜单树定义
 *
 *
 */
public class NewTSKAction extends BaseAction
{

	public NewTSKAction(PrjViewPanel prjViewPanel)
	{
		setText("新增菜单树定义");
		this.prjViewPanel = prjViewPanel;
	}

	public void run()
	{

		IStructuredSelection ss = (IStructuredSelection) prjViewPanel.getTreeViewer()
				.getSelection();
		node = (PrjViewXMLNode) (ss.getFirstElement());
		// A selection that is not a folder ends the action without opening the wizard.
		if (!(node.obj instanceof IFolder))
		{
			return;
		}

		NewTSKWizard wizard = new NewTSKWizard();
		wizard.setParentFolder(node.obj);

		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
		dialog.create();
		int retValue = dialog.open();
		if (retValue == WizardDialog.CANCEL)
		{
			return;
		}
		String bizId = wizard.bizId;

		AntObject obj = getAntObject("newtsk", "新建菜单树定义");
		// The name is passed as typed; the wizard only appends .tsk for its existence check.
		obj.setProperty("tskName", bizId);
		RunAntInIDE.run(obj);
		prjViewPanel.reload(node);
	}

}

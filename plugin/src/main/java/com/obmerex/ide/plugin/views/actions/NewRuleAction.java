/*
 * Creates a business rule file in the selected folder: it opens NewFileWizard with the rs
 * extension, then runs the newrs Ant target with the chosen template and file name and reloads the
 * node. Any exception along the way is caught and printed, so the action ends without a dialog.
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
 * 新建自定义业务规则
 *
 *
 */
public class NewRuleAction extends BaseAction
{

	public NewRuleAction(PrjViewPanel prjViewPanel)
	{
		setText("新增业务规则定义");
		this.prjViewPanel = prjViewPanel;
	}

	public void run()
	{
		try
		{
			IStructuredSelection ss = (IStructuredSelection) prjViewPanel.getTreeViewer()
					.getSelection();

			node = (PrjViewXMLNode) (ss.getFirstElement());
			// Only a folder can hold a new rule, so any other node ends the action before a dialog
			// opens.
			if (!(node.obj instanceof IFolder))
			{
				return;
			}

			IFolder selectedFolder = (IFolder) node.obj;

			
			NewFileWizard wizard = new NewFileWizard(selectedFolder.getProject(),
					"新增业务规则定义","名称","rs","rs");
			wizard.setParentFolder(node.obj);

			
			WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
			dialog.create();
			int retValue = dialog.open();

			if (retValue == WizardDialog.CANCEL)
			{
				return;
			}
			// fileName is also stored as newId as it stands, with no extension added here.
			String fileName = wizard.fileName;
			String templateFileName = wizard.templateFileName;
			
			// 执行Ant命令
			AntObject obj = getAntObject("newrs", "新建业务规则定义");
			obj.setProperty("templateName", templateFileName);
			obj.setProperty("ruleName", fileName);
			newId = fileName;
			RunAntInIDE.run(obj);
			
			prjViewPanel.reload(node);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

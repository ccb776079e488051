/*
 * Creates a new business (BIZ) model from the selected tree node. run opens a
 * NewMCITransactionWizard under the selected node and stops if the user cancels. Otherwise it runs
 * an Ant target: "copybiz" when the wizard returns a template biz id, or "newbiz" when it does
 * not. Both branches record the new id as the biz id plus ".biz".
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.plugin.wizards.NewMCITransactionWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class NewBizAction extends BaseAction {
	
	public NewBizAction(PrjViewPanel  prjViewPanel){
		this.setText("新增BIZ模型");
		this.prjViewPanel = prjViewPanel;
	}
	
	public void run(){
		NewMCITransactionWizard wizard = new NewMCITransactionWizard();
		IStructuredSelection selection = (IStructuredSelection) prjViewPanel
				.getTreeViewer().getSelection();
		node = (PrjViewXMLNode)selection.getFirstElement();
		// No workbench is passed; the wizard gets only the current tree selection.
		wizard.init(null, selection);
		
		wizard.setParentFolder(node.obj);
		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
		dialog.create();
		int result = dialog.open();
		// Cancelling returns before any Ant task is built, so nothing is created.
		if(result == WizardDialog.CANCEL) return;
		
		String templateFile = wizard.getTmplateBizId();
		// A template id that is null or empty counts as no template and falls through to the plain
		// "newbiz" target.
		if(templateFile != null &&templateFile.length() > 0){
			AntObject antObject = this.getAntObject("copybiz", "新建业务构件");
			antObject.setProperty("bizId", wizard.getBizId());
			antObject.setProperty("templateFile", templateFile);
			
			// A biz id of "Order" gives "Order.biz"; String.valueOf turns a null id into
			// "null.biz" rather than throwing.
			newId = new StringBuffer(String.valueOf(wizard.getBizId())).append(".biz").toString();
			RunAntInIDE.run(antObject);
			
		}else{
			AntObject antObject = this.getAntObject("newbiz", "新建业务构件");
			antObject.setProperty("bizId", wizard.getBizId());
			newId = new StringBuffer(String.valueOf(wizard.getBizId())).append(".biz").toString();
			RunAntInIDE.run(antObject);
			// Only the "newbiz" branch reloads the selected node in the panel after Ant runs.
			prjViewPanel.reload(node);
		}
	}
}

/*
 * Opens the EMP component wizard with an action page for the selected node's project. run reads
 * the model type from this action's description text, builds a TypeModel from the project and that
 * type, and shows the wizard in a dialog. Nothing else happens after the dialog closes.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.emp.ide.componentwizard.EMPActionWizardPage;
import com.obmerex.emp.ide.componentwizard.EMPComponentWizard;
import com.obmerex.emp.ide.componentwizard.TypeModel;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class NewEMPActionAction extends BaseAction{	
	public NewEMPActionAction(PrjViewPanel  prjViewPanel){
		this.setText("新增业务逻辑步骤组件");
		this.prjViewPanel = prjViewPanel;
	}
	
	public void run(){
		IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
		node = (PrjViewXMLNode)selection.getFirstElement();
		String desc = getDescription();
		try{
		// Without a description the action does nothing. A description that is not an integer
		// makes the Integer constructor throw, and the empty catch below hides that failure, so no
		// wizard opens.
		if(desc == null) return;
		int modelType = new Integer(desc).intValue();
		TypeModel tModel = new TypeModel(node.getProject(),modelType);
		EMPComponentWizard wizard = new EMPComponentWizard();
		EMPActionWizardPage page = new EMPActionWizardPage(tModel);		
		wizard.addPage(page);
		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
		dialog.create();
		int result = dialog.open();
		if(result == WizardDialog.CANCEL) return;
		}catch(Exception e){}	
	}
}

/*
 * Creates a channel access definition (.acc) in the selected folder. run opens a NewFileWizard
 * under the selected folder and stops if the user cancels. It then passes the chosen name and
 * template name to the Ant target "newchannel", records the name as newId, and reloads the node in
 * the panel.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class NewChannelAction extends BaseAction{

	public NewChannelAction(PrjViewPanel  prjViewPanel){
		this.setText("新增渠道接入定义");
		this.prjViewPanel = prjViewPanel;
	}
	
	public void run(){
		try{
		IStructuredSelection selection = (IStructuredSelection) prjViewPanel
				.getTreeViewer().getSelection();
		node = (PrjViewXMLNode)selection.getFirstElement();
		// Only folder nodes can hold a new channel; any other selection is ignored.
		if(!(node.obj instanceof IFolder)) return;
		IFolder channelFolder = (IFolder)node.obj;
		
		NewFileWizard wizard = new NewFileWizard(channelFolder.getProject(),"新建渠道接入定义","名称","acc","acc");
		wizard.setParentFolder(node.obj);
		WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
		dialog.create();
		int result = dialog.open();
		if(result == WizardDialog.CANCEL) return;
		// fileName and templateFileName are read from the wizard after it closes, and they go into
		// Ant unchanged.
		String name = wizard.fileName;
		String templateName = wizard.templateFileName;
		AntObject antObject = this.getAntObject("newchannel", "新建渠道接入定义");
		antObject.setProperty("templateName", templateName);
		antObject.setProperty("channelName", name);
		newId = name;
		RunAntInIDE.run(antObject);
		prjViewPanel.reload(node);
		}catch(Exception e){
			// Any exception during the steps above is printed and then ends the action.
			e.printStackTrace();
		}
	}
}

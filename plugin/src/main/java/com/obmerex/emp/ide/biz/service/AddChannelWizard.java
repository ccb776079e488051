/*
 * Opens a one-page dialog for defining a channel and turns the entered ID and description into a
 * new "channel" XMLNode, or returns null on cancel. performFinish lets the dialog close only when
 * the page produces a ChannelInfo.
 */
package com.obmerex.emp.ide.biz.service;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class AddChannelWizard extends Wizard {

	AddChannelPage addChannelPage = null;
	
	public XMLNode getXMLNode(IProject project,XMLNode channelNode){
		addChannelPage = new AddChannelPage();
		addChannelPage.init(project,channelNode);
		addPage(addChannelPage);
		
		WizardDialog dialog = new WizardDialog(getShell(), this);
		
		int retValue = dialog.open();		
		// OK is only reached after performFinish returned true, so info here is non-null.
		if(retValue == Window.OK){
			ChannelInfo info = addChannelPage.getChannelInfo();
			XMLNode node = new XMLNode("channel");
			node.setAttrValue("id", info.id);
			node.setDocument(info.desc);
			return node;
		}else{
			return null;	
		}
	}
	
	public boolean performFinish() {
		if(addChannelPage.getChannelInfo() != null){
			return true;
		}else{
			return false;
		}
	}


	/**
	 * Returning null means there is never a next page; the dialog has only Finish and Cancel.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		return null;
	}
	
	public  boolean isSelfWizard() {
		return true;
	}


}

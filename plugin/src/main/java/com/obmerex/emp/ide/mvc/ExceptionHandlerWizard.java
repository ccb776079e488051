/*
 * Wraps an ExceptionHandlerPage in a modal wizard dialog and hands back the inherited XML content
 * node when the user finishes.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;

public class ExceptionHandlerWizard extends ECCIDEWizard{
	
	ExceptionHandlerPage page=null;
	
    String opId="";
	
	/**
	 * Returns xmlContentNode, which the page edits in place, when the dialog closes with OK, and
	 * null on cancel or any exception. Each call adds another page, so calling it twice on one
	 * instance adds a second page.
	 */
	public XMLNode getXMLNode() {
		try{
			page= new ExceptionHandlerPage(xmlContentNode);
			addPage(page);
			
			WizardDialog dialog = new WizardDialog(this.getShell(), this);
		    int retValue = dialog.open();
	
		    if (retValue != Window.OK)
		      return null;
	        return xmlContentNode;
		}catch(Exception e ){
			e.printStackTrace();
	    }
		 return null;
	}	
	
	public boolean isSelfWizard(){
		return true;	
	}
	
	public boolean performFinish() {
		if(opId == null)
			return false;
		return true;
	}
	
	/**
	 * Returning null keeps the wizard to its single page.
	 */
	public IWizardPage getNextPage(IWizardPage apage){
		return null;
	}
	
	private XMLNode loadXMLFile(IFile file){
		try {
			XMLLoader  xmlLoader = new XMLLoader();	

			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
				XMLNode node = (XMLNode)xmlLoader.loadXMLFile(file.getLocation().toOSString());
				return node;
		}catch(Exception e){
			return null;
		}
	}
}

package com.obmerex.emp.ide.mvc.wizard;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * 
 * wizard dialog used to configure a self defined element,
 * the wizard contains two pages,one for select implClass,another to
 * show the element profile 
 *
 */
public class SelfNodeDefineWizard extends Wizard {

	private SelectImplClassPage classPage;
	private ShowElementProfilePage elementPage;

	public SelfNodeDefineWizard() {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages(){
		classPage = new SelectImplClassPage("选择实现类");
		addPage(classPage);
		
		elementPage = new ShowElementProfilePage("选择实现类");
		addPage(elementPage);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		// The element is handed over each time Next leaves the class page, so the profile page
		// shows the current choice.
		if(page == classPage){
			this.elementPage.setElement(((SelectImplClassPage)page).getElement());
			return elementPage;
		}
		
		// Returning null from the profile page makes it the last page, so Next is disabled there.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		return true;
	}
	
	/**
	 * Finish is enabled from the first page on, whatever has been entered.
	 */
	public boolean canFinish(){
		return true;
	}

	/**
	 * Return the selfDefine root element
	 */
	public XMLNode getResult() {
		return this.classPage.getResult();
	}
	
	/**
	 * Return the selected element
	 */
	public Element getElement(){
		return classPage.getElement();
	}
}

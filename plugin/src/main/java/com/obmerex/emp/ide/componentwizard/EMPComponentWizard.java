/*
 * Completes the new-component wizard by copying its first page into the model and letting the
 * model decide whether finishing succeeds.
 */
package com.obmerex.emp.ide.componentwizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class EMPComponentWizard extends Wizard implements INewWizard {
	
	public boolean performFinish() {              
		// The first page must be an EMPActionWizardPage; otherwise this cast fails.
		EMPActionWizardPage page = (EMPActionWizardPage)getPages()[0] ;
		TypeModel model = page.update() ;
		
		return model.checkFinish();
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
}

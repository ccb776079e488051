/*
 * Shows a one-page wizard dialog that collects debug settings for a business component file and
 * returns them. getDebugBizInfo adds a BizDebugPage and opens the dialog modally. performFinish
 * copies the page's settings into the bizInfo field, which is returned only when the dialog closes
 * with OK.
 */
package com.obmerex.emp.ide.biz.debug;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class BizDebugWizard extends Wizard{

	BizDebugPage bizDebugPage = null;
	DebugBizInfo bizInfo = null;
	
	
	public DebugBizInfo getDebugBizInfo(IFile bizFile,String testClassName){

		bizDebugPage = new BizDebugPage(bizFile,testClassName);
		addPage(bizDebugPage);
		WizardDialog dialog = new WizardDialog(this.getShell(),this);

		// open blocks until the dialog closes, so bizInfo is already set by performFinish when OK
		// comes back.
		int retValue = dialog.open();
		if(retValue ==Window.OK){
			return bizInfo;
		}
		return null;
	}
	

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		bizInfo =bizDebugPage.getDebugBizInfo();
		// Returning false keeps the dialog open until a test class has been chosen.
		if(bizInfo.testClassName!=null && bizInfo.testClassName.length()!=0){
			return true;
		}
		return false;
	}

	public boolean isSelfWizard() {
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage(IWizardPage apage) {
		// Returning null means there is no next page, so Finish is the only way forward.
		return null;
	}

}

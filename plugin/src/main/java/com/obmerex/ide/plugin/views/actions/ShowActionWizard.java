/*
 * Shows the action IDs found under a project folder in a one-page wizard. The constructor keeps
 * the folder and the project view panel, and addPages passes both to a ShowActionWizardPage, which
 * does the scanning and display. The wizard itself does no work on Finish.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ShowActionWizard extends Wizard implements INewWizard
{
    public ShowActionWizard(IFolder  newFolder, PrjViewPanel newprjViewPanel)
    {
        setNeedsProgressMonitor(true);

        folder = newFolder;
        prjViewPanel = newprjViewPanel;
    }

	
	public void addPages() {//向Wizard中添加页面
		try {
			// Any exception while the page is built is caught and ignored, so the wizard can end
			// up with no page.
			page = new ShowActionWizardPage(folder,prjViewPanel);
			addPage(page);
		} catch (Exception e) {

		}
	}

	//初始化方法，首先调用
	public void init(IWorkbench workbench, IStructuredSelection selection) {

	}
	
	private void doFinish(
			String containerName,
			String fileName,
			IProgressMonitor monitor)
			throws CoreException {}

	/*
	 *点击完成按钮时执行
	 */
	public boolean performFinish() {
		// Returning true lets the dialog close on Finish. Files are opened from the page's
		// double-click handler, not here.
		return true;
	}

    private IFolder folder;
    //传参数
    private PrjViewPanel prjViewPanel = null;
    public ShowActionWizardPage page;
    public IProject     project               = null;
}

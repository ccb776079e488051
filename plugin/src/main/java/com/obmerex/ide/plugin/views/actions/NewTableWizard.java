/*
 * Single-page wizard that collects one name, checks that the parent folder has no member of that
 * name with a .table suffix, and on success exposes the typed name in bizId for the caller.
 * setParentFolder must be called before Finish, because with no folder set every name is rejected.
 */
package com.obmerex.ide.plugin.views.actions;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard asking for the name of a new table model.
 */

public class NewTableWizard extends Wizard implements INewWizard {

    private NewFolderWizardPage page;

    /**
     * Filled only when performFinish succeeds, and then holds the input without any added suffix.
     */
    public String bizId;

    public IProject project = null;

    private IFolder parentFolder = null;

    /**
     * NewTableWizard constructor.
     */
    public NewTableWizard() {
        super();
        setNeedsProgressMonitor(true);

        this.project = this.project;
    }

    /**
     * Adding the page to the wizard.
     */

    public void addPages() {
        try {
            // The page gets one labelled input, which performFinish reads as inputTexts[0].
            page = new NewFolderWizardPage("新建单表模型",
                    new String[] { "表名" });
            addPage(page);
        } catch (Exception exception) {
        }
    }

    /**
     * Called when 'Finish' is pressed; accepts the name only if no such
     * table file exists in the parent folder.
     */

    public boolean performFinish() {
        String objectName = (page.inputTexts[0]).getText();

        // Kept so bizId gets the input as typed while the lookup uses the suffixed form; for
        // example, typing orders looks up orders.table and sets bizId to orders, while typing
        // orders.table looks up orders.table and sets bizId to orders.table.
        String origName = objectName;

        // Returning false keeps the wizard open, here with no message.
        if (objectName == null || objectName.length() == 0) {
            return false;
        }

        // append .table automatically
        if (!objectName.endsWith(".table")) {
            objectName += ".table";
        }

        // 检查文件夹
        if (parentFolder != null && parentFolder.findMember(objectName) == null) {
            this.bizId = origName;
            return true;
        }

        // Reached both when the file already exists and when no parent folder was set.
        MessageDialog.openError(getShell(), "Error", "文件已经存在!");
        return false;
    }

    private void doFinish(String containerName, String fileName,
            IProgressMonitor monitor) throws CoreException {
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {

    }

    public void setSelection(IStructuredSelection selection) {
    }

    /**
     * Non-folder arguments are ignored, so any folder set earlier stays in place.
     */
    public void setParentFolder(Object parentFolder) {
        if (parentFolder instanceof IFolder) {
            this.parentFolder = (IFolder) parentFolder;
        }
    }
}

package com.obmerex.ide.plugin.views.actions;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard asking for the name of a new UI Flow definition.
 */

public class NewUIFWizard extends Wizard implements INewWizard {

    /**
     * Single-field page; inputTexts[0] holds the flow name.
     */
    private NewFolderWizardPage page;

    public String bizId;

    private IFolder parentFolder = null;

    /**
     * NewUIFWizard constructor.
     */
    public NewUIFWizard() {
        super();
        setNeedsProgressMonitor(true);
    }

    /**
     * Adding the page to the wizard.
     */

    public void addPages() {
        try {
            page = new NewFolderWizardPage("新建EMP UI Flow定义",
                    new String[] { "名称" });
            addPage(page);
        } catch (Exception exception) {
        }
    }

    /**
     * Called when 'Finish' is pressed; accepts the name only if no such
     * uif file exists in the parent folder.
     */

    public boolean performFinish() {
        // Index 0 is the only field, the one labelled "名称".
        String objectName = (page.inputTexts[0]).getText();

        // bizId must hold the name as typed, not the suffixed name used for the check.
        String origName = objectName;

        // Returning false keeps the dialog open on an empty name.
        if (objectName == null || objectName.length() == 0) {
            return false;
        }

        // append .uif automatically
        if (!objectName.endsWith(".uif")) {
            // For example "login" is checked as "login.uif"; a name already ending in .uif is
            // unchanged.
            objectName += ".uif";
        }

        // 检查文件夹
        if (parentFolder != null && parentFolder.findMember(objectName) == null) {
            this.bizId = origName;
            return true;
        }

        MessageDialog.openError(getShell(), "Error", "文件已经存在!");
        return false;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {

    }

    /**
     * Non-IFolder arguments are ignored and leave the current value.
     */
    public void setParentFolder(Object parentFolder) {
        if (parentFolder instanceof IFolder) {
            this.parentFolder = (IFolder) parentFolder;
        }
    }
}

/*
 * Refreshes the project's design documents folder without generating anything. initPath fixes
 * relativePath at /designFiles/documents and sets targetPath to its absolute form. run reports a
 * start message, stops if targetPath is null or empty, and otherwise refreshes that folder.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.builder.BuildProblemReporter;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * Refreshes the design documents folder of the MCI project.
 */

public class BuildMCIProjectDesignDocumentAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter {
    
    public BuildMCIProjectDesignDocumentAction() {
        super();
    }

    /**
     * @see IDEPluginAction#initPath()
     */
    public void initPath() {
        relativePath = "/designFiles/documents"; //$NON-NLS-1$
        targetPath = new StringBuffer().append(project.getLocation()).append(relativePath).toString();
    }

    public void run(IProgressMonitor monitor) {
    	reportProblem(0, Messages.getString("BuildMCIProjectDesignDocumentAction.build_MCI_design_Documents......_1"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
        if ((targetPath == null) || (targetPath.length() == 0)) {
            return;
        }
        try {
            // DEPTH_ONE refreshes the folder and its direct children only, so files inside the
            // Html, kjava or MCI subfolders are not rescanned.
            project.getFolder("/designFiles/documents").refreshLocal(IResource.DEPTH_ONE, null); //$NON-NLS-1$
        } catch (Exception e) {
            System.out.println(e);
        }
    }

}

/*
 * Sets the output location for MCI transaction design documents to /designFiles/documents/MCI
 * under the project. run reports an error through the MCI transaction action's message key when
 * there is no project, and otherwise returns after checking targetPath.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.builder.BuildProblemReporter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class BuildMCITrxDesignDocumentAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter {
    
    public BuildMCITrxDesignDocumentAction() {
        super();
    }

    /**
     * @see IDEPluginAction#initPath()
     */
    public void initPath() {
        relativePath = "/designFiles/documents/MCI"; //$NON-NLS-1$
        // targetPath is the project location followed by relativePath; for example, a project at
        // /ws/p gives /ws/p/designFiles/documents/MCI.
        targetPath = new StringBuffer().append(project.getLocation()).append(relativePath).toString();
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

    }

    public void run(IProgressMonitor monitor) {
    	if (project == null) {
    		reportProblem(2, Messages.getString("BuildMCITrxAction.Build_ECC_MCI_Transaction_error_1"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
    		return;
        }
        // A null or empty targetPath returns here, just as a non-empty one reaches the end of the
        // method.
        if ((targetPath == null) || (targetPath.length() == 0)) {
            return;
        }
    }
}

/*
 * Produces a Word design document for each selected HTML transaction file through MS Word
 * automation. initPath fixes the output at /designFiles/documents/Html under the project and
 * derives the absolute targetPath from the project location. run loads the JSP flow and JSP editor
 * profiles into one HTMLTrxDesignDocumentBuilder and starts a single MSWord session. For each file
 * it creates a document from the same template, lets the builder fill it and closes it; it then
 * closes Word and refreshes the output folder.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.HTMLTrxDesignDocumentBuilder;
import com.obmerex.ide.document.word.MSWord;
import com.obmerex.ide.document.word.WordDocument;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * create the doc file for transaction.
 */

public class BuildHtmlTrxDesignDocumentAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter {
    
    public BuildHtmlTrxDesignDocumentAction() {
        super();
    }

    /**
     * @see IDEPluginAction#initPath()
     */
    public void initPath() {
        relativePath = "/designFiles/documents/Html"; //$NON-NLS-1$
        targetPath = new StringBuffer().append(project.getLocation()).append(relativePath).toString();
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

    }

    
    public void run(IProgressMonitor monitor) {
    	// The project check comes first because the profiles, the template path and the refresh
    	// all depend on the project.
    	if (project == null) {
    		reportProblem(2, Messages.getString("BuildHtmlTrxDesignDocumentAction.Build_ECC_Html_Transaction_Design_Document_error_1"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
    		return;
        }
        HTMLTrxDesignDocumentBuilder builder = new HTMLTrxDesignDocumentBuilder();
        
        // If either profile fails to load, the error is reported, and the remaining setup and the
        // document loop still run.
        try {
            builder.setJspFlowEditorProfile(IDEProfile
                    .getEditorProfile(project, IDEConstance.JSP_FLOW_PRF));
            builder.setHtmlEditorProfile(IDEProfile
                    .getEditorProfile(project, IDEConstance.JSP_PRF));
        } catch (Exception e) {
        	reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(),  "", "", e); //$NON-NLS-1$ //$NON-NLS-2$ 
        }
        builder.setOutputPath(targetPath);

        builder.setProblemReporter(this);
        builder.setProgressMonitor(monitor);

        // This first task is sized at one unit per file, but each pass of the loop below starts a
        // new task of 10 units that replaces it.
        monitor.beginTask(Messages.getString("BuildHtmlTrxDesignDocumentAction.Build_HTML_Transaction_design_document__!_3"), fileName.length); //$NON-NLS-1$
        monitor.subTask(Messages.getString("BuildHtmlTrxDesignDocumentAction.Loading_MS_Word..._4")); //$NON-NLS-1$

        // One Word instance serves all files, and the finally block below closes it even when a
        // build throws part way through the loop.
        MSWord word = new MSWord();

        WordDocument doc;

        try {
        for (int i = 0; i < fileName.length; i++) {
            monitor.beginTask(Messages.getString("BuildHtmlTrxDesignDocumentAction.Build_HTML_Transaction__5") + relativeFilePath[i], 10); //$NON-NLS-1$
            // The template path comes from the message bundle and is appended to the project
            // location, so each document starts as a fresh copy of the same template.
            doc = word.createWordDocumentFromTemplet(new StringBuffer().append(project.getLocation()).append(Messages.getString("BuildHtmlTrxDesignDocumentAction./designFiles/documents/templet/Html_u4EA4_u6613_u8BBE_u8BA1_u6587_u6863_u6A21_u7248.dot_3")).toString()); //$NON-NLS-1$

            builder.buildHtmlTransaction(fileName[i], doc);

            // Each document is closed before the next one is created, so only one document is open
            // in the Word session at a time.
            doc.close();

            reportProblem(0, Messages.getString("BuildHtmlTrxDesignDocumentAction.Build_ECC_Html_Trx_Design_Document_finished_!_4"), relativeFilePath[i], "", null); //$NON-NLS-1$ //$NON-NLS-2$
            
        }

        } finally {
            word.close();
        }
        try {
            // Refreshing to infinite depth makes the documents that Word wrote visible in the
            // workspace; this literal path matches relativePath from initPath.
            project.getFolder("/designFiles/documents/Html").refreshLocal(IResource.DEPTH_INFINITE, null); //$NON-NLS-1$
        } catch (Exception e) {
            System.out.println(e);
        }
    }

}

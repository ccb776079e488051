/*
 * Generates KJava transaction output for the selected files, using the same HTMLTransactionBuilder
 * as the HTML action. initPath derives relativePath from the web content path, settingPath from
 * the web root, settings root and KJava logic path, and targetPath as settingPath under the
 * project location. run configures the builder with that target, the optional XML encoding, the
 * KJava JSP path and the script-function setting node, builds each selected file, and refreshes
 * the settings folder.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.HTMLTransactionBuilder;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class is used to build KJava Transactions.
 */
public class BuildKJavaTrxAction extends IDEPluginAction implements IObjectActionDelegate {

    public BuildKJavaTrxAction() {
        
    }

    /**
     * @see IDEPluginAction#initPath()
     */
    public void initPath() {
        String kjavaRootPath = prjSettings.getWebContentPath(); 
        String kjavaSettingsRoot = prjSettings.getSettingsRootPath(); 
        String kjavaLogicPath = prjSettings.getKjavaLogicPath(); 

        relativePath = new StringBuffer("/").append(kjavaRootPath).toString(); //$NON-NLS-1$
        // For example, web root WebContent, settings root settings and KJava logic path kjava
        // yield settingPath /WebContent/settings/kjava.
        settingPath = new StringBuffer("/").append(kjavaRootPath) //$NON-NLS-1$
                .append("/").append(kjavaSettingsRoot).append("/") //$NON-NLS-1$ //$NON-NLS-2$
                .append(kjavaLogicPath).toString(); 
        targetPath = new StringBuffer().append(project.getLocation()).append(settingPath).toString();
    }


    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    
    public void run(IProgressMonitor monitor) {	
    	if (project == null) {
    		// The message keys here are the HTML action's, so this action shows the same error,
    		// progress and finish texts.
    		reportProblem(2, Messages.getString("BuildHtmlTrxAction.Build_ECC_Html_Transaction_error_1"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
    		return;
        }
    	HTMLTransactionBuilder builder = new HTMLTransactionBuilder();
    	builder.setTargetPath(targetPath);
    	
        if (prjSettings.getSetXMLEncodeManually()) {
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
        }        
        // The JSP path is the only builder setting that differs from the HTML action; it comes
        // from the KJava entry of the project settings.
        builder.setJspPath(prjSettings.getKJavaJspPath());
        // A failure to load the script-function node is reported, and the build continues with
        // that node never set.
        try {
            XMLNode jsFunctionNode = IDEContent.getSettingNode(project, IDEConstance.JAVA_SCRIPT_FUNC_FILE);
            builder.setJSFunctionNode(jsFunctionNode);
        } catch (Exception e) {
        	reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(),  "", "", e); //$NON-NLS-1$ //$NON-NLS-2$ 
        }
        
        builder.setProblemReporter(this);
        builder.setProgressMonitor(monitor);
        
        int i = 0;
        // Entries of fileName and relativeFilePath are matched by index. Each file restarts the
        // monitor with 10 units and ends with a finish report that names its relative path.
        for (i = 0; i < fileName.length; i++) {
            monitor.beginTask(Messages.getString("BuildHtmlTrxAction.Build_HTML_Transaction__3") + relativeFilePath[i], 10); //$NON-NLS-1$
            builder.buildHtmlTransaction(fileName[i]);
            reportProblem(0, Messages.getString("BuildHtmlTrxAction.Build_ECC_Html_Trx_finished_!_3"), relativeFilePath[i], "", null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            // Only the KJava settings folder is refreshed, to infinite depth, so that output
            // written to disk shows in the workspace; failures are printed, not reported.
            project.getFolder(settingPath).refreshLocal(IResource.DEPTH_INFINITE,null);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}

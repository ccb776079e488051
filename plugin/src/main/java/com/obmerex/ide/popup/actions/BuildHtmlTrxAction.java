/*
 * Generates HTML transaction output for the selected files and then refreshes the workspace.
 * initPath turns the project settings into three inherited path fields: relativePath for the web
 * root, settingPath for the HTML logic folder inside it, and targetPath as the absolute
 * file-system form of settingPath. run configures one HTMLTransactionBuilder with that target, the
 * optional XML encoding, the JSP path and the script-function setting node. It then feeds the
 * builder each selected file in turn and refreshes both folders so that files written to disk show
 * up in the workspace.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.HTMLTransactionBuilder;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class is used to build Html Transactions.
 */

public class BuildHtmlTrxAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter {
    
    public BuildHtmlTrxAction() {
        
    }

    /**
     * @see IDEPluginAction#initPath()
     */
    public void initPath() {
        String htmlRootPath = prjSettings.getWebContentPath();
        String htmlSettingsRoot = prjSettings.getSettingsRootPath();
        String htmlLogicPath = prjSettings.getHtmlLogicPath();

        // Worked example: web content path WebContent, settings root settings and HTML logic path
        // html give relativePath /WebContent and settingPath /WebContent/settings/html, and
        // targetPath is the project location followed by /WebContent/settings/html.
        relativePath = new StringBuffer("/").append(htmlRootPath).toString();  //$NON-NLS-1$
        settingPath = new StringBuffer("/").append(htmlRootPath).append("/").append(htmlSettingsRoot).append("/") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .append(htmlLogicPath).toString(); 
        targetPath = new StringBuffer().append(project.getLocation()).append(settingPath).toString();
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    
    public void run(IProgressMonitor monitor) {	
    	// Without a project there is nothing to resolve settings against, so a problem is reported
    	// and no builder is created.
    	if (project == null) {
    		reportProblem(2, Messages.getString("BuildHtmlTrxAction.Build_ECC_Html_Transaction_error_1"), "", "", null);//$NON-NLS-1$ //$NON-NLS-2$
    		return;
        }
    	HTMLTransactionBuilder builder = new HTMLTransactionBuilder();
    	builder.setTargetPath(targetPath);
    	
        // The encoding is handed to the builder only when the project marks it as set by hand;
        // otherwise setXMLEncoding is not called at all.
        if (prjSettings.getSetXMLEncodeManually()) {
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
        }        
        builder.setJspPath(prjSettings.getHtmlJspPath());
        
        // A failure while loading the script-function node is reported but is not fatal: the loop
        // below still runs, and that node is never set on the builder.
        try {
            XMLNode jsFunctionNode = IDEContent.getSettingNode(project, IDEConstance.JAVA_SCRIPT_FUNC_FILE);
            builder.setJSFunctionNode(jsFunctionNode);
        } catch (Exception e) {
        	reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(),  "", "", e); //$NON-NLS-1$ //$NON-NLS-2$ 
        }
        
        builder.setProblemReporter(this);
        builder.setProgressMonitor(monitor);
        
        int i = 0;
        // fileName and relativeFilePath are matched by index: entry i of the first is built, and
        // entry i of the second names it in the progress label and in the finish report. Each file
        // restarts the monitor with 10 work units.
        for (i = 0; i < fileName.length; i++) {
            monitor.beginTask(Messages.getString("BuildHtmlTrxAction.Build_HTML_Transaction__3") + relativeFilePath[i], 10); //$NON-NLS-1$
            builder.buildHtmlTransaction(fileName[i]);
            reportProblem(0, Messages.getString("BuildHtmlTrxAction.Build_ECC_Html_Trx_finished_!_3"), relativeFilePath[i], "", null); //$NON-NLS-1$ //$NON-NLS-2$
        }  
           	
        try {
            // The builder writes through a file-system path, so both folders are refreshed to
            // infinite depth for the workspace to see the new files; refresh failures are only
            // printed.
            project.getFolder(settingPath).refreshLocal(IResource.DEPTH_INFINITE,null);
            project.getFolder(relativePath).refreshLocal(IResource.DEPTH_INFINITE,null);
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}

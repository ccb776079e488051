/*
 * Rebuilds every .htx design file under designFiles/htmlTrxs of the project with one
 * HTMLTransactionBuilder. initPath derives settingPath and targetPath from the project settings.
 * run returns after its opening message unless targetPath is set and non-empty, so initPath must
 * run first. run then walks the folder tree, fills the inherited fileName and relativeFilePath
 * arrays, builds each file while reporting to itself, and refreshes the output folder.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.HTMLTransactionBuilder;
import com.obmerex.ide.editor.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IObjectActionDelegate;

public class BuildAllHtmlTrxAction 
    extends IDEPluginAction
    implements IObjectActionDelegate,BuildProblemReporter
{
    
    private Vector filesToBuild = new Vector();
    
    public BuildAllHtmlTrxAction()
    {
    }
    
    
    public void initPath() {
    	String webContentPath = prjSettings.getWebContentPath();
    	String settingsRootPath = prjSettings.getSettingsRootPath();
    	String htmlLogicPath = prjSettings.getHtmlLogicPath();
    	
	 	// For example, web content "web", settings root "cfg" and logic path "html" give
	 	// settingPath "/web/cfg/html"; targetPath is that path appended to the project's location.
	 	relativePath = "/" + webContentPath;
	    settingPath = "/" + webContentPath + "/" +
	    		settingsRootPath + "/" + htmlLogicPath;
	    targetPath = project.getLocation() + settingPath;
    }
    
    public void run(IProgressMonitor monitor) 
    {
    	reportProblem(0, 
				Messages.getString("BuildAllHtmlTrxAction._u91CD_u5EFA_u5168_u90E8Html_u4EA4_u6613..._1"), "", "", null);  //$NON-NLS-1$
			  
	    if(targetPath == null) {
			return;
		}	
    	
	    if (targetPath.length() == 0)
            return;
	    
		// Clearing first keeps files found by an earlier run out of this one.
		filesToBuild.removeAllElements();
		// The scan root is fixed under the project location and does not depend on the settings
		// read in initPath.
		String path  = project.getLocation().toString() + "/designFiles/htmlTrxs";
		scanHtmlTrxList(path);

	
		this.fileName = new String[filesToBuild.size()];
		this.relativeFilePath = new String[filesToBuild.size()];
		for (int i = 0; i < fileName.length; i++){
			fileName[i] = (String) filesToBuild.elementAt(i);
			// Keeps the last "/" and the name, so ".../a/pay.htx" gives "/pay.htx"; scanned paths
			// always contain "/".
			int p = fileName[i].lastIndexOf("/");
			if (p!=-1){
				relativeFilePath[i] = fileName[i].substring(p);
			}
		}
		HTMLTransactionBuilder builder = new HTMLTransactionBuilder();
		builder.setTargetPath(targetPath);
		// The encoding is handed over only when the project marks it as set by hand.
		if (prjSettings.getSetXMLEncodeManually()){
    	    builder.setXMLEncoding(prjSettings.getXMLEncoding());
	    }
		builder.setJspPath(prjSettings.getHtmlJspPath());
	    // A failure loading the JavaScript function settings is reported, and the build continues.
	    try {
	    	//set the js function setting node!
	    	XMLNode jsFunctionNode = IDEContent.getSettingNode(project, IDEConstance.JAVA_SCRIPT_FUNC_FILE);
	    	builder.setJSFunctionNode(jsFunctionNode);
	    } catch (Exception e) {
    		reportProblem(BuildProblemObject.ERROR,"Exception: " + e.getMessage(), "", "", null);			
	    }
	    builder.setProblemReporter(this);
	    
	    for(int i = 0;i<fileName.length;i++){
			monitor.subTask(Messages.getString("BuildHtmlTrxAction.Build_HTML_Transaction__3") + relativeFilePath[i]); //$NON-NLS-1$
			monitor.worked(1);
			builder.buildHtmlTransaction(fileName[i]);
			reportProblem(0, 
			Messages.getString("BuildHtmlTrxAction.Build_ECC_Html_Trx_finished_!_3"), relativeFilePath[i], "", null); //$NON-NLS-1$
		}
	    try{
	    	// A full-depth refresh makes the files written to disk visible in the workspace; a
	    	// failure here is only printed.
	    	project.getFolder(settingPath).refreshLocal(IResource.DEPTH_INFINITE,null);
	    }catch(Exception e){
	    	System.out.println(e);
	    }
	  
	    reportProblem(0, Messages.getString("BuildAllHtmlTrxAction._u91CD_u5EFA_u5168_u90E8Html_u4EA4_u6613_u5B8C_u6210_4"), "","",null); 	    
    }

    private void scanHtmlTrxList(String path){
    	File trxPathFolder = null;
    	try {
			trxPathFolder = new File(path);
			String[] files = trxPathFolder.list();
			// When path is not a listable directory, list() gives null; the exception that follows
			// is caught below and ends this level.
			for(int i = 0 ;i<files.length;i++){
				try{
					if (files[i].endsWith(".htx")){
						filesToBuild.add(path+"/"+files[i]);
					}else{
						// opening a directory fails, which sends the scan into it
						InputStream look = new FileInputStream(path+"/"+files[i]);
						look.close();
					}
				}catch(FileNotFoundException ee){
					// The recursion collects .htx files at any depth.
					scanHtmlTrxList(path+"/"+files[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

    }
    
    
  
}

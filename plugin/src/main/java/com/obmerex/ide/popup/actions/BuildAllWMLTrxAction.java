/*
 * Rebuilds all transactions stored as .wtx files under designFiles/wmlTrxs, passing each to one
 * HTMLTransactionBuilder that writes into targetPath and uses the WML JSP path and the project's
 * JavaScript function settings. initPath must run first, because run returns right after the start
 * message when targetPath is empty. When all files are built, the settings folder and the
 * WebContent folder are refreshed so the workspace sees the results.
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
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * 重建所有HTML交易
 */


public class BuildAllWMLTrxAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter{
	
	/**
	 * Absolute .wtx paths from the latest scan; run empties it first.
	 */
	private Vector filesToBuild = new Vector();
		
	/**
	 * 初始化路径
	 */
		
	public void initPath(){
		String webContentPath = prjSettings.getWebContentPath(); 
		String settingsRootPath = prjSettings.getSettingsRootPath(); 
		String wmlLogicPath = prjSettings.getWmlLogicPath(); 
		relativePath = new StringBuffer("/").append(webContentPath).toString();				
		// Joins the web content, settings root and WML logic folders, for example
		// /WebContent/settings/wml, and targetPath puts the project location in front.
		settingPath = new StringBuffer("/").append(webContentPath).append("/").append(settingsRootPath).append("/").append(wmlLogicPath).toString();				
		targetPath = new StringBuffer().append(project.getLocation()).append(settingPath).toString();		
	}
	
	/**
	 * 重新生成HTML属主服务代码
	 * @param monitor 进展条
	 */
	
	public void run(IProgressMonitor monitor) {
		reportProblem(0, Messages.getString("BuildAllHtmlTrxAction._u91CD_u5EFA_u5168_u90E8Html_u4EA4_u6613..._1"),"","",null); //$NON-NLS-1$ //$NON-NLS-2$
		if(targetPath == null || targetPath.length() == 0)
			return;
			
		// Scan File System and Add All Trx(.wtx) Files to the Vector filesToBuild
		
		filesToBuild.removeAllElements();
		String path = new StringBuffer(project.getLocation().toString()).append("/designFiles/wmlTrxs").toString(); //$NON-NLS-1$
		scanHtmlTrxList(path);
		
		fileName = new String[filesToBuild.size()];
		relativeFilePath = new String[filesToBuild.size()];
		for(int i=0;i<fileName.length;i++){
			fileName[i] = (String)filesToBuild.elementAt(i);
				
			
			int p = fileName[i].lastIndexOf("/");
			
			if (p != -1){
				relativeFilePath[i] = fileName[i].substring(p);
			}
			
		}
		
		HTMLTransactionBuilder builder = new HTMLTransactionBuilder();
		builder.setTargetPath(targetPath);
		if(prjSettings.getSetXMLEncodeManually())
			builder.setXMLEncoding(prjSettings.getXMLEncoding());
		builder.setJspPath(prjSettings.getWmlJspPath());
		// Only the JavaScript function node can fail here; if it does, the error is reported and
		// building goes on without it.
		try {
			XMLNode jsFunctionNode = IDEContent.getSettingNode(project, IDEConstance.JAVA_SCRIPT_FUNC_FILE);
			builder.setJSFunctionNode(jsFunctionNode);
		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR,new StringBuffer("Exception: ").append(e.getMessage()).toString(),"","",e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The reporter is attached after setup, so setup errors reach only this action's own
		// reportProblem, while build errors come through the builder.
		builder.setProblemReporter(this);
			for(int i=0;i<fileName.length;i++){
				// Progress text shows the short name from the last slash, for example /h01.wtx.
				monitor.subTask(new StringBuffer(Messages.getString("BuildHtmlTrxAction.Build_HTML_Transaction__3")).append(relativeFilePath[i]).toString()); //$NON-NLS-1$
				monitor.worked(1);
				builder.buildHtmlTransaction(fileName[i]);
				reportProblem(0, Messages.getString("BuildHtmlTrxAction.Build_ECC_Html_Trx_finished_!_3"), relativeFilePath[i], "", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
			try{
				project.getFolder(settingPath).refreshLocal(IResource.DEPTH_INFINITE,null);
				// WebContent is refreshed by that literal folder name, whatever web content path
				// is configured.
				project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE,null); //$NON-NLS-1$
			} catch (Exception e) {
				System.out.println(e);
			}	
		reportProblem(0, Messages.getString("BuildAllHtmlTrxAction._u91CD_u5EFA_u5168_u90E8Html_u4EA4_u6613_u5B8C_u6210_4"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	
	/**
	 * Names ending in .wtx are kept; other entries are opened, and a directory throws
	 * FileNotFoundException on opening, which sends the walk into it.
	 */
	private void scanHtmlTrxList(String path){
		try{
			File TrxPathFolder = new File(path);
			String [] files = TrxPathFolder.list();
			for(int i=0;i<files.length;i++){
				try{
					if(files[i].endsWith(".wtx")) //$NON-NLS-1$
						filesToBuild.add(new StringBuffer(path).append("/").append(files[i]).toString());
					else
						new FileInputStream(new StringBuffer(path).append("/").append(files[i]).toString()).close();
				} catch (FileNotFoundException ee) {
					scanHtmlTrxList(new StringBuffer(path).append("/").append(files[i]).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

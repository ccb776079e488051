/*
 * Rebuilds every MCI transaction in the project: run walks designFiles/MCITrxs below the project
 * location, collects each .mtx file into filesToBuild, and hands each path to one
 * MCITransactionBuilder that writes into targetPath. initPath has to run first, because run stops
 * right after the start message when targetPath is null or empty. The builder is loaded once with
 * profiles and setting nodes, and it sends its problems back through this action as its
 * BuildProblemReporter. After the last file, the output folder is refreshed so the workspace sees
 * the generated files.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.MCITransactionBuilder;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * 重建全部MCI交易
 */

public class BuildAllMCITrxAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter{
	
	/**
	 * Absolute paths of the .mtx files found by the latest scan; run clears it before scanning, so
	 * a repeated run does not build a file twice.
	 */
	private Vector filesToBuild = new Vector();
		
	/**
	 * 初始化路径
	 */
	
	public void initPath(){
		String webContentPath = prjSettings.getWebContentPath(); 
		String settingsRootPath = prjSettings.getSettingsRootPath(); 
		String businessLogicPath = prjSettings.getBusinessLogicPath(); 
		relativePath = new StringBuffer("/").append(webContentPath).toString();				
		// Example: web content WebContent, settings root settings and business logic logic give
		// /WebContent/settings/logic; targetPath then puts the project's file-system location in
		// front.
		settingPath = new StringBuffer("/").append(webContentPath).append("/").append(settingsRootPath).append("/").append(businessLogicPath).toString();				
		targetPath = new StringBuffer().append(project.getLocation()).append(settingPath).toString();		
	}
	
	
	/**
	 * 重新生成MCI属主服务代码
	 * @param monitor 进展条
	 */
	
	public void run(IProgressMonitor monitor) {
		reportProblem(0, Messages.getString("BuildAllMCITrxAction._u91CD_u5EFA_u5168_u90E8MCI_u4EA4_u6613..._1"),"","",null); //$NON-NLS-1$ //$NON-NLS-2$
		// Without a target path from initPath there is nowhere to write, so nothing after the
		// start message runs.
		if(targetPath == null || targetPath.length() == 0)
			return;
			
		// Scan File System and Add All Trx(.mtx) Files to the Vector filesToBuild
		
		filesToBuild.removeAllElements();
		String path = new StringBuffer(project.getLocation().toString()).append("/designFiles/MCITrxs").toString(); //$NON-NLS-1$
		scanMCITrxList(path);
		
		// The two arrays share their indexes: fileName holds the full path used for building, and
		// relativeFilePath holds only the short name shown in progress text and messages.
		fileName = new String[filesToBuild.size()];
		relativeFilePath = new String[filesToBuild.size()];
		for(int i=0;i<fileName.length;i++){
			fileName[i] = (String)filesToBuild.elementAt(i);
				
			
			// The scanner always joins names with a slash, so p is found; for
			// /prj/designFiles/MCITrxs/acct/a.mtx the substring keeps the slash and yields /a.mtx.
			int p = fileName[i].lastIndexOf("/");
			
			if (p != -1){
				relativeFilePath[i] = fileName[i].substring(p);
			}
			
		}
		
		MCITransactionBuilder builder = new MCITransactionBuilder();
		builder.setOutputPath(targetPath);
		if(prjSettings.getSetXMLEncodeManually())
			builder.setXMLEncoding(prjSettings.getXMLEncoding());
		builder.setProblemReporter(this);
		// A failure while loading any profile or setting node is reported as an error, but the
		// loop below still runs with the builder set up only as far as the failing step.
		try {
			builder.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF));
			builder.setFlowEditorProfile(ModuleUtility.getActionFlowProfile(project));
			builder.setServiceEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.SRV_SVC_PRF));
			builder.setDataDictionary(IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE));
			builder.setFlow(IDEContent.getSettingNode(project, IDEConstance.SRV_FLOW_FILE));	
			builder.setHostSettings(IDEContent.getSettingNode(project, IDEConstance.HOST_FILE));
			builder.setPackageType(IDEContent.getSettingNode(project, IDEConstance.PKG_TYPE_FILE));
			builder.setStateMachineEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.STATE_MACHINE_PRF));
			builder.setStateEditorProfile(ModuleUtility.getActionFlowProfile(project));
			builder.setCommonStates(IDEContent.getSettingNode(project, IDEConstance.MCI_STATES__FILE));
			builder.setCommonStateMachine(IDEContent.getSettingNode(project, IDEConstance.MCI_STATE_MACHINE_FILE));		
			builder.setBuildStateMachineAsOperation
			(ECCIDEPlugin.getDefault().getPreferenceStore().getBoolean("buildStateMachineAsOperation")); //$NON-NLS-1$
		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR,new StringBuffer("Exception: ").append(e.getMessage()).toString(),"","",e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// There is one unit of work per file, and each file adds its unit before it is built.
		monitor.beginTask(Messages.getString("BuildMCITrxAction.Build_MCI_Transaction_runtime__!_3"),fileName.length); //$NON-NLS-1$
		for(int i=0;i<fileName.length;i++){
			monitor.subTask(new StringBuffer(Messages.getString("BuildMCITrxAction.Build_MCI_Transaction__4")).append(relativeFilePath[i]).toString()); //$NON-NLS-1$
			monitor.worked(1);
			builder.buildMCITransaction(fileName[i]);
			reportProblem(0, Messages.getString("BuildMCITrxAction.Build_ECC_MCI_Trx_finished_!_3"), relativeFilePath[i], "", null); //$NON-NLS-1$ //$NON-NLS-2$
			XMLNode content = builder.loadXMLContent(fileName[i]);
			String classify = content.getAttrValue("classify");//$NON-NLS-1$
			String trxCode = content.getAttrValue("trxCode");//$NON-NLS-1$
		}
		try{
			// DEPTH_ONE refreshes only the folder and its direct children; a failure is printed
			// and does not stop the final message.
			project.getFolder(settingPath).refreshLocal(IResource.DEPTH_ONE,null);
		} catch (Exception e) {
			System.out.println(e);
		}	
		reportProblem(0, Messages.getString("BuildAllMCITrxAction._u91CD_u5EFA_u5168_u90E8MCI_u4EA4_u6613_u5B8C_u6210_3"), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	
	/**
	 * Names ending in .mtx are added. Opening a directory with FileInputStream throws
	 * FileNotFoundException, and that sends the walk into the directory, while plain files are
	 * just opened and closed. If path is not a readable directory, list returns null and the
	 * resulting exception is printed, which ends that branch.
	 */
	private void scanMCITrxList(String path){
		try{
			File TrxPathFolder = new File(path);
			String [] files = TrxPathFolder.list();
			for(int i=0;i<files.length;i++){
				try{
					if(files[i].endsWith(".mtx")) //$NON-NLS-1$
						filesToBuild.add(new StringBuffer(path).append("/").append(files[i]).toString());
					else
						new FileInputStream(new StringBuffer(path).append("/").append(files[i]).toString()).close();
				} catch (FileNotFoundException ee) {
					scanMCITrxList(new StringBuffer(path).append("/").append(files[i]).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

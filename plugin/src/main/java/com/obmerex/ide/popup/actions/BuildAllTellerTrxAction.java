/*
 * Rebuilds every Teller transaction: run collects the .ttx files under designFiles/tellerTrxs,
 * asks a single TellerTransactionBuilder for an operation, a view and a receipt for each file,
 * each written into its own tellerClient folder, and then derives a TaskInfo node from the loaded
 * definition. initPath must run first, because run stops when targetPath is unset. The builder
 * holds one output path at a time, so run sets it again before every build call. Problems from the
 * builder, from its setup and from the TaskInfo step all go through this action's reportProblem.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.TellerTransactionBuilder;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * 重新生成Teller交易
 */

public class BuildAllTellerTrxAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter{
	
	/**
	 * Absolute paths of the .ttx files from the latest scan, cleared at the start of each run.
	 */
	private Vector filesToBuild = new Vector();

	/**
	 * 初始化路径
	 */
	
	public void initPath(){
		String webContentPath = prjSettings.getWebContentPath();
		prjSettings.getSettingsRootPath(); 
		relativePath = new StringBuffer("/").append(webContentPath).toString(); 		
		// The operations folder is a fixed subfolder of the web content root; run puts views and
		// receipts in sibling folders under relativePath.
		settingPath = new StringBuffer("/").append(webContentPath).append("/tellerClient/operations").toString();               //$NON-NLS-1$
		targetPath = new StringBuffer().append(project.getLocation()).append(settingPath).toString();
	}	
	
	/**
	 * 重新生成Teller属主服务代码
	 * @param monitor 进展条
	 */
	
	public void run(IProgressMonitor monitor) {
		reportProblem(0, Messages.getString("BuildAllTellerTrxAction._u91CD_u5EFA_u5168_u90E8Teller_u4EA4_u6613..._1"),"","",null); //$NON-NLS-1$ //$NON-NLS-2$
		if(targetPath == null || targetPath.length() == 0)
			return;
			
		// Scan File System and Add All Trx(.ttx) Files to the Vector filesToBuild
		
		filesToBuild.removeAllElements();
		String path = new StringBuffer(project.getLocation().toString()).append("/designFiles/tellerTrxs").toString();               //$NON-NLS-1$
		scanTellerTrxList(path);
		
		// The two arrays share their indexes: full paths for building, and the part from the last
		// slash on, such as /t1001.ttx, for progress text.
		fileName = new String[filesToBuild.size()];
		relativeFilePath = new String[filesToBuild.size()];
		for(int i=0;i<fileName.length;i++){
			fileName[i] = (String)filesToBuild.elementAt(i);
				
			
			int p = fileName[i].lastIndexOf("/");
			
			if (p != -1){
				relativeFilePath[i] = fileName[i].substring(p);
			}
			
		}
		
		TellerTransactionBuilder builder = new TellerTransactionBuilder();
		builder.setProblemReporter(this);
		if(prjSettings.getSetXMLEncodeManually())
			builder.setXMLEncoding(prjSettings.getXMLEncoding());
		// A setup failure is reported as an error, and the loop still runs with whatever was set
		// before it.
		try {
			builder.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF));
			builder.setFlowEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.CLT_FLOW_PRF));
			builder.setServiceEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.CLT_SVC_PRF));
			builder.setDataDictionary(IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE));				
			builder.setFlow(IDEContent.getSettingNode(project, IDEConstance.CLT_FLOW_FILE));
			builder.setFmtHeader(IDEContent.getSettingNode(project, IDEConstance.CLT_HEAD_FILE));
			builder.setPackageType(IDEContent.getSettingNode(project, IDEConstance.PKG_TYPE_FILE));
			builder.setStateMachineEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.STATE_MACHINE_PRF));
			builder.setStateEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.CLT_FLOW_PRF));
			builder.setCommonStates(IDEContent.getSettingNode(project, IDEConstance.CLT_STATES_FILE));
			builder.setCommonStateMachine(IDEContent.getSettingNode(project, IDEConstance.CLT_STATE_MACHINE_FILE));		
			builder.setBuildStateMachineAsOperation
			(ECCIDEPlugin.getDefault().getPreferenceStore().getBoolean("buildStateMachineAsOperation")); //$NON-NLS-1$
		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR,new StringBuffer("Exception: ").append(e.getMessage()).toString(),"","",e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		monitor.beginTask("Build Teller Transaction runtime !",fileName.length); //$NON-NLS-1$
		for(int i=0;i<fileName.length;i++){
			monitor.worked(1);
			monitor.subTask(new StringBuffer(Messages.getString("BuildTellerTrxAction.Build_Teller_Transaction__3")).append(relativeFilePath[i]).toString()); //$NON-NLS-1$
			// The output path is set before each of the three builds because the builder keeps
			// only the last value; moving a build call above its setter would write that output
			// into the previous folder.
			builder.setOutputPath(targetPath);
			builder.buildTellerTransaction(fileName[i]);
			
			builder.setOutputPath(new StringBuffer().append(project.getLocation()).append(relativePath).append("/tellerClient/views").toString()); //$NON-NLS-1$
			builder.buildTellerView(fileName[i]);
			
			builder.setOutputPath(new StringBuffer().append(project.getLocation()).append(relativePath).append("/tellerClient/receipts").toString()); //$NON-NLS-1$
			builder.buildTellerReceipt(fileName[i]);
			// The definition is loaded again here so that its attributes and children can be read
			// for the TaskInfo node.
			XMLNode taskNode = builder.loadXMLContent(fileName[i]);
			
			addToTaskInfo(taskNode);
			reportProblem(0, Messages.getString("BuildTellerTrxAction.Build_ECC_Teller_Transaction_finished_!_3"), relativeFilePath[i], "", null);  //$NON-NLS-1$ //$NON-NLS-2$
		}
		try{
			// DEPTH_INFINITE makes the workspace pick up generated files in nested folders as
			// well; a refresh failure is printed, and the closing message still follows.
			project.getFolder(new StringBuffer(relativePath).append("/tellerClient/operations").toString()).refreshLocal(IResource.DEPTH_INFINITE,null); //$NON-NLS-1$
			project.getFolder(new StringBuffer(relativePath).append("/tellerClient/views").toString()).refreshLocal(IResource.DEPTH_INFINITE,null); //$NON-NLS-1$
			project.getFolder(new StringBuffer(relativePath).append("/tellerClient/receipts").toString()).refreshLocal(IResource.DEPTH_INFINITE,null); //$NON-NLS-1$
		} catch (Exception e) {
			System.out.println(e);
		}	
		reportProblem(0, Messages.getString("BuildAllTellerTrxAction._u91CD_u5EFA_u5168_u90E8Teller_u4EA4_u6613_u5B8C_u6210_4"), "", "", null);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	
	
	/**
	 * Names ending in .ttx are collected and anything else is opened; a directory cannot be opened
	 * by FileInputStream, so it raises FileNotFoundException and is searched in turn. A missing
	 * folder ends with a printed exception.
	 */
	private void scanTellerTrxList(String path){
		try{
			File TrxPathFolder = new File(path);
			String [] files = TrxPathFolder.list();
			for(int i=0;i<files.length;i++){
				try{
					if(files[i].endsWith(".ttx")) //$NON-NLS-1$
						filesToBuild.add(new StringBuffer(path).append("/").append(files[i]).toString()); //$NON-NLS-1$
					else
						new FileInputStream(new StringBuffer(path).append("/").append(files[i]).toString()).close(); //$NON-NLS-1$
				} catch (FileNotFoundException ee) {
					scanTellerTrxList(new StringBuffer(path).append("/").append(files[i]).toString()); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据Teller交易定义构造TaskInfo节点
	private void addToTaskInfo(XMLNode TellerTrxNode){			
		// Every failure inside, including a null node, is caught and reported at level 2 with the
		// exception text, so one bad definition does not stop the loop in run.
		try{
			String classify = null; 
			classify= TellerTrxNode.getAttrValue("classify");//$NON-NLS-1$
			String trxCode = TellerTrxNode.getAttrValue("trxCode"); //$NON-NLS-1$
			if(TellerTrxNode == null) return;
			XMLNode taskInfo = new XMLNode();
			taskInfo.setNodeName("TaskInfo"); //$NON-NLS-1$
			taskInfo.setAttrValue("transactionCode",trxCode); //$NON-NLS-1$
			taskInfo.setAttrValue("name",TellerTrxNode.getAttrValue("trxName")); //$NON-NLS-1$ //$NON-NLS-2$
			taskInfo.setAttrValue("longDescription",TellerTrxNode.getAttrValue("trxName")); //$NON-NLS-1$ //$NON-NLS-2$
			// String.valueOf turns a missing trxCode into the text null instead of throwing;
			// trxCode 1001 gives 1001CltOp.
			taskInfo.setAttrValue("operationName",new StringBuffer(String.valueOf(trxCode)).append("CltOp").toString()); //$NON-NLS-1$ //$NON-NLS-2$

			XMLNode viewsNode = TellerTrxNode.getChild("views"); //$NON-NLS-1$
			
			// isXMLView is set on the first pass, so it appears only when views has at least one
			// child; a later view overwrites names set by an earlier one.
			for(int i=0;viewsNode!=null && i < viewsNode.getChilds().size();i++){
				//此处将viewName标记为xml格式
				taskInfo.setAttrValue("isXMLView","true");//$NON-NLS-1$ //$NON-NLS-2$
				XMLNode viewNode = (XMLNode)viewsNode.getChilds().elementAt(i);
				String viewType = viewNode.getAttrValue("viewType"); //$NON-NLS-1$
				if(viewType == null)
					continue;
				int inIdx = viewType.indexOf("Input"); //$NON-NLS-1$
				int inOutIdx = viewType.indexOf("In/Out"); //$NON-NLS-1$
				int outIdx = viewType.indexOf("Output"); //$NON-NLS-1$
				
				// A type containing Input or In/Out sets the input view name, and one containing
				// Output sets the output view name. In/Out does not contain Output, so it fills
				// only the input name, while a type such as Input/Output fills both.
				if(inIdx!=-1||inOutIdx!=-1){
					if(classify!=null){
						// With classify dep, trxCode 1001 and view id V1 the name is dep/1001V1;
						// without classify it is just 1001V1.
						taskInfo.setAttrValue("inputViewName",new StringBuffer(classify).append("/").append(trxCode).append(viewNode.getAttrValue("id")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else{
						taskInfo.setAttrValue("inputViewName",new StringBuffer(String.valueOf(trxCode)).append(viewNode.getAttrValue("id")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				if(outIdx!=-1){
					if(classify!=null){
						taskInfo.setAttrValue("outputViewName",new StringBuffer(classify).append("/").append(trxCode).append(viewNode.getAttrValue("id")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else{
						taskInfo.setAttrValue("outputViewName",new StringBuffer(String.valueOf(trxCode)).append(viewNode.getAttrValue("id")).toString());							 //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
	
			XMLNode taskPropertys = TellerTrxNode.getChild("TaskProperty"); //$NON-NLS-1$
			if (taskPropertys != null){
				// Each attribute of the TaskProperty child becomes its own TaskProperty element,
				// with the attribute name as id and its text as value.
				for (Enumeration keys = taskPropertys.getAttrs().keys();keys.hasMoreElements();){
					XMLNode taskProperty = new XMLNode();
					taskProperty.setNodeName("TaskProperty"); //$NON-NLS-1$
					String key = (String)keys.nextElement() ; 
					taskProperty.setAttrValue("id", key); //$NON-NLS-1$
					taskProperty.setAttrValue("value", taskPropertys.getAttrValue(key)); //$NON-NLS-1$
					taskInfo.add(taskProperty);
				}				
			}
			
			XMLNode linkTasks = TellerTrxNode.getChild("trxLinks"); //$NON-NLS-1$
			
			if(linkTasks!=null && linkTasks.getChilds()!=null){
				for (int i = 0; i < linkTasks.getChilds().size(); i++) {
					XMLNode linkTask = (XMLNode)linkTasks.getChilds().elementAt(i);
					XMLNode taskLink = new XMLNode();
					taskInfo.add(taskLink);
					taskLink.setNodeName("LinkTask"); //$NON-NLS-1$
					// Every attribute of a link is copied onto the LinkTask except id.
					for (Enumeration keys = linkTask.getAttrs().keys();keys.hasMoreElements();){
						String key = (String)keys.nextElement() ; 
						if(key.equals("id")) //$NON-NLS-1$
							continue;
						taskLink.setAttrValue(key, linkTask.getAttrValue(key));
					}	
				}
			}
		}
		catch(Exception e){
			reportProblem(2,new StringBuffer(Messages.getString("BuildTellerTrxAction.Failed_to_add_this_teller_trx_to_taskInfo_!_Exception___39")).append(e).toString(), "","",e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}

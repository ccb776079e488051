/*
 * Builds the client artefacts for each selected teller transaction file. For each entry in
 * fileName it writes the operation into targetPath, and the view and receipt into
 * tellerClient/views and tellerClient/receipts under the web root. It then reloads the transaction
 * XML and derives a TaskInfo node from it. A single TellerTransactionBuilder is shared by all
 * files, and its output path is reset before each of the three build calls. Profiles and setting
 * nodes are loaded once before the loop, and initPath must have run first so targetPath and
 * settingPath are set.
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

import java.util.Enumeration;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class BuildTellerTrxAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter
{

	/**
	 * Defaults that initPath replaces with values derived from the project's web content path;
	 * targetPath is not set here.
	 */
	public BuildTellerTrxAction()
	{
		super();
		relativePath = "/WebContent/tellerClient/operations";
		settingPath = "";
	}
	
	/**
	 * With a web content path of "WebContent", settingPath is
	 * "/WebContent/tellerClient/operations" and targetPath is the project location plus that path.
	 */
	public void initPath() {
		//项目自设置文件
		String webContentPath = prjSettings.getWebContentPath();
		String settingsRootPath = prjSettings.getSettingsRootPath();

		relativePath = new StringBuffer().append("/").append(webContentPath).toString();
		settingPath = new StringBuffer().append("/").append(webContentPath).append("/tellerClient/operations").toString();
		targetPath =new StringBuffer().append(project.getLocation()).append(settingPath).toString();
	}
	/**
	 * Empty body: the target part is not recorded.
	 */
	public void setActivePart( IAction action, IWorkbenchPart targetPart)	
	{}
	
	public void run(IProgressMonitor monitor)
	{
		// A missing project is reported at level 2 and stops the run; an empty targetPath stops it
		// silently.
		if(project == null)
		{
			reportProblem(2, com.obmerex.ide.builder.Messages.getString("BuildTellerTrxAction.Build_ECC_Teller_Transaction_error_1"), "", "", null);
			return;
		}
		if(targetPath == null ||targetPath.length()==0 )
		{
			return;
		}
		
		TellerTransactionBuilder tb = new TellerTransactionBuilder();
		tb.setProblemReporter(this);
		tb.setProgressMonitor(monitor);
		// The XML encoding is passed on only when the project asks for manual encoding.
		if (prjSettings.getSetXMLEncodeManually()) tb.setXMLEncoding(prjSettings.getXMLEncoding());
		
		// A failed load skips the remaining setters of this block and is reported, but the
		// transaction loop still runs with whatever was set.
		try
		{		
			tb.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.DATA_DICTIONARY_PRF));
			tb.setFlowEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.CLT_FLOW_PRF));
			tb.setServiceEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.CLT_SVC_PRF));
			tb.setDataDictionary(IDEContent.getSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE));
			tb.setFlow(IDEContent.getSettingNode(project,IDEConstance.CLT_FLOW_FILE));
			tb.setFmtHeader(IDEContent.getSettingNode(project,IDEConstance.CLT_HEAD_FILE));
			tb.setPackageType(IDEContent.getSettingNode(project,IDEConstance.PKG_TYPE_FILE));
			
			//设置状态机配置
			tb.setStateMachineEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.STATE_MACHINE_PRF));
			tb.setStateEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.CLT_FLOW_PRF));
			tb.setCommonStates(IDEContent.getSettingNode(project, IDEConstance.CLT_STATES_FILE));
			tb.setCommonStateMachine(IDEContent.getSettingNode(project, IDEConstance.CLT_STATE_MACHINE_FILE));
			
			
		}
		catch(Exception e)
		{
			reportProblem(BuildProblemObject.ERROR, new StringBuffer().append("Exception: ").append(e.getMessage()).toString(), "", "", e);
		}
		
		// Read from the plugin preference store; false when the key is unset.
		boolean isBuildStateMachineAsOperation = ECCIDEPlugin.getDefault().getPreferenceStore().
				getBoolean("buildStateMachineAsOperation"); 
		
		tb.setBuildStateMachineAsOperation(isBuildStateMachineAsOperation);
		// The web root is read from the settings again and is the base of the views and receipts
		// folders.
		String webRootPath = new StringBuffer().append("/").append(prjSettings.getWebContentPath()).toString();
		
		// fileName and relativeFilePath are read at the same index, so relativeFilePath needs at
		// least as many entries as fileName. The builder gets fileName[i], and relativeFilePath[i]
		// appears only in the messages.
		for(int i = 0; i<fileName.length; i++)
		{
			//交易操作
			monitor.beginTask(new StringBuffer().append(com.obmerex.ide.builder.Messages.getString("BuildTellerTrxAction.Build_Teller_Transaction__3")).append(relativeFilePath[i]).toString(), 10); //$NON-NLS-1$
			// Reset on every pass because the view and receipt steps below point the shared
			// builder at other folders.
			tb.setOutputPath(targetPath);
			tb.buildTellerTransaction(fileName[i]);
			
			reportProblem(0, com.obmerex.ide.builder.Messages.getString("BuildTellerTrxAction.Build_ECC_Teller_Transaction_finished_!_3"), relativeFilePath[i], "", null);
			
			//视图xml
			tb.setOutputPath(new StringBuffer().append(project.getLocation()).append(webRootPath).append("/tellerClient/views").toString());
			tb.buildTellerView(fileName[i]);
			reportProblem(0,com.obmerex.ide.builder.Messages.getString("BuildTellerTrxAction.Build_ECC_Teller_View_finished_!_6"), relativeFilePath[i], "", null);
			
			//凭单
			tb.setOutputPath(new StringBuffer().append(project.getLocation()).append(webRootPath).append("/tellerClient/receipts").toString());
			tb.buildTellerReceipt(fileName[i]);
			reportProblem(0, com.obmerex.ide.builder.Messages.getString("BuildTellerTrxAction.Build_ECC_Teller_Receipt_finished_!_9"), relativeFilePath[i], "", null);
			
			//将交易添加到TaskInfo
			XMLNode tellerTrxEditor = tb.loadXMLContent(fileName[i]);
	
			addToTaskInfo(tellerTrxEditor);
				
			// Reported even when addToTaskInfo caught an exception, because that method reports
			// and swallows it.
			reportProblem(0, com.obmerex.ide.builder.Messages.getString("BuildTellerTrxAction.Add_Teller_Transaction_to_TaskInfo_finished_!_11"), relativeFilePath[i], "", null);
		}
		try{
			// Refreshes are recursive, so files written into subfolders of the three outputs
			// appear too; a failure is only printed.
			project.getFolder(settingPath).refreshLocal(IResource.DEPTH_INFINITE, null);
			project.getFolder(webRootPath + "/tellerClient/views").refreshLocal(IResource.DEPTH_INFINITE, null);
			project.getFolder(webRootPath + "/tellerClient/receipts").refreshLocal(IResource.DEPTH_INFINITE, null);
		}catch (Exception e) {
			System.out.println(e);
		}
	}

	
	/**
	 * Maps a teller transaction node onto a new TaskInfo node. It sets transactionCode, name,
	 * longDescription and an operation name of trxCode plus "CltOp" (trxCode "1001" gives
	 * "1001CltOp"). It then adds the view names, one TaskProperty child per attribute of the
	 * TaskProperty child, and one LinkTask child per trxLinks entry. Any exception is reported at
	 * level 2 and swallowed, so the caller's loop continues.
	 */
	private void addToTaskInfo(XMLNode TellerTrxNode)
	{
		try
		{
			if(TellerTrxNode == null)
			{
				return ;
			}

			String classify = null;
			classify = TellerTrxNode.getAttrValue("classify");
			String trxCode = TellerTrxNode.getAttrValue("trxCode");

			XMLNode TaskInfoNode = new XMLNode();
			TaskInfoNode.setNodeName("TaskInfo");
			TaskInfoNode.setAttrValue("transactionCode",trxCode);

			TaskInfoNode.setAttrValue("name", TellerTrxNode.getAttrValue("trxName"));
			TaskInfoNode.setAttrValue("longDescription", TellerTrxNode.getAttrValue("trxName"));
			TaskInfoNode.setAttrValue("operationName", new StringBuffer().append(trxCode).append("CltOp").toString());

				//add input and output views
				XMLNode viewsNode = TellerTrxNode.getChild("views");
				// isXMLView is set as soon as any view exists. Each view is matched by its
				// viewType, and a later matching view overwrites the name set by an earlier one.
				for(int i = 0; viewsNode != null && i < viewsNode.getChilds().size(); i++)
				{
					TaskInfoNode.setAttrValue("isXMLView","true");
					XMLNode viewNode = (XMLNode)viewsNode.getChilds().elementAt(i);
					String viewType = viewNode.getAttrValue("viewType");
					if(viewType!=null){
						int inIdx = viewType.indexOf("Input");
						int inOutIdex = viewType.indexOf("In/Out");
						int outIdx = viewType.indexOf("Output");
						// "In/Out" counts as input only, since it contains neither "Input" nor
						// "Output".
						if (inIdx != -1|| inOutIdex != -1)
						{
							if(classify!=null){
								// With classify "dep", trxCode "1001" and view id "In", the name
								// is "dep/1001In"; without classify it is "1001In".
								TaskInfoNode.setAttrValue("inputViewName", new StringBuffer().append(classify).append("/").append(trxCode).append(viewNode.getAttrValue("id")).toString());
							}else{
								TaskInfoNode.setAttrValue("inputViewName", new StringBuffer().append(trxCode).append(viewNode.getAttrValue("id")).toString());
							}
						}
						if (outIdx != -1)
						{
							if(classify!=null){
								TaskInfoNode.setAttrValue("outputViewName", new StringBuffer().append(classify).append("/").append(trxCode).append(viewNode.getAttrValue("id")).toString());
							}else{
								TaskInfoNode.setAttrValue("outputViewName", new StringBuffer().append(trxCode).append(viewNode.getAttrValue("id")).toString());
							}
						}
					}
				}
								
				//add task property node 
				XMLNode taskPropertyNode = TellerTrxNode.getChild("TaskProperty");
				if(taskPropertyNode != null)
				{
					// Every attribute becomes a property, the attrName attribute included, and
					// every property takes its name from that one attrName value.
					Enumeration taskPradd = taskPropertyNode.getAttrs().keys();
					while(taskPradd.hasMoreElements())
					{
						XMLNode nodeProperty = new XMLNode();
						nodeProperty.setNodeName("TaskProperty");
						String key = (String) taskPradd.nextElement();
						nodeProperty.setAttrValue("id",key);
						nodeProperty.setAttrValue("value",taskPropertyNode.getAttrValue(key));
						nodeProperty.setAttrValue("name",taskPropertyNode.getAttrValue("attrName"));
						TaskInfoNode.add(nodeProperty);
					}				
				}

				//add LinkTask Node
				XMLNode linkNode = TellerTrxNode.getChild("trxLinks");
				if (linkNode != null && linkNode.getChilds() != null)
				{
					for(int i = 0; i < linkNode.getChilds().size(); i ++)
					{
						XMLNode linkTask = (XMLNode) linkNode.getChilds().elementAt(i);
						XMLNode linkTaskClone = new XMLNode();
						// The new node is attached before it is filled; its attributes are copied
						// one by one, all except id.
						TaskInfoNode.add(linkTaskClone);
						linkTaskClone.setNodeName("LinkTask");						

						Enumeration tmpEnum = linkTask.getAttrs().keys();
						while (tmpEnum.hasMoreElements())
						{
							String key = (String) tmpEnum.nextElement();
							if(key.equals("id"))
								continue;
							linkTaskClone.setAttrValue(key,linkTask.getAttrValue(key));
						}
					}
				}
		}
		catch(Exception e)
		{	
			reportProblem(2, new StringBuffer().append(com.obmerex.ide.builder.Messages.getString("BuildTellerTrxAction.Failed_to_add_this_teller_trx_to_taskInfo_!_Exception___39")).append(e).toString(), "", "", e);
		}
	}
}

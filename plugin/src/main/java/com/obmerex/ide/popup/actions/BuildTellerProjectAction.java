/*
 * Generates the teller client for a whole project. initPath derives the output folder from the
 * project settings. run gives a TellerProjectBuilder the editor profiles and setting nodes it
 * loads from the project, then builds into that folder. After the build, run rewrites the services
 * list in the server settings node from the implementation classes declared in the service editor
 * profile, and refreshes the output folder in the workspace. Failures while loading are reported
 * through reportProblem, because the action is its own BuildProblemReporter, and later steps still
 * run. initPath must run before run, because run reads targetPath and relativePath.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.TellerProjectBuilder;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IObjectActionDelegate;

public class BuildTellerProjectAction extends IDEPluginAction implements IObjectActionDelegate, BuildProblemReporter
{
	/**
	 * Reads path settings, each with a default, and sets the three inherited path fields. With
	 * every default, relativePath is "/WebContent", settingPath is
	 * "/WebContent/WEB-INF/server/kjavaTrans" and targetPath is the project location followed by
	 * "/WebContent/tellerClient".
	 */
	public void initPath() {
		//项目自设置文件
		
		String webContentPath = prjSettings.getSettingValueWithDefault("WebRootPath", "WebContent");
		String jspRootPath = prjSettings.getSettingValueWithDefault("JSPRootPath", "");
		String settingsRootPath = prjSettings.getSettingValueWithDefault("rootPath", "WEB-INF/server");
		String businessLogicPath = prjSettings.getSettingValueWithDefault("businessLogicPath", "operations");
		String htmlBusinessLogicPath = prjSettings.getSettingValueWithDefault("htmlBusinessLogicPath", "htmlTrans");
		String wmlBusinessLogicPath = prjSettings.getSettingValueWithDefault("wmlBusinessLogicPath", "wmlTrans");
		String kjavaBusinessLogicPath = prjSettings.getSettingValueWithDefault("kjavaBusinessLogicPath", "kjavaTrans");
		String htmlJspRootPath = prjSettings.getSettingValueWithDefault("htmlJspRootPath", "");
		String wmlJspRootPath = prjSettings.getSettingValueWithDefault("wmlJspRootPath", "");
		String kjavaJspRootPath = prjSettings.getSettingValueWithDefault("kjavaJspRootPath", "");
	    	
		// The leading slash makes the path project-relative; run strips it again before calling
		// getFolder.
		relativePath = new StringBuffer().append("/").append(webContentPath).toString();
		//参数配置文件目录
		settingPath = new StringBuffer().append("/").append(webContentPath).append("/").append(settingsRootPath).append("/").append(kjavaBusinessLogicPath).toString();

		//柜员客户端输出目录
		targetPath = new StringBuffer().append(project.getLocation()).append(relativePath)
		.append("/").append("tellerClient").toString();
	}
	/**
	 * Builder setup comes first and buildProject last, since the builder works from what was set
	 * on it before the build. If loading a profile or node throws, the remaining setters in that
	 * block are skipped and the error is reported, but the build still goes ahead with what was
	 * set.
	 */
	public void run( IProgressMonitor monitor)
	{

		reportProblem(0, Messages.getString("BuildTellerProjectAction.build_Teller_Project......_1"), "", "", null); //$NON-NLS-1$

		TellerProjectBuilder tpb = new TellerProjectBuilder();

		tpb.setOutputPath(targetPath);
		// The XML encoding is passed on only when the project asks for manual encoding; otherwise
		// the builder keeps its own.
		if (prjSettings.getSetXMLEncodeManually()) tpb.setXMLEncoding(prjSettings.getXMLEncoding());
		tpb.setProblemReporter(this);
		tpb.setProgressMonitor(monitor);

		try
		{	
			tpb.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.DATA_DICTIONARY_PRF));
			tpb.setFlowEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.CLT_FLOW_PRF));
			tpb.setServiceEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.CLT_SVC_PRF));
			tpb.setDataDictionary(IDEContent.getSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE));
			tpb.setFlow(IDEContent.getSettingNode(project,IDEConstance.CLT_FLOW_FILE));
			tpb.setMsgHeader(IDEContent.getSettingNode(project,IDEConstance.CLT_HEAD_FILE));
			tpb.setPackageType(IDEContent.getSettingNode(project,IDEConstance.PKG_TYPE_FILE));
			tpb.setService(IDEContent.getSettingNode(project,IDEConstance.CLT_SVC_FILE));
			
			//设置状态机配置信息
			tpb.setStateMachineEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.STATE_MACHINE_PRF));
			// The state editor profile is loaded from the same client flow profile constant as the
			// flow editor profile above.
			tpb.setStateEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.CLT_FLOW_PRF));
			tpb.setCommonStates(IDEContent.getSettingNode(project,IDEConstance.CLT_STATES_FILE));
			tpb.setCommonStateMachine(IDEContent.getSettingNode(project,IDEConstance.CLT_STATE_MACHINE_FILE));
			
			// Read from the plugin-wide preference store rather than the project settings; an
			// unset key reads as false.
			boolean isBuildStateMachineAsOperation = ECCIDEPlugin.getDefault().getPreferenceStore().
					getBoolean("buildStateMachineAsOperation"); 
			tpb.setBuildStateMachineAsOperation(isBuildStateMachineAsOperation);

		}
		catch(Exception e)
		{
			reportProblem(BuildProblemObject.ERROR, new StringBuffer().append("Exception: ").append(e.getMessage()).toString(), "", "", e);
		}
		// The task is declared with 10 units of work, and the builder got the same monitor above.
		monitor.beginTask( Messages.getString("BuildTellerProjectAction.Build_Teller_Project_runtime__!_3"), 10); //$NON-NLS-1$
		monitor.setTaskName( Messages.getString("BuildTellerProjectAction.Build_Teller_Project_runtime_4")); //$NON-NLS-1$
		// The formats node is loaded in its own try, so a failure here is reported and the setup
		// above still stands.
		try{
    			tpb.setFmtsNode(IDEContent.getSettingNode(project, IDEConstance.CLT_FMTS_FILE));
		}catch(Exception e){
		reportProblem(BuildProblemObject.ERROR,new StringBuffer().append("Exception: ").append(e.getMessage()).toString(),
			"","",e);
		}
		// Not wrapped in a try: an exception from the build leaves run before the service settings
		// step, the refresh and the finished message.
		tpb.buildProject();

		// Failures while loading or editing the server settings node are reported, and the refresh
		// and finished message still follow.
		try
		{
			//build teller service
			XMLNode prjSetting = IDEContent.getSettingNode(project,IDEConstance.SRV_SETTINGS_FILE);
			EditorProfile serviceSetProfile = IDEProfile.getEditorProfile(project,IDEConstance.SRV_SVC_PRF);
			setServiceSettings(prjSetting,serviceSetProfile);
		}
		catch(Exception e)
		{
			reportProblem(BuildProblemObject.ERROR, new StringBuffer().append("Exception: ").append(e.getMessage()).toString(), "", "", e);
		}

			try{
			// DEPTH_ONE refresh of the <web root>/tellerClient folder so Eclipse sees the
			// generated files. A failure is only printed.
			project.getFolder(relativePath.substring(1) + "/tellerClient").refreshLocal(IResource.DEPTH_ONE, null);
			}catch (Exception e) {
				System.out.println(e);
			}
		reportProblem(0, Messages.getString("BuildTellerProjectAction.build_Teller_Project_finished._4"), "", "", null); //$NON-NLS-1$
	}
	
	/**
	 * Replaces the services list under settings/tags with one field per service-profile element
	 * that declares an implementation class, using the element name as id and the class as value.
	 * Example: an element "hostSvc" with class "a.b.HostService" yields field id="hostSvc"
	 * value="a.b.HostService". The settings and tags kColl nodes must exist, since their lookups
	 * are used without a null check.
	 */
	private void setServiceSettings(XMLNode  projectSetting, EditorProfile serviceSetProfile){
		
		XMLNode settingNode = projectSetting.findChildNode("kColl", "settings");
		XMLNode tagsNode = settingNode.findChildNode("kColl", "tags");
		XMLNode servicesNode = tagsNode.findChildNode("kColl", "services");
		Vector catalogs = serviceSetProfile.getCagalogs();
		// With no catalogs the method returns before touching the services node, so an existing
		// list stays as it is.
		if(catalogs == null){return;}
		
		// An existing services node is detached with its fields kept, so fields for elements that
		// no longer declare a class remain. It is appended again at the end, which moves it to the
		// last position under tags.
		if(servicesNode!=null){
			tagsNode.remove(servicesNode);
		}else{
			servicesNode = new XMLNode();
			servicesNode.setNodeName("kColl");
			servicesNode.setAttrValue("id","services");
		}
			
		for(int i = 0; i<catalogs.size(); i++)
		{
			ElementCatalog catalog = (ElementCatalog)catalogs.elementAt(i);
			for(int k = 0; k<catalog.getElements().size(); k++)
			{
				Element element = (Element)catalog.getElements().elementAt(k);
				String implClass = element.getImplClass();
				if(implClass!=null){
					String serviceName = element.getElementName();
					// An existing field with the same name is reused, so a name repeated across
					// catalogs ends up with the class of the last element seen.
					XMLNode classSettingNode = servicesNode.findChildNode(serviceName);
					if(classSettingNode == null){
						classSettingNode = new XMLNode();
						classSettingNode.setNodeName("field");
						classSettingNode.setAttrValue("id", serviceName);
						servicesNode.add(classSettingNode);
						
					}
					classSettingNode.setAttrValue("value", element.getImplClass());
				}
			}
		}
		tagsNode.add(servicesNode);
		
	}
	
}

/*
 * Provides an Eclipse editor that opens a transaction XML file from the workspace in a TPFEPanel,
 * alongside the shared project settings the panel needs. createPartControl derives a group id from
 * the edited file name and fills the panel with profiles and setting nodes. It then parses the
 * file into trxNode and registers the file and related files with an IDEEditorListener. The
 * selected page is stored as a resource property in dispose and read back by restorePage on the
 * next open.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.template.TPFEPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

public class TemplateFileEditor extends TransactionEditor{
    /**
     * Sets the editorType and targetPath fields inherited from TransactionEditor.
     */
    public TemplateFileEditor(){
        editorType=TransactionEditor.EMP_BUSINESS;
	this.targetPath="/WebContent/WEB-INF/server/operations";
    }
    public TPFEPanel trxPanel;
    /**
     * The panel is created before the try block so that the catch handler can still hide it when
     * any later step fails.
     */
    public void createPartControl(Composite parent) {
        // The group id chooses the per-group service, flow and channel settings loaded below.
        String bizId=IDEContent.getGroupId(editingFileName);
        trxPanel=new TPFEPanel(parent,SWT.NONE,project,bizId);
        trxPanel.project=project;
        try{
            listener=new IDEEditorListener(this,project);
            trxPanel.setRootPath(project.getLocation().toString());
            EditorProfile profile=IDEProfile.getEditorProfile(project,IDEConstance.DATA_DICTIONARY_PRF);
            trxPanel.setDataDictionaryEditorProfile(profile);
            XMLNode svcNode=IDEContent.getSettingNode(project,bizId,IDEConstance.SRV_SVC_FILE);
            trxPanel.setCommonServiceNode(svcNode);
            XMLNode node=IDEContent.getSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE);
            trxPanel.setDataDictionary(node);
            // Links dataDict.xml to the node it was loaded into, so the listener knows which node
            // belongs to that file.
            listener.addRelaFile(project.getFile("designFiles/commons/dataDict.xml"),node);
            profile=ModuleUtility.getActionFlowProfile(project);
            XMLNode flow=IDEContent.getSettingNode(project,bizId,IDEConstance.SRV_FLOW_FILE);
            trxPanel.setFlowEditorProfile(profile);
            trxPanel.setCommonFlowNode(flow);
            trxPanel.setServiceEditorProfile(ModuleUtility.getServiceProfile(project));
            XMLNode pkgTypeNode=ModuleUtility.getPackageTypeNode(project);
            trxPanel.setPackageTypeNode(pkgTypeNode);
            XMLNode hostSettingsNode=IDEContent.getSettingNode(project,IDEConstance.HOST_FILE);
            trxPanel.setHostSettings(hostSettingsNode);
            EditorProfile sProfile=IDEProfile.getEditorProfile(project,IDEConstance.STATE_MACHINE_PRF);
            trxPanel.setStateMachineEditorProfile(sProfile);
            EditorProfile stateProfile=ModuleUtility.getActionFlowProfile(project);
            trxPanel.setStateEditorProfile(stateProfile);
            XMLNode stateStatesNode=IDEContent.getSettingNode(project,IDEConstance.MCI_STATES__FILE);
            trxPanel.setCommonStates(stateStatesNode);
            XMLNode commStateMachineNode=IDEContent.getSettingNode(project,IDEConstance.MCI_STATE_MACHINE_FILE);
            trxPanel.setCommonStateMachine(commStateMachineNode);
            profile=IDEProfile.getEditorProfile(project,IDEConstance.FUNCTIONPROFILES);
            trxPanel.setFunctionProfile(profile);
            XMLNode functionNode=ModuleUtility.getFunctionNode(project);
            trxPanel.setFunctionNode(functionNode);
            XMLNode externResource=IDEContent.getSettingNode(project,IDEConstance.EXTERN_RESOURCE_FILE);
            trxPanel.setExternResource(externResource);
            // This per-group channel node is linked to that group's nodeSettings.xml file further
            // down.
            XMLNode channelNode=IDEContent.getSettingNode(project,bizId,IDEConstance.CHANNEL_DEFINE);
            trxPanel.setChannelsSettingsNode(channelNode);
            // The object maker lets the loader build XMLNode elements, so the parsed result can be
            // cast to XMLNode.
            XMLLoader xmlLoader=new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
            FileEditorInput fi=(FileEditorInput)this.getEditorInput();
            fi.getFile().getContents().close();
            trxNode=(XMLNode)xmlLoader.loadXMLContent(fi.getFile().getContents());
            trxPanel.setTrxNode(trxNode);
            listener.addWorkingFile(fi.getFile(),trxNode);
            listener.addRelaFile(getConfigFile("/nodeSettings.xml"),channelNode);
			// Runs only after setTrxNode, so the page chosen from the saved index belongs to the
			// loaded tree.
			restorePage();
			trxNode.addContentChangedListener(this,project,0);
		}catch(Exception e){
			// Any failure while loading settings or parsing the file ends up here, leaving the
			// editor open with its panel hidden.
			reportProblem(0,"编辑器打开错误","","",e);
			e.printStackTrace(IDEContent.getConsole());
            trxPanel.setVisible(false);
		}
	}
         /**
          * Builds a path under the group's folder, so the name should start with a slash: group
          * "g1" and "/nodeSettings.xml" give "designFiles/bizs/g1/nodeSettings.xml".
          */
         public IFile getConfigFile(String name){
        return project.getFile(new StringBuffer().append("designFiles/bizs/").append(getGroupId()).append(name).toString());
    }
	public void setFocus(){
		trxPanel.editorFocusGained();        
	}
	/**
	 * A missing or empty "selectPage" property selects page 0. A non-numeric value throws, which
	 * is swallowed, so no page is selected at all. The "opId" property is passed through
	 * unchanged.
	 */
	public void restorePage(){
		try{
		FileEditorInput fi=(FileEditorInput)this.getEditorInput();
		String idx=IDEConstance.getResourceProperty(fi.getFile(),"selectPage");
		int pageIdx=0;
		if(idx!=null&&idx.length()!=0){
			pageIdx=new Integer(idx).intValue();
		}
		trxPanel.setSelectPage(pageIdx,IDEConstance.getResourceProperty(fi.getFile(),"opId"));
        }catch(Exception e){
        
        }
	}
	/**
	 * Saves the current page index as a string for restorePage to read later. Errors are ignored
	 * so that super.dispose still runs.
	 */
	public void dispose(){
		try{
		int idx=trxPanel.getSelectPage();
		IDEConstance.saveResourceProperty(((FileEditorInput)this.getEditorInput()).getFile(),"selectPage",new Integer(idx).toString());
		}catch(Exception e){
			
		}
		super.dispose();
	}
}

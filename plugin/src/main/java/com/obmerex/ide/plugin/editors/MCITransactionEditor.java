package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.transaction.MCITrxMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Editor for MCI transaction files. Only targetPath is set here; settingPath keeps the base class
 * value.
 */
public class MCITransactionEditor extends TransactionEditor {
	private MCITrxMainPanel trxPanel;

	public MCITransactionEditor() {
		super();
		editorType = MCI_TRX;
		targetPath = "/WebContent/WEB-INF/server/operations";
	}

	public void createPartControl(Composite parent) {
		trxPanel = new MCITrxMainPanel(parent, SWT.NONE);
		listener = new IDEEditorListener(this, project);
		try {
			trxPanel.setRootPath(project.getLocation().toString());
			EditorProfile profile = IDEProfile.getEditorProfile(project, 1);
			trxPanel.setDataDictionaryEditorProfile(profile);

			// Service, flow and package-type settings are looked up by the group id derived from
			// the edited file's path; the other settings are per project.
			XMLNode svcNode = IDEContent.getSettingNode(project, getGroupId(), 12);
			trxPanel.setCommonServiceNode(svcNode);

			XMLNode node = IDEContent.getSettingNode(project, 0);
			trxPanel.setDataDictionary(node);

			profile = ModuleUtility.getActionFlowProfile(project);
			XMLNode flow = IDEContent.getSettingNode(project, getGroupId(), 5); 
			trxPanel.setFlowEditorProfile(profile);
			trxPanel.setCommonFlowNode(flow);

			trxPanel.setServiceEditorProfile(IDEProfile.getEditorProfile(project, 13));

			XMLNode pkgTypeNode = IDEContent.getSettingNode(project, getGroupId(), 14); 
			trxPanel.setPackageTypeNode(pkgTypeNode);

			XMLNode hostSettingsNode = IDEContent.getSettingNode(project, 11); 
			trxPanel.setHostSettings(hostSettingsNode);

			trxPanel.setStateMachineEditorProfile(IDEProfile.getEditorProfile(project, 23));
			// The state editor gets the same action flow profile as the flow editor.
			trxPanel.setStateEditorProfile(ModuleUtility.getActionFlowProfile(project));


			trxPanel.setCommonStates(IDEContent.getSettingNode(project, 23));
			trxPanel.setCommonStateMachine(IDEContent.getSettingNode(project, 21));

			trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(project, 16));
			trxPanel.setFunctionNode(IDEContent.getSettingNode(project, 29));
			
			//set external resource settings
			XMLNode externResource = IDEContent.getSettingNode(project, 30);
			trxPanel.setExternResource(externResource);
			
			trxPanel.setChannelsSettingsNode(IDEContent.getSettingNode(project, 19));
			
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());

			FileEditorInput fi = (FileEditorInput) getEditorInput();
			fi.getFile().getContents().close();
			trxNode = (XMLNode) xmlLoader.loadXMLContent(fi.getFile().getContents());

			trxPanel.setTrxNode(trxNode);
			trxNode.addContentChangedListener(this, project, 0);
		} catch (Exception e) {
			e.printStackTrace();
			reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
		}
	}

	/**
	 * trxPanel is assigned before the try block, so it is set once createPartControl has run, even
	 * if loading failed.
	 */
	public void setFocus() {
		trxPanel.editorFocusGained();
	}

}

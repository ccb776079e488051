/*
 * Sets up the MCI transaction editor. createPartControl creates the panel and fills it with data
 * dictionary, service, flow, package type, host, state machine, function, external resource and
 * channel settings. It then parses the edited file into trxNode and hands it to the panel.
 * Service, flow and package-type settings are looked up by the group id from getGroupId, and the
 * rest per project. Failures are printed and reported as an ERROR problem, and setFocus passes
 * workbench focus on to the panel.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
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

public class MCITransactionEditor extends TransactionEditor {
	private MCITrxMainPanel trxPanel;

	public MCITransactionEditor() {
		super();
		editorType = MCI_TRX;
		// Only targetPath gets a default here; this class never sets settingPath.
		targetPath = "/WebContent/WEB-INF/server/operations";
	}

	public void createPartControl(Composite parent) {
		trxPanel = new MCITrxMainPanel(parent, SWT.NONE);
		// The panel and the listener are created outside the try block, so both exist even when
		// loading the settings fails.
		listener = new IDEEditorListener(this, project);
		try {
			trxPanel.setRootPath(project.getLocation().toString());
			EditorProfile profile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			trxPanel.setDataDictionaryEditorProfile(profile);

			XMLNode svcNode = IDEContent.getSettingNode(project, getGroupId(), IDEConstance.SRV_SVC_FILE);
			trxPanel.setCommonServiceNode(svcNode);

			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			trxPanel.setDataDictionary(node);

			// The same action-flow profile from ModuleUtility serves both the flow editor here and
			// the state editor set further down.
			profile = ModuleUtility.getActionFlowProfile(project);
			XMLNode flow = IDEContent.getSettingNode(project, getGroupId(), IDEConstance.SRV_FLOW_FILE); 
			trxPanel.setFlowEditorProfile(profile);
			trxPanel.setCommonFlowNode(flow);

			trxPanel.setServiceEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.SRV_SVC_PRF));

			XMLNode pkgTypeNode = IDEContent.getSettingNode(project, getGroupId(), IDEConstance.PKG_TYPE_FILE); 
			trxPanel.setPackageTypeNode(pkgTypeNode);

			XMLNode hostSettingsNode = IDEContent.getSettingNode(project, IDEConstance.HOST_FILE); 
			trxPanel.setHostSettings(hostSettingsNode);

			trxPanel.setStateMachineEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.STATE_MACHINE_PRF));
			trxPanel.setStateEditorProfile(ModuleUtility.getActionFlowProfile(project));


			trxPanel.setCommonStates(IDEContent.getSettingNode(project, IDEConstance.MCI_STATES__FILE));
			trxPanel.setCommonStateMachine(IDEContent.getSettingNode(project, IDEConstance.MCI_STATE_MACHINE_FILE));

			trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES));
			trxPanel.setFunctionNode(IDEContent.getSettingNode(project, IDEConstance.SRV_FUNCTION_FILE));
			
			//set external resource settings
			XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
			trxPanel.setExternResource(externResource);
			
			trxPanel.setChannelsSettingsNode(IDEContent.getSettingNode(project, IDEConstance.CHANNEL_DEFINE));
			
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());

			FileEditorInput fi = (FileEditorInput) getEditorInput();
			fi.getFile().getContents().close();
			// The loaded root becomes the inherited trxNode; the panel receives it, and then this
			// editor registers for change notifications on it.
			trxNode = (XMLNode) xmlLoader.loadXMLContent(fi.getFile().getContents());

			trxPanel.setTrxNode(trxNode);
			trxNode.addContentChangedListener(this, project, 0);
		} catch (Exception e) {
			// Prints the trace to standard error and also reports it as a problem.
			e.printStackTrace();
			reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
		}
	}

	/**
	 * Forwards the editor's focus to the panel through editorFocusGained; trxPanel is assigned in
	 * createPartControl, which the workbench runs before it focuses the part.
	 */
	public void setFocus() {
		trxPanel.editorFocusGained();
	}

}

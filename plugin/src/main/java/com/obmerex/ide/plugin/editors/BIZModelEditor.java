/*
 * Shows one business model file in an EMPBusinessMainPanel and links it to the project's shared
 * settings. createPartControl gets the group id from the edited file name and loads the project
 * profiles plus the group's service, flow and channel setting nodes into the panel. It then parses
 * the edited file into trxNode and registers the working and related files with an
 * IDEEditorListener. dispose stores the selected page as the file's "selectPage" property, and
 * restorePage reads it back on the next open.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.business.EMPBusinessMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

public class BIZModelEditor extends TransactionEditor {

	private EMPBusinessMainPanel trxPanel;

	public BIZModelEditor() {
		super();
		// Sets fields inherited from TransactionEditor: the editor kind and the project-relative
		// folder that goes with it.
		editorType = TransactionEditor.EMP_BUSINESS;
		targetPath = "/WebContent/WEB-INF/server/operations";

	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// bizId keys every group-level setting lookup below and also builds the nodeSettings.xml
		// path further down.
		String bizId = IDEContent.getGroupId(editingFileName);
		trxPanel = new EMPBusinessMainPanel(parent, SWT.NULL, project, bizId);
		trxPanel.project = this.project;
		try {

			listener = new IDEEditorListener(this, project);
			trxPanel.setRootPath(project.getLocation().toString());

			EditorProfile profile = IDEProfile.getEditorProfile(project,
					IDEConstance.DATA_DICTIONARY_PRF);

			trxPanel.setDataDictionaryEditorProfile(profile);

			XMLNode svcNode = IDEContent.getSettingNode(project, bizId,
					IDEConstance.SRV_SVC_FILE);
			trxPanel.setCommonServiceNode(svcNode);

			XMLNode node = IDEContent.getSettingNode(project,
					IDEConstance.DATA_DICTIONARY_FILE);

			trxPanel.setDataDictionary(node);
			// addRelaFile pairs the workspace dictionary file with the same node the panel
			// received.
			listener.addRelaFile(project
					.getFile("designFiles/commons/dataDict.xml"), node);

			profile = ModuleUtility.getActionFlowProfile(project);
			XMLNode flow = IDEContent.getSettingNode(project, bizId,
					IDEConstance.SRV_FLOW_FILE);

			trxPanel.setFlowEditorProfile(profile);
			trxPanel.setCommonFlowNode(flow);
			trxPanel.setServiceEditorProfile(ModuleUtility.getServiceProfile(project));
			
			XMLNode pkgTypeNode =  ModuleUtility.getPackageTypeNode(project);
			trxPanel.setPackageTypeNode(pkgTypeNode);
			
			XMLNode hostSettingsNode = IDEContent.getSettingNode(project,IDEConstance.HOST_FILE);
			trxPanel.setHostSettings(hostSettingsNode);

			trxPanel.setStateMachineEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.STATE_MACHINE_PRF));
			trxPanel.setStateEditorProfile(ModuleUtility.getActionFlowProfile(project));
			trxPanel.setCommonStates(IDEContent.getSettingNode(project, IDEConstance.MCI_STATES__FILE));
			trxPanel.setCommonStateMachine(IDEContent.getSettingNode(project, IDEConstance.MCI_STATE_MACHINE_FILE));
			
			trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES));
			trxPanel.setFunctionNode(ModuleUtility.getFunctionNode(project));

			XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
			trxPanel.setExternResource(externResource);
			
			XMLNode channelNode = IDEContent.getSettingNode(project, bizId,
					IDEConstance.CHANNEL_DEFINE);
			trxPanel.setChannelsSettingsNode(channelNode);

			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(new XMLElementObjectMaker());

			FileEditorInput fi = (FileEditorInput) getEditorInput();
			// IFile.getContents throws for a missing or out-of-sync file, so opening and closing
			// one stream here sends that case to the catch before any parsing.
			fi.getFile().getContents().close();

			// Parses a second, fresh stream of the edited file; the panel and the listener both
			// get this same trxNode instance.
			trxNode = (XMLNode) loader.loadXMLContent(fi.getFile()
					.getContents());

			trxPanel.setTrxNode(trxNode);
			listener.addWorkingFile(fi.getFile(), trxNode);
			String refLoc = "designFiles/bizs/" + bizId + "/nodeSettings.xml";
			IFile nsfile  = project.getFile(refLoc);
			// The group's nodeSettings.xml is related to channelNode, the node the panel uses as
			// its channel settings.
			listener.addRelaFile(nsfile, channelNode);
			
			restorePage();
			// Registered after restorePage, so all the setup calls above run before this editor
			// hears trxNode changes.
			trxNode.addContentChangedListener(this, project, 0);
			
		} catch (Exception e) {
			// If any wiring step fails, the editor reports a problem, prints the trace to the IDE
			// console and hides the panel instead of showing it half set up.
			reportProblem(0, "编辑器打开错误", "", "", e);
			e.printStackTrace(IDEContent.getConsole());
			trxPanel.setVisible(false);
		}

	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		trxPanel.editorFocusGained();
	}

	public void restorePage() {
		try {
			FileEditorInput fi = (FileEditorInput) getEditorInput();
			String idx = IDEConstance.getResourceProperty(fi.getFile(),
					"selectPage");
			int pageIdx = 0;
			// A missing or empty property selects page 0. A non-numeric value throws, the empty
			// catch swallows it, and setSelectPage is then never called.
			if (idx != null && idx.length() != 0)
				pageIdx = (new Integer(idx)).intValue();
			trxPanel.setSelectPage(pageIdx, IDEConstance.getResourceProperty(
					fi.getFile(), "opId"));
		} catch (Exception e) {
		}

	}

	public void dispose() {
		try {
			// Saves the panel's current page under selectPage for restorePage; errors are ignored
			// so super.dispose still runs.
			int idx = trxPanel.getSelectPage();
			FileEditorInput fi = (FileEditorInput) getEditorInput();

			IDEConstance.saveResourceProperty(fi.getFile(), "selectPage",
					(new Integer(idx)).toString());
		} catch (Exception e) {
		}
		super.dispose();

	}

}

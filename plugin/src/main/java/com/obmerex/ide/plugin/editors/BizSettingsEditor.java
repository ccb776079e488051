/*
 * A multi-page editor for one business group's shared settings, with pages for server settings,
 * nodes, data templates, the main flow, formats and services. Each page edits a clone of a setting
 * node loaded by group id. Each clone is stored in toBeSavedNodes under its settings file name and
 * reports edits to contentChanged, which marks the editor dirty and records the settings type.
 * doSave writes back only the recorded types. init must set project before createPages, and the
 * node page must run before the data-template page, which reads the channel clone from
 * toBeSavedNodes.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BizGrpBuilder;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectPanel2;
import com.obmerex.ide.editor.flow.OpFlowFramePanel;
import com.obmerex.ide.editor.format.FormatsEditPanel;
import com.obmerex.ide.editor.project.BizSessionNodePanel;
import com.obmerex.ide.editor.project.ProjectSettingsPanel;
import com.obmerex.ide.editor.service.ServiceMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.popup.actions.Messages;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

public class BizSettingsEditor extends MultiPageEditorPart implements
		ContentChangedListener, BuildProblemReporter {
	public boolean resourceIsChanged = false;

	public IProject project;
	private IDEProjectSettings prjSettings;

	private EditorProfile srvActionProfile;
	private EditorProfile srvServiceProfile;
	/**
	 * Capacity of changedSettingsFiles; contentChanged stores each distinct settings type in one
	 * slot, with curSetLen counting the used slots.
	 */
	private int changeLen = 50;

	private int[] changedSettingsFiles = new int[changeLen];
	private BizSessionNodePanel sessionNodePanel;
	private DataDicSelectPanel2 commonDataPanel;
	private ProjectSettingsPanel settingPanel;
	private OpFlowFramePanel srvFlowPanel;
	ServiceMainPanel srvServicePanel;

	private boolean isChanged = false;
	/**
	 * Maps a settings file name to the cloned node edited for it; doSave finds each node to write
	 * by turning a recorded type back into this file name.
	 */
	private Hashtable toBeSavedNodes = new Hashtable();
	int curSetLen = 0;
	XMLNode dataDictionary;
	/**
	 * One service clone shared by the node, flow and service pages, so edits on any of them act on
	 * the same object. The first page that finds it null creates it.
	 */
	XMLNode svcNodeClone;
	/**
	 * Created first in createPages because every page creator calls addWorkingFile or addRelaFile
	 * on it.
	 */
	public IDEEditorListener listener = null;
	EditorProfile dataProfile;
	void createServicePage() {
		try {
			srvServicePanel = new ServiceMainPanel(getContainer(), SWT.NULL,
					null);
			srvServicePanel.setRootPath(project.getLocation().toString());
			int index = addPage(srvServicePanel);
			setPageText(index, "服务定义");
			srvServicePanel.setServiceEditorProfile(
					ModuleUtility.getServiceProfile(project));
			// In createPages order the node page has usually made the clone already; this branch
			// only runs if that page failed before creating it.
			if(svcNodeClone == null){
				svcNodeClone = IDEContent.getSettingNode(project, getGroupId(),
						IDEConstance.SRV_SVC_FILE);
				svcNodeClone = (XMLNode)svcNodeClone.clone();
			}

			// Put here whether or not the node page already did, so the shared clone is saved
			// under the service file name even when created on this page.
			toBeSavedNodes
					.put(IDEConstance
							.getSettingFileName(IDEConstance.SRV_SVC_FILE),
							svcNodeClone);
			svcNodeClone.addContentChangedListener(this, project,
					IDEConstance.SRV_SVC_FILE);
			final XMLNode svcNode = svcNodeClone;
			CTabFolder folder = (CTabFolder)this.getContainer();
			// Any tab switch in the container re-sorts the shared service node, so pages opened
			// later see it ordered. The cast relies on the multi-page container being a
			// CTabFolder.
			folder.addSelectionListener(new SelectionListener(){

				public void widgetSelected(SelectionEvent e) {
					
					svcNode.sort();
					
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					
					
				}
				
			});
			
			srvServicePanel.setServiceXMLNode(svcNodeClone);
			srvServicePanel.setCommonServiceNode(svcNodeClone);
			srvServicePanel.setDataEditorProfile(dataProfile);
			srvServicePanel.setDataDictionary(dataDictionary);
			
		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
			
		}
	}

	private void createFormatPage() {
		try {
			FormatsEditPanel fmtsPanel = new FormatsEditPanel(getContainer(),
					SWT.NULL);
			int index = addPage(fmtsPanel);
			setPageText(index, Messages
							.getString("ECCMCIPrjSettingsEditor.Formats_1"));
			
			fmtsPanel.setDataDictionaryEditorProfile(dataProfile);
			fmtsPanel.setDataDictionary(dataDictionary);
			fmtsPanel.setPkgTypeXMLNode(ModuleUtility.getPackageTypeNode(project));

			// The page edits a clone; the stored setting is only replaced when doSave writes the
			// clone back.
			XMLNode fmtNode = IDEContent
			.getSettingNode(project,getGroupId(), IDEConstance.MCI_FMTS_FILE);
			fmtNode = (XMLNode) fmtNode.clone();
			toBeSavedNodes.put(IDEConstance
					.getSettingFileName(IDEConstance.MCI_FMTS_FILE),fmtNode);
			fmtNode.addContentChangedListener(this, project, IDEConstance.MCI_FMTS_FILE);
			fmtsPanel.setFormatSettings(fmtNode);
			
			// Links the format settings file in the workspace to the clone being edited.
			this.listener.addWorkingFile(project.getFile(IDEConstance
					.getSettingFileName(IDEConstance.MCI_FMTS_FILE)), fmtNode);
			
		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
		}
	}

	void createFlowPage() {
		try {
			srvFlowPanel = new OpFlowFramePanel(getContainer(), SWT.NULL);
			int index = addPage(srvFlowPanel);
			setPageText(index, Messages
							.getString("ECCMCIPrjSettingsEditor.Server_Main_flow_11"));
			srvFlowPanel.setDataEditorProfile(dataProfile);
			srvFlowPanel.setDataDictionary(dataDictionary);
			// A fallback clone made here is neither put in toBeSavedNodes nor listened to, so this
			// page reads it but it is not saved from here.
			if(svcNodeClone == null){
				svcNodeClone = (XMLNode)IDEContent.getSettingNode(project, getGroupId(), IDEConstance.SRV_SVC_FILE).clone();
			}
			srvFlowPanel.setCommonServiceNode(svcNodeClone);
			EditorProfile profile = ModuleUtility.getActionFlowProfile(project);
			XMLNode flow = IDEContent
					.getSettingNode(project, getGroupId(),
							IDEConstance.SRV_FLOW_FILE);
			flow = (XMLNode) flow.clone();
			toBeSavedNodes
					.put(IDEConstance
							.getSettingFileName(IDEConstance.SRV_FLOW_FILE),
							flow);
			flow.addContentChangedListener(this, project,
					IDEConstance.SRV_FLOW_FILE);
			srvFlowPanel.setEditorProfile(profile);
			srvFlowPanel.setXMLNode(flow);

		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
			e.printStackTrace();
		}
	}

	void createSettingPage() {
		try {
			settingPanel = new ProjectSettingsPanel(getContainer(), SWT.NULL);
			settingPanel.setEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.SETTINGS_PRF));
			XMLNode content = IDEContent
					.getSettingNode(project, getGroupId(),
							IDEConstance.SRV_SETTINGS_FILE);
			
			// Cloned before the panel sees it, so unsaved edits never touch the node IDEContent
			// returned.
			content = (XMLNode)content.clone();
			settingPanel.setXMLContent(content);
			toBeSavedNodes
					.put(IDEConstance
							.getSettingFileName(IDEConstance.SRV_SETTINGS_FILE),
							content);
			content.addContentChangedListener(this, project,
					IDEConstance.SRV_SETTINGS_FILE);
			this.listener.addWorkingFile(project.getFile(IDEConstance
					.getSettingFileName(IDEConstance.SRV_SETTINGS_FILE)), content);
			
			int index = addPage(settingPanel);
			setPageText(index, Messages.getString("ECCMCIPrjSettingsEditor.project_Server_Settings_15"));

		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
		}
	}

	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		// Must exist before the page creators run; otherwise their addWorkingFile calls throw and
		// each page ends in its catch.
		listener = new IDEEditorListener(this, project);
		
		
		try {
			
			// Loaded once and handed to several pages. If loading fails, the pages receive null
			// values and the error is only printed.
			dataProfile = IDEProfile.getEditorProfile(project,IDEConstance.DATA_DICTIONARY_PRF);				
			dataDictionary = IDEContent.getSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE);
			
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Order matters: the node page puts the channel clone in toBeSavedNodes, and the
		// data-template page reads it from there.
		this.createSettingPage();

		this.createSessionPage();
		this.createCommonDataPage();

		this.createFlowPage();
		this.createFormatPage();
		this.createServicePage();

		try {
			FileEditorInput fi = (FileEditorInput) getEditorInput();
			String idx = IDEConstance.getResourceProperty(fi.getFile(), "selectPage");
			int pageIdx = 0;
			// Restores the page saved by dispose. A missing value gives page 0, and bad text is
			// ignored by the empty catch.
			if (idx != null && idx.length() != 0)
				pageIdx = (new Integer(idx)).intValue();
			this.setActivePage(pageIdx);

		} catch (Exception e) {
		}
		
		this.listener.addRelaFile(this.project.getFile("designFiles/commons/dataDict.xml"), dataDictionary);
		// The title combines the project name with the group id taken from the input file's OS
		// location.
		String grpId = IDEContent.getGroupId(((FileEditorInput) getEditorInput()).getFile().getLocation().toOSString());
		String title = project.getName() + "/" + grpId + " 公共业务逻辑定义";
		this.setTitle(title);
	}

	public void gotoMarker(IMarker marker) {
		// Every marker opens the first page, the server settings page.
		setActivePage(0);
	}

	public void setActivePageImpl(int idx) {
		// Negative indexes are ignored, so a caller can pass -1 to mean no page.
		if (idx < 0) {
			return;
		}
		setActivePage(idx);

	}

	/**
	 * Do the Save operation
	 */
	public void doSave(IProgressMonitor monitor) {

		// Writes each recorded settings type once, using its clone. For example, edits to flow,
		// then formats, then flow again leave two entries, so two files are saved.
		for (int i = 0; i < curSetLen; i++) {
			IDEContent.saveSettingNode(project, getGroupId(),
					changedSettingsFiles[i], (XMLNode) toBeSavedNodes
							.get(IDEConstance
									.getSettingFileName(changedSettingsFiles[i])));

		}
		// Clearing the list and the flag before firing PROP_DIRTY lets isDirty report false to the
		// listeners.
		curSetLen = 0;
		isChanged = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Save As is not allowed.
	 */
	public void doSaveAs() {

	}

	public boolean isSaveAsAllowed() {
		// disallow Save As
		return false;
	}

	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {
		// Only file inputs are accepted, because the project and group id are both taken from the
		// input's file.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);
		project = ((FileEditorInput) editorInput).getFile().getProject();

		// A failure to read project settings is only printed, which leaves prjSettings null
		// without stopping the editor.
		try {
			XMLNode prjSettingsNode = IDEContent.getSettingNode(project,
					IDEConstance.PRJ_SETTINGS_FILE);
			prjSettings = new IDEProjectSettings(prjSettingsNode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		IDEPartListener.init(site.getPage());


	}

	public boolean isDirty() {
		return isChanged;
	}

	/**
	 * Mark editor as changed and notify listeners
	 * 
	 */
	public void contentChanged(ContentChangedEvent event) {

		// Only the first change after a save fires PROP_DIRTY and PROP_INPUT; later changes just
		// record their type.
		if (isChanged == false) {

			isChanged = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			firePropertyChange(IEditorPart.PROP_INPUT);
		}

		// A null event still marks the editor dirty but records no file, so doSave will not write
		// anything for it.
		if (event == null)
			return;
		// Events from an EditorProfile are checked against the two profile fields, but this branch
		// records no settings type either way.
		if (event.getSource() != null
				&& event.getSource() instanceof EditorProfile) {

			int settingsType = -1;
			if (event.getSource() == srvActionProfile) {
				settingsType = IDEConstance.SRV_FLOW_PRF;
			} else if (event.getSource() == srvServiceProfile) {
				settingsType = IDEConstance.SRV_SVC_PRF;
			}

			if (settingsType == -1) {
				return;
			}

		} else {
			// record each changed settings file once
			int settingsType = event.getSourceType();
			int i;
			// Linear search for duplicates: with [FLOW, FMTS] recorded, a second FLOW event finds
			// a match at i=0 and adds nothing, while a SETTINGS event reaches i==2 and is stored
			// in slot 2.
			for (i = 0; i < curSetLen; i++) {
				if (changedSettingsFiles[i] == settingsType)
					break;
			}
			if (i == curSetLen)
				changedSettingsFiles[curSetLen++] = settingsType;
		}

	}

	public void reportProblem(int type, String msg, String location,
			String fileName, Exception e) {
		// With an exception, the detail text becomes its printed stack trace; otherwise the detail
		// is just the message.
		String detailMsg = msg;
		if (e != null) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(bo));
			detailMsg = new String(bo.toByteArray());
		}
		BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg,
				project.getName(), location, fileName);
		ECCIDEPlugin.getDefault().addProblemElement(obj);

	}

	public void reportProblem(int type, String msg, String detail) {
		String detailMsg = msg;
		// A null detail falls back to the message, so the problem entry always has detail text.
		if (detail != null)
			detailMsg = detail;
		BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg,
				project.getName(), "", "");
		ECCIDEPlugin.getDefault().addProblemElement(obj);

	}

	private void buildBIZSettings() {
		BizGrpBuilder builder = BizGrpBuilder.getInstance(project,
				getGroupId());
		builder.setProblemReporter(this);
		// After the group builds, the service entries in the group's settings node are regenerated
		// from the service profile.
		try {
			builder.buildProject();

			XMLNode settingsNode = IDEContent.getSettingNode(project,	getGroupId(), IDEConstance.SRV_SETTINGS_FILE);
			EditorProfile serviceProfile = IDEProfile.getEditorProfile(project,
					IDEConstance.SRV_SVC_PRF);
			setServiceSettings(settingsNode, serviceProfile);
		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: " + e, "", "",
					e);

		}

		// Reported even after a build exception, so the finished message follows any error entry.
		reportProblem(0,
				Messages.getString("BuildMCIProjectAction.build_MCI_Project_finished._4"), "", "", null);

	}

	private void setServiceSettings(XMLNode settingsNode,
			EditorProfile serviceProfile) {
		// Expects settings, then tags, then services kColl nodes; if one is missing, the next
		// lookup throws outside the try.
		XMLNode node = settingsNode.findChildNode("kColl", "settings");
		XMLNode tagsNode = node.findChildNode("kColl", "tags");
		XMLNode svcNode = tagsNode.findChildNode("kColl", "services");

		Vector catalogs = serviceProfile.getCagalogs();
		// Without catalogs, the method returns before the services node is detached, so the tree
		// is left unchanged.
		if (catalogs == null) {
			return;
		}

		// The services node is detached while it is updated and added back at the end, even after
		// a caught error, which leaves it as the last child of tags.
		tagsNode.remove(svcNode);
		try {
			for (int i = 0; i < catalogs.size(); i++) {
				ElementCatalog catalog = (ElementCatalog) catalogs
						.elementAt(i);
				for (int k = 0; k < catalog.getElements().size(); k++) {
					Element element = (Element) catalog.getElements()
							.elementAt(k);
					// Only profile elements that name an implementation class get an entry.
					if (element.getImplClass() == null) {
						continue;
					}
					String elementName = element.getElementName();

					XMLNode elementSettingNode = svcNode
							.findChildNode(elementName);
					// Reuses the existing field for the element name, or adds a new field with id
					// set to that name; its value is then set to the class.
					if (elementSettingNode == null) {
						elementSettingNode = new XMLNode();
						elementSettingNode.setNodeName("field");
						elementSettingNode.setAttrValue("id", elementName);
						svcNode.add(elementSettingNode);
					}

					elementSettingNode.setAttrValue("value", element
							.getImplClass());

				}

			}
		} catch (Exception ex) {
			reportProblem(BuildProblemObject.MESSAGE,
					"Failed to set serviceSettings: " + ex, null, "", ex);
		}
		tagsNode.add(svcNode);

	}

	private String getGroupId() {
		// The group id comes from the editor input path, so each call works it out again from the
		// same file.
		String groupId = IDEContent.getGroupId(((FileEditorInput) getEditorInput()).getPath().toString());
		return groupId;
	}

	// initialize the panel;
	void createSessionPage() {
		try {
			sessionNodePanel = new BizSessionNodePanel(getContainer(), true,
					SWT.NULL);

			sessionNodePanel.setDataEditorProfile(dataProfile);
			
			sessionNodePanel.setDataDictionary(this.dataDictionary);
			sessionNodePanel.setServiceProfile(ModuleUtility.getServiceProfile(project));
			
			// Creates and registers the shared service clone when this page is the first to need
			// it.
			if(svcNodeClone == null){
				svcNodeClone = IDEContent.getSettingNode(project, getGroupId(),
						IDEConstance.SRV_SVC_FILE);
				svcNodeClone = (XMLNode)svcNodeClone.clone();
				toBeSavedNodes
				.put(IDEConstance
						.getSettingFileName(IDEConstance.SRV_SVC_FILE),
						svcNodeClone);
				svcNodeClone.addContentChangedListener(this, project,
						IDEConstance.SRV_SVC_FILE);
			}
			sessionNodePanel.setServiceNode(svcNodeClone);
			
			
			// The channel definition clone is the node this page edits, and it is also the source
			// of the data-template page's CommonData child.
			XMLNode sessionNodes = IDEContent
					.getSettingNode(project, getGroupId(),
							IDEConstance.CHANNEL_DEFINE);
			sessionNodes = (XMLNode)sessionNodes.clone();
			toBeSavedNodes.put(IDEConstance
					.getSettingFileName(IDEConstance.CHANNEL_DEFINE),
					sessionNodes);
			sessionNodes.addContentChangedListener(this, project, IDEConstance.CHANNEL_DEFINE);
			sessionNodePanel.setNodeDefine(sessionNodes);
			sessionNodePanel.setRootPath(project.getLocation().toString());
			
			// Links the channel definition file to its clone so the listener can track that file.
			this.listener.addWorkingFile(project.getFile(IDEConstance
					.getSettingFileName(IDEConstance.CHANNEL_DEFINE)), sessionNodes);
			
			
			int index = addPage(sessionNodePanel);
			setPageText(index, "节点定义");

		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
			e.printStackTrace();
		}
	}

	// initialize the common Data panel;
	void createCommonDataPage() {
		try {
			commonDataPanel = new DataDicSelectPanel2(getContainer(), true, true,SWT.NULL);

			commonDataPanel.setAccessMode(new String[] { "templet" });
			
			commonDataPanel.setDataDictionaryEditorProfile(dataProfile);

			commonDataPanel.setDataDictionary(dataDictionary);
			
			
			// Reuses the clone the node page stored; if that page failed, this lookup gives null
			// and the page ends in the catch.
			XMLNode sessionNodes = (XMLNode) toBeSavedNodes
						.get(IDEConstance.getSettingFileName(IDEConstance.CHANNEL_DEFINE));
			sessionNodes.addContentChangedListener(this, project, IDEConstance.CHANNEL_DEFINE);
			// The data-template page edits only the CommonData child inside the channel clone, so
			// its edits are saved with the channel definition.
			XMLNode commonDataNode = sessionNodes.findChild("CommonData");

			
			
			// Prints to standard output how many milliseconds setDataXMLNode took.
			long s = System.currentTimeMillis();
			commonDataPanel.setDataXMLNode(commonDataNode);
			System.out.println("setDataXMLNode " + (System.currentTimeMillis() -s));
			

			int index = addPage(commonDataPanel);
			setPageText(index, "数据模版定义");

		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
			e.printStackTrace();
		}

	}

	public void dispose() {
		try {
			// Uses the index kept by pageChange, and stores it under the same selectPage property
			// that createPages reads.
			int idx = this.curPageIdx;
			FileEditorInput fi = (FileEditorInput) getEditorInput();

			IDEConstance.saveResourceProperty(fi.getFile(), "selectPage",
					(new Integer(idx)).toString());
		} catch (Exception e) {

		}
		// The workspace keeps the listener, which holds the edited nodes and through them this
		// editor, so it is removed here; finalize alone would never run.
		if (listener != null)
			listener.removeListener();
		super.dispose();

	}

	public void setDataSource() {
		srvServicePanel.setDataSource();
		
	}

	public int getCurPage() {
		return this.getActivePage();
		
	}
	/**
	 * Updated on every page change so dispose can store the last page shown.
	 */
	int curPageIdx = 0;

	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		curPageIdx = newPageIndex;
	}

	
	protected void finalize() throws Throwable
	{
		// Removes the listener again when the object is collected; dispose already does this when
		// the editor closes.
		this.listener.removeListener();
		super.finalize();
	}
}

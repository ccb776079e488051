/*
 * A multi-page workspace editor for one business group's settings, where each page edits one
 * settings file of the group. createPages loads the data dictionary and its profile, then builds
 * the pages in a fixed order. Each page clones the file's node from IDEContent, stores the clone
 * in toBeSavedNodes under its file name, and registers this editor as its change listener.
 * contentChanged records the type code of each changed file, and doSave writes only those clones
 * back. The service-definition node is a single clone shared by the node page and the service
 * page, and the last selected tab is kept as a resource property across sessions.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Multi-page form editor. This form editor contain logical deployment
 * information.
 * 
 */
public class BizSettingsEditor0 extends MultiPageEditorPart implements
		ContentChangedListener, BuildProblemReporter {
	/**
	 *  Whether the resource content has changed.
	 */
	public boolean resourceIsChanged = false;

	/**
	 * Current project.
	 */
	public IProject project;

	/**
	 * Built in init from the project-level settings file; stays null if reading that file throws.
	 */
	private IDEProjectSettings prjSettings;

	private EditorProfile srvActionProfile;

	private EditorProfile srvServiceProfile;

	/**
	 * Capacity of changedSettingsFiles, fixed when the editor is constructed.
	 */
	private int changeLen = 50;

	/**
	 * Setting-file type codes changed since the last save, each code at most once; only the first
	 * curSetLen entries are valid.
	 */
	private int changedSettingsFiles[] = new int[changeLen];

	private BizSessionNodePanel sessionNodePanel;

	private DataDicSelectPanel2 commonDataPanel;

	private ProjectSettingsPanel settingPanel;

	private OpFlowFramePanel srvFlowPanel;

	ServiceMainPanel srvServicePanel;

	/**
	 * Dirty flag returned by isDirty, set on the first change event and cleared by doSave.
	 */
	private boolean isChanged = false;

	/**
	 * Maps a setting file name to the cloned node being edited; doSave finds each node through
	 * IDEConstance.getSettingFileName of a recorded type code.
	 */
	private Hashtable toBeSavedNodes = new Hashtable();

	int curSetLen = 0;

	/**
	 * One clone of the service file, created by whichever of createSessionPage or
	 * createServicePage runs first, so both panels edit and save the same node.
	 */
	XMLNode svcNodeClone;

	/**
	 * Written only by the tab selection listener installed in createServicePage, so it stays 0
	 * until that page exists; dispose stores it as the page to reopen.
	 */
	int curPageIdx = 0;

	/**
	 * Created at the end of createPages and removed in dispose.
	 */
	private IDEEditorListener listener = null;

	/**
	 * Loaded in createPages before any page is built and handed to every panel that needs it;
	 * stays null if loading throws.
	 */
	XMLNode dataDictionary;

	EditorProfile dataProfile;

	void createServicePage() {
		try {

			//服务定义
			srvServicePanel = new ServiceMainPanel(this.getContainer(), SWT.NULL, null);
			srvServicePanel.setRootPath(project.getLocation().toString());
			int index = addPage(srvServicePanel);

			setPageText(index, "服务定义");

			srvServicePanel.setServiceEditorProfile(ModuleUtility
					.getServiceProfile(project));

			// Reuse the clone if createSessionPage already made one, so edits from both pages land
			// in one node.
			if (svcNodeClone == null) {
				//从dat中得到的数据不可改
				svcNodeClone = IDEContent.getSettingNode(project,
						getGroupId(), IDEConstance.SRV_SVC_FILE);
				svcNodeClone = (XMLNode) svcNodeClone.clone();
			}
			// If the clone was reused, this puts the same object back under the same key, so the
			// map still holds one node for the service file.
			toBeSavedNodes.put(
					IDEConstance.getSettingFileName(IDEConstance.SRV_SVC_FILE),
					svcNodeClone);
			svcNodeClone.addContentChangedListener(this, project,
					IDEConstance.SRV_SVC_FILE);
			// The anonymous listener below needs a final reference to the node.
			final XMLNode svcNode = svcNodeClone;

			CTabFolder folder = (CTabFolder) getContainer();
			// Records the active page on every tab switch and, when the service tab is selected,
			// gives the panel the node again so it shows edits made on other pages.
			folder.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					try {
						curPageIdx = BizSettingsEditor0.this
								.getActivePage();

						Object obj = event.getSource();
						CTabFolder folder = (CTabFolder) obj;
						if (srvServicePanel.equals(folder.getSelection()
								.getControl())) {
							srvServicePanel.setServiceXMLNode(svcNode);
						}
					} catch (Exception e) {
					}
				}
			});

			srvServicePanel.setServiceXMLNode(svcNodeClone);
			srvServicePanel.setCommonServiceNode(svcNodeClone);

			srvServicePanel.setDataEditorProfile(dataProfile);
			srvServicePanel.setDataDictionary(dataDictionary);

		} catch (Exception e) {
			// Failures go to the plugin's problem list instead of stopping editor creation; the
			// pages already added stay in place.
			this.reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
		}
	}

	private void createFormatPage() {
		try {

			FormatsEditPanel fmtsPanel = new FormatsEditPanel(
					getContainer(), SWT.NULL);
			int index = addPage(fmtsPanel);
			setPageText(index, Messages
					.getString("ECCMCIPrjSettingsEditor.Formats_1")); //$NON-NLS-1$

			fmtsPanel.setDataDictionaryEditorProfile(dataProfile);
			fmtsPanel.setDataDictionary(dataDictionary);

			fmtsPanel
					.setPkgTypeXMLNode(ModuleUtility.getPackageTypeNode(project));
			XMLNode fmtNode = IDEContent.getSettingNode(project,
					getGroupId(), IDEConstance.MCI_FMTS_FILE);
			// The panel edits this copy; the node returned by getSettingNode is only changed when
			// doSave writes the copy back.
			fmtNode = (XMLNode) fmtNode.clone();
			toBeSavedNodes
					.put(IDEConstance.getSettingFileName(IDEConstance.MCI_FMTS_FILE),
							fmtNode);

			fmtNode.addContentChangedListener(this, project,
					IDEConstance.MCI_FMTS_FILE);
			fmtsPanel.setFormatSettings(fmtNode);
		} catch (Exception e) {
			this.reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
		}
	}

	void createFlowPage() {
		try {
			srvFlowPanel = new OpFlowFramePanel(getContainer(), SWT.NULL);
			int index = addPage(srvFlowPanel);
			setPageText(
					index,
					Messages
							.getString("ECCMCIPrjSettingsEditor.Server_Main_flow_11")); //$NON-NLS-1$

			srvFlowPanel.setDataEditorProfile(dataProfile);
			srvFlowPanel.setDataDictionary(dataDictionary);
			// This read-only service node comes straight from IDEContent, not from the editable
			// clone in svcNodeClone.
			srvFlowPanel.setCommonServiceNode(IDEContent
					.getSettingNode(project, getGroupId(),
							IDEConstance.SRV_SVC_FILE));
			EditorProfile profile = ModuleUtility
					.getActionFlowProfile(project);
			XMLNode flow = IDEContent.getSettingNode(project,
					getGroupId(), IDEConstance.SRV_FLOW_FILE);
			// Cloned and registered like the other pages, so flow edits mark the editor dirty and
			// are saved under SRV_FLOW_FILE.
			flow = (XMLNode) flow.clone();
			toBeSavedNodes.put(IDEConstance
					.getSettingFileName(IDEConstance.SRV_FLOW_FILE), flow);
			flow.addContentChangedListener(this, project,
					IDEConstance.SRV_FLOW_FILE);
			srvFlowPanel.setEditorProfile(profile);
			srvFlowPanel.setXMLNode(flow);
		} catch (Exception e) {
			this.reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
			e.printStackTrace();
		}
	}

	void createSettingPage() {
		try {
			// Unlike the other pages, the panel is filled with content before addPage is called.
			settingPanel = new ProjectSettingsPanel(getContainer(), SWT.NULL);
			settingPanel.setEditorProfile(IDEProfile.getEditorProfile(
					project, IDEConstance.SETTINGS_PRF));

			XMLNode content = IDEContent.getSettingNode(project,
					getGroupId(), IDEConstance.SRV_SETTINGS_FILE);
			content = (XMLNode) content.clone();
			settingPanel.setXMLContent(content);
			toBeSavedNodes.put(IDEConstance
					.getSettingFileName(IDEConstance.SRV_SETTINGS_FILE),
					content);
			content
					.addContentChangedListener(this, project,
							IDEConstance.SRV_SETTINGS_FILE);

			int index = addPage(settingPanel);
			setPageText(
					index,
					Messages
							.getString("ECCMCIPrjSettingsEditor.project_Server_Settings_15")); //$NON-NLS-1$
		} catch (Exception e) {
			this.reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
		}
	}

	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		try {
			// Shared data is loaded first because the session, common-data, flow and format pages
			// all read dataProfile and dataDictionary while they are built.
			dataProfile = IDEProfile.getEditorProfile(project,
					IDEConstance.DATA_DICTIONARY_PRF);
			dataDictionary = IDEContent.getSettingNode(project,
					IDEConstance.DATA_DICTIONARY_FILE);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The order sets the page indices; if every page succeeds they are 0 settings, 1 nodes, 2
		// data templates, 3 flow, 4 formats. createSessionPage must run before
		// createCommonDataPage, which reads the channel node it stores.
		createSettingPage();
		createSessionPage();
		createCommonDataPage();
		createFlowPage();
		createFormatPage();

		try {
			// Reopens the tab saved by dispose. For example, a stored "3" opens the flow page,
			// while a missing or empty value opens page 0. A non-numeric value throws, and the
			// exception is ignored.
			String idx = IDEConstance.getResourceProperty(
					((FileEditorInput) getEditorInput()).getFile(),
					"selectPage");
			int pageIdx = 0;
			if (idx != null && idx.length() != 0)
				pageIdx = (new Integer(idx)).intValue();
			setActivePage(pageIdx);
		} catch (Exception e) {
		}

		listener = new IDEEditorListener(this, project);

		// Watches the data dictionary file through the listener, together with the node loaded
		// above.
		listener.addRelaFile(project.getFile("designFiles/commons/dataDict.xml"), dataDictionary);

		// The title is built from the project name and the group id taken from the input file's OS
		// location.
		String grpId = IDEContent.getGroupId(((FileEditorInput) getEditorInput()).getFile()
				.getLocation().toOSString());
		String title = project.getName()+"/"+grpId + " 公共业务逻辑定义";
		setTitle(title);
	}

	/**
	 * Shows the first page.
	 * 
	 * @param marker
	 */
	public void gotoMarker(IMarker marker) {
		setActivePage(0);
	}

	/**
	 * @see IEditorPart
	 */
	public void setActivePageImpl(int idx) {
		setActivePage(idx);
	}

	/**
	 * Saves the multi-page editor's document.
	 */
	public void doSave(IProgressMonitor monitor) {
		// Writes one file for each recorded type; for example, edits to the flow and settings
		// files give curSetLen 2 and two saveSettingNode calls, however many edits each file had.
		for (int i = 0; i < curSetLen; i++) {
			IDEContent.saveSettingNode(project, getGroupId(),
					changedSettingsFiles[i], (XMLNode) toBeSavedNodes
							.get(IDEConstance
									.getSettingFileName(changedSettingsFiles[i])));
		}

		// Resetting the count empties the record, so the next save only writes files changed after
		// this one.
		curSetLen = 0;
		this.isChanged = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * @see IEditorPart
	 */
	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {
		// Only file inputs are accepted, because the project and the group id are both derived
		// from the input file.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException(
					"Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);

		project = ((FileEditorInput) editorInput).getFile().getProject();

		try {
			XMLNode prjSettingsNode = IDEContent.getSettingNode(project,
					IDEConstance.PRJ_SETTINGS_FILE);
			prjSettings = new IDEProjectSettings(prjSettingsNode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see IEditorPart
	 * @return false, save is not allowed
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	public boolean isDirty() {
		return this.isChanged;
	}

	/**
	 * Change the edit status when any child editor is changed.
	 * 
	 * @see com.obmerex.ide.editor.ContentChangedListener#contentChanged(ContentChangedEvent)
	 */
	public void contentChanged(ContentChangedEvent event) {
		// The property changes fire only on the clean-to-dirty transition, so further edits before
		// a save fire nothing.
		if (!this.isChanged) {
			this.isChanged = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			firePropertyChange(IEditorPart.PROP_INPUT);
		}

		if (event == null)
			return;

		// Events from setting nodes carry the file type they were registered with; a type already
		// in the first curSetLen entries is skipped, so five edits to one file record it once.
		if (event.getSource() == null
				|| !(event.getSource() instanceof EditorProfile)) {
			int settingsType = event.getSourceType();
			int i;
			for (i = 0; i < curSetLen; i++) {
				if (changedSettingsFiles[i] == settingsType)
					break;
			}
			if (i == curSetLen) {
				changedSettingsFiles[curSetLen++] = settingsType;
			}
			return;
		}
		int settingsType = -1;
		if (event.getSource() == srvActionProfile)
			settingsType = IDEConstance.SRV_FLOW_PRF;
		else if (event.getSource() == srvServiceProfile)
			settingsType = IDEConstance.SRV_SVC_PRF;

		if (settingsType == -1)
			return;
	}

	/**
	 * The detail text is the exception's stack trace printed to a byte buffer, or msg when no
	 * exception is given.
	 */
	public void reportProblem(int type, String msg, String location,
			String fileName, Exception e) {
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

	/**
	 * Uses detail as the detail text when it is non-null and falls back to msg otherwise; location
	 * and file name are left empty.
	 */
	public void reportProblem(int type, String msg, String detail) {
		String detailMsg = msg;
		if (detail != null)
			detailMsg = detail;

		BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg,
				project.getName(), "", "");
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}

	private void buildBIZSettings() {
		// The builder is bound to this project and the current group and reports its problems back
		// through this editor.
		BizGrpBuilder builder = BizGrpBuilder.getInstance(project, getGroupId());
		builder.setProblemReporter(this);
		try {
			builder.buildProject();

			XMLNode settingsNode = IDEContent.getSettingNode(project,
					getGroupId(), IDEConstance.SRV_SETTINGS_FILE);
			EditorProfile serviceProfile = IDEProfile.getEditorProfile(
					project, IDEConstance.SRV_SVC_PRF);
			// After the build, the service settings are rebuilt from the service profile read from
			// disk, not from the clones open in this editor.
			setServiceSettings(settingsNode, serviceProfile);
		} catch (Exception e) {
			this.reportProblem(BuildProblemObject.ERROR, "Exception: " + e, "",
					"", e);
		}
		// The finished message is reported even when the build threw and an error was already
		// reported.
		this.reportProblem(0, Messages
				.getString("BuildMCIProjectAction.build_MCI_Project_finished._4"),
				"", "", null); //$NON-NLS-1$
	}

	/**
	 * Rewrites settings/tags/services so that each profile element with an implementation class
	 * has a field whose id is the element name and whose value is that class. For example, element
	 * "query" with class "a.Q" yields field id="query" value="a.Q", and an existing field with
	 * that id only gets its value replaced.
	 */
	private void setServiceSettings(XMLNode settingsNode,
			EditorProfile serviceProfile) {
		XMLNode node = settingsNode.findChildNode("kColl", "settings");
		XMLNode tagsNode = node.findChildNode("kColl", "tags");
		XMLNode svcNode = tagsNode.findChildNode("kColl", "services");

		Vector catalogs = serviceProfile.getCagalogs();
		// With no catalogs it returns before the services node is detached, so the settings stay
		// as they were.
		if (catalogs == null)
			return;
		// The services node is detached while it is filled in and re-added afterwards, even when
		// the loop fails partway through.
		tagsNode.remove(svcNode);
		int i = 0;
		try {
			for (i = 0; i < catalogs.size(); i++) {
				ElementCatalog catalog = (ElementCatalog) catalogs.elementAt(i);

				for (int k = 0; k < catalog.getElements().size(); k++) {
					Element element = (Element) catalog.getElements()
							.elementAt(k);

					if (element.getImplClass() != null) {
						String elementName = element.getElementName();
						XMLNode elementSettingNode = svcNode
								.findChildNode(elementName);
						if (elementSettingNode == null) {
							elementSettingNode = new XMLNode();
							elementSettingNode.setNodeName("field");
							elementSettingNode
									.setAttrValue("id", elementName);
							svcNode.add(elementSettingNode);
						}
						elementSettingNode.setAttrValue("value", element
								.getImplClass());
					}
				}
			}
		} catch (Exception e) {
			this.reportProblem(BuildProblemObject.MESSAGE,
					"Failed to set serviceSettings: " + e, null, "", e);
		}

		tagsNode.add(svcNode);
	}

	/**
	 * Get the current groupId.
	 * 
	 * @return
	 */
	private String getGroupId() {
		// The group id is read again from the editor input's path on each call and is not cached.
		String groupId = IDEContent.getGroupId(((FileEditorInput) getEditorInput())
				.getPath().toString());
		return groupId;
	}

	void createSessionPage() {
		try {
			sessionNodePanel = new BizSessionNodePanel(getContainer(), true,
					SWT.NULL);
			sessionNodePanel.setDataEditorProfile(dataProfile);
			sessionNodePanel.setDataDictionary(dataDictionary);
			sessionNodePanel.setServiceProfile(ModuleUtility
					.getServiceProfile(project));

			// The first page to need the service node creates the shared clone and registers it
			// for saving; createServicePage later reuses it.
			if (svcNodeClone == null) {
				//从dat中得到的数据不可改
				svcNodeClone = IDEContent.getSettingNode(project,
						getGroupId(), IDEConstance.SRV_SVC_FILE);
				svcNodeClone = (XMLNode) svcNodeClone.clone();
				toBeSavedNodes.put(IDEConstance
						.getSettingFileName(IDEConstance.SRV_SVC_FILE),
						svcNodeClone);
				svcNodeClone.addContentChangedListener(this, project,
						IDEConstance.SRV_SVC_FILE);
			}
			sessionNodePanel.setServiceNode(svcNodeClone);

			XMLNode sessionNodes = IDEContent.getSettingNode(project,
					getGroupId(), IDEConstance.CHANNEL_DEFINE);
			// The channel definition clone is stored for saving; createCommonDataPage reads it
			// back from toBeSavedNodes.
			sessionNodes = (XMLNode) sessionNodes.clone();
			toBeSavedNodes
					.put(
							IDEConstance
									.getSettingFileName(IDEConstance.CHANNEL_DEFINE),
							sessionNodes);
			sessionNodes.addContentChangedListener(this, project,
					IDEConstance.CHANNEL_DEFINE);
			sessionNodePanel.setNodeDefine(sessionNodes);
			sessionNodePanel.setRootPath(project.getLocation().toString());
			int index = addPage(sessionNodePanel);
			setPageText(index, "节点定义");
		} catch (Exception e) {
			this.reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
			e.printStackTrace();
		}
	}

	void createCommonDataPage() {
		try {
			commonDataPanel = new DataDicSelectPanel2(getContainer(), true, true,
					SWT.NULL);
			commonDataPanel.setAccessMode(new String[] { "templet" });
			commonDataPanel.setDataDictionaryEditorProfile(dataProfile);
			commonDataPanel.setDataDictionary(dataDictionary);

					// This relies on createSessionPage having stored the channel node. If that
					// page failed, the lookup gives null and the exception is reported below.
					XMLNode sessionNodes = (XMLNode) toBeSavedNodes
							.get(IDEConstance
									.getSettingFileName(IDEConstance.CHANNEL_DEFINE));
					sessionNodes
							.addContentChangedListener(this, project,
									IDEConstance.CHANNEL_DEFINE);

					// The data-template panel edits the CommonData child inside the channel clone,
					// so its changes are saved with the channel definition file.
					XMLNode commonDataNode = sessionNodes
							.findChild("CommonData");

					// The time taken to load the panel is printed to standard output.
					long s = System.currentTimeMillis();
					commonDataPanel.setDataXMLNode(commonDataNode);
					System.out.println("setDataXMLNode "
							+ (System.currentTimeMillis() - s));
			int index = addPage(commonDataPanel);
			setPageText(index, "数据模版定义");
		} catch (Exception e) {
			this.reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
			e.printStackTrace();
		}
	}

	/**
	 * @see IEditorPart
	 */
	public void doSaveAs() {

	}

	public void dispose() {
		try {
			// Stores the last selected tab on the input file so that createPages can reopen it;
			// failures are ignored so that dispose always continues.
			int idx = curPageIdx;
			IDEConstance.saveResourceProperty(
					((FileEditorInput) getEditorInput()).getFile(),
					"selectPage", (new Integer(idx)).toString());
		} catch (Exception e) {
		}
		// The workspace keeps the listener, which holds the edited nodes and through them this
		// editor, so it is removed here; finalize alone would never run.
		if (listener != null)
			listener.removeListener();
		super.dispose();
	}

	public void setDataSource() {
		// createPages builds no service page, so the first call adds it.
		if (srvServicePanel == null)
			createServicePage();
		this.srvServicePanel.setDataSource();
	}
	protected void finalize() throws Throwable {
		listener.removeListener();
		super.finalize();
	}
}

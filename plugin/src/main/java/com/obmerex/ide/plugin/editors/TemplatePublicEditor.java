/*
 * Multi-page Eclipse editor for a business template opened from a workspace file. init takes the
 * project from the file input and loads the project settings. createPages then loads the shared
 * data dictionary and the group's nodeSettings.xml, and builds the node definition, common data,
 * template flow and format pages, each bound to XML nodes that report edits back to this editor.
 * contentChanged marks the editor dirty on the first edit. doSave writes the flow file directly
 * and the node settings, formats and service nodes through IDEContent. The group id taken from the
 * input path selects the designFiles/bizs folder that every per-group config file is read from,
 * and the last selected page is stored on dispose and restored on the next open.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectPanel2;
import com.obmerex.ide.editor.flow.OpFlowFramePanel;
import com.obmerex.ide.editor.format.FormatsEditPanel;
import com.obmerex.ide.editor.project.BizSessionNodePanel;
import com.obmerex.ide.editor.project.ProjectSettingsPanel;
import com.obmerex.ide.editor.service.ServiceMainPanel;
import com.obmerex.ide.editor.template.TPFConfig;
import com.obmerex.ide.editor.template.TPFProvider;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Acts as the ContentChangedListener for every XML node it hands to a page, so any edit in any
 * page reaches contentChanged; as BuildProblemReporter it sends page build errors to the plugin's
 * problem list.
 */
public class TemplatePublicEditor extends
		MultiPageEditorPart implements ContentChangedListener, 
									   BuildProblemReporter
{
	
	public boolean resourceIsChanged = false;
	
	/**
	 * Set in init from the input file's project before createPages runs; every config path and
	 * setting lookup depends on it.
	 */
	public IProject project;
	
	/**
	 * Stays null if loading the project settings fails in init; saveXMLFile then falls back to the
	 * default encoding.
	 */
	private IDEProjectSettings prjSettings;
	
	private EditorProfile srvActionProfile;
	private EditorProfile srvServiceProfile;
	
	private int changeLen = 50;
	
	/**
	 * Settings source types that changed since opening, filled by contentChanged; its size comes
	 * from changeLen, so it has room for 50 distinct types.
	 */
	private int changedSettingsFiles[] = new int[changeLen];
	
	private BizSessionNodePanel sessionNodePanel;
	private DataDicSelectPanel2 commonDataPanel;
	private ProjectSettingsPanel settingPanel;
	private OpFlowFramePanel srvFlowPanel;
	ServiceMainPanel srvServicePanel;
	private boolean isChanged = false;
	
	/**
	 * Maps a setting file name to the node edited for it; the page builders fill it.
	 */
	private Hashtable toBeSavedNodes = new Hashtable();
	
	/**
	 * Number of used slots in changedSettingsFiles; entries at this index and beyond are not
	 * meaningful.
	 */
	int curSetLen = 0;
	
	/**
	 * Last page index seen by pageChange or the tab selection listener; dispose stores it as the
	 * page to reopen.
	 */
	int curPageIdx = 0;
	
	public IDEEditorListener listener = null;
	
	XMLNode dataDictionary;
	EditorProfile dataProfile;

	
	
	public TPFProvider tpfp = null;
	public TPFConfig tpc = null;
	
	public FileEditorInput fei = null;
		
	/**
	 * Shared service node: whichever of createSessionPage and createServicePage runs first loads
	 * and clones it, the other reuses it, and doSave writes it.
	 */
	XMLNode svcNodeClone;
	IFile cmdsvcifile;
	/**
	 * Group nodeSettings.xml content, loaded in createPages before the session and common data
	 * pages, which both read it.
	 */
	XMLNode nodesetNode;
	IFile cmdnodesetifile;

	
	/**
	 * Template flow file beside the input file; it stays null when the flow page cannot be built,
	 * and doSave then skips it.
	 */
	public IFile cmflowifile = null;
	
	public IFile cmpackifile = null;
	
	public XMLNode xmlnodeflow = null;
	
	public XMLNode xmlnodepack = null;
			
	void createServicePage() {
		try {
	
			// Built on demand through setDataSource rather than from createPages.
			srvServicePanel = new ServiceMainPanel(getContainer(), SWT.NULL,
					null);
			srvServicePanel.setRootPath(project.getLocation().toString());

			int index = addPage(srvServicePanel);
			setPageText(index, "\u670d\u52a1\u5b9a\u4e49");
			
			
			srvServicePanel.setServiceEditorProfile(ModuleUtility.getServiceProfile(project));
			
			// Reuses the clone made by createSessionPage so both pages edit one node.
			if (svcNodeClone == null)
			{
				svcNodeClone = IDEContent.getSettingNode(project, getGroupId(), IDEConstance.SRV_SVC_FILE);
				svcNodeClone = (XMLNode)svcNodeClone.clone();
				
			}
			toBeSavedNodes.put(IDEConstance
					.getSettingFileName(IDEConstance.SRV_SVC_FILE),
					svcNodeClone);
			svcNodeClone.addContentChangedListener(this, project,
					IDEConstance.SRV_SVC_FILE);
			
			// Final copy so the anonymous listener can capture it.
			final XMLNode svcNode = svcNodeClone;
 					
			CTabFolder folder = (CTabFolder) this.getContainer();
			// Re-apply the service node whenever the service page gets selected
			folder.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					try {
						// Also updates the remembered page, because a selection event can arrive
						// without pageChange being the only path.
						curPageIdx = getActivePage();
						Object source = e.getSource();
						CTabFolder tabFolder = (CTabFolder) source;
						if (srvServicePanel.equals(tabFolder.getSelection()
								.getControl())) {
							srvServicePanel.setServiceXMLNode(svcNode);
						}
					} catch (Exception ee5) {
					}
				}
			});			 				
 			srvServicePanel.setServiceXMLNode(svcNodeClone);	
			srvServicePanel.setCommonServiceNode(svcNodeClone);
			srvServicePanel.setDataEditorProfile(dataProfile);
			srvServicePanel.setDataDictionary(dataDictionary);
		
		}
		catch (Exception e) {
			reportProblem(
					BuildProblemObject.ERROR,
					"Exception: " + e.getMessage(), "", "",
					e);
		}
	}	
	
	private void createFormatPage() 
	   {		
	      try
	      {
	         // All data setup happens after addPage, so the page exists even if a later step
	         // throws and is reported.
	         FormatsEditPanel fmtsPanel = new FormatsEditPanel(getContainer(),
	               SWT.NULL);

	         int index = addPage(fmtsPanel);
	         setPageText(index, com.obmerex.ide.popup.actions.Messages.getString("ECCMCIPrjSettingsEditor.Formats_1")); //$NON-NLS-1$

	         
	         fmtsPanel.setDataDictionaryEditorProfile(dataProfile);
	         fmtsPanel.setDataDictionary(dataDictionary);	
	         fmtsPanel.setPkgTypeXMLNode(ModuleUtility.getPackageTypeNode(project));

			// With group id g1 this resolves to designFiles/bizs/g1/formats.xml.
			cmpackifile = getConfigFile("/formats.xml"); 
			xmlnodepack = this.loadXMLFile(cmpackifile);
			xmlnodepack.addContentChangedListener(this,project,IDEConstance.MCI_FMTS_FILE);
	         
	         fmtsPanel.setFormatSettings(xmlnodepack);	         
	         // Registers the loaded node with the listener under the project's formats setting
	         // file path.
	         listener.addWorkingFile(project.getFile(IDEConstance.getSettingFileName(IDEConstance.MCI_FMTS_FILE)), xmlnodepack);
	         
	      }
	      catch (Exception e)
	      {
				reportProblem(
					BuildProblemObject.ERROR,
					"Exception: " + e.getMessage(), "", "",
					e);
	      }
	   }
		
	void createFlowPage() {
		
		try {
			srvFlowPanel = new OpFlowFramePanel(getContainer(), SWT.NULL);
			int index = addPage(srvFlowPanel);
			setPageText(index,com.obmerex.ide.popup.actions.Messages.getString("ECCMCIPrjSettingsEditor.Server_Main_flow_11")); //$NON-NLS-1$
			srvFlowPanel.setDataEditorProfile(dataProfile);
			srvFlowPanel.setDataDictionary(dataDictionary);
			// Reads the service node straight from IDEContent, not the shared clone in
			// svcNodeClone.
			srvFlowPanel.setCommonServiceNode(IDEContent.getSettingNode(project, getGroupId(), IDEConstance.SRV_SVC_FILE));
			
         EditorProfile profile = ModuleUtility.getActionFlowProfile(project);			
			XMLNode flow = IDEContent.getSettingNode(project, getGroupId(), IDEConstance.SRV_FLOW_FILE);
			
			// The panel edits this clone, which is also the node stored in toBeSavedNodes for the
			// flow setting file.
			flow = (XMLNode) flow.clone();
			toBeSavedNodes.put(IDEConstance.getSettingFileName(IDEConstance.SRV_FLOW_FILE),
					flow);
			flow.addContentChangedListener(this, project, IDEConstance.SRV_FLOW_FILE);
			
			srvFlowPanel.setEditorProfile(profile);
			srvFlowPanel.setXMLNode(flow);
			
		}
		catch (Exception e) {
			reportProblem(
					BuildProblemObject.ERROR,
					"Exception: " + e.getMessage(), "", "",
					e);
			e.printStackTrace();
		}
	}
		
	void createSettingPage() {
		try {
			settingPanel = new ProjectSettingsPanel(getContainer(), SWT.NULL);
			settingPanel.setEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.SETTINGS_PRF));
			XMLNode content = IDEContent.getSettingNode(project, getGroupId(),
					IDEConstance.SRV_SETTINGS_FILE);
			// Same pattern as the flow page: the panel edits a clone, which is both stored for
			// saving and registered with the listener.
			content = (XMLNode) content.clone();
			settingPanel.setXMLContent(content);
			toBeSavedNodes.put(IDEConstance
					.getSettingFileName(IDEConstance.SRV_SETTINGS_FILE),
					content);
			content.addContentChangedListener(this, project,
					IDEConstance.SRV_SETTINGS_FILE);
			listener.addWorkingFile(project.getFile(IDEConstance
					.getSettingFileName(IDEConstance.SRV_SETTINGS_FILE)),
					content);

			// This page is added last, so a failure in the setup above leaves no settings tab.
			int index = addPage(settingPanel);
			setPageText(index, com.obmerex.ide.popup.actions.Messages
					.getString("ECCMCIPrjSettingsEditor.project_Server_Settings_15")); //$NON-NLS-1$
		}
		catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR,
					"Exception: " + e.getMessage(), "", "", e);
		}
	}	
	public void createTxtFlowPage()
	{
		Composite cps = null;
		Composite parent = this.getContainer();
		try
		{
		
			tpfp = new TPFProvider();
			cps = tpfp.CreateComposite(parent,SWT.NULL);
			// Looks for txtflow.xml in the folder of the opened file; if it is absent, findMember
			// gives null, loading fails, the exception is only printed, and cmflowifile stays null
			// so doSave skips the flow save.
			cmflowifile = (IFile)fei.getFile().getParent().findMember("txtflow.xml"); //$NON-NLS-1$
			xmlnodeflow = this.loadXMLFile(cmflowifile);
			listener.addWorkingFile(cmflowifile, xmlnodeflow);	
			// The provider gets the template config, the input and the loaded flow node before the
			// node is watched for changes.
			tpfp.init(tpc,fei, xmlnodeflow);
									
			// Registered with source type 0, so flow edits are recorded under that type in
			// changedSettingsFiles.
			xmlnodeflow.addContentChangedListener(this,project,0);			
				
			int index = this.addPage(cps);
			setPageText(index, "\u6a21\u7248\u6d41\u7a0b\u5b9a\u4e49");			
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}	
	}
    public IFile getConfigFile(String configFileName)
    {
        // Joins the group folder and the name directly, so callers pass names with a leading
        // slash, for example "/nodeSettings.xml".
        return  this.project.getFile("designFiles/bizs/"  //$NON-NLS-1$
                 + getGroupId() + configFileName);
    }	
	protected void createPages() {
			
		// Must exist before any page builder runs, because they register working files through it.
		listener = new IDEEditorListener(this, project);
		
		try {
			dataProfile = IDEProfile
					.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			dataDictionary = IDEContent.getSettingNode(project,
					IDEConstance.DATA_DICTIONARY_FILE);
			
			// Refreshes the input file's folder one level deep so the per-group files read next
			// match the disk.
			fei.getFile().refreshLocal(IResource.DEPTH_ONE, null);
						
			cmdnodesetifile = getConfigFile("/nodeSettings.xml"); //$NON-NLS-1$			
			nodesetNode = this.loadXMLFile(cmdnodesetifile);			
			nodesetNode.addContentChangedListener(this,project,IDEConstance.CHANNEL_DEFINE);
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}

		// The order matters: the session and common data pages read nodesetNode loaded above, and
		// with every builder succeeding the tabs are 0 session, 1 common data, 2 template flow, 3
		// formats.
		createSessionPage();
		createCommonDataPage();
		
		createTxtFlowPage();		

		createFormatPage();

		
		try {
			// Restores the page stored by dispose; a missing or empty value opens page 0, and an
			// unparsable number or an out-of-range index is silently ignored.
			String idx = IDEConstance.getResourceProperty(((FileEditorInput)getEditorInput()).getFile(), "selectPage");
			int ik = 0;
			if (idx != null && idx.length() != 0)
			{
				ik = new Integer(idx).intValue();
			}
			setActivePage(ik);

		}
		catch (Exception ee)
		{
			
		}
		
		listener.addRelaFile(project
				.getFile("designFiles/commons/dataDict.xml"), dataDictionary);
		// The title uses the group id from the file's file-system location, while getGroupId uses
		// the workspace path; for project p and group g1 the title is "p/g1" followed by a fixed
		// suffix.
		String grpId = IDEContent.getGroupId(((FileEditorInput)getEditorInput()).getFile().getLocation().toOSString());
		String title = project.getName() + "/" + grpId + " 业务模版";
		setPartName(title);  
	}
	
	/**
	 * Every marker opens the first page; the marker's contents are not used.
	 */
	public void gotoMarker(IMarker marker) {
		setActivePage(0);
	}

	/**
	 * Negative indexes are ignored rather than passed on to setActivePage.
	 */
	public void setActivePageImpl(int idx) {
		if (idx < 0) {
			return;
		}
		setActivePage(idx);
	}

	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		curPageIdx = newPageIndex;
	}

	/**
	 * Prepends a GB2312 declaration and encodes the text in GB2312, so the declared and actual
	 * encodings agree for the parser.
	 */
	public static XMLNode loadXMLString(String xmlText) throws Exception {
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		String ctx = "<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n\n" + xmlText;
		InputStream src = new ByteArrayInputStream(ctx.getBytes("GB2312"));
		return (XMLNode) xmlLoader.loadXMLContent(src);
	}

	public static XMLNode loadXMLFile(IFile fs) throws Exception {
		// A refresh is needed first because getContents fails on a resource that is out of sync
		// with the file system.
		fs.refreshLocal(IResource.DEPTH_ZERO, null);
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());

		return (XMLNode) xmlLoader.loadXMLContent(fs.getContents());
	}

	/**
	 * When the project asks for a manual XML encoding, the node's declaration is set to it and the
	 * same charset encodes the bytes; otherwise IDEConstance.encoding is used.
	 */
	public static void saveXMLFile(IDEProjectSettings prjSettings,
			IFile fs, XMLNode node) throws Exception {
		if (prjSettings != null && prjSettings.getSetXMLEncodeManually()) {
			node.setEncoding(prjSettings.getXMLEncoding());
		}
		StringBuffer sbuf = new StringBuffer("");

		node.toXMLContent(0, sbuf);

		// Writes through java.io to the raw location, which the workspace does not notice; doSave
		// refreshes the file afterwards.
		FileOutputStream fos = new FileOutputStream(fs.getRawLocation().toFile());
		try {
			if (prjSettings != null && prjSettings.getSetXMLEncodeManually()) {
				fos.write(sbuf.toString().getBytes(prjSettings.getXMLEncoding()));
			}
			else {
				fos.write(sbuf.toString().getBytes(IDEConstance.encoding));
			}
		}
		finally {
			fos.close();
		}

	}
	
	public void doSave(IProgressMonitor monitor) {		
		try
		{
			if (cmflowifile != null) {
				// Lets the flow provider push pending edits into xmlnodeflow before it is written.
				tpfp.beforeSave();
				this.saveXMLFile(this.prjSettings,cmflowifile,xmlnodeflow);
			}
			
			String gid = this.getGroupId();
			
			// These three calls write the node settings, formats and shared service node; if an
			// earlier one throws, the later ones are skipped.
			IDEContent.saveSettingNode(project,gid, IDEConstance.CHANNEL_DEFINE,nodesetNode);
			IDEContent.saveSettingNode(project,gid, IDEConstance.MCI_FMTS_FILE,xmlnodepack);
			IDEContent.saveSettingNode(project,gid, IDEConstance.SRV_SVC_FILE,svcNodeClone);
			if (cmflowifile != null) {
				cmflowifile.refreshLocal(IResource.DEPTH_ZERO,null);
			}
			// Cleared only after every write succeeded; on failure the editor stays dirty and the
			// monitor is canceled.
			isChanged = false;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
		catch(Exception eee)
		{
			eee.printStackTrace();
			if (monitor != null) monitor.setCanceled(true);
		}				
	}

	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);

		// fei and project must be set here because createPages and every page builder read them.
		fei = (FileEditorInput) getEditorInput();
		project = fei.getFile().getProject();

		try {
			XMLNode prjSettingsNode = IDEContent.getSettingNode(project,
					IDEConstance.PRJ_SETTINGS_FILE);
			prjSettings = new IDEProjectSettings(prjSettingsNode);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Hooks the shared part listener to the workbench page hosting this editor.
		IDEPartListener.init(site.getPage());
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public boolean isDirty() {

		return isChanged;
	}
	/**
	 * Only the first change fires the dirty and input notifications; later changes only update the
	 * record of changed types.
	 */
	public void contentChanged(ContentChangedEvent event) {
		if (!isChanged) {
			isChanged = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			firePropertyChange(IEditorPart.PROP_INPUT);
		}
		
		// A null event still makes the editor dirty but records no type.
		if (event == null){
			     return;
		}

		// Changes coming from an editor profile are never added to changedSettingsFiles; both
		// branches below return.
		if (event.getSource() != null
				&& event.getSource() instanceof EditorProfile) {

			int settingsType = -1;
			if (event.getSource() == this.srvActionProfile) {
				settingsType = IDEConstance.SRV_FLOW_PRF;
			}
			else if (event.getSource() == this.srvServiceProfile) {
				settingsType = IDEConstance.SRV_SVC_PRF;
			}
			if (settingsType == -1)
				return;
			
			return;
		}
		
		int settingsType = event.getSourceType();
		
		int i;
		
		// Remember each changed settings type only once
		for (i = 0; i < curSetLen; i++)
		{
			if (changedSettingsFiles[i] == settingsType)
			{
				break;
			}
		}
		
		// The loop reached the end without a match, so the type is new; for events with types 3, 5
		// and 3 the array becomes [3, 5] and curSetLen becomes 2.
		if (i == curSetLen)
		{
			changedSettingsFiles[curSetLen++] = settingsType;
		}
	}

	public void reportProblem(int msgType, String errMsg,
			String targetLocation, String contextInfo, Exception ee) {
		// The stack trace replaces the message as detail text whenever an exception is given.
		String detailMsg = errMsg;
		if (ee != null) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ee.printStackTrace(new PrintStream(bo));
			detailMsg = new String(bo.toByteArray());
		}
		BuildProblemObject bpo = new BuildProblemObject(msgType, errMsg,
				detailMsg, project.getName(), targetLocation, contextInfo);
		ECCIDEPlugin.getDefault().addProblemElement(bpo);
	}
    
    
    public void reportProblem(int msgType, String errMsg, String detailMsg)
    {
        // A null detail falls back to the short message, so the problem entry always has detail
        // text.
        if (detailMsg == null)
        {
            detailMsg = errMsg;
        }
        BuildProblemObject bpo = new BuildProblemObject(msgType, errMsg,
                detailMsg, project.getName(), "", "");
        ECCIDEPlugin.getDefault().addProblemElement(bpo);
    }    
	
	private void setServiceSettings(XMLNode settingsNode,
			EditorProfile serviceProfile) {
		// Expects the path settings/tags/services of kColl nodes; if any step is missing, a null
		// node throws before the try block.
		XMLNode node = settingsNode.findChildNode("kColl", "settings");
		XMLNode tagsNode = node.findChildNode("kColl", "tags");
		XMLNode svcNode = tagsNode.findChildNode("kColl", "services");
		Vector catalogs = serviceProfile.getCagalogs();

		// Returns before removing anything, so the tree is left unchanged when the profile has no
		// catalogs.
		if (catalogs == null)
			return;

		// The services node is detached while its fields are updated and added back at the end,
		// even after a failure inside the loop.
		tagsNode.remove(svcNode);
		try {
			for (int i = 0; i < catalogs.size(); i++) {
				ElementCatalog catalog = (ElementCatalog) catalogs
						.elementAt(i);
				for (int k = 0; k < catalog.getElements().size(); k++) {
					Element element = (Element) catalog.getElements()
							.elementAt(k);
					// Only elements with an implementation class get a field; for element Foo with
					// class a.B the result is a field with id Foo and value a.B, reusing an
					// existing child named Foo.
					if (element.getImplClass() != null) {
						String elementName = element.getElementName();
						XMLNode elementSettingNode = svcNode
								.findChildNode(elementName);
						if (elementSettingNode == null) {
							elementSettingNode = new XMLNode();
							elementSettingNode.setNodeName("field");
							elementSettingNode.setAttrValue("id",
									elementName);
							svcNode.add(elementSettingNode);
						}
						elementSettingNode.setAttrValue("value", element
								.getImplClass());
					}
				}
			}
		}
		catch (Exception e) {
			reportProblem(BuildProblemObject.MESSAGE,
					"Failed to set serviceSettings: " + e, null, "", e);
		}
		tagsNode.add(svcNode);
	}

	private String getGroupId() {
		// Derived from the editor input's workspace path, so every call reflects the current
		// input.
		String groupId = IDEContent
				.getGroupId(((FileEditorInput)getEditorInput()).getPath().toString());
		return groupId;
	}

	void createSessionPage() {

		try {

			sessionNodePanel = new BizSessionNodePanel(getContainer(), true,SWT.NULL);
			sessionNodePanel.setDataEditorProfile(dataProfile);
			sessionNodePanel.setDataDictionary(dataDictionary);
			sessionNodePanel.setServiceProfile(ModuleUtility.getServiceProfile(project));
			
			// Only the builder that creates the clone registers it here; createServicePage
			// registers it again when it runs.
			if (svcNodeClone == null)
			{
				svcNodeClone = IDEContent.getSettingNode(project, getGroupId(),
						IDEConstance.SRV_SVC_FILE);
				svcNodeClone = (XMLNode) svcNodeClone.clone();

				toBeSavedNodes.put(IDEConstance
						.getSettingFileName(IDEConstance.SRV_SVC_FILE),
						svcNodeClone);
				svcNodeClone.addContentChangedListener(this, project,
						IDEConstance.SRV_SVC_FILE);				
			}
			sessionNodePanel.setServiceNode(svcNodeClone);
			cmdsvcifile = getConfigFile("/services.xml"); //$NON-NLS-1$

			// Uses the nodeSettings.xml content loaded in createPages; if that load failed, this
			// is null.
			XMLNode sessionNodes = nodesetNode;
			
			toBeSavedNodes.put(IDEConstance
					.getSettingFileName(IDEConstance.CHANNEL_DEFINE),
					sessionNodes);
			sessionNodePanel.setNodeDefine(sessionNodes);
			sessionNodePanel.setRootPath(project.getLocation().toString());
			this.listener.addWorkingFile(project.getFile(IDEConstance
					.getSettingFileName(IDEConstance.CHANNEL_DEFINE)), sessionNodes);
			
			int index = addPage(sessionNodePanel);
			setPageText(index, "节点定义");

		}
		catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR,
					"Exception: " + e.getMessage(), "", "", e);
			e.printStackTrace();
		}
	}

	void createCommonDataPage() {
		try {
			commonDataPanel = new DataDicSelectPanel2(getContainer(), true,
					true, SWT.NULL);
			
			// Limits the data panel to the mode string given here.
			commonDataPanel.setAccessMode(new String[]{"templet"});
			commonDataPanel.setDataDictionaryEditorProfile(dataProfile);
			commonDataPanel.setDataDictionary(dataDictionary);

			// Binds the panel to the CommonData child of nodeSettings.xml, so its edits land in
			// nodesetNode, which doSave writes.
			XMLNode commonDataNode = nodesetNode
					.findChild("CommonData");

			commonDataPanel.setDataXMLNode(commonDataNode);

			int index = addPage(commonDataPanel);
			setPageText(index, "数据集合定义");
		}
		catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR,
					"Exception: " + e.getMessage(), "", "", e);
			e.printStackTrace();
		}
	}

	public void doSaveAs() {
	}        
    
    public void dispose()
    {
    	try
    	{
    		// The page kept by pageChange is stored so that createPages can restore it.
    		int idx = curPageIdx;
    		IDEConstance.saveResourceProperty(((FileEditorInput)getEditorInput()).getFile(), "selectPage", new Integer(idx).toString());    		

    	}
    	catch(Exception eee)
    	{

    	}
       // The workspace keeps the listener, which holds the edited nodes and through them this
       // editor, so it is removed here; finalize alone would never run.
       if (listener != null)
           listener.removeListener();
       super.dispose();
    }
    
    public void setDataSource()
    {
    	// createPages builds no service page, so the first call adds it.
    	if (srvServicePanel == null)
    		createServicePage();
    	this.srvServicePanel.setDataSource();
         
    }
    
    /**
     * Asks the container for the current page, which can differ from curPageIdx if no change event
     * has run yet.
     */
    public int getCurPage()
    {
    	return getActivePage();
    
    }
    
    /**
     * Also removes the listener; dispose normally does this first.
     */
    protected void finalize() throws Throwable {
    	listener.removeListener();
    	super.finalize();
    }    
		
   
}

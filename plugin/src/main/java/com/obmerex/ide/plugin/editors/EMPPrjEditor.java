/*
 * Shows a project's shared settings as one multi-page Eclipse editor and writes back only the
 * settings that changed. init must run first: it takes the project from the file input and loads
 * the project settings, and createPages then builds each page from nodes and profiles fetched for
 * that project. Editable data is cloned before a panel gets it, and the clones are kept in
 * settingNodes or in the profile fields. Each clone registers this editor as its change listener,
 * so contentChanged marks the editor dirty and records the changed file's type code. doSave later
 * writes the recorded clones and clears that record.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataTypeEditPanel;
import com.obmerex.ide.editor.data.NewDataDictionaryPanel;
import com.obmerex.ide.editor.datatype.DataTypeMainPanel;
import com.obmerex.ide.editor.externResource.ExternResourceEditPanel;
import com.obmerex.ide.editor.function.FunctionEditPanel;
import com.obmerex.ide.editor.javascript.JavaScriptFunctionEditPanel;
import com.obmerex.ide.editor.project.HostAccessProfilePanel;
import com.obmerex.ide.editor.project.HostPackageTypePanel;
import com.obmerex.ide.editor.project.ProjectMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.popup.actions.Messages;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

public class EMPPrjEditor extends MultiPageEditorPart implements ContentChangedListener, BuildProblemReporter
{
    /**
     * Public flag that no method in this class reads or writes.
     */
    public boolean resourceIsChanged = false;
    
	/**
	 * When true, createPages also adds the JavaScript and external-resource pages after the
	 * function page.
	 */
	boolean inCludeHtml = true;
    
    JavaScriptFunctionEditPanel javaScriptPanel;
    ExternResourceEditPanel resourceEditPanel;
	/**
	 * Clones of the shared profiles, set up by createPrjMainSettingsPage. contentChanged matches
	 * events against these exact objects, and doSave writes them back.
	 */
	private EditorProfile htmlEditProfile;
    public IProject project;
    ProjectMainPanel projectMainPanel;
    NewDataDictionaryPanel dataDictionaryPanel;
    private DataTypeEditPanel dataTypePanel;
    private DataTypeMainPanel dataTypeMainPanel;
    HostPackageTypePanel hostPackageTypePanel;
    FunctionEditPanel functionPanel;
    private IDEProjectSettings prjSettings;
    private boolean isChanged = false;
    private EditorProfile srvActionProfile;
    private EditorProfile srvServiceProfile;
    /**
     * Capacity of the two change-record arrays below. Each type code is stored at most once, so
     * the limit is on distinct file types, not on the number of edits.
     */
    private int changeLen = 50;
    /**
     * Profile type codes changed since the last save; only the first curProLen slots are valid.
     */
    private int[] changedProfileFiles = new int[changeLen];
    /**
     * Settings-file type codes changed since the last save; only the first curSetLen slots are
     * valid.
     */
    private int[] changedSettingsFiles = new int[changeLen];
    /**
     * Cloned settings nodes, keyed by IDEConstance.getSettingFileName(type). doSave looks each
     * changed type up here, so every cloned node must be stored under the same key that its change
     * events report.
     */
    private Hashtable settingNodes = new Hashtable();
    /**
     * Created at the end of createPages and removed again in dispose or finalize.
     */
    private IDEEditorListener listener = null;
    int curProLen = 0;
    int curSetLen = 0;

    /**
     * Builds the first page, the project main panel. It passes the defined-class node and three
     * cloned editor profiles to the panel: server flow, the JSP tag extension, and server service,
     * added in that order. The function profile and the client function node are passed as
     * returned, without cloning. addPage runs before any of this set-up, so if a later step
     * throws, the tab stays in place with a partly configured panel, and the exception goes to the
     * problem list.
     */
    void createPrjMainSettingsPage()
    {
        try
        {
            projectMainPanel = new ProjectMainPanel(getContainer(), SWT.NONE);
            int index = addPage(projectMainPanel);
            setPageText(
                index,
                Messages.getString("ECCMCIPrjSettingsEditor.project_Expands_1"));
            XMLNode definedClassTypeNode = IDEContent.getSettingNode(project, IDEConstance.DEFINED_CLASS_FILE);
            projectMainPanel.setDefinedClassType(definedClassTypeNode);
            projectMainPanel.setProject(project);
            srvActionProfile =
                IDEProfile.getEditorProfile(project, IDEConstance.SRV_FLOW_PRF);
            // The clone keeps panel edits off the shared profile until doSave writes this copy
            // back with saveEditorProfile.
            srvActionProfile = (EditorProfile)srvActionProfile.clone();
            projectMainPanel.addEditorProfile(Messages.getString("ECCMCIPrjSettingsEditor.Server_Flow_1"), srvActionProfile);
            srvServiceProfile =
                IDEProfile.getEditorProfile(project, IDEConstance.SRV_SVC_PRF);
            srvServiceProfile =(EditorProfile) srvServiceProfile.clone();
			
			htmlEditProfile =
				IDEProfile.getEditorProfile(project, IDEConstance.VISUAL_JSP_PRF);
		    htmlEditProfile = (EditorProfile) htmlEditProfile.clone();
			
			projectMainPanel.addEditorProfile("JSP TAG扩展", htmlEditProfile);
			
            projectMainPanel.addEditorProfile(Messages.getString("ECCMCIPrjSettingsEditor.Server_Service_2"), srvServiceProfile);
            projectMainPanel.setFunctionProfile(
                IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES));
            projectMainPanel.setFunctionXMLNode(
                IDEContent.getSettingNode(project, IDEConstance.CLT_FUNCTION_FILE));
            // Registers this editor for the panel's profile edits. These reach contentChanged with
            // an EditorProfile as the event source.
            projectMainPanel.addContentChangedListener(this, project);
        }
        catch (Exception e)
        {
            reportProblem(
                BuildProblemObject.ERROR,
                "Exception: " + e.getMessage(),
                "",
                "",
                e);
           
        }
    }

    /**
     * Adds the host package-type page. Its package-type node is cloned and stored in settingNodes
     * under the PKG_TYPE_FILE name, and its change events carry that same type code, so doSave can
     * find the clone again.
     */
    private void createPackageTypePage()
    {
        try
        {
            hostPackageTypePanel = new HostPackageTypePanel(getContainer(), SWT.NONE);
            int index = addPage(hostPackageTypePanel);
            setPageText(
                index,
                Messages.getString("ECCMCIPrjSettingsEditor.Host_Access_Package_Type_settings_7"));
            
            XMLNode definedClassTypeNode = IDEContent.getSettingNode(project, IDEConstance.DEFINED_CLASS_FILE);
            hostPackageTypePanel.setDefinedClassType(definedClassTypeNode);
            
            XMLNode pkgTypeNode = IDEContent.getSettingNode(project, IDEConstance.PKG_TYPE_FILE);
            // The listener goes on the clone, not the shared node. So edits on this page are
            // tracked through this clone only.
            pkgTypeNode = (XMLNode)pkgTypeNode.clone();
            settingNodes.put(
                IDEConstance.getSettingFileName(IDEConstance.PKG_TYPE_FILE),
                pkgTypeNode);
            pkgTypeNode.addContentChangedListener(this, project, IDEConstance.PKG_TYPE_FILE);
            hostPackageTypePanel.setPkgSettingsXMLNode(pkgTypeNode);
        }
        catch (Exception e)
        {
            reportProblem(
                BuildProblemObject.ERROR,
                "Exception: " + e.getMessage(),
                "",
                "",
                e);
                e.printStackTrace();
        }
    }

    /**
     * 生成主机访问页面
     */
    private void createHostAccessPage()
    {
        try
        {
            HostAccessProfilePanel hostPanel = new HostAccessProfilePanel(getContainer(), SWT.NONE);
            int index = addPage(hostPanel);
            setPageText(
                index,
                Messages.getString("ECCMCIPrjSettingsEditor.Host_acccess_settings_9"));
            // The data dictionary and its profile are passed as returned, without cloning, so this
            // page shares them with the rest of the IDE. Only the host settings node below is
            // cloned and tracked for saving.
            hostPanel.setDataDictionaryEditorProfile(
                IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF));
            hostPanel.setDataDictionary(
                IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE));
            hostPanel.setPkgTypeXMLNode(
                ModuleUtility.getPackageTypeNode(project));
            
            XMLNode hostAccNode = IDEContent.getSettingNode(project, IDEConstance.HOST_FILE);
            hostAccNode = (XMLNode)hostAccNode.clone();
            settingNodes.put(
                IDEConstance.getSettingFileName(IDEConstance.HOST_FILE),
                hostAccNode);
            hostAccNode.addContentChangedListener(this, project, IDEConstance.HOST_FILE);
            hostPanel.setHostSettings(hostAccNode);
        }
        catch (Exception e)
        {
            reportProblem(
                BuildProblemObject.ERROR,
                "Exception: " + e.getMessage(),
                "",
                "",
                e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the data-type page. DATA_TYPE_FILE and DATA_TYPE_DEF_FILE are cloned, stored and
     * tracked. The data dictionary, channel definitions and external resources are passed
     * uncloned. Unlike most other pages, addPage runs only after every node is set, so a failure
     * here adds no tab at all.
     */
    void createNewDataTypePage()
    {
        try
        {
            dataTypeMainPanel = new DataTypeMainPanel(getContainer(), SWT.NONE);
            XMLNode dataTypeNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_FILE);
            dataTypeNode = (XMLNode)dataTypeNode.clone();
            settingNodes.put(
                IDEConstance.getSettingFileName(IDEConstance.DATA_TYPE_FILE),
                dataTypeNode);
            dataTypeNode.addContentChangedListener(this, project, IDEConstance.DATA_TYPE_FILE);
            dataTypeMainPanel.setDataTypeNode(dataTypeNode);
            
            XMLNode dataTypeDefNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_DEF_FILE);
            dataTypeDefNode =(XMLNode)dataTypeDefNode.clone();
            settingNodes.put(
                IDEConstance.getSettingFileName(IDEConstance.DATA_TYPE_DEF_FILE),
                dataTypeDefNode);
            dataTypeDefNode.addContentChangedListener(this, project, IDEConstance.DATA_TYPE_DEF_FILE);
            dataTypeMainPanel.setDataTypeDefNode(dataTypeDefNode);
            
            EditorProfile aDataProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
            dataTypeMainPanel.setDataEditorProfile(aDataProfile);
            XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
            dataTypeMainPanel.setDataDictionary(node);
            
            XMLNode channelSettingsNode = IDEContent.getSettingNode(project, IDEConstance.CHANNEL_DEFINE);
            dataTypeMainPanel.setChannelSettings(channelSettingsNode);
            
            XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
            dataTypeMainPanel.setExternResource(externResource);

            int index = addPage(dataTypeMainPanel);
            setPageText(index,
                        Messages.getString("ECCMCIPrjSettingsEditor.DataType"));
        }
        catch (Exception e)
        {
            reportProblem(
                BuildProblemObject.ERROR,
                "Exception: " + e.getMessage(),
                "",
                "",
                e);
        }
    }

    /**
     * Builds a single-panel data-type page from a cloned DATA_TYPE_FILE node. It stores the clone
     * in settingNodes under the same key that createNewDataTypePage uses, so calling both would
     * replace the earlier clone in the table.
     */
    void createDataTypePage()
    {
        try
        {
            dataTypePanel = new DataTypeEditPanel(getContainer(), SWT.NONE);
            XMLNode dataTypeNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_FILE);
            dataTypeNode = (XMLNode)dataTypeNode.clone();
            settingNodes.put(
                IDEConstance.getSettingFileName(IDEConstance.DATA_TYPE_FILE),
                dataTypeNode);
            dataTypeNode.addContentChangedListener(this, project, IDEConstance.DATA_TYPE_FILE);
            dataTypePanel.setDataTypeDefNode(dataTypeNode);
            
            int index = addPage(dataTypePanel);
            setPageText(index,
                        Messages.getString("ECCMCIPrjSettingsEditor.DataType"));
        }
        catch (Exception e)
        {
            reportProblem(
                BuildProblemObject.ERROR,
                "Exception: " + e.getMessage(),
                "",
                "",
                e);
        }
    }

    /**
     * Adds the data dictionary page. The dictionary node is cloned, stored in settingNodes and
     * tracked. The data-type definition node is passed as returned, so it is shared with the IDE
     * and not with the clone that the data-type page edits.
     */
    void createDataDictionaryPage()
    {
        try
        {
            dataDictionaryPanel = new NewDataDictionaryPanel(getContainer(), true, SWT.NONE);
            EditorProfile profile =
                IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
            dataDictionaryPanel.setEditorProfile(profile);
            XMLNode dataDictionary =
                IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
            dataDictionary = (XMLNode)dataDictionary.clone();
            settingNodes.put(
                IDEConstance.getSettingFileName(IDEConstance.DATA_DICTIONARY_FILE),
                dataDictionary);
            dataDictionary.addContentChangedListener(this, project, IDEConstance.DATA_DICTIONARY_FILE);
            dataDictionaryPanel.setDataDictionary(dataDictionary);
            
            XMLNode dataTypeDefNode = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_DEF_FILE);
            dataDictionaryPanel.setDataTypeDefNode(dataTypeDefNode);
            
            int index = addPage(dataDictionaryPanel);
            setPageText(
                index,
                Messages.getString("ECCMCIPrjSettingsEditor.Data_dictionary_13"));
        }
        catch (Exception e)
        {
            reportProblem(
                BuildProblemObject.ERROR,
                "Exception: " + e.getMessage(),
                "",
                "",
                e);
        }
    }

    /**
     * Called by the multi-page framework after init, so project is already set. Page indexes
     * follow the call order: 0 is the main settings page and 1 is the data dictionary page. The
     * extern-resource page comes last, and only when inCludeHtml is true.
     */
    protected void createPages()
    {
        createPrjMainSettingsPage();
        createDataDictionaryPage();
        createNewDataTypePage();
        createPackageTypePage();
        createHostAccessPage();
        createFunctionPage();
        if(inCludeHtml){
        	createJavaScriptPage();
        	createExternResourcePage();
        }
        // Reopens the page that was selected last, read from the file's "selectPage" resource
        // property. A missing or empty value selects page 0, and "3" selects the fourth page. If
        // the value is not a number, the exception is caught and ignored, so the selection stays
        // as it was.
        try {
            // restore the page selected last time, stored as a resource property
            String idx = IDEConstance.getResourceProperty(((FileEditorInput)getEditorInput()).getFile(), "selectPage");
	        int pageIdx = 0;
	        if(idx==null || idx.length()==0){
	        	pageIdx = 0;
	        }else{
	        	pageIdx = new Integer(idx).intValue();
	        }
            setActivePage(pageIdx);
        }
        catch (Exception e) {
        }
        // Created only after every page exists. dispose removes it again.
        listener = new IDEEditorListener(this, project);
        setTitle(project.getName() + " 项目公共定义");
    }

    /**
     * Ignores which marker was given and always shows the first page.
     */
    public void gotoMarker(IMarker marker)
    {
        setActivePage(0);
    }

    /**
     * Writes back only what contentChanged recorded. A profile code is matched to one of the three
     * cloned profiles. A settings code is turned into its file name and looked up in settingNodes.
     * For example, a record of {HOST_FILE} saves the host clone and nothing else. After that, both
     * counters and the dirty flag are cleared and PROP_DIRTY is fired, so the editor shows as
     * clean again.
     */
    public void doSave(IProgressMonitor monitor)
    {
        // A recorded profile code that matches none of the three branches is skipped without being
        // saved.
        for(int i = 0 ; i  < curProLen; i ++){
            if(changedProfileFiles[i] == IDEConstance.SRV_FLOW_PRF ){
                IDEProfile.saveEditorProfile(project, changedProfileFiles[i], srvActionProfile);
                
            }else if(changedProfileFiles[i] == IDEConstance.SRV_SVC_PRF ){
                IDEProfile.saveEditorProfile(project, changedProfileFiles[i], srvServiceProfile);
                
            }else if(changedProfileFiles[i] == IDEConstance.VISUAL_JSP_PRF ){
				IDEProfile.saveEditorProfile(project, changedProfileFiles[i], htmlEditProfile);
			}		
        }
        for(int i = 0 ; i < curSetLen; i ++){
            IDEContent.saveSettingNode(project, changedSettingsFiles[i], 
                (XMLNode)settingNodes.get(IDEConstance.getSettingFileName(changedSettingsFiles[i])));
        }
        curProLen = 0;
        curSetLen = 0;
        isChanged = false;
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    /**
     * The input must be an IFileEditorInput, because the project comes from its file. Any other
     * input fails with PartInitException before super.init is called.
     */
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException
    {
        if (!(editorInput instanceof IFileEditorInput))
        {
            throw new PartInitException(
                "Invalid Input: Must be IFileEditorInput");
        }
        super.init(site, editorInput);
        // Every page and save call later uses this project, so it must be set before createPages
        // runs.
        project = ((FileEditorInput)editorInput).getFile().getProject();

        //得到工程设置
        try
        {
            XMLNode prjSettingsNode =
                IDEContent.getSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE);
            // If the settings node cannot be read, the stack trace is printed and prjSettings
            // keeps its default null value. Opening the editor still succeeds.
            prjSettings = new IDEProjectSettings(prjSettingsNode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Save As is turned off, so doSaveAs below is never offered to the user.
     */
    public boolean isSaveAsAllowed()
    {
        return false;
    }

    public void doSaveAs()
    {
    }

    protected void pageChange(int newPageIndex)
    {
        super.pageChange(newPageIndex);
    }

    public boolean isDirty()
    {
        return isChanged;
    }

    /**
     * Called by every node and panel this editor listens to. Only the first change after a save
     * fires PROP_DIRTY and PROP_INPUT, and later changes just record their type. A null event
     * marks the editor dirty but records nothing, so a save that follows writes nothing for it.
     */
    public void contentChanged(ContentChangedEvent event)
    {
        if (!isChanged)
        {
            isChanged = true;
            firePropertyChange(IEditorPart.PROP_DIRTY);
            firePropertyChange(IEditorPart.PROP_INPUT);
        }
        if (event == null)
        {
            return;
        }
        
        // A profile source is matched by identity against the three cloned profiles. Any other
        // profile, such as the function profile passed to the main page, leaves settingsType at -1
        // and is not recorded.
        if(event.getSource() != null && event.getSource() instanceof EditorProfile){
            int settingsType = -1;
            if(event.getSource() == srvActionProfile){
                settingsType = IDEConstance.SRV_FLOW_PRF;
            }else if(event.getSource() == srvServiceProfile){
                settingsType = IDEConstance.SRV_SVC_PRF;
            }
			else if(event.getSource() == htmlEditProfile){
				settingsType = IDEConstance.VISUAL_JSP_PRF;
			}
            if(settingsType == -1){
                return;
            }
            // Linear check for duplicates: the code is appended only if the loop ran to curProLen
            // without a match. Two edits to the server flow profile therefore leave curProLen at
            // 1.
            int i = 0;
            for(i = 0; i < curProLen; i ++){
                if(changedProfileFiles[i] == settingsType){
                    break;
                }
            }
            if(i == curProLen){
                changedProfileFiles[curProLen ++]= settingsType;
            }
            return;
        }
        // Events from settings nodes carry the type code passed to addContentChangedListener. This
        // code is recorded once, in the same way as profiles.
        int settingsType = event.getSourceType();
        int i = 0;
        for(i = 0; i < curSetLen; i ++){
            if(changedSettingsFiles[i] == settingsType){
                break;
            }
        }
        if(i == curSetLen){
            changedSettingsFiles[curSetLen ++]= settingsType;
        }
    }

    /**
     * Writes the node as XML text, built by toXMLContent starting at indent level 0, to a file
     * path given directly. FileWriter uses the platform's default character encoding. Any failure
     * is reported to the problem list instead of being thrown.
     */
    private void saveXMLNodeToFile(String fileName, XMLNode node)
    {
        try
        {
            StringBuffer strBuf = new StringBuffer();
            node.toXMLContent(0, strBuf);
            FileWriter fw = new FileWriter(fileName);
            fw.write(strBuf.toString());
            fw.close();
        }
        catch (Exception e)
        {
            reportProblem(
                BuildProblemObject.ERROR,
                "Exception: " + e.getMessage(),
                "",
                "",
                e);
        }
    }

    /**
     * Adds an entry to the plugin's problem list, tagged with this editor's project name. When an
     * exception is given, the detail text is its full stack trace. Otherwise the detail is the
     * message itself.
     */
    public void reportProblem(
        int type,
        String msg,
        String location,
        String fileName,
        Exception e)
    {
        String detailMsg = msg;
        if (e != null)
        {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(bo));
            detailMsg = new String(bo.toByteArray());
        }
        BuildProblemObject obj =
            new BuildProblemObject(
                type,
                msg,
                detailMsg,
                project.getName(),
                location,
                fileName);
        ECCIDEPlugin.getDefault().addProblemElement(obj);
    }

    /**
     * Same as above but without an exception, and with an empty location and file name. A null
     * detail falls back to the message.
     */
    public void reportProblem(int type, String msg, String detail)
    {
        String detailMsg = msg;
        if (detail != null)
        {
            detailMsg = detail;
        }
        BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg, project.getName(), "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        ECCIDEPlugin.getDefault().addProblemElement(obj);
    }

    /**
     * Listens on the shared nodes (not the clones) of eleven settings files, each tagged with its
     * own type code. Missing nodes are skipped. If one lookup throws, the files after it are not
     * registered and the exception is reported.
     */
    public void initializeContentChangedListener()
    {
        try{
            XMLNode node = IDEContent.getSettingNode(project, IDEConstance.SRV_SETTINGS_FILE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.SRV_SETTINGS_FILE);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.DATA_DICTIONARY_FILE);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.SRV_FLOW_FILE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.SRV_FLOW_FILE);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.SRV_SVC_FILE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.SRV_SVC_FILE);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.HOST_FILE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.HOST_FILE);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.PKG_TYPE_FILE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.PKG_TYPE_FILE);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.CHANNEL_DEFINE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.CHANNEL_DEFINE);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.MCI_STATE_MACHINE_FILE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.MCI_STATE_MACHINE_FILE);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.MCI_STATES__FILE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.MCI_STATES__FILE);
            }

            node = IDEContent.getSettingNode(project, IDEConstance.MCI_FMTS_FILE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.MCI_FMTS_FILE);
            }
            node = IDEContent.getSettingNode(project, IDEConstance.SRV_FUNCTION_FILE);
            if(node != null){
                node.addContentChangedListener(this, project, IDEConstance.SRV_FUNCTION_FILE);
            }
        }catch(Exception e){
            reportProblem(BuildProblemObject.ERROR, "Exception: " + e, "", "", e);
        }
    }

    /**
     * Mirrors initializeContentChangedListener, in the same order and on the same shared nodes. It
     * detaches this editor from every one that exists. An exception stops the loop early and is
     * reported.
     */
    public void removeContentChangedListener()
    {
        try{
            XMLNode node = IDEContent.getSettingNode(project, IDEConstance.SRV_SETTINGS_FILE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.SRV_FLOW_FILE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.SRV_SVC_FILE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.HOST_FILE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.PKG_TYPE_FILE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.CHANNEL_DEFINE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.MCI_STATE_MACHINE_FILE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
            
            node = IDEContent.getSettingNode(project, IDEConstance.MCI_STATES__FILE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
            node = IDEContent.getSettingNode(project, IDEConstance.MCI_FMTS_FILE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
            node = IDEContent.getSettingNode(project, IDEConstance.SRV_FUNCTION_FILE);
            if(node != null){
                node.removeContentChangedListener(this);
            }
        }catch(Exception e){
            reportProblem(BuildProblemObject.ERROR, "Exception: " + e, "", "", e);
        }
    }

    private void buildMCISettings()
    {
    }

    /**
     * Runs the same listener removal as finalize, but when the editor closes.
     */
    public void dispose()
    {
        // The workspace keeps the listener registered until it is removed, so it is removed
        // here; finalize alone may never run.
        if (listener != null)
            listener.removeListener();
        super.dispose();
    }

    /**
     * Rebuilds the services entries under settings/tags in settingsNode from the service profile.
     * For every element that has an implementation class, it updates or adds a "field" child whose
     * id is the element name and whose value is the class. If the profile has no catalogs, nothing
     * changes. The services node is taken out of tags first and added back after the loop. Because
     * add runs after the catch, it is re-attached even if the loop fails, possibly at a new
     * position among the tags children.
     */
    private void setServiceSettings(XMLNode settingsNode, EditorProfile serviceProfile)
    {
        XMLNode node = settingsNode.findChildNode("kColl", "settings"); //$NON-NLS-1$ //$NON-NLS-2$
        XMLNode tagsNode = node.findChildNode("kColl", "tags"); //$NON-NLS-1$ //$NON-NLS-2$
        XMLNode svcNode = tagsNode.findChildNode("kColl", "services"); //$NON-NLS-1$ //$NON-NLS-2$
        Vector catalogs = serviceProfile.getCagalogs();
        if(catalogs == null){
            return;
        }
        tagsNode.remove(svcNode);
        try
        {
            for (int i = 0; i < catalogs.size(); i++)
            {
                ElementCatalog catalog = (ElementCatalog)catalogs.elementAt(i);

                for (int k = 0; k < catalog.getElements().size(); k++)
                {
                    Element element = (Element)catalog.getElements().elementAt(k);

                    if (element.getImplClass() != null)
                    {
                        String elementName = element.getElementName();

                        XMLNode elementSettingNode =
                            svcNode.findChildNode(elementName);
                        // An element with no existing entry gets a new "field" node, so rerunning
                        // this updates values and does not duplicate them.
                        if (elementSettingNode == null)
                        {
                            elementSettingNode = new XMLNode();
                            elementSettingNode.setNodeName("field"); //$NON-NLS-1$
                            elementSettingNode.setAttrValue("id", elementName); //$NON-NLS-1$
                            svcNode.add(elementSettingNode);
                        }
                        elementSettingNode.setAttrValue(
                            "value", //$NON-NLS-1$
                            element.getImplClass());
                    }
                }
            }
        }
        catch (Exception e)
        {
            reportProblem(
                BuildProblemObject.MESSAGE,
                "Failed to set serviceSettings: " + e,
                null, "", e); //$NON-NLS-1$
        }
        tagsNode.add(svcNode);
    }

    /**
     * Adds the function definition page. The server function node is cloned, stored and tracked
     * like the other pages. The function profile is passed as returned.
     */
    void createFunctionPage()
    {
        try
        {
            functionPanel = new FunctionEditPanel(getContainer(), SWT.NONE);
            functionPanel.setEditorProfile(
                IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES));
            XMLNode content = IDEContent.getSettingNode(project, IDEConstance.SRV_FUNCTION_FILE);
            content = (XMLNode)content.clone();
            settingNodes.put(
                IDEConstance.getSettingFileName(IDEConstance.SRV_FUNCTION_FILE),
                content);
            content.addContentChangedListener(this, project, IDEConstance.SRV_FUNCTION_FILE);
            functionPanel.setXMLContent(content);
            int index = addPage(functionPanel);
            setPageText(index, 
                    Messages.getString("TellerClientSettingsEditor.Function_Define_14"));
        }
        catch (Exception e)
        {
            reportProblem(
                BuildProblemObject.ERROR,
                "Exception: " + e.getMessage(),
                "",
                "",
                e);
        }
    }
    
    void createJavaScriptPage()
    {
       
    }
    
    /**
     * Adds the extern-resource page on a cloned EXTERN_RESOURCE_FILE node. The data-type page
     * holds the shared, uncloned node for the same file, so edits made there are not stored in
     * settingNodes.
     */
    void createExternResourcePage()
    {
        try
        {
        	resourceEditPanel = new ExternResourceEditPanel(getContainer(), SWT.NONE);
            XMLNode resourceNode = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
            resourceNode = (XMLNode)resourceNode.clone();
            settingNodes.put(
                IDEConstance.getSettingFileName(IDEConstance.EXTERN_RESOURCE_FILE),
                resourceNode);
            resourceNode.addContentChangedListener(this, project, IDEConstance.EXTERN_RESOURCE_FILE);
            resourceEditPanel.setXMLContent(resourceNode);
            int index = addPage(resourceEditPanel);
            // The tab label is a fixed string, not taken from Messages.
            setPageText(index,"外部字符串定义");
        }
        catch (Exception e)
        {
            reportProblem(
                BuildProblemObject.ERROR,
                "Exception: " + e.getMessage(),
                "",
                "",
                e);
        }
    }
    
    /**
     * Public wrapper, because MultiPageEditorPart.setActivePage is protected and callers outside
     * the class cannot use it.
     */
    public void setActivePageImpl(int idx){
    	setActivePage(idx);
    }
    /**
     * Removes the listener when the object is garbage-collected, in case that still happens after
     * dispose.
     */
    protected void finalize() throws Throwable
    {
        listener.removeListener();
        super.finalize();
    }
}

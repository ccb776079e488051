/*
 * Serves as the shared base of editors for transaction definition files that are held as an XML
 * node tree in the workspace. It tracks the dirty state through content-change events and writes
 * the tree back on save in the project's chosen XML encoding. It also passes build problems from
 * code generators into the plugin's problem list. The build routines share one pattern: a
 * dispatcher picks a routine by editorType, and that routine configures a generator with output
 * paths built from the project settings, runs it, reports progress and refreshes the output
 * folder. init must run first, because it fills the project, the paths and the settings that
 * saving and building read.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BIZBuilder;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.HTMLTransactionBuilder;
import com.obmerex.ide.builder.MCITransactionBuilder;
import com.obmerex.ide.builder.MVCBuilder;
import com.obmerex.ide.builder.TellerTransactionBuilder;
import com.obmerex.ide.builder.WFBuilder;
import com.obmerex.ide.builder.WSDLBuilder;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.views.dataDict.DataDictionaryView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Acts both as the listener for editor content changes and as the problem reporter handed to every
 * builder, so generator messages land in the same problem list as the editor's own.
 */
public abstract class TransactionEditor 
	extends EditorPart implements ContentChangedListener,BuildProblemReporter{
	/**
	 * Its saving flag is raised for the length of doSave, and dispose removes it from the
	 * workspace.
	 */
	public IDEEditorListener listener=null;

	/**tell if the editor has been modified */
    protected boolean isChanged = false;

    public IProject project;
	/**
	 * Project-relative path of the edited file, such as trx/a.xml; every problem report records it
	 * as the file.
	 */
	protected String relativeFilePath;
	/**
	 * Absolute location of the project on disk, used as the prefix for every generator output
	 * path.
	 */
	protected String projectRootPath;
	/**
	 * Project-relative output folder computed by the MCI and business builds and refreshed after
	 * they finish.
	 */
	protected String targetPath;
	protected IDEProjectSettings prjSettings;
	protected String settingPath;
	/**
	 * After init this holds the absolute path of the edited file, which is passed to every builder
	 * and to getGroupId.
	 */
	protected String editingFileName;
	
	/**
	 * Root of the edited document: doSave writes only when it is set, and the build routines read
	 * attributes such as classify and trxCode from it.
	 */
	protected XMLNode trxNode;

	/**
	 * Defaults to 0, which equals MCI_TRX.
	 */
	protected int editorType = 0;
	
    /**
     * HTML_TRX, KJAVA_TRX and WML_TRX share the HTML builder, while JSP_TEMPLET, HTML_LAYOUT and
     * HTML_TASK have no branch in the build dispatcher, so building does nothing for them.
     */
    public static int MCI_TRX = 0;
    public static int TELLER_TRX = 1;
    public static int HTML_TRX = 2;
    public static int JSP_TEMPLET = 3;
    public static int HTML_LAYOUT = 4;
    public static int HTML_TASK = 5;
    public static int KJAVA_TRX = 6;
    public static int WML_TRX = 7;
    public static int MVC = 8;
    public static int EMP_BUSINESS = 9;
    public static int WF = 10;
    
	/**
	 * @see org.eclipse.ui.part.EditorPart#doSave(IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) 
	{
		// listener must be set before the first save, or this throws. saving is true while the
		// file is rewritten and is reset before this returns.
		listener.saving=true;
		// With no tree, nothing is written, but the code below still marks the editor clean.
		if (trxNode != null)
        {
            StringBuffer strBuf = new StringBuffer();
            // One variable names both the XML declaration and the byte encoding, so the written
            // header matches the actual bytes.
            String encoding = IDEConstance.encoding;
            // prjSettings is null when init could not load the settings node; the default
            // encoding is used then.
            if (prjSettings != null && prjSettings.getSetXMLEncodeManually())
            {
                // The encoding is set on the node before serializing, so toXMLContent emits a
                // declaration naming the encoding used for getBytes.
                trxNode.setEncoding(prjSettings.getXMLEncoding());
                encoding = prjSettings.getXMLEncoding();
            }
            // Serializes the whole tree into the buffer starting at indent level 0.
            trxNode.toXMLContent(0,strBuf);
            try
            {
	            FileEditorInput input = (FileEditorInput) getEditorInput();
	            // FORCE writes the file even if the workspace copy is out of sync with the disk.
	            // A failed write leaves the editor dirty.
	            input.getFile().setContents(new ByteArrayInputStream(
	            		strBuf.toString().getBytes(encoding)), IResource.FORCE, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Cancelling the monitor tells the caller the save failed, and the early return
                // skips clearing isChanged.
                if (monitor != null) monitor.setCanceled(true);
                listener.saving = false;
                return;
            }
		
	        try
	        {
	            FileEditorInput input = (FileEditorInput) getEditorInput();
	            input.getFile();
	        }
	        catch (Exception e)
	        {
	        }
	        
	        // Runs only after a successful write, so the data dictionary view reflects the saved
	        // content.
	        DataDictionaryView.refreshCtxDataView(this);
        }
		
		// This runs whether or not trxNode was present, so saving leaves the editor clean unless the
		// write failed.
		isChanged = false;
		// Notifies the workbench so that the dirty marker in the tab and the save actions update.
		firePropertyChange(PROP_DIRTY);
		listener.saving = false;
	}

    /**
     * @see EditorPart#doSaveAs()
     */
    public void doSaveAs() 
    {
    }
    
	public void gotoMarker(IMarker marker)
    {

        }

    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException 
	{
		// Checked before the casts below, which would otherwise fail with a ClassCastException.
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		setSite(site);
		setInput(input);

        project = ((FileEditorInput) input).getFile().getProject();
        relativeFilePath = ((FileEditorInput) input).getFile()
                .getProjectRelativePath().toString();

        FileEditorInput finput = (FileEditorInput) getEditorInput();
        editingFileName = finput.getFile().getName();

        // The tab shows the bare file name. The tooltip joins the project location with the file
        // name only, so for /ws/demo and trx/a.xml it reads /ws/demo/a.xml.
        setPartName(editingFileName);
        setTitleToolTip(new StringBuffer(String.valueOf(project.getLocation().toString()))
                .append("/").append(finput.getFile().getName()).toString());
        // Replaces the bare name with the absolute path, for example /ws/demo/trx/a.xml, which the
        // builders and getGroupId need.
        editingFileName = new StringBuffer(String.valueOf(project.getLocation().toString()))
                .append("/").append(relativeFilePath).toString();

        projectRootPath=project.getLocation().toString();

        // A failure is only printed. prjSettings then stays null, and a save uses the default
        // encoding.
        try
        {
            XMLNode prjSettingsNode = IDEContent.getSettingNode(project,IDEConstance.PRJ_SETTINGS_FILE);
            prjSettings = new IDEProjectSettings(prjSettingsNode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Registers the shared part listener on the page that hosts this editor.
        IDEPartListener.init(site.getPage());

    }


	/** @see EditorPart#isSaveAsAllowed() */
	public boolean isSaveAsAllowed() 
	{
		// Save As is disabled, which matches the empty doSaveAs.
		return false;
	}

	/** @see WorkbenchPart#createPartControl(Composite) */
	public void createPartControl(Composite parent) 
	{
	}
    

	/** @see WorkbenchPart#setFocus() */
	public void setFocus() 
	{
	}

    /** @see EditorPart#isDirty() */
    public boolean isDirty() 
	{
		// The value is cleared by doSave and set by contentChanged.
		return isChanged;
	}

    /**
     * Interface for ContentChangedListener
     * 
     * @see ContentChangedListener#contentChanged(ContentChangedEvent)
     */
    public void contentChanged(ContentChangedEvent event) 
	{
		// Property events fire only on the clean-to-dirty transition: ten edits after a save fire
		// them once, and further edits fire nothing until the next save clears the flag.
		if (!isChanged) 
		{
			isChanged = true;
			firePropertyChange(PROP_DIRTY);
			// PROP_INPUT is fired as well, so listeners that watch the input also learn of the
			// first change.
			firePropertyChange(PROP_INPUT);
		}
	}
    public void reportProblem(int type, String msg, String location,
            String fileName, Exception e)
    {
        // Only the short message goes to the console, while the problem entry carries the full
        // detail.
        IDEContent.getConsole().println(msg);

        String detailMsg = msg;
        // When an exception is given, the detail is its printed stack trace; otherwise it repeats
        // msg.
        if (e != null)
        {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(bo));
            detailMsg = new String(bo.toByteArray());
        }

        // The location comes from the caller, but the file is always this editor's
        // relativeFilePath.
        BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg,
                project.getName(), location, relativeFilePath);

        ECCIDEPlugin.getDefault().addProblemElement(obj);
    }

    public void reportProblem(int type, String msg, String detail)
    {
        // An explicit detail replaces the message as detail. Unlike the other overload, this one
        // prints nothing to the console and leaves the location empty.
        String detailMsg = msg;
        if (detail != null)
            detailMsg = detail;

        BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg,
                project.getName(), "", relativeFilePath);

        ECCIDEPlugin.getDefault().addProblemElement(obj);
    }
    
    private void buildTrasaction()
    {
        // Chooses one build routine by editorType. Types with no matching branch fall through and
        // build nothing.
        if (editorType==MCI_TRX)
        {
            buildMCITransaction();  
        }
        else if (editorType==TELLER_TRX)
        {
            buildTellerTransaction();
        }
        else if (editorType==HTML_TRX || editorType==KJAVA_TRX || editorType==WML_TRX)
        {
            buildHTMLTransaction();
        }    
        else if (editorType==MVC)
        {
            buildMVCModel();
        }
        else if (editorType==WF)
        {
            buildWFModel();
        }
        else if(editorType==EMP_BUSINESS){
        	buildEMPBusiness();
        }
    }
    private void buildEMPBusiness() {
    	// Runs two generators, business logic and WSDL, over the same file into the same folder.
    	BIZBuilder builder=new BIZBuilder();
    	WSDLBuilder wsdlBuilder=new WSDLBuilder();
    	String classify=trxNode.getAttrValue("classify");
        // For settings WebContent, settings and biz this yields WebContent/settings/biz, and
        // outPutPath then becomes /ws/demo/WebContent/settings/biz. prjSettings must have been
        // loaded by init.
        targetPath = new StringBuffer(String.valueOf(prjSettings.getWebContentPath())).append("/")
                        .append(prjSettings.getSettingsRootPath()).append("/")
                        .append(prjSettings.getBusinessLogicPath()).toString();
            
        String outPutPath=new StringBuffer(String.valueOf(projectRootPath)).append("/")
    			.append(targetPath).toString();
        builder.setOutputPath(outPutPath);
        wsdlBuilder.setOutputPath(outPutPath);
        if (prjSettings.getSetXMLEncodeManually())
        {
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
            wsdlBuilder.setXMLEncoding(prjSettings.getXMLEncoding());
        }
        builder.setProblemReporter(this);
        wsdlBuilder.setProblemReporter(this);
        // The business build runs and its finished message is reported before the WSDL build
        // starts, so the message can come before WSDL errors.
        builder.buildMCITransaction(editingFileName);
        this.reportProblem(0,
                com.obmerex.ide.popup.actions.Messages
                .getString("BuildMCITrxAction.Build_ECC_MCI_Trx_finished_!_3"),
                relativeFilePath, "", null);
        wsdlBuilder.buildMCITransaction(editingFileName);
        String trxCode=trxNode.getAttrValue("trxCode");
        try
        {
        	// Refreshes the workspace so the generated files become visible. A failure is only
        	// printed.
        	project.getFolder(targetPath).refreshLocal(IResource.DEPTH_INFINITE,null);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        
	}
    
    
    private void buildMCITransaction()
    {
        // The MCI build uses the same output folder layout as the business build.
        MCITransactionBuilder builder = new MCITransactionBuilder();
        String classify=trxNode.getAttrValue("classify");
        targetPath = new StringBuffer(String.valueOf(prjSettings.getWebContentPath())).append("/")
                .append(prjSettings.getSettingsRootPath()).append("/")
                .append(prjSettings.getBusinessLogicPath()).toString();
            
        String outPutPath=new StringBuffer(String.valueOf(projectRootPath)).append("/")
			.append(targetPath).toString();
        builder.setOutputPath(outPutPath);
        if (prjSettings.getSetXMLEncodeManually())
        {
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
        }
        builder.setProblemReporter(this);

        // The setters run in order, so an exception skips all the remaining dependencies, yet the
        // build below still runs with whatever was set.
        try
        {
            // load the dependent model
            builder.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(
                    project, IDEConstance.DATA_DICTIONARY_PRF));
            builder.setFlowEditorProfile(ModuleUtility.getActionFlowProfile(
                    project));
            builder.setServiceEditorProfile(IDEProfile.getEditorProfile(
                    project, IDEConstance.SRV_SVC_PRF));
            
            builder.setDataDictionary(IDEContent.getSettingNode(project,
                    IDEConstance.DATA_DICTIONARY_FILE));
            builder.setFlow(IDEContent.getSettingNode(project,IDEConstance.SRV_FLOW_FILE));
            builder.setHostSettings(IDEContent.getSettingNode(project,
                    IDEConstance.HOST_FILE));
            builder.setPackageType(IDEContent.getSettingNode(project,
                    IDEConstance.PKG_TYPE_FILE));
            builder.setChannelSettingsNode(IDEContent.getSettingNode(project,
                    IDEConstance.CHANNEL_DEFINE));
            builder.setStateMachineEditorProfile(IDEProfile.getEditorProfile(
                    project, IDEConstance.STATE_MACHINE_PRF));
            builder.setStateEditorProfile(ModuleUtility.getActionFlowProfile(
                    project));
            builder.setCommonStates(IDEContent.getSettingNode(project,
                    IDEConstance.MCI_STATES__FILE));
            builder.setCommonStateMachine(IDEContent.getSettingNode(project,
                    IDEConstance.MCI_STATE_MACHINE_FILE));
            // This preference read sits inside the try, so an earlier failure leaves the flag at
            // the builder's default.
            builder
                    .setBuildStateMachineAsOperation(ECCIDEPlugin.getDefault()
                            .getPreferenceStore().getBoolean(
                                    "buildStateMachineAsOperation"));
        }
        catch (Exception e)
        {
            // No exception is passed, so the problem detail equals this message.
            reportProblem(BuildProblemObject.ERROR, "Exception: "
                    + e.getMessage(), "", "", null);
        }
        
        // Runs even when loading the dependencies failed.
        builder.buildMCITransaction(editingFileName);
        this.reportProblem(0,
                com.obmerex.ide.popup.actions.Messages
                .getString("BuildMCITrxAction.Build_ECC_MCI_Trx_finished_!_3"),
                relativeFilePath, "", null);
        String trxCode=trxNode.getAttrValue("trxCode");
        try
        {
        	project.getFolder(targetPath).refreshLocal(IResource.DEPTH_INFINITE,null);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        
    }
    
    private void buildTellerTransaction()
    {
        // The teller build writes operations, views and receipts under a tellerClient folder, then
        // creates the task info.
        TellerTransactionBuilder builder = new TellerTransactionBuilder();
        builder.setProblemReporter(this);
        if (prjSettings.getSetXMLEncodeManually())
        {
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
        }
        
        try
        {
            // load the dependent model
            builder.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(
                    project, IDEConstance.DATA_DICTIONARY_PRF));
            builder.setFlowEditorProfile(IDEProfile.getEditorProfile(project,
                    IDEConstance.CLT_FLOW_PRF));
            builder.setServiceEditorProfile(IDEProfile.getEditorProfile(
                    project, IDEConstance.CLT_SVC_PRF));
            builder.setDataDictionary(IDEContent.getSettingNode(project,
                    IDEConstance.DATA_DICTIONARY_FILE));
            builder.setFlow(IDEContent.getSettingNode(project, IDEConstance.CLT_FLOW_FILE));
            builder.setFmtHeader(IDEContent.getSettingNode(project,
                    IDEConstance.CLT_HEAD_FILE));
            builder.setPackageType(IDEContent.getSettingNode(project,
                    IDEConstance.PKG_TYPE_FILE));
            builder.setStateMachineEditorProfile(IDEProfile.getEditorProfile(
                    project, IDEConstance.STATE_MACHINE_PRF));
            builder.setStateEditorProfile(IDEProfile.getEditorProfile(project,
                    IDEConstance.CLT_FLOW_PRF));
            builder.setCommonStates(IDEContent.getSettingNode(project,
                    IDEConstance.CLT_STATES_FILE));
            builder.setCommonStateMachine(IDEContent.getSettingNode(project,
                    IDEConstance.CLT_STATE_MACHINE_FILE));
        }
        catch (Exception e)
        {
            // The exception is passed here, so the problem detail holds its stack trace.
            this.reportProblem(BuildProblemObject.ERROR, "Exception: "
                    + e.getMessage(), "", "", e);
        }

        // This sits outside the try, so the flag is set even when loading the dependencies failed.
        builder
                .setBuildStateMachineAsOperation(ECCIDEPlugin.getDefault()
                        .getPreferenceStore().getBoolean(
                                "buildStateMachineAsOperation"));

        // Recomputed from the project location before the paths are built.
        projectRootPath=project.getLocation().toString();
        String webContentPath = prjSettings.getWebContentPath();
        // With /ws/demo and WebContent, rootPath is /ws/demo/WebContent/tellerClient/ and
        // operations go to /ws/demo/WebContent/tellerClient/operations.
        String rootPath = new StringBuffer(String.valueOf(projectRootPath)).append("/").append(
                webContentPath).append("/tellerClient/").toString();

        String savingPath = new StringBuffer(String.valueOf(projectRootPath)).append("/").append(
                webContentPath).append("/tellerClient/operations").toString();
        builder.setOutputPath(savingPath);
        // The same builder is reused, with its output path reset before each step: the transaction
        // goes to operations, then the views to views, then the receipts to receipts.
        builder.buildTellerTransaction(editingFileName);
        this.reportProblem(0,
                com.obmerex.ide.popup.actions.Messages.getString("BuildTellerTrxAction.Build_ECC_Teller_Transaction_finished_!_3"),
                relativeFilePath, "", null);

        // build teller client views
        builder.setOutputPath(new StringBuffer(String.valueOf(rootPath)).append("views")
                .toString());
        builder.buildTellerView(editingFileName);
        this.reportProblem(0,
                com.obmerex.ide.popup.actions.Messages.getString("BuildTellerTrxAction.Build_ECC_Teller_View_finished_!_6"),
                relativeFilePath, "", null);
        // build teller client receipts
        builder
                .setOutputPath(new StringBuffer(String.valueOf(rootPath)).append("receipts")
                        .toString());
        builder.buildTellerReceipt(editingFileName);
        this.reportProblem(0,
                com.obmerex.ide.popup.actions.Messages.getString("BuildTellerTrxAction.Build_ECC_Teller_Receipt_finished_!_9"),
                relativeFilePath, "", null);
        // add to task info
        addToTaskInfo(trxNode);
        // Reported after addToTaskInfo returns, even if that method reported a failure of its own.
        this.reportProblem(0,com.obmerex.ide.popup.actions.Messages.getString("BuildTellerTrxAction.Add_Teller_Transaction_to_TaskInfo_finished_!_11"),
                relativeFilePath, "", null);

        try
        {
            // One refresh of rootPath covers the operations, views and receipts folders written
            // above.
            project.getFolder(rootPath).refreshLocal(IResource.DEPTH_INFINITE,
                    null);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }
    
    private void buildMVCModel()
    {
        MVCBuilder builder = new MVCBuilder();
        
        // For WebContent this is WebContent/WEB-INF, the project-relative folder that is also
        // refreshed at the end.
        String settingsPath = new StringBuffer(String.valueOf(prjSettings.getWebContentPath()))
                        .append("/WEB-INF")
                        .toString();
        String savingPath = new StringBuffer(String.valueOf(projectRootPath)).append("/")
				.append(settingsPath).toString();
        
        builder.setOutputPath(savingPath);
        if (prjSettings.getSetXMLEncodeManually())
        {
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
        }

        try
        {
            builder.setProblemReporter(this);
        }
        catch (Exception e)
        {
            this.reportProblem(BuildProblemObject.ERROR, "Exception: "+e, "", "", e);
        }
        
        // Runs even if setting the reporter failed.
        builder.buildMVCModel(editingFileName);
        this.reportProblem(BuildProblemObject.MESSAGE,
                "Build the MVC model finished!", relativeFilePath, "", null);
        
        try
        {
            // A refresh failure is printed to stdout and not reported as a problem.
            project.getFolder(settingsPath).refreshLocal(IResource.DEPTH_INFINITE,
                    null);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        
    }
    
    private void buildWFModel()
    {
        WFBuilder builder = new WFBuilder();
        
        // The workflow build uses the same WEB-INF folder layout as the MVC build.
        String settingsPath = new StringBuffer(String.valueOf(prjSettings.getWebContentPath()))
                        .append("/WEB-INF")
                        .toString();
        String savingPath = new StringBuffer(String.valueOf(projectRootPath)).append("/")
				.append(settingsPath).toString();
        
        builder.setOutputPath(savingPath);
        if (prjSettings.getSetXMLEncodeManually())
        {
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
        }

        try
        {
            builder.setProblemReporter(this);
        }
        catch (Exception e)
        {
            this.reportProblem(BuildProblemObject.ERROR, "Exception: "+e, "", "", e);
        }
        
        // Runs even if setting the reporter failed.
        builder.buildWFModel(editingFileName);
        this.reportProblem(BuildProblemObject.MESSAGE,
                "Build the MVC model finished!", relativeFilePath, "", null);
        
        try
        {
            project.getFolder(settingsPath).refreshLocal(IResource.DEPTH_INFINITE,
                    null);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        
    }
    
    
    private void buildHTMLTransaction()
    {
        HTMLTransactionBuilder builder = new HTMLTransactionBuilder();
        // Starts as webContent/settingsRoot, for example WebContent/settings.
        String settingsPath = new StringBuffer(String.valueOf(prjSettings.getWebContentPath()))
                        .append("/")
                        .append(prjSettings.getSettingsRootPath()).toString();
        String appendPath = null;
        // Each channel type chooses its own logic subfolder and JSP path from the settings.
        if (editorType==HTML_TRX)
        {
            appendPath = prjSettings.getHtmlLogicPath();
            builder.setJspPath(prjSettings.getHtmlJspPath());
        }
        else if (editorType==WML_TRX)
        {
            appendPath = prjSettings.getWmlLogicPath();
            builder.setJspPath(prjSettings.getWmlJspPath());
        }
        else if (editorType ==KJAVA_TRX)
        {
            appendPath = prjSettings.getKjavaLogicPath();
            builder.setJspPath(prjSettings.getKJavaJspPath());
        }            
        
        // A null or empty logic path leaves the folder at WebContent/settings; with html it
        // becomes WebContent/settings/html.
        if (appendPath!=null && appendPath.length()>0)
        {
            settingsPath = new StringBuffer(String.valueOf(settingsPath)).append("/")
                            .append(appendPath).toString();
        }
        String savingPath = new StringBuffer(String.valueOf(projectRootPath)).append("/")
				.append(settingsPath).toString();
        builder.setTargetPath(savingPath);
        if (prjSettings.getSetXMLEncodeManually())
        {
            builder.setXMLEncoding(prjSettings.getXMLEncoding());
        }

        try
        {
            // If loading the script functions throws, setProblemReporter is also skipped, and the
            // build still runs.
            XMLNode jsFunctionNode = IDEContent.getSettingNode(project,IDEConstance.JAVA_SCRIPT_FUNC_FILE);
            builder.setJSFunctionNode(jsFunctionNode);
            builder.setProblemReporter(this);
        }
        catch (Exception e)
        {
            this.reportProblem(BuildProblemObject.ERROR, "Exception: "+e, "", "", e);
        }
        
        // Uses the target path set above, and its messages reach this editor only if
        // setProblemReporter ran.
        builder.buildHtmlTransaction(editingFileName);
        this.reportProblem(BuildProblemObject.MESSAGE,
                com.obmerex.ide.popup.actions.Messages
                .getString("BuildHtmlTrxAction.Build_ECC_Html_Trx_finished_!_3"),
                relativeFilePath, "", null);
        
        
        try
        {
            // The refreshed folder is the same project-relative path the files were written to.
            project.getFolder(settingsPath).refreshLocal(IResource.DEPTH_INFINITE,
                    null);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        
    }
    /**
     * Builds a TaskInfo node for a teller transaction from its code, name, views and links. Any
     * exception is caught and reported as a type 2 problem.
     */
    private void addToTaskInfo(XMLNode TellerTrxNode)
    {
        try
        {
            String classify = null;
            classify = TellerTrxNode.getAttrValue("classify");
            String trxCode = TellerTrxNode.getAttrValue("trxCode");
            if (TellerTrxNode == null)
                return;
            // Fixed attributes: for trxCode T01 the operation name becomes T01CltOp, and both name
            // and longDescription take trxName.
            XMLNode taskInfo = new XMLNode();
            taskInfo.setNodeName("TaskInfo");
    
            taskInfo.setAttrValue("transactionCode", trxCode);
            taskInfo.setAttrValue("name", TellerTrxNode.getAttrValue("trxName"));
            taskInfo.setAttrValue("longDescription", TellerTrxNode
                    .getAttrValue("trxName"));
            taskInfo.setAttrValue("isXMLView", "true");
            taskInfo.setAttrValue("financialFlag", "false");
            // make default operation name
            taskInfo.setAttrValue("operationName", trxCode + "CltOp");
    
            XMLNode viewsNode = TellerTrxNode.getChild("views");
    
            // The loop runs only when a views child exists. Each view whose type matches
            // overwrites the name set by an earlier match, so the last match wins.
            for (int i = 0; viewsNode != null && i < viewsNode.getChilds().size(); i++)
            {
                XMLNode viewNode = (XMLNode) viewsNode.getChilds().elementAt(i);
                String viewType = viewNode.getAttrValue("viewType");
    
                if (viewType == null)
                    continue;
    
                // A type containing Input or In/Out sets the input view name, and one containing
                // Output sets the output view name; the tests are substring checks and
                // case-sensitive.
                int inIdx = viewType.indexOf("Input");
                int inOutIdx = viewType.indexOf("In/Out");
                int outIdx = viewType.indexOf("Output");
                if (inIdx != -1 || inOutIdx != -1)
                {
                    // related to input view
                    // make default name for it
                    if (classify != null)
                    {
                        // With classify dep, trxCode T01 and id V1 the name is dep/T01V1; without
                        // classify it is T01V1.
                        taskInfo.setAttrValue("inputViewName", new StringBuffer(
                                String.valueOf(classify)).append("/").append(trxCode)
                                .append(viewNode.getAttrValue("id")).toString());
                    }
                    else
                        taskInfo.setAttrValue("inputViewName", new StringBuffer(
                                String.valueOf(trxCode)).append(viewNode.getAttrValue("id"))
                                .toString());
                }
                if (outIdx != -1)
                {
                    // related to output view
                    // make default name for it
                    if (classify != null)
                    {
                        taskInfo.setAttrValue("outputViewName", new StringBuffer(
                                String.valueOf(classify)).append("/").append(trxCode)
                                .append(viewNode.getAttrValue("id")).toString());
                    }
                    else
                        taskInfo.setAttrValue("outputViewName", new StringBuffer(
                                String.valueOf(trxCode)).append(viewNode.getAttrValue("id"))
                                .toString());
                }
            }
            XMLNode linkTasks = TellerTrxNode.getChild("trxLinks");
            // With no trxLinks child, the method returns after the views, and no LinkTask nodes
            // are made.
            if (linkTasks == null || linkTasks.getChilds() == null)
                return;
            for (int i = 0; i < linkTasks.getChilds().size(); i++)
            {
                XMLNode linkTask = (XMLNode) linkTasks.getChilds().elementAt(i);
    
                XMLNode taskLink = new XMLNode();
                // The LinkTask child is attached before it is filled, so it is already part of
                // taskInfo while its attributes are set.
                taskInfo.add(taskLink);
                taskLink.setNodeName("LinkTask");
                // Copies every attribute of the link except id.
                Enumeration keys = linkTask.getAttrs().keys();
                while (keys.hasMoreElements())
                {
                    String key = (String) keys.nextElement();
                    if (key.equals("id"))
                        continue;
                    taskLink.setAttrValue(key, linkTask.getAttrValue(key));
                }
            }
        }
        catch (Exception e)
        {
            // Type 2 is used for this report, and the exception is passed so its stack trace
            // becomes the detail.
            this.reportProblem(2,com.obmerex.ide.popup.actions.Messages.getString("BuildTellerTrxAction.Failed_to_add_this_teller_trx_to_taskInfo_!_Exception___39")+e, "", "", e);
        }
    }
    
    /**
     * get build group id
     * 
     * @return the group id of the edited file
     */
    public String getGroupId()
    {
        // Relies on editingFileName holding the absolute path set in init.
        return IDEContent.getGroupId(editingFileName);
    }   


    

    public void dispose()
    {
        // The workspace keeps the listener, which holds the edited node and through it this
        // editor, so it is removed here; finalize alone would never run.
        if (listener != null)
            listener.removeListener();
        super.dispose();
    }

    protected void finalize() throws Throwable
	{
		// This runs when the object is collected, after dispose has already removed the listener.
		listener.removeListener();
		super.finalize();
	}
}

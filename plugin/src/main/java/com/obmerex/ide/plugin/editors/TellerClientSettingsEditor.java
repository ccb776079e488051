/*
 * Presents a project's teller client configuration as one Eclipse multi-page editor with one page
 * per settings area. On save it writes the changed settings back and can build output from them.
 * Each create*Page method builds a panel and feeds it profiles and setting nodes from IDEProfile
 * and IDEContent. For the part a page edits, it stores a clone in settingNodes and registers this
 * editor as that clone's change listener. contentChanged marks the editor dirty and records which
 * setting file codes and which of the three cloned client profiles changed. doSave writes just
 * those recorded items, clears the records and, when the autoBuild preference is set, runs
 * buildTellerClientSettings. That method drives a TellerProjectBuilder and reports through the
 * reportProblem methods.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.TellerProjectBuilder;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.TellerCSHeadPanel;
import com.obmerex.ide.editor.flow.OpFlowFramePanel;
import com.obmerex.ide.editor.format.FormatsEditPanel;
import com.obmerex.ide.editor.function.FunctionEditPanel;
import com.obmerex.ide.editor.pattern.PatternMainPanel;
import com.obmerex.ide.editor.project.ProjectMainPanel;
import com.obmerex.ide.editor.project.ProjectSettingsPanel;
import com.obmerex.ide.editor.service.ServiceMainPanel;
import com.obmerex.ide.editor.statemachine.StateMachineFramePanel;
import com.obmerex.ide.editor.teller.msr.TellerMSRDefinePanel;
import com.obmerex.ide.editor.teller.passbook.TellerPassbookDefinePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.popup.actions.Messages;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Serves as the ContentChangedListener for every cloned node and the three cloned profiles, and as
 * the BuildProblemReporter handed to the builder, so both edits and build errors come back into
 * this one object.
 */
public class TellerClientSettingsEditor extends MultiPageEditorPart implements ContentChangedListener,BuildProblemReporter {

	/**
	 * Project that owns the edited file; set in init and read by every page, save and build step,
	 * so init must run before createPages.
	 */
	private IProject project;
	
	ProjectMainPanel projectMainPanel;
	ProjectSettingsPanel cltSettingsPanel; // 服务器端部分设置面板
	OpFlowFramePanel cltFlowPanel;// 柜员端流程面板
	StateMachineFramePanel stateMachinePanel;
	PatternMainPanel tellerPatternPanel;
	FunctionEditPanel functionPanel;
	TellerCSHeadPanel csHeadpanel;// 柜员端与服务端协议包头设置。
	private TellerPassbookDefinePanel tellerPassbookDefinePanel;
	private TellerMSRDefinePanel tellerMSRDefinePanel;
	
	/**
	 * Dirty flag returned by isDirty; set by the first change event and cleared only at the end of
	 * doSave.
	 */
	private boolean isChanged = false;

	/**
	 * Parsed from PRJ_SETTINGS_FILE in init; stays null if that read fails, and
	 * buildTellerClientSettings then stops with an error instead of building.
	 */
	private IDEProjectSettings prjSettings;
	
	/**
	 * These three hold the clones made in createPrjMainSettingsPage; contentChanged identifies a
	 * changed profile by comparing the event source with these exact objects, and doSave writes
	 * these objects.
	 */
	private EditorProfile cltActionProfile ;//客户端操作配置信息
	private EditorProfile cltServiceProfile ;//客户端服务配置信息
	private EditorProfile cltTaskProfile;//任务属性配置信息
	/**
	 * Capacity of both change lists below: at most 30 distinct codes each between two saves.
	 */
	private int changeLen=30;
	/**
	 * Profile type codes changed since the last save, without duplicates; only slots 0 to
	 * curProLen-1 are meaningful.
	 */
	private int[] changedProfileFiles=new int[changeLen];// 存放改变过的Profile类型
	/**
	 * Setting file codes changed since the last save, without duplicates, filled up to curSetLen;
	 * each code maps through IDEConstance.getSettingFileName to its clone's key in settingNodes.
	 */
	private int[] changedSettingsFiles=new int[changeLen];// 存放改变过的content
	/**
	 * Used lengths of the two arrays; doSave resets both to 0 after writing, so old entries are
	 * overwritten later rather than cleared.
	 */
	int curProLen=0;
	int curSetLen=0;
	/**
	 * Maps a setting file name to the cloned XMLNode its page edits; doSave reads clones from
	 * here, so a page that throws before its put leaves nothing to save for that file.
	 */
	private Hashtable settingNodes = new Hashtable();

	/**
	 * Builds the project main page, where the flow, service and task profiles are edited; any
	 * exception is reported as a build problem and the page may be left partly set up.
	 */
	void createPrjMainSettingsPage(){
		try{
			projectMainPanel = new ProjectMainPanel(getContainer(), SWT.NONE);
			int index=addPage(projectMainPanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.project_Expands_1")); //$NON-NLS-1$
			
			// 获取客户端EditorProfile配置信息
			cltActionProfile = IDEProfile.getEditorProfile(project, IDEConstance.CLT_FLOW_PRF);// 得到动作catalog
			cltServiceProfile = IDEProfile.getEditorProfile(project, IDEConstance.CLT_SVC_PRF); // 客户Service
			cltTaskProfile = IDEProfile.getEditorProfile(project, IDEConstance.CLT_TASK_PRF); // 任务属性
			// Cloning comes after the fetch and before addEditorProfile, so the panel edits the
			// clones, not the objects IDEProfile returned, and contentChanged's identity checks
			// against these fields match what the panel edits.
			cltActionProfile = (EditorProfile)cltActionProfile.clone();
			cltServiceProfile = (EditorProfile)cltServiceProfile.clone();
			cltTaskProfile = (EditorProfile)cltTaskProfile.clone();
			projectMainPanel.addEditorProfile(Messages.getString("TellerClientSettingsEditor.Teller_Client_Flow_1"),cltActionProfile); //$NON-NLS-1$
			projectMainPanel.addEditorProfile(Messages.getString("TellerClientSettingsEditor.Client_Service_2"),cltServiceProfile); //$NON-NLS-1$
			projectMainPanel.addEditorProfile(Messages.getString("TellerClientSettingsEditor.Task_property_3"),cltTaskProfile); //$NON-NLS-1$
			projectMainPanel.setFunctionProfile(IDEProfile.getEditorProfile(project,IDEConstance.FUNCTIONPROFILES));
			// The function profile and function node are passed as returned, not cloned like the
			// three profiles above.
			projectMainPanel.setFunctionXMLNode(IDEContent.getSettingNode(project,IDEConstance.CLT_FUNCTION_FILE));
			// Events from the panel reach contentChanged; only those whose source is one of the
			// three cloned profiles get recorded for saving.
			projectMainPanel.addContentChangedListener(this, this.project);
			
		}catch(Exception e){
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception: " + e.getMessage(),
				"",""
				,e);
		}
	}
	
	/**
	 * Builds the client service page, given the project's file-system location as its root path
	 * and a clone of CLT_SVC_FILE to edit.
	 */
	void createPrjClientServiceSettingsPage(){
		try{
			ServiceMainPanel cltServicePanel = new ServiceMainPanel(getContainer(), SWT.NONE,null);
			cltServicePanel.setRootPath(this.project.getLocation().toString());
			int index=addPage(cltServicePanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.Client_Service_Defines_6")); //$NON-NLS-1$
			
			cltServicePanel.setServiceEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.CLT_SVC_PRF));
			XMLNode svcNode = IDEContent.getSettingNode(project,IDEConstance.CLT_SVC_FILE);
			svcNode=(XMLNode)svcNode.clone();
			// The clone is stored under the setting file name built from the same code it is
			// registered with below; doSave needs the code and the key to agree to find this
			// clone.
			this.settingNodes.put(IDEConstance.getSettingFileName(
					IDEConstance.CLT_SVC_FILE), svcNode);
			svcNode.addContentChangedListener(this, this.project, IDEConstance.CLT_SVC_FILE);
			cltServicePanel.setServiceXMLNode(svcNode);
		}catch(Exception e){
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception: " + e.getMessage(),
				"",""
				,e);
		}
	}
	
	/**
	 * Builds the client flow page; the flow profile here is fetched from IDEProfile directly, not
	 * the clone held in cltActionProfile.
	 */
	void createClientFlowPage(){
		try{
			cltFlowPanel = new OpFlowFramePanel(getContainer(), SWT.NONE);
			int index=addPage(cltFlowPanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.Teller_Client_Flow_8"));
			
			EditorProfile profile = IDEProfile.getEditorProfile(project, IDEConstance.CLT_FLOW_PRF);// 得到动作catalog
			cltFlowPanel.setEditorProfile(profile);
			XMLNode flow = IDEContent.getSettingNode(project, IDEConstance.CLT_FLOW_FILE);
			flow=(XMLNode)flow.clone();
			this.settingNodes.put(IDEConstance.getSettingFileName(
					IDEConstance.CLT_FLOW_FILE), flow);
			flow.addContentChangedListener(this, this.project, IDEConstance.CLT_FLOW_FILE);
			cltFlowPanel.setXMLNode(flow);
		}catch(Exception e){
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception: " + e.getMessage(),
				"",""
				,e);
		}
	}
	
	/**
	 * Builds the state machine page. Only the CLT_STATE_MACHINE_FILE node is cloned and tracked.
	 * The data dictionary, common services and common states are passed as fetched and get no
	 * listener here. CLT_FLOW_PRF doubles as the state editor profile, as it does in the build.
	 */
	private void createClientStateMachinePage() {
		try {
			stateMachinePanel = new StateMachineFramePanel(getContainer(),SWT.NONE);
			
			int index=addPage(stateMachinePanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.StateMachine_Define_1"));
			
			EditorProfile dataProfile = IDEProfile.getEditorProfile(project,
					IDEConstance.DATA_DICTIONARY_PRF);
			XMLNode dataDictionary = IDEContent.getSettingNode(this.project,IDEConstance.DATA_DICTIONARY_FILE);
			stateMachinePanel.setDataEditorProfile(dataProfile);
			stateMachinePanel.setDataDictionary(dataDictionary);
			stateMachinePanel.setCommonServiceNode(IDEContent.getSettingNode(
					this.project, IDEConstance.SRV_SVC_FILE));
			stateMachinePanel.setStateMachineEditorProfile(IDEProfile.getEditorProfile(
					this.project,IDEConstance.STATE_MACHINE_PRF));
			stateMachinePanel.setStateEditorProfile(IDEProfile.getEditorProfile(
					this.project,IDEConstance.CLT_FLOW_PRF));
			stateMachinePanel.setCommonStates(IDEContent.getSettingNode(
					this.project,IDEConstance.CLT_STATES_FILE));
			XMLNode state = IDEContent.getSettingNode(this.project,
					IDEConstance.CLT_STATE_MACHINE_FILE);
			state=(XMLNode)state.clone();
			this.settingNodes.put(IDEConstance.getSettingFileName(
					IDEConstance.CLT_STATE_MACHINE_FILE), state);
			state.addContentChangedListener(this, this.project, IDEConstance.CLT_STATE_MACHINE_FILE);
			stateMachinePanel.setCommonStateMachine(state);
		} catch (Exception e) {
			this.reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
		}
	}
	
	/**
	 * Builds the client settings page; unlike the flow page it sets up content before addPage,
	 * which does not change how the clone is tracked.
	 */
	void createClientPrjSettingsPage(){
		try{
			cltSettingsPanel = new ProjectSettingsPanel(getContainer(), SWT.NONE);
			cltSettingsPanel.setEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.SETTINGS_PRF));
			XMLNode content = IDEContent.getSettingNode(project,
					IDEConstance.CLT_SETTINGS_FILE);
			content=(XMLNode)content.clone();
			this.settingNodes.put(IDEConstance.getSettingFileName(
					IDEConstance.CLT_SETTINGS_FILE), content);
			content.addContentChangedListener(this, this.project, IDEConstance.CLT_SETTINGS_FILE);
			cltSettingsPanel.setXMLContent(content);
			int index=addPage(cltSettingsPanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.Client_Server_Settings_10"));
		}catch(Exception e){
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception: " + e.getMessage(),
				"",""
				,e);
		}
	}
	
	/**
	 * Builds the pattern page: pattern and data dictionary profiles plus the data dictionary as
	 * fetched, and a tracked clone of CLT_PATTERN_FILE.
	 */
	void createClientPatternPage(){
		try{
			tellerPatternPanel = new PatternMainPanel(getContainer(), SWT.NONE);
			tellerPatternPanel.setPatternEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.PATTERNPROFILES));
			tellerPatternPanel.setDataEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.DATA_DICTIONARY_PRF));
			tellerPatternPanel.setDataDictionary(IDEContent.getSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE));
			XMLNode content = IDEContent.getSettingNode(project, IDEConstance.CLT_PATTERN_FILE);
			content=(XMLNode)content.clone();
			this.settingNodes.put(IDEConstance.getSettingFileName(
					IDEConstance.CLT_PATTERN_FILE), content);
			content.addContentChangedListener(this, this.project, IDEConstance.CLT_PATTERN_FILE);
			tellerPatternPanel.setPatternXMLNode(content);
			int index=addPage(tellerPatternPanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.Pattern_Define_12"));
		}catch(Exception e){
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception: " + e.getMessage(),
				"",""
				,e);
		}
	}
	
	/**
	 * Builds the function page, editing a tracked clone of CLT_FUNCTION_FILE; the main page's
	 * function node is the uncloned one.
	 */
	void createClientFunctionPage(){
		try{
			this.functionPanel = new FunctionEditPanel(getContainer(), SWT.NONE);
			this.functionPanel.setEditorProfile(IDEProfile.getEditorProfile(project,IDEConstance.FUNCTIONPROFILES));
			XMLNode content = IDEContent.getSettingNode(project,IDEConstance.CLT_FUNCTION_FILE);
			content=(XMLNode)content.clone();
			this.settingNodes.put(IDEConstance.getSettingFileName(IDEConstance.CLT_FUNCTION_FILE), content);
			content.addContentChangedListener(this, this.project, IDEConstance.CLT_FUNCTION_FILE);
			this.functionPanel.setXMLContent(content);
			int index=addPage(this.functionPanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.Function_Define_14"));
		}catch(Exception e){
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception: " + e.getMessage(),
				"",""
				,e);
		}
	}
	
	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		// Call order fixes page indices, so the main page is index 0, which gotoMarker uses. Each
		// creator catches its own exception, so later pages are still created; a page that throws
		// before addPage is missing, and the pages after it shift down.
		createPrjMainSettingsPage();// 工程主配置
		
		// createTaskManagePage has an empty body, so no page is added here.
		createTaskManagePage();// 任务管理
		createClientFlowPage();// 柜员端流程
		this.createClientStateMachinePage();//  柜员状态机
		createClientPatternPage();// 自定义模式
		createClientFunctionPage();// 自定义函数
		
		createClientPrjSettingsPage();// 服务器端配置
		createPrjClientServiceSettingsPage();// 客户端服务
		
		createClientCSHeadPage();// 柜员端与服务端协议包头设置。		
		createGenFormatsPage();// 代制格式设置
		
		this.createPassbookPage();
		this.createMSRPage();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#gotoMarker(org.eclipse.core.resources.IMarker)
	 */
	public void gotoMarker(IMarker marker) {
		// Every marker opens the first page, the project main page; the marker itself is not read.
		this.setActivePage(0);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Writes each recorded profile code. For the three client profile codes the matching clone
		// is passed explicitly as the profile to store.
		for (int i = 0; i < this.curProLen; i++) {
			IDEProfile.saveEditorProfile(this.project, this.changedProfileFiles[i]);
			if(this.changedProfileFiles[i]==IDEConstance.CLT_FLOW_PRF)
				IDEProfile.saveEditorProfile(this.project, this.changedProfileFiles[i],cltActionProfile);
			else if(this.changedProfileFiles[i]==IDEConstance.CLT_SVC_PRF)
				IDEProfile.saveEditorProfile(this.project, this.changedProfileFiles[i],cltServiceProfile);
			else if(this.changedProfileFiles[i]==IDEConstance.CLT_TASK_PRF) {
				IDEProfile.saveEditorProfile(this.project, this.changedProfileFiles[i],cltTaskProfile);
			}
		}
		// Writes each recorded setting file's clone; for example, after edits on the flow page and
		// then the service page, curSetLen is 2 and both clones are saved in that order.
		for(int i=0;i<this.curSetLen;i++){
			IDEContent.saveSettingNode(this.project, this.changedSettingsFiles[i],
					(XMLNode)this.settingNodes.get(IDEConstance.getSettingFileName(
					this.changedSettingsFiles[i])));
		}
		// Counts reset only after both loops, so the next save writes only later changes. The
		// build below reads through IDEContent, not the clones, and runs after the writes.
		curProLen=0;
		curSetLen=0;
		//生成代码
        if(ECCIDEPlugin.getDefault().getPreferenceStore().getBoolean("autoBuild"))
        	this.buildTellerClientSettings();
		// An exception from a write above leaves this unreached, so the editor stays dirty;
		// otherwise PROP_DIRTY lets the workbench clear its unsaved mark.
		isChanged = false;
		this.firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		// Save As is refused; all saving goes through doSave.
		return false;
	}

	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		// Only file inputs are accepted because the project is taken from the input file.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException(
					"Invalid Input: Must be IFileEditorInput");//$NON-NLS-1$
		// super.init must run first; the project is read from the input afterwards.
		super.init(site, editorInput);
		this.project =((IFileEditorInput)editorInput).getFile().getProject();
		
		try{
			XMLNode prjSettingsNode=IDEContent.getSettingNode(project,IDEConstance.PRJ_SETTINGS_FILE);
			// A failure here is only printed, leaving prjSettings null; pages still open.
			this.prjSettings=new IDEProjectSettings(prjSettingsNode);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#pageChange(int)
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
	}

	@Override
	public boolean isDirty() {
		return isChanged;
	}
	
	@Override
	public void contentChanged(ContentChangedEvent event) {
		// Only the first change flips the flag and fires PROP_DIRTY and PROP_INPUT; later events
		// skip the firing. A null event still marks the editor dirty but records nothing.
		if(!isChanged){
			isChanged = true;
			this.firePropertyChange(IEditorPart.PROP_DIRTY);
			this.firePropertyChange(IEditorPart.PROP_INPUT);
		}
		if(event==null)
			return;
		// Profile sources are matched by identity against the three clones; any other profile
		// marks the editor dirty but is not recorded, so doSave writes nothing for it.
		if(event.getSource()!=null&&event.getSource() instanceof EditorProfile){
			int settingsType=-1;
			if(event.getSource()==cltActionProfile)
				settingsType=IDEConstance.CLT_FLOW_PRF;
			else if(event.getSource()==cltServiceProfile)
				settingsType=IDEConstance.CLT_SVC_PRF;
			else if(event.getSource()==cltTaskProfile)
				settingsType=IDEConstance.CLT_TASK_PRF;	
			if(settingsType==-1)
				return;
			// A linear scan keeps the list free of duplicates: a second change to the same profile
			// finds it at i < curProLen and adds nothing.
			int i=0;
			while (i < this.curProLen) {
				if (this.changedProfileFiles[i] == settingsType) {
					break;
				}
				i++;
			}
			if (i == this.curProLen)
				this.changedProfileFiles[this.curProLen++] = settingsType;
		}else{
			// Non-profile events are recorded by source type code; for example, two events with
			// CLT_FLOW_FILE and then one with CLT_SVC_FILE leave the list as FLOW, SVC with
			// curSetLen 2.
			int settingsType=event.getSourceType();
			int i=0;
			while(i<this.curSetLen){
				if(this.changedSettingsFiles[i]==settingsType)
					break;
				i++;
			}
			if(i==this.curSetLen)
				this.changedSettingsFiles[this.curSetLen++]=settingsType;
		}
	}

	@Override
	/**
	 * 增加错误报告
	 * @param type　
	 * @param msg 错误消息
	 * @param detail　错误详细情况
	 */
	public void reportProblem(int type, String msg, String detail) {
		// A non-null detail replaces the message as the detail text; with null detail, the message
		// fills both. Location and file name are left empty.
		String detailMsg=msg;
		if(detail!=null)
			detailMsg=detail;
		BuildProblemObject obj = new BuildProblemObject(type,msg,detailMsg,this.project.getName(),
				"","");
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}

	@Override
	/**
	 * 增加错误报告
	 * @param type 错误类型
	 * @param msg 错误消息
	 * @param location 错误位置
	 * @param fileName　文件名
	 * @param e　异常实例
	 */
	public void reportProblem(int type, String msg, String location,
			String fileName, Exception e) {
		// With an exception, the detail becomes the full stack trace, printed into a byte buffer
		// and decoded with the platform default charset. Without one, the detail repeats the
		// message. Every page creator passes its exception, so the problem list shows the trace.
		String detailMsg=msg;
		if(e!=null){
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(bo));
			detailMsg = new String(bo.toByteArray());
		}
		BuildProblemObject obj = new BuildProblemObject(type,msg,detailMsg,this.project.getName(),
				location,fileName);
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}
	/**
	 * 柜员端头设置。
	 */
	void createClientCSHeadPage(){
		// Builds the message head page, with the data dictionary profile and node passed as
		// fetched and a tracked clone of CLT_HEAD_FILE.
		try{
			this.csHeadpanel = new TellerCSHeadPanel(getContainer(), SWT.NONE);
			this.csHeadpanel.setEditorProfile(IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF));			
			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			this.csHeadpanel.setDataDictionary(node);
			XMLNode content = IDEContent.getSettingNode(project,IDEConstance.CLT_HEAD_FILE);
			content=(XMLNode)content.clone();
			this.settingNodes.put(IDEConstance.getSettingFileName(
					IDEConstance.CLT_HEAD_FILE), content);
			content.addContentChangedListener(this, this.project, IDEConstance.CLT_HEAD_FILE);
			this.csHeadpanel.setXMLContent(content);
			int index=addPage(csHeadpanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.Client_Server_Format_Head_18"));
		}catch(Exception e){
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception: " + e.getMessage(),
				"",""
				,e);
		}
	}
	/**
	 * Builds the formats page with the data dictionary and package type nodes as fetched, and a
	 * tracked clone of CLT_FMTS_FILE as its format settings.
	 */
	private void createGenFormatsPage(){
		try{
			FormatsEditPanel fmtsPanel = new FormatsEditPanel(getContainer(), SWT.NONE);
			int index=addPage(fmtsPanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.Formats_1"));
			fmtsPanel.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(
					this.project,IDEConstance.DATA_DICTIONARY_PRF));
			fmtsPanel.setDataDictionary(IDEContent.getSettingNode(this.project,
					IDEConstance.DATA_DICTIONARY_FILE));
			fmtsPanel.setPkgTypeXMLNode(IDEContent.getSettingNode(this.project,
					IDEConstance.PKG_TYPE_FILE));
			XMLNode content=IDEContent.getSettingNode(this.project, 
					IDEConstance.CLT_FMTS_FILE);
			content=(XMLNode)content.clone();
			this.settingNodes.put(IDEConstance.getSettingFileName(
					IDEConstance.CLT_FMTS_FILE), content);
			content.addContentChangedListener(this, this.project, 
					IDEConstance.CLT_FMTS_FILE);
			fmtsPanel.setFormatSettings(content);
		}catch(Exception e){
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception: " + e.getMessage(),
				"",""
				,e);
		}
	}
	/**
	 * Builds the passbook page. The function and pattern nodes passed here are fetched from
	 * IDEContent, not the clones in settingNodes. Only PASSBOOK_DEF_FILE is cloned and tracked.
	 */
	private void createPassbookPage(){
		try{
			this.tellerPassbookDefinePanel=new TellerPassbookDefinePanel(this.getContainer(),SWT.NONE);
			int index=addPage(tellerPassbookDefinePanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.passbook"));
			tellerPassbookDefinePanel.setDataDictionary(IDEContent.getSettingNode(
					this.project,IDEConstance.DATA_DICTIONARY_FILE));
			EditorProfile dataProfile=IDEProfile.getEditorProfile(this.project, IDEConstance.DATA_DICTIONARY_PRF);
			tellerPassbookDefinePanel.setDataEditorProfile(dataProfile);
			XMLNode functionNode=IDEContent.getSettingNode(this.project, IDEConstance.CLT_FUNCTION_FILE);
			tellerPassbookDefinePanel.setFunctionNode(functionNode);
			tellerPassbookDefinePanel.setFunctionProfile(IDEProfile.getEditorProfile(this.project, IDEConstance.FUNCTIONPROFILES));
			XMLNode patternnode=IDEContent.getSettingNode(this.project,IDEConstance.CLT_PATTERN_FILE);
			tellerPassbookDefinePanel.setPatternNode(patternnode);
			tellerPassbookDefinePanel.setPatternProfile(IDEProfile.getEditorProfile(this.project, IDEConstance.PATTERNPROFILES));
			tellerPassbookDefinePanel.setViewEditorProfile(IDEProfile.getEditorProfile(this.project, IDEConstance.PASSBOOK_PRF));
			tellerPassbookDefinePanel.setRootPath(this.project.getLocation().toString());
			XMLNode content=IDEContent.getSettingNode(this.project, IDEConstance.PASSBOOK_DEF_FILE);
			content=(XMLNode)content.clone();
			this.settingNodes.put(IDEConstance.getSettingFileName(
					IDEConstance.PASSBOOK_DEF_FILE), content);
			content.addContentChangedListener(this, this.project, IDEConstance.PASSBOOK_DEF_FILE);
			tellerPassbookDefinePanel.setXMLContent(content);
		}catch(Exception e){
			this.reportProblem(
					BuildProblemObject.ERROR,
					"Exception: " + e.getMessage(),
					"",""
					,e);
		}
	}
	/**
	 * Builds the MSR page with the data dictionary and MSR profiles, and a tracked clone of
	 * MSR_DEF_FILE.
	 */
	private void createMSRPage(){
		try{
			this.tellerMSRDefinePanel=new TellerMSRDefinePanel(this.getContainer(),SWT.NONE);
			int index=addPage(this.tellerMSRDefinePanel);
			setPageText(index,Messages.getString("TellerClientSettingsEditor.MSR"));
			tellerMSRDefinePanel.setDataDictionary(IDEContent.getSettingNode(
					this.project,IDEConstance.DATA_DICTIONARY_FILE));
			EditorProfile dataProfile=IDEProfile.getEditorProfile(this.project, IDEConstance.DATA_DICTIONARY_PRF);
			tellerMSRDefinePanel.setDataEditorProfile(dataProfile);
			tellerMSRDefinePanel.setViewEditorProfile(IDEProfile.getEditorProfile(this.project, IDEConstance.MSR_PRF));
			tellerMSRDefinePanel.setRootPath(this.project.getLocation().toString());
			XMLNode content=IDEContent.getSettingNode(this.project, IDEConstance.MSR_DEF_FILE);
			content=(XMLNode)content.clone();
			this.settingNodes.put(IDEConstance.getSettingFileName(
					IDEConstance.MSR_DEF_FILE), content);
			content.addContentChangedListener(this, this.project, IDEConstance.MSR_DEF_FILE);
			tellerMSRDefinePanel.setXMLContent(content);
		}catch(Exception e){
			this.reportProblem(
					BuildProblemObject.ERROR,
					"Exception: " + e.getMessage(),
					"",""
					,e);
		}
	}
	/**
	 * Registers this editor on the nodes IDEContent returns, not on the page clones, for ten
	 * client files including CLT_STATES_FILE. A null node is skipped. The first exception stops
	 * the remaining registrations and is reported.
	 */
	public void initializeContentChangedListener(){
		try{
			XMLNode node = IDEContent.getSettingNode(this.project,
					IDEConstance.CLT_SETTINGS_FILE);
			if(node!=null)
				node.addContentChangedListener(this, this.project, 
					IDEConstance.CLT_SETTINGS_FILE);
			
			node= IDEContent.getSettingNode(project,IDEConstance.CLT_FLOW_FILE);
			if(node!=null)
				node.addContentChangedListener(this, this.project, 
					IDEConstance.CLT_FLOW_FILE);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_SVC_FILE);
			if(node!=null)
				node.addContentChangedListener(this, this.project, 
					IDEConstance.CLT_SVC_FILE);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_HEAD_FILE);
			if(node!=null)
				node.addContentChangedListener(this, this.project, 
					IDEConstance.CLT_HEAD_FILE);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_STATE_MACHINE_FILE);
			if(node!=null)
				node.addContentChangedListener(this, this.project, 
					IDEConstance.CLT_STATE_MACHINE_FILE);
				
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_STATES_FILE);
			if(node!=null)
				node.addContentChangedListener(this, this.project, 
					IDEConstance.CLT_STATES_FILE);
				
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_FMTS_FILE);
			if(node!=null)
				node.addContentChangedListener(this, this.project, 
					IDEConstance.CLT_FMTS_FILE);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_FUNCTION_FILE);
			if(node!=null)
				node.addContentChangedListener(this, this.project, 
					IDEConstance.CLT_FUNCTION_FILE);
				
			node= IDEContent.getSettingNode(project,
					IDEConstance.PASSBOOK_DEF_FILE);
			if(node!=null)
				node.addContentChangedListener(this, this.project, 
					IDEConstance.PASSBOOK_DEF_FILE);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.MSR_DEF_FILE);
			if(node!=null)
				node.addContentChangedListener(this, this.project, 
					IDEConstance.MSR_DEF_FILE);
		}catch(Exception e){
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception: " + e,
				"",""
				,e);
		}
	}
	
	/**
	 * Removes this editor from the same ten files that initializeContentChangedListener registers,
	 * in the same order; a null node is skipped and an exception stops the rest.
	 */
	public void removeContentChangedListener(){
		try{
			XMLNode node = IDEContent.getSettingNode(this.project,
					IDEConstance.CLT_SETTINGS_FILE);
			if(node!=null)
				node.removeContentChangedListener(this);
			
			node= IDEContent.getSettingNode(project,IDEConstance.CLT_FLOW_FILE);
			if(node!=null)
				node.removeContentChangedListener(this);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_SVC_FILE);
			if(node!=null)
				node.removeContentChangedListener(this);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_HEAD_FILE);
			if(node!=null)
				node.removeContentChangedListener(this);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_STATE_MACHINE_FILE);
			if(node!=null)
				node.removeContentChangedListener(this);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_STATES_FILE);
			if(node!=null)
				node.removeContentChangedListener(this);
				
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_FMTS_FILE);
			if(node!=null)
				node.removeContentChangedListener(this);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.CLT_FUNCTION_FILE);
			if(node!=null)
				node.removeContentChangedListener(this);
				
			node= IDEContent.getSettingNode(project,
					IDEConstance.PASSBOOK_DEF_FILE);
			if(node!=null)
				node.removeContentChangedListener(this);
			
			node= IDEContent.getSettingNode(project,
					IDEConstance.MSR_DEF_FILE);
			if(node!=null)
				node.removeContentChangedListener(this);
		}catch(Exception e){
			this.reportProblem(
				BuildProblemObject.ERROR,
				"Exception: " + e,
				"",""
				,e);
		}
	}

	/**
	 * 生成柜员端配置
	 */
	private void buildTellerClientSettings(){
		// Without project settings the output path cannot be formed, so the build is abandoned
		// with an error.
		if(prjSettings==null){
			this.reportProblem(BuildProblemObject.ERROR,"Project settings could not be read.","","",null);
			return;
		}
		// Start and finish messages bracket the build in the problem list, and the finish message
		// is reported even after a failure.
		this.reportProblem(0,Messages.getString("BuildTellerProjectAction.build_Teller_Project......_1"),"","",null);
		TellerProjectBuilder builder=new TellerProjectBuilder();
		// Output goes under the web content folder; for example, project location /ws/p with web
		// content path WebContent gives /ws/p/WebContent/tellerClient.
		builder.setOutputPath(this.project.getLocation()+"/"+
				prjSettings.getWebContentPath()+"/tellerClient");
		// The XML encoding is set only when the project asks for manual encoding; otherwise the
		// builder keeps its own setting.
		if(prjSettings.getSetXMLEncodeManually())
			builder.setXMLEncoding(prjSettings.getXMLEncoding());
		// Builder problems come back through this editor's reportProblem methods.
		builder.setProblemReporter(this);
		try{
			builder.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(this.project, IDEConstance.DATA_DICTIONARY_PRF));
			builder.setFlowEditorProfile(IDEProfile.getEditorProfile(this.project, IDEConstance.CLT_FLOW_PRF));
			builder.setServiceEditorProfile(IDEProfile.getEditorProfile(this.project, IDEConstance.CLT_SVC_PRF));
			builder.setDataDictionary(IDEContent.getSettingNode(this.project,IDEConstance.DATA_DICTIONARY_FILE));
			builder.setFlow(IDEContent.getSettingNode(this.project,IDEConstance.CLT_FLOW_FILE));
			builder.setMsgHeader(IDEContent.getSettingNode(this.project,IDEConstance.CLT_HEAD_FILE));
			builder.setPackageType(IDEContent.getSettingNode(this.project,IDEConstance.PKG_TYPE_FILE));
			builder.setService(IDEContent.getSettingNode(this.project,IDEConstance.CLT_SVC_FILE));
			builder.setStateMachineEditorProfile(IDEProfile.getEditorProfile(this.project,IDEConstance.STATE_MACHINE_PRF));
			builder.setStateEditorProfile(IDEProfile.getEditorProfile(this.project,IDEConstance.CLT_FLOW_PRF));
			builder.setCommonStates(IDEContent.getSettingNode(this.project,IDEConstance.CLT_STATES_FILE));
			builder.setCommonStateMachine(IDEContent.getSettingNode(this.project,IDEConstance.CLT_STATE_MACHINE_FILE));
			// The buildStateMachineAsOperation preference is passed to the builder as is.
			boolean state=ECCIDEPlugin.getDefault().getPreferenceStore().getBoolean("buildStateMachineAsOperation");
			builder.setBuildStateMachineAsOperation(state);
			//代制格式
			builder.setFmtsNode(IDEContent.getSettingNode(this.project, IDEConstance.CLT_FMTS_FILE));
			// After the build, the server settings node gets the service implementation classes
			// from the server service profile. An exception anywhere in this block skips the
			// remaining steps but not the refresh below.
			builder.buildProject();
			XMLNode settingsNode=IDEContent.getSettingNode(this.project,IDEConstance.SRV_SETTINGS_FILE);
			EditorProfile serviceProfile=IDEProfile.getEditorProfile(this.project,IDEConstance.SRV_SVC_PRF);
			this.setServiceSettings(settingsNode,serviceProfile);
		}catch(Exception e){
			this.reportProblem(BuildProblemObject.ERROR,"Exception: " + e,"","",e);
		}
		try{
    		// Refreshes the output folder one level deep so the workspace sees the generated
    		// files; a failure is only printed.
    		this.project.getFolder(this.prjSettings.getWebContentPath()+"/tellerClient").refreshLocal(IResource.DEPTH_ONE,null);
		}catch (Exception e) {
			System.out.println(e);
		}
		this.reportProblem(0,Messages.getString("BuildTellerProjectAction.build_Teller_Project_finished._4"),"","",null);
	}

	void createTaskManagePage(){
	}
	
	private void setServiceSettings(XMLNode settingsNode,EditorProfile serviceProfile){
		// Walks settings, then tags, then services, each a kColl child of the previous node.
		XMLNode node=settingsNode.findChildNode("kColl", "settings");
		node=node.findChildNode("kColl", "tags");
		XMLNode svcNode=node.findChildNode("kColl", "services");
		Vector catalogs=serviceProfile.getCagalogs();
		// With no catalogs the method returns before removing anything, so the settings node is
		// left unchanged.
		if(catalogs==null)
			return;
		// The services node is detached from tags, filled, and added back at the end.
		node.remove(svcNode);
		for(int i=0;i<catalogs.size();i++){
			ElementCatalog catalog=(ElementCatalog)catalogs.elementAt(i);
			for(int k=0;k<catalog.getElements().size();k++){
				Element element=(Element)catalog.getElements().elementAt(k);
				// Elements without an implementation class are skipped, and any field already
				// present for them is kept.
				if(element.getImplClass()==null)
					continue;
				String elementName=element.getElementName();
				// Fields are looked up by element name; for example, element svcA with class
				// pkg.SvcA gets or creates a field with id svcA, then its value is set to
				// pkg.SvcA.
				XMLNode elementSettingNode=svcNode.findChildNode(elementName);
				if(elementSettingNode==null){
					elementSettingNode=new XMLNode();
					elementSettingNode.setNodeName("field");
					elementSettingNode.setAttrValue("id", elementName);
					svcNode.add(elementSettingNode);
				}
				elementSettingNode.setAttrValue("value", element.getImplClass());
			}
		}
		node.add(svcNode);
	}

	@Override
	public void dispose() {
		// Only delegates to the superclass.
		super.dispose();
	}
}

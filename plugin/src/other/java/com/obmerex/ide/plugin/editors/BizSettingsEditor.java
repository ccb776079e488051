/*
 * Builds a multi-page editor for the shared settings of one business group, with one tab per
 * setting type and one more added on demand. Each page edits a clone of a group setting node. The
 * clone is stored in toBeSavedNodes under the setting file name for its type and has this editor
 * registered as its change listener with that type. contentChanged records each changed type once
 * in changedSettingsFiles, and doSave writes exactly those clones, validates the nodeSettings file
 * beside the input and, when auto-compile is on, builds the group. createSessionPage must run
 * before createCommonDataPage, which reads the session clone from the map, and the service clone
 * svcNodeClone is shared by the session page and the lazily created service page.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.ant.ValidateTask;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BizGrpBuilder;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectPanel;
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
import com.obmerex.ide.plugin.views.dataDict.DataDictionaryView;
import com.obmerex.ide.popup.actions.Messages;
import com.obmerex.ide.validater.RunValidate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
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
 * 
 * BIZ编辑器(属性编辑器导航窗口实现)
 *
 */
public class BizSettingsEditor extends MultiPageEditorPart implements ContentChangedListener,
    BuildProblemReporter
{

    /**
     * 保存是否其编辑的节点被修改的标志
     */
    public boolean resourceIsChanged = false;

    /**
     * 当前编辑器所属的项目对象。
     */
    public IProject project;

    /**
     * 项目设置对象
     */
    private IDEProjectSettings prjSettings;

    /**
     * 此编辑器服务流编辑方案对象
     */
    private EditorProfile srvActionProfile;

    /**
     * 此编辑器服务编辑方案对象
     */
    private EditorProfile srvServiceProfile;

    /**
     * 存放修改的节点编号的数组长度
     */
    private int changeLen = 50;

    /**
     * Only the first curSetLen entries are valid. Each holds a distinct setting type changed since
     * the last save, and the array keeps its capacity of changeLen (50) without growing.
     */
    private int[] changedSettingsFiles = new int[changeLen];

    /**
     * 节点定义面板对象
     */
    private BizSessionNodePanel sessionNodePanel;

    /**
     * 公共数据编辑面板对象
     */
    private DataDicSelectPanel commonDataPanel;

    /**
     * 此编辑器的设置面板
     */
    private ProjectSettingsPanel settingPanel;

    /**
     * 此编辑器的服务流面板模块
     */
    private OpFlowFramePanel srvFlowPanel;

    /**
     * Stays null until setDataSource first creates the service page, since createPages does not
     * build it.
     */
    ServiceMainPanel srvServicePanel;

    /**
     * 表示此编辑器内容是否被改变过。
     */
    private boolean isChanged = false;

    /**
     * 存放要保存的XMLNode对象
     */
    private Hashtable toBeSavedNodes = new Hashtable();

    /**
     * 当前待存储的setting的位置。
     */
    int curSetLen = 0;

    /**
     * 服务定义共用一个XMLNode对象
     */
    XMLNode svcNodeClone;

    /**
     * 当前活动页面的Idx.
     */
    int curPageIdx = 0;

    /**
     * Created at the end of createPages and removed from the workspace in dispose.
     */
    private IDEEditorListener listener = null;

    /**
     * Adds the service definition tab. When the session page has already built svcNodeClone, that
     * same node is reused, so both pages edit one object that is saved once as type 12.
     */
    void createServicePage()
    {
        try
        {
            srvServicePanel = new ServiceMainPanel(getContainer(), SWT.NONE, null);
            srvServicePanel.setRootPath(project.getLocation().toString());
            int index = addPage(srvServicePanel);
            setPageText(index, "服务定义");

            srvServicePanel.setServiceEditorProfile(ModuleUtility.getServiceProfile(project));

            // The clone is made only when no page has created it yet. The map entry and listener
            // below are set in either case, and contentChanged skips duplicate types, so a
            // repeated event still records type 12 once.
            if (svcNodeClone == null)
            {
                svcNodeClone = IDEContent.getSettingNode(project, getGroupId(), 12);
                svcNodeClone = (XMLNode) svcNodeClone.clone();
            }
            toBeSavedNodes.put(IDEConstance.getSettingFileName(12), svcNodeClone);
            svcNodeClone.addContentChangedListener(this, project, 12);

            final XMLNode svcNode = svcNodeClone;
            CTabFolder folder = (CTabFolder) getContainer();
            // On every tab switch this records the active page for dispose. When the service tab
            // becomes the selected control, it hands the shared clone to the service panel again.
            // Exceptions here are ignored so tab switching is never interrupted.
            folder.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    try
                    {
                        curPageIdx = getActivePage();
                        Object obj = event.getSource();
                        CTabFolder folder = (CTabFolder) obj;
                        if (srvServicePanel.equals(folder.getSelection().getControl()))
                        {
                            srvServicePanel.setServiceXMLNode(svcNode);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            // The same clone serves both as the panel's edited service node and as its common
            // service node.
            srvServicePanel.setServiceXMLNode(svcNodeClone);
            srvServicePanel.setCommonServiceNode(svcNodeClone);
            EditorProfile dataProfile = IDEProfile.getEditorProfile(project, 1);
            XMLNode dataDictionary = IDEContent.getSettingNode(project, 0);
            srvServicePanel.setDataEditorProfile(dataProfile);
            srvServicePanel.setDataDictionary(dataDictionary);
        }
        catch (Exception e)
        {
            // Failures are reported to the problem list; the page is added only if addPage was
            // reached before the exception.
            reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
        }
    }

    /**
     * 创建“格式定义”模块
     *  
     */
    private void createFormatPage()
    {
        try
        {
            FormatsEditPanel fmtsPanel = new FormatsEditPanel(getContainer(), SWT.NONE);

            int index = addPage(fmtsPanel);
            setPageText(index, Messages.getString("ECCMCIPrjSettingsEditor.Formats_1"));

            fmtsPanel.setDataDictionaryEditorProfile(IDEProfile.getEditorProfile(project, 1));

            fmtsPanel.setDataDictionary(IDEContent.getSettingNode(project, 0));

            XMLNode pkgTypeNode = ModuleUtility.getPackageTypeNode(project);
            fmtsPanel.setPkgTypeXMLNode(pkgTypeNode);

            XMLNode fmtNode = IDEContent.getSettingNode(project, getGroupId(), 25);
            // The panel edits a copy, and doSave writes this copy, found in toBeSavedNodes by the
            // file name for type 25.
            fmtNode = (XMLNode) fmtNode.clone();
            toBeSavedNodes.put(IDEConstance.getSettingFileName(25), fmtNode);
            fmtNode.addContentChangedListener(this, project, 25);
            fmtsPanel.setFormatSettings(fmtNode);
        }
        catch (Exception e)
        {
            reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
        }
    }

    /**
     * 创建此多页编辑器的基础流编辑模块。
     */
    void createFlowPage()
    {
        try
        {
            srvFlowPanel = new OpFlowFramePanel(getContainer(), SWT.NONE);
            int index = addPage(srvFlowPanel);
            setPageText(index, Messages.getString("ECCMCIPrjSettingsEditor.Server_Main_flow_11"));
            EditorProfile dataProfile = IDEProfile.getEditorProfile(project, 1);
            XMLNode dataDictionary = IDEContent.getSettingNode(project, 0);
            srvFlowPanel.setDataEditorProfile(dataProfile);
            srvFlowPanel.setDataDictionary(dataDictionary);
            // Unlike svcNodeClone, this common service node is passed as returned by
            // getSettingNode, without cloning or a listener.
            srvFlowPanel.setCommonServiceNode(IDEContent.getSettingNode(project, getGroupId(), 12));

            EditorProfile profile = ModuleUtility.getActionFlowProfile(project);
            XMLNode flow = IDEContent.getSettingNode(project, getGroupId(), 5);
            // The type 5 flow node is cloned and registered the same way as the other page nodes,
            // so flow edits mark the editor dirty and are saved as type 5.
            flow = (XMLNode) flow.clone();
            toBeSavedNodes.put(IDEConstance.getSettingFileName(5), flow);
            flow.addContentChangedListener(this, project, 5);
            srvFlowPanel.setEditorProfile(profile);
            srvFlowPanel.setXMLNode(flow);
        }
        catch (Exception e)
        {
            reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
            e.printStackTrace();
        }
    }

    /**
     * 创建此多页编辑器的通用属性设置面板。
     */
    void createSettingPage()
    {
        try
        {
            settingPanel = new ProjectSettingsPanel(getContainer(), SWT.NONE);
            settingPanel.setEditorProfile(IDEProfile.getEditorProfile(project, 0));
            // The general settings (type 1) are cloned before reaching the panel, so doSave writes
            // the edited copy.
            XMLNode content = IDEContent.getSettingNode(project, getGroupId(), 1);
            content = (XMLNode) content.clone();
            settingPanel.setXMLContent(content);
            toBeSavedNodes.put(IDEConstance.getSettingFileName(1), content);
            content.addContentChangedListener(this, project, 1);
            int index = addPage(settingPanel);
            setPageText(index, Messages
                .getString("ECCMCIPrjSettingsEditor.project_Server_Settings_15"));
        }
        catch (Exception e)
        {
            reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
        }
    }

    /**
     * The order matters: createSessionPage puts the type 19 clone into toBeSavedNodes, and
     * createCommonDataPage reads it from there. When all five succeed, the tabs have indices 0 to
     * 4 in this order.
     */
    protected void createPages()
    {
        createSettingPage();
        createSessionPage();
        createCommonDataPage();
        createFlowPage();
        createFormatPage();

        try
        {
            IFile file = ((FileEditorInput) getEditorInput()).getFile();
            // The index is the one dispose saved from curPageIdx. A missing or empty value selects
            // page 0, and a bad value throws into the empty catch, leaving the default page
            // active.
            String idx = IDEConstance.getResourceProperty(file, "selectPage");
            int pageIdx = 0;
            if (idx != null && idx.length() != 0)
            {
                pageIdx = new Integer(idx).intValue();
            }
            setActivePage(pageIdx);
        }
        catch (Exception e)
        {
        }

        listener = new IDEEditorListener(this, project);

        // The title is built from the project name and the group id derived from the file's
        // file-system location.
        String grpId = IDEContent.getGroupId(((FileEditorInput) getEditorInput()).getFile().getLocation().toOSString());
        String title = project.getName() + "/" + grpId + " 公共业务逻辑定义";
        setTitle(title);
    }

    public void gotoMarker(IMarker marker)
    {
        // Any marker simply brings up the first tab; the marker itself is not read.
        setActivePage(0);
    }

    /*
     * 设置当前活动页面。
     */
    public void setActivePageImpl(int idx)
    {
        setActivePage(idx);
    }

    /**
     * Records the active page so that dispose can store it.
     */
    protected void pageChange(int newPageIndex)
    {
        super.pageChange(newPageIndex);
        curPageIdx = newPageIndex;
    }

    /**
     * 此编辑器保存定制的xml文件数据。
     *  
     */
    public void doSave(IProgressMonitor monitor)
    {
        int i = 0;

        // Each recorded type is saved once from its clone. For example, changes of types 25, 1 and
        // then 25 again leave [25, 1] with curSetLen 2, so two files are written.
        for (i = 0; i < curSetLen; i++)
        {
            IDEContent.saveSettingNode(project, getGroupId(), changedSettingsFiles[i],
                (XMLNode) toBeSavedNodes.get(IDEConstance.getSettingFileName(changedSettingsFiles[i])));
        }
        // Resetting the count empties the change record, so the next save writes only types
        // changed after this one.
        curSetLen = 0;

        //validate nodeSettings.xml
        try
        {
            FileEditorInput input = (FileEditorInput) getEditorInput();
            IFile file = input.getFile();
            // The file checked is the nodeSettings file in the same folder as the edited file, not
            // the edited file itself.
            file = ((IFolder) file.getParent()).getFile(ValidateTask.nodeSettings);
            boolean validateResult = RunValidate.validateFile(file, project,
                Class.forName(ValidateTask.nodeSettingsValidateClass));

            // The settings are already written above, so a failed check only skips the build and
            // the data view refresh. The editor is still marked clean.
            if (!validateResult)
            {
                isChanged = false;
                firePropertyChange(IEditorPart.PROP_DIRTY);
                return;
            }
            IDEProjectSettings prjSettings = IDEContent.getPRJSettings(project);
            String autoCompile = prjSettings.getAutoCompile();
            if ("true".equalsIgnoreCase(autoCompile))//自动编译设置为"true"，则每次保存后自动编译
            {
                // The build runs only after a successful check and only when the project setting
                // is "true", compared without regard to case.
                buildBIZSettings();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        DataDictionaryView.refreshCtxDataView(this);

        // This is reached after the check passes or throws, so the editor is then always shown as
        // clean.
        isChanged = false;
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    /**
     * 不支持另存为。
     *  
     */
    public void doSaveAs()
    {

    }

    /**
     * 初始化。
     * 
     * @exception PartInitException 输入不是IFileEditorInput时抛出
     */
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException
    {
        // Inputs that are not files are rejected before super.init, because project and every page
        // depend on an IFile.
        if (!(editorInput instanceof IFileEditorInput))
        {
            throw new PartInitException("Invalid Input: Must be IFileEditorInput");
        }
        super.init(site, editorInput);
        project = ((FileEditorInput) editorInput).getFile().getProject();

        try
        {
            // A failure here is only printed, and prjSettings then stays null.
            XMLNode prjSettingsNode = IDEContent.getSettingNode(project, 35);
            prjSettings = new IDEProjectSettings(prjSettingsNode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 是否允许“另一个SaveAs”，这里不允许。
     */
    public boolean isSaveAsAllowed()
    {
        return false;
    }

    /**
     * 是否被改变过。
     */
    public boolean isDirty()
    {
        return isChanged;
    }

    /**
     * 该编辑器内容被改。
     */
    public void contentChanged(ContentChangedEvent event)
    {
        // Only the first change after a save fires PROP_DIRTY and PROP_INPUT. Later changes keep
        // isChanged true without firing again until doSave clears it.
        if (!isChanged)
        {
            isChanged = true;
            firePropertyChange(IEditorPart.PROP_DIRTY);
            firePropertyChange(IEditorPart.PROP_INPUT);
        }

        // A null event still marks the editor dirty but records no setting type, so doSave writes
        // nothing for it.
        if (event == null)
        {
            return;
        }
        // Events with no source, or a source that is not an EditorProfile, come from the
        // registered clones. Their source type is the type given to addContentChangedListener.
        if (event.getSource() == null || !(event.getSource() instanceof EditorProfile))
        //内部节点变化
        {

            int settingsType = event.getSourceType();
            //进行类似于栈的查找（要么找当前节点的类型，要么维持不变，扩展当前栈位置）
            int i = 0;

            // A linear search stops at the first matching entry. For example, with [1, 19] and
            // curSetLen 2, type 5 runs i to 2 and is appended, giving curSetLen 3, while type 19
            // stops at i 1 and adds nothing.
            for (i = 0; i < curSetLen && changedSettingsFiles[i] != settingsType; i++)
            ;

            if (i == curSetLen)
                changedSettingsFiles[curSetLen++] = settingsType;

            return;

        }
        else
        {
            int settingsType = -1;

            if (event.getSource() == srvActionProfile)
            {
                settingsType = 5;
            }
            else if (event.getSource() == srvServiceProfile)
            {
                settingsType = 13;
            }

            if (settingsType == -1)
                return;
        }
    }

    /*
     * @see com.obmerex.ide.builder.BuildProblemReporter#reportProblem(int, java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.Exception)
     *  
     */
    public void reportProblem(int problemLevel, String problemMsg, String location, String fileName, Exception e)
    {
        String detailMsg = problemMsg;

        // When an exception is given, its full stack trace becomes the detail text, while
        // problemMsg stays the short summary.
        if (e != null)
        {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(bo));
            detailMsg = new String(bo.toByteArray());
        }

        BuildProblemObject obj = new BuildProblemObject(problemLevel, problemMsg, detailMsg, project
            .getName(), location, fileName);

        // Problems from both overloads go to the plugin's shared problem list, tagged with this
        // project's name.
        ECCIDEPlugin.getDefault().addProblemElement(obj);
    }

    /*
     * @see com.obmerex.ide.builder.BuildProblemReporter#reportProblem(int, java.lang.String,
     *      java.lang.String)
     */
    public void reportProblem(int problemLevel, String problemMsg, String detail)
    {
        String detailMsg = problemMsg;

        // A null detail falls back to the message, so the entry always carries some detail text.
        if (detail != null)
            detailMsg = detail;

        BuildProblemObject obj = new BuildProblemObject(problemLevel, problemMsg, detailMsg, project
            .getName(), "", "");

        ECCIDEPlugin.getDefault().addProblemElement(obj);
    }

    /**
     * 编译当前业务组并更新服务设置。
     */
    private void buildBIZSettings()
    {
        // The builder is obtained for this project and group and sends its problems back through
        // this editor's reportProblem.
        BizGrpBuilder builder = BizGrpBuilder.getInstance(project, getGroupId());
        builder.setProblemReporter(this);

        try
        {
            builder.buildProject();
            // After the build, the type 1 node is read through IDEContent again rather than taken
            // from the edited clone, and its services section is rebuilt from the type 13 profile.
            XMLNode settingsNode = IDEContent.getSettingNode(project, getGroupId(), 1);
            EditorProfile serviceProfile = IDEProfile.getEditorProfile(project, 13);
            setServiceSettings(settingsNode, serviceProfile);
        }
        catch (Exception e)
        {
            reportProblem(BuildProblemObject.ERROR, "Exception: " + e, "", "", e);
        }

        // The finished message at level 0 is reported whether or not the build threw.
        reportProblem(
            0,
            Messages.getString("BuildMCIProjectAction.build_MCI_Project_finished._4"), "", "", null);
    }

    /**
     * 设置表示服务模块的设置文件。
     *  
     */
    private void setServiceSettings(XMLNode settingsNode, EditorProfile serviceProfile)
    {
        // The services kColl is reached through the settings and then the tags kColl. A missing
        // level makes a later call fail outside the try block.
        XMLNode node = settingsNode.findChildNode("kColl", "settings");
        XMLNode tagsNode = node.findChildNode("kColl", "tags");
        XMLNode svcNode = tagsNode.findChildNode("kColl", "services");

        Vector catalogs = serviceProfile.getCagalogs();

        // Without catalogs, the services node is left in place and unchanged.
        if (catalogs == null)
            return;

        // The services node is detached while it is rebuilt and re-added after the loop, also when
        // the loop throws, since the add follows the catch.
        tagsNode.remove(svcNode);

        try
        {
            for (int i = 0; i < catalogs.size(); i++)
            {
                ElementCatalog catalog = (ElementCatalog) catalogs.elementAt(i);

                for (int k = 0; k < catalog.getElements().size(); k++)
                {
                    Element element = (Element) catalog.getElements().elementAt(k);

                    // Elements without an implementation class produce no entry.
                    if (element.getImplClass() == null)
                        continue;

                    String elementName = element.getElementName();

                    // An existing child found by the element name gets its value overwritten;
                    // otherwise a new field is created. For example, element "foo" with class
                    // "a.B" yields a field with id "foo" and value "a.B".
                    XMLNode elementSettingNode = svcNode.findChildNode(elementName);

                    if (elementSettingNode == null)
                    {
                        elementSettingNode = new XMLNode();
                        elementSettingNode.setNodeName("field");
                        elementSettingNode.setAttrValue("id", elementName);
                        svcNode.add(elementSettingNode);
                    }
                    elementSettingNode.setAttrValue("value", element.getImplClass());
                }

            }
        }
        catch (Exception e)
        {
            reportProblem(BuildProblemObject.MESSAGE, "Failed to set serviceSettings: " + e, null, "", e);
        }
        tagsNode.add(svcNode);
    }

    /**
     * @return the groupId.
     */
    private String getGroupId()
    {
        // The group id is derived again from the input path on each call; every page helper and
        // doSave rely on it.
        FileEditorInput eInput = (FileEditorInput) getEditorInput();
        String grpName = IDEContent.getGroupId(eInput.getPath().toString());
        return grpName;
    }

    /**
     * 创建“节点定义”模块.
     *  
     */
    void createSessionPage()
    {
        try
        {
            sessionNodePanel = new BizSessionNodePanel(getContainer(), true, SWT.NONE);

            EditorProfile profile = IDEProfile.getEditorProfile(project, 1);

            XMLNode dataDictionary = IDEContent.getSettingNode(project, 0);

            sessionNodePanel.setDataEditorProfile(profile);
            sessionNodePanel.setDataDictionary(dataDictionary);
            sessionNodePanel.setServiceProfile(ModuleUtility.getServiceProfile(project));

            // Only the first page to need the service clone creates and registers it.
            // createServicePage reuses it later through the same field.
            if (svcNodeClone == null)
            {
                svcNodeClone = IDEContent.getSettingNode(project, getGroupId(), 12);
                svcNodeClone = (XMLNode) svcNodeClone.clone();

                toBeSavedNodes.put(IDEConstance.getSettingFileName(12), svcNodeClone);
                svcNodeClone.addContentChangedListener(this, project, 12);
            }
            sessionNodePanel.setServiceNode(svcNodeClone);

            // The type 19 clone must be in toBeSavedNodes before createCommonDataPage runs,
            // because that page edits a child of this same node.
            XMLNode sessionNodes = IDEContent.getSettingNode(project, getGroupId(), 19);
            sessionNodes = (XMLNode) sessionNodes.clone();
            toBeSavedNodes.put(IDEConstance.getSettingFileName(19),
                sessionNodes);
            sessionNodes.addContentChangedListener(this, project, 19);
            sessionNodePanel.setNodeDefine(sessionNodes);
            sessionNodePanel.setRootPath(project.getLocation().toString());
            int index = addPage(sessionNodePanel);
            setPageText(index, "节点定义");
        }
        catch (Exception e)
        {
            reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
            e.printStackTrace();
        }
    }

    /**
     * 创建“公共数据模板”模块
     *  
     */
    void createCommonDataPage()
    {
        try
        {
            commonDataPanel = new DataDicSelectPanel(getContainer(), true, true, SWT.NONE);

            EditorProfile profile = IDEProfile.getEditorProfile(project, 1);

            XMLNode dataDictionary = IDEContent.getSettingNode(project, 0);
            // The common data panel is given the single access mode "templet".
            commonDataPanel.setAccessMode(new String[]
            { "templet" });
            commonDataPanel.setDataDictionaryEditorProfile(profile);
            commonDataPanel.setDataDictionary(dataDictionary);

            // If createSessionPage failed before its put, this is null. The next line then throws,
            // the failure is reported and no tab is added.
            XMLNode sessionNodes = (XMLNode) toBeSavedNodes.get(IDEConstance
                .getSettingFileName(19));

            // A second registration on the shared type 19 node; any duplicate event still records
            // type 19 only once in contentChanged.
            sessionNodes.addContentChangedListener(this, project, 19);
            // The panel edits the CommonData child in place, so its edits are saved with the type
            // 19 node.
            XMLNode commonDataNode = sessionNodes.findChild("CommonData");
            commonDataPanel.setDataXMLNode(commonDataNode);
            int index = addPage(commonDataPanel);

            setPageText(index, "数据模版定义");
        }
        catch (Exception e)
        {
            reportProblem(BuildProblemObject.ERROR, "Exception: " + e.getMessage(), "", "", e);
            e.printStackTrace();
        }
    }

    /**
     * 对当前编辑器的Part进行Dispose，以便于释放相关资源。
     */
    public void dispose()
    {
        try
        {
            // curPageIdx is kept current by pageChange and by the tab listener, and createPages
            // reads the stored value back on the next open.
            int idx = curPageIdx;
            //记录当前选中的页面
            IDEConstance.saveResourceProperty(((FileEditorInput) getEditorInput()).getFile(), "selectPage",
                new Integer(idx).toString());
        }
        catch (Exception e)
        {
        }
        // The workspace keeps the listener registered until it is removed, so it is removed here.
        if (listener != null)
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);

        // Failures while saving the page are ignored so that disposal always reaches
        // super.dispose.
        super.dispose();
    }

    /**
     * The first call builds the service page, appending it after the tabs from createPages; later
     * calls reuse that panel and only forward setDataSource to it.
     */
    public void setDataSource()
    {
        // createPages builds no service page, so the first call adds it.
        if (srvServicePanel == null)
            createServicePage();
        srvServicePanel.setDataSource();
    }
}

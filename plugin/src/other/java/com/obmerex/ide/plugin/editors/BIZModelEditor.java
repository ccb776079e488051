/*
 * Hosts a single-panel editor for one operation model file. createPartControl reads the group id
 * from the edited file name and uses it to pick the group-specific setting nodes (types 12, 5,
 * 19), alongside several project-wide nodes and editor profiles handed to the panel. It then
 * parses the file into trxNode, restores the page saved last time and registers the node with the
 * editor listener. dispose stores the selected page as the "selectPage" resource property, and
 * restorePage reads that property back, so the two share the persisted page index.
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

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

/**
 * 
 * 操作模型编辑器实现。
 *
 */
public class BIZModelEditor extends TransactionEditor
{
    /**
     * 此编辑器的主面板。
     */
    private EMPBusinessMainPanel trxPanel;
    
    /**
     * 构造方法。
     */
    public BIZModelEditor()
    {
        super();
        editorType = EMP_BUSINESS;
        targetPath = "/WebContent/WEB-INF/server/operations";
    }

    public void createPartControl(Composite parent)
    {
        // The group id comes from the edited file's name. Calls below that pass it fetch the
        // group's own settings, while calls without it fetch project-wide ones.
        String bizId = IDEContent.getGroupId(editingFileName);
        trxPanel = new EMPBusinessMainPanel(parent, SWT.NONE, project, bizId);

        trxPanel.project = project;

        try
        {
            // The listener is created inside the try block, so any failure while building it is
            // reported and hides the panel like every other setup step.
            listener = new IDEEditorListener(BIZModelEditor.this, project);

            trxPanel.setRootPath(project.getLocation().toString());

            EditorProfile profile = IDEProfile.getEditorProfile(project, 1);
            trxPanel.setDataDictionaryEditorProfile(profile);

            XMLNode svcNode = IDEContent.getSettingNode(project, bizId, 12);
            trxPanel.setCommonServiceNode(svcNode);

            XMLNode node = IDEContent.getSettingNode(project, 0);
            trxPanel.setDataDictionary(node);
            // The data dictionary file is registered with the listener together with the node that
            // was handed to the panel.
            listener.addRelaFile(project.getFile("designFiles/commons/dataDict.xml"), node);

            profile = ModuleUtility.getActionFlowProfile(project);
            XMLNode flow = IDEContent.getSettingNode(project, bizId, 5);
            trxPanel.setFlowEditorProfile(profile);
            trxPanel.setCommonFlowNode(flow);

            trxPanel.setServiceEditorProfile(ModuleUtility.getServiceProfile(project));

            XMLNode pkgTypeNode = ModuleUtility.getPackageTypeNode(project);
            trxPanel.setPackageTypeNode(pkgTypeNode);

            XMLNode hostSettingsNode = IDEContent.getSettingNode(project, 11);
            trxPanel.setHostSettings(hostSettingsNode);

            trxPanel.setStateMachineEditorProfile(IDEProfile.getEditorProfile(project, 23));

            trxPanel.setStateEditorProfile(ModuleUtility.getActionFlowProfile(project));

            trxPanel.setCommonStates(IDEContent.getSettingNode(project, 23));

            trxPanel.setCommonStateMachine(IDEContent.getSettingNode(project, 21));

            trxPanel.setFunctionProfile(IDEProfile.getEditorProfile(project, 16));
            trxPanel.setFunctionNode(ModuleUtility.getFunctionNode(project));

            XMLNode externResource = IDEContent.getSettingNode(project, 30);
            trxPanel.setExternResource(externResource);
            
            //根据groupId取相关节点
            trxPanel.setChannelsSettingsNode(IDEContent.getSettingNode(project, bizId, 19));

            //读取工作区的xml文件数据，初始化模型
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new XMLElementObjectMaker());
            FileEditorInput fi = (FileEditorInput) getEditorInput();
            // Opening the contents once makes a file that cannot be read fail here, before the
            // loader runs, and that failure goes to the catch block.
            fi.getFile().getContents().close();
            trxNode = (XMLNode) xmlLoader.loadXMLContent(fi.getFile().getContents());
            trxPanel.setTrxNode(trxNode);
            // This runs only after setTrxNode, so the saved page and opId are applied to a panel
            // that already holds the parsed model.
            restorePage();
            
            listener.addWorkingFile(fi.getFile(), trxNode);
            // From here on this editor receives change events from the model node, with source
            // type 0.
            trxNode.addContentChangedListener(this, project, 0);
        }
        catch (Exception e)
        {
            // On any setup failure the problem is reported, the trace goes to the IDE console and
            // the panel is hidden, so the editor opens empty rather than failing.
            reportProblem(0, "编辑器打开错误", "", "", e);
            e.printStackTrace(IDEContent.getConsole());
            trxPanel.setVisible(false);
        }
    }

    public void setFocus()
    {
        trxPanel.editorFocusGained();
    }

    /**
     * 恢复此编辑器的当前页面。
     */
    public void restorePage()
    {
        try
        {
            FileEditorInput fi = (FileEditorInput) getEditorInput();
            String idx = IDEConstance.getResourceProperty(fi.getFile(), "selectPage");
            int pageIdx = 0;
            // A missing or empty property falls back to page 0. A value such as "3" selects page
            // 3, while a non-numeric value throws, and the empty catch then leaves the page
            // unchanged.
            if (idx != null && idx.length() != 0)
            {
                pageIdx = new Integer(idx).intValue();
            }
            trxPanel.setSelectPage(pageIdx, IDEConstance.getResourceProperty(fi.getFile(), "opId"));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * 编辑器被关闭时。
     */
    public void dispose()
    {
        try
        {
            // The index saved here is the one restorePage reads back when the file is opened
            // again.
            int idx = trxPanel.getSelectPage();

            //记录当前选中的页面
            IDEConstance.saveResourceProperty(((FileEditorInput) getEditorInput()).getFile(), "selectPage", new Integer(idx).toString());
        }
        catch (Exception e)
        {
        }

        // Any failure in saving the page is ignored, so disposal always reaches super.dispose.
        super.dispose();
    }
}

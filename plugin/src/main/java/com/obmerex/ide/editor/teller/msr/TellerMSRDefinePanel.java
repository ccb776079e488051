/*
 * Edits the msr child nodes of an XML content node through a form, a table and an embedded XML
 * editor panel placed side by side in a sash. setXMLContent fills one table row per non-text child
 * and stores the node on that row. Selecting a row calls setActivateView, which loads the node
 * into the XML editor and copies its id, message and document into the form fields. The create,
 * update and delete buttons reach createNewmsr, updateCurrentmsr and deleteCurrentmsr through
 * listeners, and each of these changes the XML node and its table row together. setXMLContent must
 * run before any button is used, because those methods work on contentNode.
 */
package com.obmerex.ide.editor.teller.msr;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editor.xml.XMLEditorFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * MSR信息定义面板
 */
public class TellerMSRDefinePanel extends Composite {

    /**
     * Each row keeps its XMLNode as item data; column 0 shows the id, column 1 the message
     * attribute and column 2 the document text, matching the indices passed to setText.
     */
    private Table table;
    private Text msrIdText;
    private Text msrNameText;
    private Text descText;
    /**
     * Sash weights, with the first entry for the form composite and the second for the XML editor;
     * 1 and 4 give the form one fifth of the width.
     */
    int[] weights;

    private XMLEditorFramePanel visualViewPanel;

    private EditorProfile editorProfile;

    /**
     * Parent node whose children are the msr definitions; it is set only by setXMLContent and is
     * dereferenced directly by create, update and delete.
     */
    private XMLNode contentNode;

    /**
     * Node last loaded successfully into visualViewPanel, or null after a failed load or after the
     * last row is deleted; setActivateView compares against it to skip reloading.
     */
    private XMLNode curmsrNode;

    private String rootPath;

    private XMLNode dataDictionary;

    private XMLNode patternNode;

    private XMLNode functionNode;

    private XMLNode taskNode;

    private DataProvider dataProvider;

    private BuildProblemReporter reporter;

    // --------------------------------------- 以下是为了进行编辑

    /**
     * 设置数据字典
     * 
     * @param dataDictionary
     */
    public void setDataDictionary(XMLNode dataDictionary) {
        this.dataDictionary = dataDictionary;
        this.visualViewPanel.setDataDictionary(dataDictionary);
    }

    /**
     * 设置数据字段定义面板的编辑器配置文件
     * 
     * @param ep
     */
    public void setDataEditorProfile(EditorProfile ep) {
        // The profile is only forwarded; unlike the view profile, it is not kept in a field here.
        visualViewPanel.setDataEditorProfile(ep);
    }

    /**
     * 设置视图定义面板的编辑器配置文件
     * 
     * @param editorProfile
     */
    public void setViewEditorProfile(EditorProfile editorProfile) {
        this.editorProfile = editorProfile;
        visualViewPanel.setEditorProfile(this.editorProfile);
    }

    /**
     * Builds a two-part sash: first a 4-column grid form with id and name rows, a description box,
     * three buttons and the table, then the XML editor panel.
     */
    public TellerMSRDefinePanel(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new FillLayout());
        SashForm sashForm = new SashForm(this, SWT.NONE);
        Composite rightPanel = new Composite(sashForm, SWT.NONE);

        GridLayout layout = new GridLayout();
        // Each id or name row is a label in one column and a text spanning the other three, so
        // each pair fills exactly one 4-column grid row.
        layout.numColumns = 4;
        rightPanel.setLayout(layout);
        Label msrIdLabel = new Label(rightPanel, SWT.NONE);
        msrIdLabel.setText(com.obmerex.ide.editor.flow.Messages.getString("TellerMSRDefinePanel.MSRID")); //$NON-NLS-1$

        msrIdText = new Text(rightPanel, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);     
        gridData.horizontalSpan = 3;
        msrIdText.setLayoutData(gridData);

        Label msrNameLabel = new Label(rightPanel, SWT.NONE);
        msrNameLabel.setText(com.obmerex.ide.editor.flow.Messages.getString("TellerMSRDefinePanel.MSRName")); //$NON-NLS-1$

        msrNameText = new Text(rightPanel, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        msrNameText.setLayoutData(gridData);

        Label descLabel = new Label(rightPanel, SWT.NONE);
        gridData = new GridData();
        gridData.horizontalSpan = 4;
        descLabel.setLayoutData(gridData);
        descLabel.setText(com.obmerex.ide.editor.flow.Messages.getString("TellerViewDefinePanel.Document__6")); //$NON-NLS-1$

        descText = new Text(rightPanel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        // heightHint 50 fixes the description box height, leaving the remaining vertical space to
        // the FILL_BOTH table below.
        gridData.heightHint = 50;

        gridData.horizontalSpan = 4;
        descText.setLayoutData(gridData);

        Composite buttonPanel = new Composite(rightPanel, SWT.NONE);
        gridData = new GridData(GridData.GRAB_HORIZONTAL);
        gridData.horizontalSpan = 4;
        buttonPanel.setLayoutData(gridData);
        layout = new GridLayout();
        layout.numColumns = 4;
        buttonPanel.setLayout(layout);

        Button createButton = new Button(buttonPanel, SWT.NONE);
        createButton.addSelectionListener(new CreateButtonListener(this));
        gridData = new GridData();
        gridData.widthHint = 80;
        createButton.setLayoutData(gridData);
        createButton.setText(com.obmerex.ide.editor.flow.Messages.getString("TellerViewDefinePanel.Create_7")); //$NON-NLS-1$

        Button deleteButton = new Button(buttonPanel, SWT.NONE);
        deleteButton.addSelectionListener(new DeleteButtonListener(this));
        gridData = new GridData();
        gridData.widthHint = 80;
        deleteButton.setLayoutData(gridData);
        deleteButton.setText(com.obmerex.ide.editor.flow.Messages.getString("TellerViewDefinePanel.Delete_8")); //$NON-NLS-1$

        Button updateButton = new Button(buttonPanel, SWT.NONE);
        updateButton.addSelectionListener(new UpdateButtonListener(this));
        gridData = new GridData();
        gridData.widthHint = 80;
        updateButton.setLayoutData(gridData);
        updateButton.setText(com.obmerex.ide.editor.flow.Messages.getString("TellerViewDefinePanel.Update_1")); //$NON-NLS-1$

        // Without SWT.MULTI, at most one row can be selected, so getSelection yields zero or one
        // item for the length checks in the editing methods.
        table = new Table(rightPanel, SWT.FULL_SELECTION | SWT.BORDER);
        table.addSelectionListener(new TableSelectionListener(this));
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 4;
        table.setLayoutData(gridData);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableColumn msrIdColumn = new TableColumn(table, SWT.NONE);
        msrIdColumn.setWidth(63);
        msrIdColumn.setText(com.obmerex.ide.editor.flow.Messages.getString("TellerMSRDefinePanel.MSRID1")); //$NON-NLS-1$

        TableColumn msrNameColumn = new TableColumn(table, SWT.NONE);
        msrNameColumn.setWidth(79);
        msrNameColumn.setText(com.obmerex.ide.editor.flow.Messages.getString("TellerMSRDefinePanel.MSRName1")); //$NON-NLS-1$

        TableColumn descColumn = new TableColumn(table, SWT.NONE);
        descColumn.setWidth(280);
        descColumn.setText(com.obmerex.ide.editor.flow.Messages.getString("TellerViewDefinePanel.Document_11")); //$NON-NLS-1$

        // 视图定义XML面板
        this.visualViewPanel = new XMLEditorFramePanel(sashForm, SWT.NONE);

        // setWeights needs one entry per sash child, so visualViewPanel must already exist as the
        // second child when the weights are applied.
        weights = new int[2];
        weights[0] = 1;
        weights[1] = 4;

        sashForm.setWeights(weights);

    }

    public void dispose() {
        super.dispose();
    }

    /**
     * @see SWT
     */
    protected void checkSubclass() {

    }

    /**
     * content must be non-null because getChilds is called on it directly. curmsrNode is not
     * cleared here, so if the first row holds the node already loaded, setActivateView returns
     * without reloading it.
     */
    public void setXMLContent(XMLNode content) {
        this.contentNode = content;
        table.removeAll();
        Vector childs = content.getChilds();
        if (childs == null) {
            return;
        }
        for (int i = 0; i < childs.size(); i++) {
            XMLNode msr = (XMLNode) childs.elementAt(i);
            // #text children are skipped, so a table row index can differ from the child index
            // when whitespace nodes sit between elements.
            if ("#text".equals(msr.getNodeName())) { // 是空格或回车
                continue;
            }
            TableItem item = new TableItem(table, SWT.NONE);
            // The single-argument setText fills column 0, the id.
            item.setText(msr.getAttrValue("id")); //$NON-NLS-1$
            item.setData(msr);
            if (msr.getAttrValue("message") != null) { //$NON-NLS-1$
                item.setText(1, msr.getAttrValue("message")); //$NON-NLS-1$
            }
            if (msr.getDocument() != null) {
                item.setText(2, msr.getDocument());
            }
        }

        // The test counts all children, text nodes included; if every child is #text the table
        // stays empty, setSelection(0) is ignored as out of range, and setActivateView returns at
        // its length check.
        if (childs.size() > 0) {
            table.setSelection(0);
            setActivateView();
        }
    }

    /**
     * 创建新的msr定义
     * 
     */
    final void createNewmsr() {
        String msrId = msrIdText.getText();
        if (!checkmsrName(msrId)) {
            return;
        }
        // The duplicate lookup runs only when contentNode already has a child list, so the first
        // msr added to a node without children skips it.
        if (contentNode.getChilds() != null && contentNode.findChildNode(msrId) != null) {
            MessageDialog.openWarning(getShell(),
                    "warrning", com.obmerex.ide.editor.flow.Messages.getString("TellerMSRDefinePanel.duplicatedIDInfo")); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        XMLNode msr = new XMLNode("Msr");
        msr.setAttrValue("id", msrId); //$NON-NLS-1$ //$NON-NLS-2$
        msr.setAttrValue("message", msrNameText.getText()); //$NON-NLS-1$ 

        msr.setDocument(descText.getText());
        // The new row is not selected afterwards, so curmsrNode and the XML editor stay on the
        // previously loaded node.
        contentNode.add(msr);

        TableItem item = new TableItem(table, SWT.NONE);
        item.setText(msrId);
        item.setText(1, msrNameText.getText());
        item.setText(2, descText.getText());

        item.setData(msr);
    }

    /**
     * 选择了另一条msr定义行，激活一个面板
     * 
     */
    final void setActivateView() {
        // Reached from every table selection event, and also after setXMLContent or
        // deleteCurrentmsr select row 0.
        TableItem[] items = table.getSelection();
        if (items.length != 1) {
            return;
        }
        XMLNode msrNode = (XMLNode) items[0].getData();
        // Reselecting the loaded node returns before the form is refilled, so text typed into the
        // fields but not yet applied with update stays in place.
        if (curmsrNode == msrNode) {
            return;
        }
        try {
            visualViewPanel.setXMLContent(msrNode);
            // curmsrNode is set only after a successful load. A failure clears the editor and
            // curmsrNode, so the next selection of that node tries again; the form fields below
            // are still filled.
            curmsrNode = msrNode;
        } catch (Exception ex) {
            ex.printStackTrace();
            curmsrNode = null;
            try {
                visualViewPanel.setXMLContent(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MessageDialog.openWarning(getShell(), com.obmerex.ide.editor.flow.Messages.getString("TellerViewDefinePanel.Warning_18"), //$NON-NLS-1$
                    String.valueOf(ex));
        }
        // The id is written without a null check, while message and document fall back to an empty
        // string when absent.
        msrIdText.setText(msrNode.getAttrValue("id")); //$NON-NLS-1$
        if (msrNode.getAttrValue("message") != null) { //$NON-NLS-1$
            msrNameText.setText(msrNode.getAttrValue("message")); //$NON-NLS-1$
        } else {
            msrNameText.setText(""); //$NON-NLS-1$
        }
        if (msrNode.getDocument() != null) {
            descText.setText(msrNode.getDocument());
        } else {
            descText.setText(""); //$NON-NLS-1$
        }

    }

    /**
     * 更新当前msr定义
     * 
     */
    final void updateCurrentmsr() {
        // The method works on the selected row's node, which can differ from curmsrNode after a
        // failed load; the XML editor is not reloaded here.
        TableItem[] items = table.getSelection();
        if (items.length != 1) {
            return;
        }
        XMLNode msrNode = (XMLNode) items[0].getData();
        String msrId = msrIdText.getText();
        if (!checkmsrName(msrId)) {
            return;
        }
        XMLNode aNode = contentNode.findChildNode(msrId);
        // A lookup hit counts as a conflict only when it is a different node; if findChildNode
        // returns the selected node itself, the update goes ahead.
        if (aNode != null && aNode != msrNode) {
            MessageDialog.openWarning(getShell(),
                    "warrning", com.obmerex.ide.editor.flow.Messages.getString("TellerMSRDefinePanel.duplicatedIDInfo")); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        // getSelectedMSRId reads the id attribute at call time, so it reports the new id when the
        // updated node is the one loaded.
        msrNode.setAttrValue("id", msrId); //$NON-NLS-1$
        msrNode.setAttrValue("message", msrNameText.getText()); //$NON-NLS-1$ 
        msrNode.setDocument(descText.getText());

        items[0].setText(msrId);
        items[0].setText(1, msrNameText.getText());
        items[0].setText(2, descText.getText());

    }

    /**
     * 删除当前msr定义
     * 
     */
    final void deleteCurrentmsr() {
        TableItem[] items = table.getSelection();
        if (items.length != 1) {
            return;
        }
        // Cancelling the confirmation leaves both contentNode and the table untouched.
        if (!MessageDialog.openConfirm(getShell(),
                com.obmerex.ide.editor.flow.Messages.getString("TellerMSRDefinePanel.sureToInfo"), com.obmerex.ide.editor.flow.Messages.getString("TellerMSRDefinePanel.deleteInfo"))) { //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        XMLNode viewNode = (XMLNode) items[0].getData();
        contentNode.remove(viewNode);
        items[0].dispose();

        // The first remaining row is then loaded; its node differs from the deleted one, so
        // setActivateView does not stop early even if curmsrNode still points at the removed node.
        if (table.getItemCount() > 0) {
            table.setSelection(0);
            setActivateView();
        } else {
            // With no rows left, curmsrNode is cleared so getSelectedMSRId returns null, and the
            // editor is emptied.
            curmsrNode = null;
            try {
                visualViewPanel.setXMLContent(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 设置编译问题报表器，出现问题后，可以通过IDE来显示
     * 
     * @param reporter
     */
    public void setProblemReporter(BuildProblemReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * 报告一个问题
     * 
     * @param type
     *            问题类型
     * @param problemString
     *            问题描述
     * @param what
     *            问题位置
     * @param fileName
     *            问题所在文件
     * @param ex
     *            错误原因
     */
    public void reportProblem(int type, String problemString, String what, String fileName, Exception ex) {
        // Without a reporter, the problem goes to standard output as [type]problem:what, dropping
        // fileName and ex; type 2, problem "bad" and what "x" print [2]bad:x.
        if (reporter != null) {
            reporter.reportProblem(type, problemString, what, fileName, ex);
        } else {
            System.out.println("[" + type + "]" + problemString + ":" + what);
        }
    }

    /**
     * 获得当前选择的msr的id，如果没有选择的，则返回null
     * 
     * @return
     */
    public String getSelectedMSRId() {
        // The result reflects the node loaded in the editor, not the table selection: after a
        // failed load, a row can be selected while this still returns null.
        if (curmsrNode != null) {
            return curmsrNode.getAttrValue("id");
        }
        return null;
    }

    /**
     * 设置当前进行编辑文件的绝对路径
     * 
     * @param rootPath
     */
    public void setRootPath(String rootPath) {
        // The path is kept here and also forwarded to the embedded XML editor.
        this.rootPath = rootPath;
        visualViewPanel.setRootPath(rootPath);
    }

    /**
     * 验证msr名称是否正确
     * 
     */
    private boolean checkmsrName(String msrId) {
        // Only the empty string is rejected; an id of a single space has length 1 and passes.
        if (msrId.length() == 0) {
            MessageDialog.openWarning(getShell(), com.obmerex.ide.editor.flow.Messages.getString("TellerViewDefinePanel.Warning_18"), //$NON-NLS-1$
                    com.obmerex.ide.editor.flow.Messages.getString("TellerMSRDefinePanel.MSRIdInfo")); //$NON-NLS-1$
            return false;
        }
        return true;
    }

}

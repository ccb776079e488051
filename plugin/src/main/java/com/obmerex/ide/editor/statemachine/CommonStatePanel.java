/*
 * Edits a set of state definitions, each stored as a child element of one XML node. The left pane
 * has ID, name and document fields, Add/Remove/Update buttons, and a table of states. The right
 * pane shows a StateMachineVisualPanel in a tab. setXMLNode fills the table, and selecting a row
 * runs setActiveFlow, which makes that node curState, loads it into the visual panel and copies
 * its attributes into the fields. Add, remove and update change the XMLNode tree in place and make
 * the same change to the table rows, whose item data is the state node. main runs the panel on its
 * own and writes the edited tree to a file once the window closes.
 */
package com.obmerex.ide.editor.statemachine;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

//CHECKSTYLE:OFF
public class CommonStatePanel extends Composite {

    private Table table;
    private Text descText;
    private Text flowNameText;
    private Text flowIDText;
    private StateMachineVisualPanel visualFlowPanel;
    /**
     * These are the sash weights restored when the left pane is shown again after a tab
     * double-click hid it. They start at 100:400.
     */
    int[] weights = new int[2];
    /**
     * This is the state currently shown in the visual panel and the fields. setActiveFlow compares
     * against it to avoid reloading the same node.
     */
    private com.obmerex.ide.editor.XMLNode curState;
    private com.obmerex.ide.editorprofile.EditorProfile flowProfile;
    private Vector flowAttributes = new Vector();
    /**
     * This parent node's children are the states. It is null until setXMLNode runs, and until then
     * addNewFlow does nothing.
     */
    private com.obmerex.ide.editor.XMLNode flowNode;
    /**
     * These four values are kept here and also forwarded to the visual panel by their setters.
     */
    private com.obmerex.ide.editor.XMLNode commonServiceNode;
    private com.obmerex.ide.editor.XMLNode selfDefineNode;
    private com.obmerex.ide.editor.XMLNode dataDictionary;
    private com.obmerex.ide.editorprofile.EditorProfile dataEditorProfile;

    public CommonStatePanel(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new FillLayout());

        // The sash splits the form-and-table pane (comp1) on the left from the visual design pane
        // (comp2) on the right.
        final SashForm sashForm = new SashForm(this, SWT.NONE);

        Composite comp1 = new Composite(sashForm, SWT.NONE);
        GridLayout layout = new GridLayout();
        // The grid has three columns. The ID label and its field share the first row (the field
        // spans 2), and every later control spans all 3, so each one sits on its own row.
        layout.numColumns = 3;
        comp1.setLayout(layout);

        Label label = new Label(comp1, SWT.NONE);
        label.setText(Messages
                .getString("CommonStatePanel.StateID__1")); //$NON-NLS-1$

        flowIDText = new Text(comp1, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        flowIDText.setLayoutData(gridData);

        label = new Label(comp1, SWT.NONE);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.horizontalSpan = 3;
        label.setLayoutData(gridData);
        label.setText(Messages
                .getString("CommonStatePanel.StateName__2")); //$NON-NLS-1$

        flowNameText = new Text(comp1, SWT.BORDER);
        gridData=new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan=3;
        flowNameText.setLayoutData(gridData);

        label = new Label(comp1, SWT.NONE);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.horizontalSpan = 3;
        label.setLayoutData(gridData);
        label.setText(Messages
                .getString("FlowFramePanel.Document__3")); //$NON-NLS-1$

        descText = new Text(comp1, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 68;
        gridData.horizontalSpan = 3;
        descText.setLayoutData(gridData);

        Composite innerPanel = new Composite(comp1, SWT.NONE);
        gridData = new GridData();
        gridData.horizontalSpan = 3;
        innerPanel.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        innerPanel.setLayout(gridLayout);

        // The buttons sit in one row in this order: Add, Remove, Update.
        Button button2 = new Button(innerPanel, SWT.NONE);
        gridData = new GridData();
        gridData.widthHint = 80;
        button2.setLayoutData(gridData);
        button2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                addNewFlow();
            }
        });
        button2.setText(Messages
                .getString("FlowFramePanel.Add_4")); //$NON-NLS-1$

        Button button3 = new Button(innerPanel, SWT.NONE);
        gridData = new GridData();
        gridData.widthHint = 80;
        button3.setLayoutData(gridData);
        button3.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                deleteFlow();
            }
        });
        button3.setText(Messages
                .getString("FlowFramePanel.Remove_5")); //$NON-NLS-1$

        Button button1 = new Button(innerPanel, SWT.NONE);
        gridData = new GridData();
        gridData.widthHint = 80;
        button1.setLayoutData(gridData);
        button1.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                updateFlow();
            }
        });
        button1.setText(Messages
                .getString("FlowFramePanel.Update_6")); //$NON-NLS-1$

        table = new Table(comp1, SWT.FULL_SELECTION | SWT.BORDER);
        // Clicking a row makes it the active state through setActiveFlow.
        table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                setActiveFlow();
            }
        });
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 3;
        table.setLayoutData(gridData);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setWidth(64);
        column.setText(Messages
                .getString("CommonStatePanel.StateID_3")); //$NON-NLS-1$

        column = new TableColumn(table, SWT.NONE);
        column.setWidth(77);
        column.setText(Messages
                .getString("CommonStatePanel.StateName_4")); //$NON-NLS-1$

        column = new TableColumn(table, SWT.NONE);
        column.setWidth(81);
        column.setText(Messages
                .getString("CommonStatePanel.Document_5")); //$NON-NLS-1$

        Composite comp2 = new Composite(sashForm, SWT.NONE);
        comp2.setLayout(new FillLayout());

        CTabFolder tabFolder = new CTabFolder(comp2, SWT.NONE);
        // double-clicking a tab hides or restores the left-hand pane
        tabFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent event) {
                int[] ws = sashForm.getWeights();
                // A zero left weight means the pane is currently hidden, so the saved weights are
                // restored. Otherwise the pane is collapsed to {0, 400}, and the weights from
                // before the collapse (ws, for example {100, 400}) are saved for the next restore.
                if (ws[0] == 0) {
                    sashForm.setWeights(weights);
                    layout(true);
                } else {
                    sashForm.setWeights(new int[] { 0, 400 });
                    layout(true);
                    weights[0] = ws[0];
                    weights[1] = ws[1];
                }
            }
        });

        CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
        tabItem.setText(Messages.getString("visualDesign")); //$NON-NLS-1$
        visualFlowPanel = new StateMachineVisualPanel(tabFolder, SWT.NONE);

        tabItem.setControl(visualFlowPanel);
        tabFolder.setSelection(0);

        layout.numColumns = 3;

        weights[0] = 100;
        weights[1] = 400;
        // The starting split gives the left pane one fifth of the width (100 of 500).
        sashForm.setWeights(weights);
    }

    /**
     * Passes the profile to the visual panel and keeps it.
     * @param profile the editor profile to use.
     */
    public void setEditorProfile(com.obmerex.ide.editorprofile.EditorProfile profile) {
        this.visualFlowPanel.setEditorProfile(profile);
        this.flowProfile = profile;
    }

    public void dispose() {
        super.dispose();
    }

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Returns the state last made current by setActiveFlow or updateFlow, or null if neither has
     * run yet.
     */
    public Object getSelectedDatas() {
        return this.curState;
    }

    /**
     * add a new state from the input fields
     */
    final void addNewFlow() {
        // There is nowhere to add a state until setXMLNode has supplied the parent node.
        if (this.flowNode == null) {
            return;
        }
        String flowId = this.flowIDText.getText();
        if (flowId.length() == 0) {
            MessageDialog
                    .openWarning(this.getShell(),
                            Messages.getString("FlowFramePanel.Warning_1"), //$NON-NLS-1$
                            Messages.getString("CommonStatePanel.Please_input_proper_State_ID_!_6")); //$NON-NLS-1$
            return;
        }
        // A non-null result from findChildNode for the entered ID is treated as a duplicate and
        // rejected.
        if (this.flowNode.findChildNode(flowId) != null) {
            MessageDialog
                    .openWarning(this.getShell(),
                            Messages.getString("FlowFramePanel.Warning_3"), //$NON-NLS-1$
                            Messages.getString("CommonStatePanel.Duplicated_State_ID_!_7")); //$NON-NLS-1$
            return;
        }

        String flowName = this.flowNameText.getText();
        if (flowName.length() == 0) {
            MessageDialog
                    .openWarning(
                            this.getShell(),
                            Messages.getString("FlowFramePanel.Warning_5"), //$NON-NLS-1$
                            Messages.getString("CommonStatePanel.Please_input_proper_State_Name_!_8")); //$NON-NLS-1$
            return;
        }

        // The document text may be empty; only the ID and the name are required.
        String desc = this.descText.getText();

        com.obmerex.ide.editor.XMLNode node = new com.obmerex.ide.editor.XMLNode();
        node.setNodeName("State");
        node.setAttrValue("id", flowId);
        node.setAttrValue("name", flowName);
        node.setDocument(desc);

        // The new node is appended to flowNode itself, so the tree held by the caller changes at
        // once.
        this.flowNode.add(node);

        TableItem item = new TableItem(this.table, SWT.NONE);
        item.setText(flowId);
        item.setData(node);
        item.setText(1, flowName);
        item.setText(2, desc);

        // In SWT, setting the selection in code fires no selection event, so setActiveFlow is
        // called directly to load the new state.
        this.table.setSelection(new TableItem[] { item });
        this.setActiveFlow();
    }

    /**
     * delete the selected state.
     */
    final void deleteFlow() {
        TableItem[] selects = this.table.getSelection();
        // The action runs only when exactly one row is selected.
        if (selects == null || selects.length != 1) {
            return;
        }
        if (!MessageDialog
                .openConfirm(
                        this.getShell(),
                        Messages.getString("FlowFramePanel.Warning_1"), //$NON-NLS-1$
                        Messages.getString("FlowFramePanel.Are_you_sure_to_delete_the_selected_flow_define__2"))) {
            return;
        }
        // The node is removed from the tree first and its row disposed after, which keeps the
        // table and the children of flowNode matching.
        com.obmerex.ide.editor.XMLNode node = (com.obmerex.ide.editor.XMLNode) selects[0].getData();
        this.flowNode.remove(node);
        selects[0].dispose();
        // If rows remain, the first one becomes active. If none remain, the visual panel is given
        // null to clear it.
        if (this.table.getItemCount() > 0) {
            this.table.setSelection(0);
            this.setActiveFlow();
        } else {
            try {
                this.visualFlowPanel.setXMLContent(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * update the selected state from the input fields.
     */
    final void updateFlow() {
        TableItem[] selects = this.table.getSelection();
        if (selects == null || selects.length != 1) {
            return;
        }
        // curState takes the selected node before any checks, so it stays changed even when
        // validation below rejects the input.
        curState = (com.obmerex.ide.editor.XMLNode) selects[0].getData();
        try {
            String flowId = this.flowIDText.getText();
            String flowName = this.flowNameText.getText();
            String docStr = this.descText.getText();
            if (flowId.length() == 0) {
                MessageDialog.openWarning(this.getShell(), Messages
                        .getString("FlowFramePanel.Warning_1"), //$NON-NLS-1$
                        Messages.getString("FlowFramePanel.Please__input_proper_Flow_ID_!_2")); //$NON-NLS-1$
                return;
            }

            com.obmerex.ide.editor.XMLNode aNode = this.flowNode.findChildNode(flowId);
            // A match that is the current state itself is allowed, so saving with an unchanged ID
            // passes. For example, renaming "S1" while keeping ID "S1" finds curState and
            // continues.
            if (aNode != null && aNode != this.curState) {
                MessageDialog
                        .openWarning(
                                this.getShell(),
                                Messages.getString("FlowFramePanel.Warning_3"), //$NON-NLS-1$
                                Messages.getString("CommonStatePanel.Duplicated_State_ID_!_9")); //$NON-NLS-1$
                return;
            }

            if (flowName.length() == 0) {
                MessageDialog
                        .openWarning(
                                this.getShell(),
                                Messages.getString("FlowFramePanel.Warning_5"), //$NON-NLS-1$
                                Messages.getString("CommonStatePanel.Please_input_proper_State_Name_!_10")); //$NON-NLS-1$
                return;
            }
            // A confirmation is asked only when the ID differs from the stored "id", because, as
            // the message says, references to the old ID elsewhere must be changed by hand.
            if (!flowId.equals(this.curState.getAttrValue("id"))
                    && !MessageDialog
                            .openConfirm(
                                    this.getShell(),
                                    Messages
                                            .getString("FlowFramePanel.Are_you_sure..._1"), //$NON-NLS-1$
                                    Messages
                                            .getString("CommonStatePanel.You_have_change_the_state_ID,_so_you_have_to_change_all_the_common_flow_refer_to_this_state_manually_!_11")))//$NON-NLS-1$
            {
                return;
            }
            // The tree node is written first and then the row text, so both show the same values.
            this.curState.setAttrValue("id", flowId);
            this.curState.setAttrValue("name", flowName);
            this.curState.setDocument(docStr);
            selects[0].setText(flowId);
            selects[0].setText(1, flowName);
            selects[0].setText(2, docStr);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * show the selected state in the editor.
     */
    final void setActiveFlow() {
        TableItem[] selects = this.table.getSelection();
        if (selects == null || selects.length != 1) {
            return;
        }
        // Reselecting the current state returns early, so the visual panel is not reloaded.
        if (((com.obmerex.ide.editor.XMLNode) selects[0].getData()) == this.curState) {
            return;
        }

        this.curState = (com.obmerex.ide.editor.XMLNode) selects[0].getData();
        try {
            this.visualFlowPanel.setXMLContent(this.curState);
            this.flowIDText.setText(this.curState.getAttrValue("id"));
            // A missing name or document is shown as an empty field, not passed as null to
            // setText.
            this.flowNameText.setText(this.curState.getAttrValue("name") == null ? "" : this.curState.getAttrValue("name"));
            this.descText.setText(this.curState.getDocument() == null ? "" : this.curState.getDocument());
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * node and its child vector must be non-null. The table is cleared and rebuilt from the
     * element children, skipping "#text" nodes.
     */
    public void setXMLNode(com.obmerex.ide.editor.XMLNode node) {
        this.flowNode = node;
        Vector childs = node.getChilds();
        this.table.removeAll();
        for (int i = 0; i < childs.size(); i++) {
            com.obmerex.ide.editor.XMLNode stateNode = (com.obmerex.ide.editor.XMLNode) childs
                    .elementAt(i);
            if ("#text".equals(stateNode.getNodeName())) {
                continue;
            }
            TableItem item;
            item = new TableItem(this.table, SWT.NONE);
            item.setText(stateNode.getAttrValue("id"));
            if (stateNode.getAttrValue("name") != null) {
                item.setText(1, stateNode.getAttrValue("name"));
            }
            if (stateNode.getDocument() != null) {
                item.setText(2, stateNode.getDocument());
            }
            item.setData(stateNode);
        }
        // This checks the child count, not the row count. If every child is "#text", the table is
        // empty, setSelection(0) selects nothing, and setActiveFlow returns at its selection
        // guard.
        if (childs.size() > 0) {
            this.table.setSelection(0);
            this.setActiveFlow();
        }
    }

    /**
     * A standalone harness. It loads an editor profile and a states tree from the given paths,
     * runs the SWT event loop until the shell closes, and then serializes the tree.
     */
    public static void main(String[] argv) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setText("Teller Common States define");

        CommonStatePanel test = new CommonStatePanel(shell, SWT.BORDER);
        com.obmerex.ide.editor.XMLNode node = null;
        try {
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new ProfileObjectMaker());
            EditorProfile profile = (EditorProfile) xmlLoader
                    .loadXMLFile("/profiles/tellerStatesProfile.xml"); //$NON-NLS-1$
            test.setEditorProfile(profile);

            XMLLoader elementXmlLoader = new XMLLoader();
            elementXmlLoader.addObjectMaker(new XMLElementObjectMaker());
            node = (com.obmerex.ide.editor.XMLNode) elementXmlLoader
                    .loadXMLFile("/tellerStates.xml"); //$NON-NLS-1$
            test.setXMLNode(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
        test.layout();

        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
        // If loading failed, node is still null and nothing is written.
        if (node == null) {
            return;
        }

        // toXMLContent is given indent level 0 and fills strBuf. The result is written to
        // tellerStates.xml in the working directory, including any edits made in the window.
        StringBuffer strBuf = new StringBuffer();
        node.toXMLContent(0, strBuf);

        try {
            FileWriter fw = new FileWriter("tellerStates.xml");
            fw.write(strBuf.toString());
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these four setters stores its value and forwards it to the visual panel when that
     * panel exists.
     */
    public void setDataDictionary(com.obmerex.ide.editor.XMLNode node) {
        this.dataDictionary = node;
        if (this.visualFlowPanel != null){
            visualFlowPanel.setDataDictionary(node);
        }
    }

    public void setDataEditorProfile(EditorProfile profile) {
        this.dataEditorProfile = profile;
        if (this.visualFlowPanel != null){
            visualFlowPanel.setDataEditorProfile(profile);
        }
    }

    public void setCommonServiceNode(XMLNode node) {
        this.commonServiceNode = node;
        if (this.visualFlowPanel != null){
            visualFlowPanel.setCommonServiceNode(node);
        }        
    }

    public void setSelfDefineNode(XMLNode node) {
        this.selfDefineNode = node;
        if (this.visualFlowPanel != null){
            visualFlowPanel.setSelfDefineNode(node);
        }        
    }

}

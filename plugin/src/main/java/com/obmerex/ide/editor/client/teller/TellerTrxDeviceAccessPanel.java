/*
 * Shows the "DeviceDefine" children of a teller transaction's "DeviceOutDefine" node in a
 * four-column table (type, refId, condition, document), and lets the user add, delete or edit them
 * through a DeviceAccessPropertyDialog. setTellerTrxNode must be called first, because it finds or
 * creates the container node and fills the table, and the add and delete handlers write into that
 * container. The other setters only store the reference nodes and profile that each dialog gets
 * when it opens. Every row keeps its XMLNode as item data, so a change to a row is made to the XML
 * tree at the same time.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.flow.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TellerTrxDeviceAccessPanel extends Composite {

    private XMLNode tellerTrxNode;
    private XMLNode passbookDefNode;
    private XMLNode msrDefNode;
    private XMLNode receiptDefNode;
    /**
     * The "DeviceOutDefine" container that setTellerTrxNode finds or creates; added entries are
     * appended to it and deleted ones removed from it.
     */
    private XMLNode deviceDefNode;
    private EditorProfile functionProfile;
    private XMLNode functionNode;
    /**
     * One row per DeviceDefine node, with that node stored as the row's data; created without
     * SWT.MULTI, so at most one row is selected.
     */
    private Table table;
    /**
     * Constructor for TellerTrxDeviceAccessPanel.
     * @param parent
     * @param style
     */
    public TellerTrxDeviceAccessPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout());
        table = new Table(this,SWT.FULL_SELECTION | SWT.BORDER);
        // A default selection (double-click or Enter on a row) runs the same edit as the property
        // button.
        table.addSelectionListener(new SelectionAdapter (){
            public void widgetDefaultSelected(SelectionEvent e) {
                editCurrentDeviceAccess();
            }
        });
        table.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // The order in which columns are created fixes the indices 0 to 3 that the row-filling
        // code passes to setText.
        TableColumn deviceTypeColumn = new TableColumn(table, SWT.NONE);
        deviceTypeColumn.setWidth(91);
        deviceTypeColumn.setText(Messages.getString("TellerTrxDeviceAccessPanel.deviceType")); //$NON-NLS-1$

        TableColumn deviceIdColumn = new TableColumn(table, SWT.NONE);
        deviceIdColumn.setWidth(145);
        deviceIdColumn.setText(Messages.getString("TellerTrxDeviceAccessPanel.deviceId")); //$NON-NLS-1$

        TableColumn outputConditionColumn = new TableColumn(table, SWT.NONE);
        outputConditionColumn.setWidth(131);
        outputConditionColumn.setText(Messages.getString("TellerTrxDeviceAccessPanel.outputCondition")); //$NON-NLS-1$

        TableColumn documentColumn = new TableColumn(table, SWT.NONE);
        documentColumn.setWidth(100);
        documentColumn.setText(Messages.getString("TellerTrxDeviceAccessPanel.document")); //$NON-NLS-1$

        Composite buttonComposite = new Composite(this, SWT.NONE);
        buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        GridLayout gridLayout = new GridLayout();
        // Three columns keep the add, delete and property buttons on one row, right-aligned by
        // HORIZONTAL_ALIGN_END.
        gridLayout.numColumns = 3;
        buttonComposite.setLayout(gridLayout);
        //add button
        Button addButton = new Button(buttonComposite, SWT.NONE);
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addNewDeviceAccess();
            }
        });
        GridData addButtonData = new GridData();
        addButtonData.widthHint = 80;
        addButton.setLayoutData(addButtonData);
        addButton.setText(Messages.getString("TellerTrxDeviceAccessPanel.add")); //$NON-NLS-1$

        //delete button
        Button deleteButton = new Button(buttonComposite, SWT.NONE);
        deleteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                deleteCurrentDeviceAccess();
            }
        });
        GridData deleteButtonData = new GridData();
        deleteButtonData.widthHint = 80;
        deleteButton.setLayoutData(deleteButtonData);
        deleteButton.setText(Messages.getString("TellerTrxDeviceAccessPanel.delete")); //$NON-NLS-1$

        //edit button
        Button propertyButton = new Button(buttonComposite, SWT.NONE);
        propertyButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                editCurrentDeviceAccess();
            }
        });
        GridData propertyButtonData = new GridData();
        propertyButtonData.widthHint = 80;
        propertyButton.setLayoutData(propertyButtonData);
        propertyButton.setText(Messages.getString("TellerTrxDeviceAccessPanel.property")); //$NON-NLS-1$

    }

    /**
     * Builds an empty node and lets the dialog fill it. Only when the dialog returns non-null is
     * the node appended to the container and given a row; on cancel it is dropped and the XML is
     * left as it was.
     */
    final void addNewDeviceAccess(){
        XMLNode deviceAccNode = new XMLNode("DeviceDefine");
        DeviceAccessPropertyDialog dlg = new DeviceAccessPropertyDialog(getShell(),SWT.NONE);
        dlg.setMsrDefNode(msrDefNode);
        dlg.setPassbookDefNode(passbookDefNode);
        dlg.setFunctionNode(functionNode);
        dlg.setFunctionProfile(functionProfile);
        dlg.setReceiptDefNode(receiptDefNode);
        dlg.setDeviceAccessNode(deviceAccNode);
        // The dialog's return value is only tested against null; the node appended afterwards is
        // the one handed to setDeviceAccessNode.
        Object retValue = dlg.open();
        if(retValue==null) return;
        deviceDefNode.add(deviceAccNode);
        TableItem item = new TableItem(table,SWT.NONE);
        item.setData(deviceAccNode);
        // Type goes into column 0 with no null check; refId, condition and document are written
        // only when present, so their cells otherwise stay blank.
        item.setText(deviceAccNode.getAttrValue("type"));
        if(deviceAccNode.getAttrValue("refId")!=null){
            item.setText(1,deviceAccNode.getAttrValue("refId"));
        }
        if(deviceAccNode.getAttrValue("condition")!=null){
            item.setText(2,deviceAccNode.getAttrValue("condition"));
        }
        if (deviceAccNode.getDocument()!=null)
           	item.setText(3,deviceAccNode.getDocument());
    }

    final void deleteCurrentDeviceAccess(){
        TableItem[] items = table.getSelection();
        // Nothing is selected, so there is nothing to delete and no confirmation is shown.
        if (items.length == 0) return;
        boolean isDelete = MessageDialog.openConfirm(getShell(),Messages.getString("TellerTrxDeviceAccessPanel.sureToInfo"),Messages.getString("TellerTrxDeviceAccessPanel.deleteInfo")); //$NON-NLS-1$ //$NON-NLS-2$
        // The XML node is removed before its row is disposed, because the row's data is the only
        // link back to that node.
        if (isDelete){
            XMLNode deviceAccNode = (XMLNode)items[0].getData();
            deviceDefNode.remove(deviceAccNode);
            items[0].dispose();
        }
    }

    /**
     * The dialog edits a clone, so Cancel leaves the stored node unchanged. On OK, copyFromNode
     * moves the result into the original object, which stays the same instance in the container
     * and in the row's data.
     */
    final void editCurrentDeviceAccess(){
        TableItem[] items = table.getSelection();
        if (items.length == 0) return;
        XMLNode deviceAccNode = (XMLNode)items[0].getData();
        DeviceAccessPropertyDialog dlg = new DeviceAccessPropertyDialog(getShell(),SWT.NONE);
        dlg.setMsrDefNode(msrDefNode);
        dlg.setPassbookDefNode(passbookDefNode);
        dlg.setFunctionNode(functionNode);
        dlg.setFunctionProfile(functionProfile);
        dlg.setReceiptDefNode(receiptDefNode);
        dlg.setDeviceAccessNode((XMLNode)(deviceAccNode.clone()));
        XMLNode retValue = (XMLNode)dlg.open();
        if(retValue==null) return;
        TableItem item = items[0];
        deviceAccNode.copyFromNode(retValue);
        // The document is handled apart from the copy, and only a non-empty one replaces the
        // existing text. For example, a node with "abc" that comes back with "" still holds "abc".
        String document = retValue.getDocument();
        if (document.length() > 0)
            deviceAccNode.setDocument(document);
        item.setData(deviceAccNode);
        item.setText(deviceAccNode.getAttrValue("type"));
        // A cell is rewritten only when its attribute exists, so if the attribute is absent the
        // cell keeps its previous text.
        if(deviceAccNode.getAttrValue("refId")!=null){
            item.setText(1,deviceAccNode.getAttrValue("refId"));
        }
        if(deviceAccNode.getAttrValue("condition")!=null){
            item.setText(2,deviceAccNode.getAttrValue("condition"));
        }
        if (deviceAccNode.getDocument()!=null)
           	item.setText(3,deviceAccNode.getDocument());
    }

    /* （非 Javadoc）
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    public void dispose() {
        super.dispose();
    }

    /* （非 Javadoc）
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    public void setMsrDefNode(XMLNode msrDefNode) {
        this.msrDefNode = msrDefNode;
    }

    public void setPassbookDefNode(XMLNode passbookDefNode) {
        this.passbookDefNode = passbookDefNode;
    }

    /**
     * Finds the "DeviceOutDefine" child, or creates and attaches an empty one, so add and delete
     * always have a container. Rows are appended without clearing the table first, so this is
     * meant to be called once per panel.
     */
    public void setTellerTrxNode(XMLNode tellerTrxNode) {
        this.tellerTrxNode = tellerTrxNode;
        deviceDefNode = tellerTrxNode.getChild("DeviceOutDefine");
        if (deviceDefNode==null){
            deviceDefNode = new XMLNode("DeviceOutDefine");
            tellerTrxNode.add(deviceDefNode);
        }
        for (int i = 0;i<deviceDefNode.getChilds().size();i++){
            XMLNode deviceAccNode = (XMLNode)deviceDefNode.getChilds().elementAt(i);
            // Children with other names, such as text nodes, are skipped, so only DeviceDefine
            // entries get rows.
            if (!"DeviceDefine".equals(deviceAccNode.getNodeName())) continue;
            TableItem item = new TableItem(table,SWT.NONE);
            item.setData(deviceAccNode);
            item.setText(deviceAccNode.getAttrValue("type"));
            if(deviceAccNode.getAttrValue("refId")!=null){
                item.setText(1,deviceAccNode.getAttrValue("refId"));
            }
            if(deviceAccNode.getAttrValue("condition")!=null){
                item.setText(2,deviceAccNode.getAttrValue("condition"));
            }
            if (deviceAccNode.getDocument()!=null)
               	item.setText(3,deviceAccNode.getDocument());
        }
    }

    /**
     * This and the other reference setters only store values; each dialog opened later receives
     * whatever was set last.
     */
    public void setFunctionNode(XMLNode functionNode) {
        this.functionNode = functionNode;
    }

    public void setFunctionProfile(EditorProfile functionProfile) {
        this.functionProfile = functionProfile;
    }

    public void setReceiptDefNode(XMLNode node) {
        receiptDefNode = node;
    }

}

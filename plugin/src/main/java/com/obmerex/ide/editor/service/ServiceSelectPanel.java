/*
 * Shows a list of services in an SWT table with three columns: the node name, the "id" attribute
 * and the "desc" attribute. The rows come from two XML trees. Setting the common-service node
 * lists that node's direct children. Setting the self-defined node lists the children of its
 * "services" child. Each row holds its XMLNode as item data, and getSelectedService hands that
 * node back when exactly one row is selected. Rows are only ever appended, so setting both nodes
 * shows both groups one after the other.
 */
package com.obmerex.ide.editor.service;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

//CHECKSTYLE:OFF
public class ServiceSelectPanel extends Composite {
    private Table serviceListTable;
    private com.obmerex.ide.editor.XMLNode commonServiceNode;
    private com.obmerex.ide.editor.XMLNode selfDefineNode;
    /**
     * When non-null, a node is listed only if its name occurs somewhere inside this string. For
     * example, the filter "callService,dbService" admits "dbService" and also "Service". Because
     * it is read only while rows are built, it must be set before the node setters.
     */
    private String filterStr;

    public ServiceSelectPanel(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new GridLayout());
        Label label = new Label(this, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label.setText(Messages
                .getString("ServiceSelectPanel.Please_select_the_service_1")); //$NON-NLS-1$
        serviceListTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
        serviceListTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        serviceListTable.setLinesVisible(true);
        serviceListTable.setHeaderVisible(true);
        TableColumn column = new TableColumn(serviceListTable, SWT.NONE);
        column.setWidth(136);
        column.setText(Messages.getString("ServiceSelectPanel.ServiceType_2")); //$NON-NLS-1$
        column = new TableColumn(serviceListTable, SWT.NONE);
        column.setWidth(167);
        column.setText(Messages.getString("ServiceSelectPanel.ServiceID_3")); //$NON-NLS-1$
        column = new TableColumn(serviceListTable, SWT.NONE);
        column.setWidth(256);
        column.setText(Messages.getString("ServiceSelectPanel.Document_4")); //$NON-NLS-1$
    }

    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Each call appends rows without clearing the table, so setting the same node twice lists its
     * services twice.
     */
    public void setCommonServiceNode(com.obmerex.ide.editor.XMLNode node) {
        this.commonServiceNode = node;
        showCommonServiceToTable();
    }

    public void setSelfDefineNode(com.obmerex.ide.editor.XMLNode node) {
        this.selfDefineNode = node;
        showSelfDefinedServiceToTable();
    }

    private void showCommonServiceToTable() {
        if (commonServiceNode != null) {
            // A null child vector is handled by the loop guard, which then adds nothing.
            Vector services = commonServiceNode.getChilds();
            for (int i = 0; services != null && i < services.size(); i++) {
                XMLNode aNode = (XMLNode) services.elementAt(i);
                // "#text" is the DOM name for text between elements, so skipping it keeps only
                // element children as rows.
                if ("#text".equals(aNode.getNodeName())) {
                    continue;
                }
                if (filterStr == null || filterStr.indexOf(aNode.getNodeName()) != -1) {
                    TableItem item;
                    item = new TableItem(this.serviceListTable, SWT.NONE);
                    item.setText(aNode.getNodeName());
                    item.setText(1, aNode.getAttrValue("id"));
                    // When "desc" is absent, the third column stays blank.
                    if (aNode.getAttrValue("desc")!=null) {
                        item.setText(2, aNode.getAttrValue("desc"));
                    }
                    item.setData(aNode);
                }
            }
        }
    }

    private void showSelfDefinedServiceToTable() {
        if (selfDefineNode != null) {
            // Self-defined services are not direct children; they sit one level down, under a
            // "services" element.
            if (selfDefineNode.getChild("services") != null) {
                XMLNode servicesNode = selfDefineNode.getChild("services");
                Vector services = servicesNode.getChilds();
                if (services == null) {
                    return;
                }
                for (int i = 0; services != null && i < services.size(); i++) {
                    XMLNode aNode = (XMLNode) services.elementAt(i);
                    if ("#text".equals(aNode.getNodeName())) {
                        continue;
                    }
                    if (filterStr == null || filterStr.indexOf(aNode.getNodeName()) != -1) {
                        TableItem item = new TableItem(this.serviceListTable, SWT.NONE);
                        item.setText(aNode.getNodeName());
                        item.setText(1, aNode.getAttrValue("id"));
                        if (aNode.getAttrValue("desc")!=null) {
                            item.setText(2, aNode.getAttrValue("desc"));
                        }
                        item.setData(aNode);
                    }
                }
            }
        }
    }

    /**
     * The table is created without SWT.MULTI, so it allows at most one selected row, and null here
     * means nothing is selected.
     */
    public XMLNode getSelectedService() {
        TableItem[] items = this.serviceListTable.getSelection();
        if (items.length!=1) {
            return null;
        }
        return (XMLNode) items[0].getData();
    }

    /**
     * Only stores the filter and does not rebuild rows that are already listed.
     */
    public void setFilter(String str) {
        this.filterStr = str;
    }

    public void dispose() {
        super.dispose();
    }
}

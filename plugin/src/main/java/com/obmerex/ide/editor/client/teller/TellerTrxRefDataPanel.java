/*
 * Lists the data items that a transaction references, shown as a table tree resolved against a
 * data dictionary, with a text field that holds the selected data ID. setDataDictionary must come
 * before setDataXMLNode, which rebuilds the tree. Each reference is looked up by refId; references
 * that do not resolve are removed from the XML and reported on standard output, and those that
 * resolve become top-level rows. addDataElement then nests rows for the dictionary entry's
 * children. Selecting a row copies its ID into the text field, and a top-level selection also
 * records the reference node that getSelectedDataNode returns.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.RefDataWrapper;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class TellerTrxRefDataPanel extends Composite {

    private Text dataIDText;
    /**
     * The reference node of the last top-level row selected; it is not cleared by setDataXMLNode
     * or changed by selecting a nested row.
     */
    XMLNode curNode;
    private TableTree trxDataTableTree;
    private XMLNode dataDictionary;
    private XMLNode datasNode;
    /**
     * Dictionary nodes of the resolved references, in row order. Each setDataXMLNode replaces the
     * Vector, so a Vector returned earlier by getDatas is left as it was.
     */
    Vector datas = new Vector();
    private EditorProfile dataEditorProfile;

    public void setDataDictionaryEditorProfile(EditorProfile editorProfile) {
        dataEditorProfile = editorProfile;
    }

    public void setDataDictionary(XMLNode node) {
        dataDictionary = node;
    }

    public void setDataXMLNode(XMLNode datasNode) {
        this.datasNode = datasNode;
        // Clears the rows and the list first, so calling this again does not add to an earlier
        // tree.
        trxDataTableTree.removeAll();
        datas = new Vector();
        if (datasNode.getChilds() == null) return;  // 0 datas

        // The loop runs over a clone because unresolved references are removed from the live child
        // list. Indexing the live Vector would skip entries: with [A, B] and A unresolved, B moves
        // to index 0 while i moves to 1.
        Vector childs = (Vector)datasNode.getChilds().clone();
        for (int i=0;i<childs.size();i++) {
            XMLNode aNode = (XMLNode)childs.elementAt(i);
            if ("#text".equals(aNode.getNodeName()))
                continue;
            // Each reference supplies refId, access and defaultValue, while the row's label, type
            // and description come from the dictionary entry.
            String refId = aNode.getAttrValue("refId");
            String access = aNode.getAttrValue("access");
            if (access == null)
                access = "";

            XMLNode dataNode = dataDictionary.findChildNode(refId);
            if (dataNode==null) {
                datasNode.getChilds().removeElement(aNode);
                System.out.println(Messages.getString("DataDicSelectPanel.Warning__the_node_in_MCI_TrxDefine_File_refer_to_an_not_defined_Data___2") + aNode.toString());  //$NON-NLS-1$
            }
            else {
                // The wrapper stored as row data is what setActivateItem reads back to get the
                // reference node.
                RefDataWrapper refWrapper = new RefDataWrapper(dataNode,aNode,null);
                datas.addElement(dataNode);
                TableTreeItem item = new TableTreeItem(trxDataTableTree, SWT.NULL);
                item.setText(dataNode.getAttrValue("id"));
                if (dataNode.getAttrValue("label")!=null) {
                    item.setText(1, dataNode.getAttrValue("label"));
                }
                item.setText(2, dataNode.getNodeName());
                item.setText(3, access);
                String dfValue = aNode.getAttrValue("defaultValue");
                if (dfValue == null)
                    dfValue = "";
                item.setText(4, dfValue);
                if (dataNode.getAttrValue("desc")!=null) {
                    item.setText(5, dataNode.getAttrValue("desc"));
                }

                item.setData(refWrapper);
                // Nested rows are built from the dictionary entry's children, not from the
                // reference node's children.
                addDataElement(item,dataNode);
            }
        }
    }
    /**
     * @param parent
     * @param style
     */
    public TellerTrxRefDataPanel(Composite parent, int style) {
        super(parent, style);
        // Two columns: the ID label and text field share the first row, and the "Datas" label and
        // the tree each span both columns.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        setLayout(gridLayout);

        Label label = new Label(this, SWT.NONE);
        label.setText(Messages.getString("TellerTrxRefDataPanel.Selected_Data_ID__1")); //$NON-NLS-1$

        dataIDText = new Text(this, SWT.BORDER);
        GridData dataIdGridData = new GridData();
        dataIdGridData.widthHint = 189;
        dataIDText.setLayoutData(dataIdGridData);

        Label datasLabel = new Label(this, SWT.NONE);
        GridData datasLabelGridData = new GridData();
        datasLabelGridData.horizontalSpan = 2;
        datasLabel.setLayoutData(datasLabelGridData);
        datasLabel.setText(Messages.getString("DataDicSelectPanel.Datas__8")); //$NON-NLS-1$

        trxDataTableTree = new TableTree(this,SWT.FULL_SELECTION | SWT.BORDER);
        Table table = trxDataTableTree.getTable();
        // The listener is attached to the tree's underlying Table, and every selection change
        // updates the ID field.
        table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setActivateItem();
            }
        });
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        TableColumn idColumn = new TableColumn(table, SWT.NONE);
        idColumn.setWidth(100);
        idColumn.setText(Messages.getString("DataDicSelectPanel.DataID_9")); //$NON-NLS-1$

        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setWidth(100);
        nameColumn.setText(Messages.getString("DataDicSelectPanel.DataName_10")); //$NON-NLS-1$

        TableColumn typeColumn = new TableColumn(table, SWT.NONE);
        typeColumn.setWidth(100);
        typeColumn.setText(Messages.getString("DataDicSelectPanel.DataType_11")); //$NON-NLS-1$

        TableColumn accessColumn = new TableColumn(table, SWT.NONE);
        accessColumn.setWidth(100);
        accessColumn.setText(Messages.getString("DataDictionaryPanel.Access_Mode_3")); //$NON-NLS-1$

        TableColumn initialValueColumn = new TableColumn(table, SWT.NONE);
        initialValueColumn.setWidth(100);
        initialValueColumn.setText(Messages.getString("DataDicSelectPanel.Initial_Value_3")); //$NON-NLS-1$

        TableColumn descriptionColumn = new TableColumn(table, SWT.NONE);
        descriptionColumn.setWidth(100);
        descriptionColumn.setText(Messages.getString("DataDicSelectPanel.Description_12")); //$NON-NLS-1$

        GridData treeGridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
        treeGridData.horizontalSpan = 2;
        trxDataTableTree.setLayoutData(treeGridData);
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
    /**
     * Recursive. Each non-text child is looked up by its "id"; unresolved children are only
     * reported and skipped, not removed. Nested rows leave the access and initial-value columns
     * empty.
     */
    private void addDataElement(TableTreeItem item,XMLNode node) {
        // add leaf item (child item)
        Vector childs = node.getChilds();
        if (childs==null || childs.size() == 0)
            return;
        for (int j=0;j<childs.size();j++) {
            XMLNode aNode = (XMLNode)childs.elementAt(j);
            if ("#text".equals(aNode.getNodeName()))
                continue;
            XMLNode dataNode = dataDictionary.findChildNode(aNode.getAttrValue("id"));
            if (dataNode==null) {
                System.out.println(Messages.getString("DataDicSelectPanel.Warning__the_node_in_MCI_TrxDefine_File_refer_to_an_not_defined_Data___24") + aNode.toString()); //$NON-NLS-1$
            }
            else {
                TableTreeItem aItem = new TableTreeItem(item, SWT.NULL);
                aItem.setText(aNode.getAttrValue("id"));
                if (dataNode!=null && dataNode.getAttrValue("label")!=null) {
                    aItem.setText(1, dataNode.getAttrValue("label"));
                }
                else {
                    if (aNode.getAttrValue("label")!=null)
                        aItem.setText(1, aNode.getAttrValue("label"));
                }
                if (dataNode!=null) {
                    aItem.setText(2, dataNode.getNodeName());
                }
                else {
                    aItem.setText(2, aNode.getNodeName());
                }
                if (dataNode!=null && dataNode.getAttrValue("desc")!=null) {
                    aItem.setText(5, dataNode.getAttrValue("desc"));
                }
                else {
                    if (aNode.getAttrValue("desc")!=null)
                        aItem.setText(5, aNode.getAttrValue("desc"));
                }
                // Nested rows store the plain child node rather than a RefDataWrapper, and
                // setActivateItem depends on that difference.
                aItem.setData(aNode);
                // Recursion follows this child's own children.
                if (aNode.getChilds()!=null && aNode.getChilds().size()>0)
                    addDataElement(aItem, aNode);
            }
        }
    }
    // the item activated(the data has been selected from table tree)
    //the data id changed
    final void setActivateItem() {
        TableTreeItem[] items = trxDataTableTree.getSelection();
        // Does nothing unless exactly one row is selected.
        if (items.length != 1) return;
        // Having a parent row means the item data is a plain XMLNode whose "id" is shown;
        // otherwise it is a RefDataWrapper, and the ID comes from the reference's "refId".
        if (items[0].getParentItem() != null) {					   // selected item is not parent item
            XMLNode node = (XMLNode)items[0].getData();
            dataIDText.setText(node.getAttrValue("id"));
            return;
        }
        RefDataWrapper refWrapper = (RefDataWrapper)items[0].getData();
        curNode = refWrapper.getRefDataNode();
        dataIDText.setText(curNode.getAttrValue("refId"));
    }

    public void setSelectedDataID(String id) {
        // A null id leaves the current text in place.
        if (id != null)
            dataIDText.setText(id);
    }

    public String getSelectedDataID() {
        // Returns whatever is in the editable field, which may have been typed and may not match
        // any row.
        return dataIDText.getText();
    }

    public XMLNode getSelectedDataNode() {
        // Null until a top-level row has been selected.
        return curNode;
    }

    public Vector getDatas() {
        // The live Vector, not a copy.
        return datas;
    }
}

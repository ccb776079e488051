/*
 * Shows the columns of one or more tables as checkable rows and lets the user map each column to a
 * data name or to a constant value. setTableInfos fills the table and stores each row's
 * TableColumnInfo as the item's data. Selecting a row copies its mapping into the value field, and
 * the SelectData button writes a chosen dictionary id there with a leading "$". Update writes the
 * field back onto the selected column. The TableColumnInfo objects are changed in place, so they
 * carry the mappings that getSQLDefineInfo later reads from the checked rows.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class InsertUpdateColumnDefPanel extends Composite {

    /**
     * Value field. Text starting with "$" names a data entry, and anything else is a constant.
     */
    private Text text;

    private Table table;

    private XMLNode dataDictionary;

    private EditorProfile dataEditorProfile;

    private TableInfo[] tableInfos;

    public void setDataDictionary(XMLNode node) {
        dataDictionary = node;
    }

    public void setDataEditorProfile(EditorProfile profile) {
        dataEditorProfile = profile;
    }

    /**
     * Stores the array and rebuilds the rows at once. The row data are the same TableColumnInfo
     * objects held in the array, so mapping edits made here reach the caller's objects.
     */
    public void setTableInfos(TableInfo[] infos) {
        tableInfos = infos;
        loadTableInfo(infos);
    }

    public InsertUpdateColumnDefPanel(Composite parent, int style) {
        super(parent, style);
        GridLayout layout = new GridLayout();
        setLayout(layout);
        Label selectLabel = new Label(this, SWT.NONE);
        GridData labelGridData = new GridData();
        selectLabel.setLayoutData(labelGridData);
        selectLabel
                .setText(Messages
                        .getString("SelectSQLDefinePanel.Please_Select_the_column_to_select_from__2")); //$NON-NLS-1$

        // The table has no SWT.MULTI, so setActiveItem and updateItem act on at most one row. The
        // check boxes mark which columns go into the result.
        table = new Table(this, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
        table.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                setActiveItem();
            }

        });
        GridData tableGridData = new GridData(GridData.FILL, GridData.FILL,
                true, true);
        table.setLayoutData(tableGridData);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setWidth(100);
        nameColumn
                .setText(Messages
                        .getString("SelectSQLDefinePanel.Column_Name_3")); //$NON-NLS-1$

        TableColumn dataNameColumn = new TableColumn(table, SWT.NONE);
        dataNameColumn.setWidth(100);
        dataNameColumn.setText(Messages
                .getString("SelectSQLDefinePanel.DataName_4")); //$NON-NLS-1$

        TableColumn typeColumn = new TableColumn(table, SWT.NONE);
        typeColumn.setWidth(100);
        typeColumn.setText(Messages
                .getString("SelectSQLDefinePanel.Column_Type_5")); //$NON-NLS-1$

        Composite buttonComposite = new Composite(this, SWT.NONE);
        GridLayout buttonLayout = new GridLayout();
        buttonLayout.numColumns = 4;
        buttonComposite.setLayout(buttonLayout);

        Label columnValueLabel = new Label(buttonComposite, SWT.NONE);
        columnValueLabel.setText("Column Value:");

        text = new Text(buttonComposite, SWT.BORDER);
        GridData textGridData = new GridData(GridData.BEGINNING,
                GridData.CENTER, true, false);
        textGridData.widthHint = 140;
        text.setLayoutData(textGridData);

        Button selectDataButton = new Button(buttonComposite, SWT.NONE);
        selectDataButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                selectData();
            }
        });
        selectDataButton.setText("SelectData");

        Button updateButton = new Button(buttonComposite, SWT.NONE);
        updateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateItem();
            }
        });
        updateButton.setText("Update");
    }

    private void loadTableInfo(TableInfo[] tableInfos) {
        try {
            // Clears old rows so repeated loads replace them rather than append to them.
            table.removeAll();

            for (int k = 0; k < tableInfos.length; k++) {

                TableInfo tableInfo = tableInfos[k];
                for (int i = 0; i < tableInfo.columns.size(); i++) {
                    TableColumnInfo column = (TableColumnInfo) tableInfo.columns
                            .elementAt(i);
                    TableItem item = new TableItem(table, SWT.NONE);
                    // Rows start checked only for columns already marked selected.
                    if (column.isSelected)
                        item.setChecked(true);
                    // SWT rejects null item text, hence the null checks. With a table name the
                    // label reads like "ACCT.ID", and without one it is just "ID".
                    if (tableInfo.tableName != null)
                        item.setText(tableInfo.tableName + "." //$NON-NLS-1$
                                + column.columnName);
                    else
                        item.setText(column.columnName);
                    if (column.dataName != null)
                        item.setText(1, column.dataName);
                    // The type name has no null check: a null here throws, and the catch below
                    // reports it, leaving the rows already added in place.
                    item.setText(2, column.columnTypeName);
                    item.setText(3, String.valueOf(column.precision));
                    item.setText(4, String.valueOf(column.scale));

                    // Links the row to its column object, which the handlers below cast back and
                    // edit.
                    item.setData(column);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null infos array, ends the load with an error dialog and a
            // printed trace instead of propagating.
            MessageDialog
                    .openError(
                            getShell(),
                            Messages.getString("SelectSQLDefinePanel.Error_7"), Messages.getString("SelectSQLDefinePanel.Internal_Error_!_nException__n_8") + e); //$NON-NLS-1$ //$NON-NLS-2$
            e.printStackTrace();
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    public void dispose() {
        super.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Shows the selected column's mapping, with a constant taking precedence. A constant "100"
     * shows as "100", a data name CUST_NO shows as "$CUST_NO", and no mapping clears the field.
     */
    final void setActiveItem() {
        TableItem[] items = table.getSelection();
        if (items.length == 0) {
            return;
        }
        TableColumnInfo column = (TableColumnInfo) items[0].getData();
        String dataName = column.mapedDataName;
        if (dataName != null) {// A constant value is mapped to the column
            text.setText(dataName);// Show the mapped constant value
        } else {
            dataName = column.dataName;
            if (dataName != null) {
                dataName = "$" + dataName; //$NON-NLS-1$
                text.setText(dataName);
            } else {
                text.setText(""); //$NON-NLS-1$
            }
        }

    }

    final void updateItem() {
        TableItem[] items = table.getSelection();
        if (items.length == 0) {
            return;
        }
        TableColumnInfo column = (TableColumnInfo) items[0].getData();
        String dataName = text.getText();
        // Empty input is ignored, so Update never clears a mapping.
        if (dataName.length() == 0) {
            return;
        }
        // "$CUST_NO" sets dataName to CUST_NO and drops any constant, so the data name applies
        // again. "100" sets the constant and shows "Constant[100]" while leaving dataName as it
        // was.
        if (dataName.startsWith("$")) {//$NON-NLS-1$
            dataName = dataName.substring(1);
            column.dataName = dataName;
            items[0].setText(1, dataName);

            column.mapedDataName = null;
        } else {
            column.mapedDataName = dataName;

            items[0].setText(1, "Constant[" + dataName + "]"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Only fills the value field with "$" plus the first chosen id; the column itself changes only
     * when Update is pressed. A null or empty selection leaves the field unchanged.
     */
    final void selectData() {
        DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
                getShell(), SWT.NONE);
        dialog.setProfile(dataEditorProfile);
        dialog.setDataDictionary(dataDictionary);
        Vector datas = (Vector) dialog.open();
        if (datas == null || datas.size() == 0) {
            return;
        }
        XMLNode dataNode = (XMLNode) datas.elementAt(0);
        String dataID = dataNode.getAttrValue("id"); //$NON-NLS-1$

        if (dataID != null) {
            text.setText("$" + dataID); //$NON-NLS-1$
        }
    }

    /**
     * Walks the rows in display order and keeps only the checked ones. The column name is joined
     * from the column object's own tableName rather than the row label. A constant goes to value
     * and otherwise the data name goes to dataName, never both.
     */
    public SQLDefineInfo getSQLDefineInfo() {
        SQLDefineInfo sqlDefine = new SQLDefineInfo();

        sqlDefine.selectedColumns = new Vector();

        TableItem[] items = table.getItems();

        for (int i = 0; i < items.length; i++) {

            if (items[i].getChecked()) {
                TableColumnInfo column = (TableColumnInfo) items[i].getData();
                SelectedColumnInfo selColumn = new SelectedColumnInfo();
                selColumn.columnName = column.tableName + "." //$NON-NLS-1$
                        + column.columnName;
                selColumn.columnTypeName = column.columnTypeName;

                if (column.mapedDataName == null) {
                    selColumn.dataName = column.dataName;
                } else
                    selColumn.value = column.mapedDataName;
                sqlDefine.selectedColumns.addElement(selColumn);
            }
        }

        return sqlDefine;
    }
}

/*
 * Shows the chosen table's schema, name and columns on a final wizard page and collects two
 * settings: a sequence column and a maximum line count. createControl must run before
 * setTableInfo, which clears the grid and adds one checkable row per column, storing each
 * TableColumnInfo as the row's data. Selecting exactly one row copies that column's name into a
 * read-only field, so the sequence column can only be chosen through the grid. The getters return
 * the raw text of the two fields.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class TableServiceFinalPage extends WizardPage {
  private Text maxLinesText;
  Text sequenceColumnText;
  Table table;
  private Text tableNameText;
  private Text schemaNameText;

  public TableServiceFinalPage(String pageName) {
    super(pageName);
  }

  public TableServiceFinalPage(String pageName, String title,
      ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
  }

  /**
   * Builds a four-column grid. The schema and table name pairs share the first row. The caption,
   * the column grid and the hint text each span all four cells. The sequence and max-lines pairs
   * share the last row.
   */
  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 4;
    container.setLayout(layout);
    // Spacing is set after setLayout; this still takes effect because the layout reads its fields
    // only when the container is laid out.
    layout.verticalSpacing = 9;

    Label databaseLabel_1 = new Label(container, SWT.NONE);
    databaseLabel_1.setText(Messages
        .getString("TableServiceFinalPage.SchemaName__1")); //$NON-NLS-1$

    schemaNameText = new Text(container, SWT.BORDER);
    GridData databaseText_1GridData = new GridData(GridData.FILL_HORIZONTAL);
    schemaNameText.setLayoutData(databaseText_1GridData);

    Label tableLabel_1 = new Label(container, SWT.NONE);
    tableLabel_1
        .setText(Messages.getString("TableServiceFinalPage.TableName__2")); //$NON-NLS-1$

    tableNameText = new Text(container, SWT.BORDER);
    GridData tableText_1GridData = new GridData(GridData.FILL_HORIZONTAL);
    tableNameText.setLayoutData(tableText_1GridData);
    setControl(container);

    Label label2 = new Label(container, SWT.NONE);
    final GridData gd_label2 = new GridData();
    gd_label2.horizontalSpan = 4;
    label2.setLayoutData(gd_label2);
    label2.setText(Messages
        .getString("TableServiceFinalPage.Table_Column_data_maping_3")); //$NON-NLS-1$

    table = new Table(container, SWT.FULL_SELECTION
        | SWT.BORDER | SWT.CHECK);
    // Any selection change other than exactly one row, such as a multi-row selection, clears the
    // sequence column.
    table.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        TableItem[] items = table.getSelection();
        if (items.length != 1)
          sequenceColumnText.setText(""); //$NON-NLS-1$
        else {
          // Row data is the TableColumnInfo attached in setTableInfo, so this cast holds for every
          // row.
          TableColumnInfo columnInfo = (TableColumnInfo) items[0].getData();
          sequenceColumnText.setText(columnInfo.columnName);
        }
      }
    });

    final GridData gd_table = new GridData(GridData.FILL_BOTH);
    gd_table.horizontalSpan = 4;
    table.setLayoutData(gd_table);
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    TableColumn tableColumn_3 = new TableColumn(table, SWT.NONE);
    tableColumn_3.setWidth(100);
    tableColumn_3.setText(Messages
        .getString("TableServiceFinalPage.Column_Name_5")); //$NON-NLS-1$

    TableColumn tableColumn_4 = new TableColumn(table, SWT.NONE);
    tableColumn_4.setWidth(100);
    tableColumn_4.setText(Messages
        .getString("TableServiceFinalPage.Column_Type_6")); //$NON-NLS-1$

    TableColumn tableColumn_5 = new TableColumn(table, SWT.NONE);
    tableColumn_5.setWidth(78);
    tableColumn_5.setText(Messages
        .getString("TableServiceFinalPage.Length_7")); //$NON-NLS-1$

    TableColumn tableColumn_6 = new TableColumn(table, SWT.NONE);
    tableColumn_6.setWidth(100);
    tableColumn_6.setText(Messages
        .getString("TableServiceFinalPage.DataName_8")); //$NON-NLS-1$

    // Five headers are created but setTableInfo fills only indices 0 to 3, so the Document column
    // stays empty.
    TableColumn tableColumn_1 = new TableColumn(table, SWT.NONE);
    tableColumn_1.setWidth(100);
    tableColumn_1.setText(Messages
        .getString("TableServiceFinalPage.Document_9")); //$NON-NLS-1$

    Label label3 = new Label(container, SWT.NONE);
    final GridData gd_label3 = new GridData(GridData.FILL_HORIZONTAL);
    gd_label3.horizontalSpan = 4;
    label3.setLayoutData(gd_label3);
    label3
        .setText(Messages
            .getString("TableServiceFinalPage.Please_select_a_sequence_column_from_the_table_if_your_want_to_use_the_page_enquiry_function_10")); //$NON-NLS-1$

    Label sequenceColumnLabel = new Label(container, SWT.NONE);
    sequenceColumnLabel
        .setText(Messages
            .getString("TableServiceFinalPage.Sequence_Column__11")); //$NON-NLS-1$

    sequenceColumnText = new Text(container, SWT.READ_ONLY | SWT.BORDER);
    GridData gd_sequenceColumnText = new GridData();
    gd_sequenceColumnText.widthHint = 142;
    sequenceColumnText.setLayoutData(gd_sequenceColumnText);

    Label label = new Label(container, SWT.NONE);
    label
        .setText(Messages
            .getString("TableServiceFinalPage.Max_Lines__1")); //$NON-NLS-1$

    maxLinesText = new Text(container, SWT.BORDER);
    // Defaults to 10; nothing here checks that the text is a number, so getMaxLines may return any
    // string.
    maxLinesText.setText("10"); //$NON-NLS-1$
    GridData gd_text = new GridData();
    gd_text.widthHint = 98;
    maxLinesText.setLayoutData(gd_text);
  }

  public void setTableInfo(TableInfo tableInfo) {
    table.removeAll();
    // Concatenating with an empty string turns a null schema into the text "null" instead of
    // passing null to the field.
    schemaNameText.setText(tableInfo.schemaName + "");  //$NON-NLS-1$
    tableNameText.setText(tableInfo.tableName);
    for (int i = 0; i < tableInfo.columns.size(); i++) {
      // Every element must be a TableColumnInfo, or this cast throws and the remaining columns are
      // not added.
      TableColumnInfo tableColumnInfo = (TableColumnInfo) tableInfo.columns
          .elementAt(i);
      TableItem tableItem = new TableItem(table, SWT.NONE);
      tableItem.setData(tableColumnInfo);
      // The check box only mirrors isSelected; this page never writes the checked state back into
      // the model.
      tableItem.setChecked(tableColumnInfo.isSelected);
      tableItem.setText(tableColumnInfo.columnName);
      tableItem.setText(1, tableColumnInfo.columnTypeName);
      tableItem.setText(2, String.valueOf(tableColumnInfo.precision));
      // A null dataName leaves the Data Name cell blank.
      if (tableColumnInfo.dataName != null) {
        tableItem.setText(3, tableColumnInfo.dataName);
        
      }

    }
  }

  /**
   * Empty before any selection, and whenever the last selection change did not pick exactly one
   * row.
   */
  public String getSequenceColumnName() {
    return sequenceColumnText.getText();
  }

  public String getMaxLines() {
    return maxLinesText.getText();
  }
}

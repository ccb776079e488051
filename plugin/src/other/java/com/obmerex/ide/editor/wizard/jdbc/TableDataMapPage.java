/*
 * Lets the user map each column of one or more tables to a data-dictionary entry id, shown in a
 * checkable grid whose rows carry the TableColumnInfo as data. setDataDictionary must be called
 * before loading for ids to be filled in automatically, since the loaders look them up by column
 * name. A double-click or the map button picks an id and the create button edits a new one, while
 * REF CURSOR rows open ResultSetMapDialog instead. canFlipToNextPage writes each row's check state
 * into isSelected and allows Next only when every checked row has an id.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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

public class TableDataMapPage extends WizardPage {
  private Table tableInfoTable;
  /**
   * When null, getDataName returns null and no column is mapped automatically.
   */
  private XMLNode dataDictionary;
  private EditorProfile dataEditorProfile;
  /**
   * Becomes true after either loader runs, even if loading failed, and is never reset here.
   */
  private boolean isCanFinish = false;

  public TableDataMapPage(String pageName) {
    super(pageName);
  }

  public TableDataMapPage(String pageName, String title,
      ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
  }

  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    container.setLayout(layout);
    layout.verticalSpacing = 9;
    setControl(container);
    Label label = new Label(container, SWT.NONE);
    GridData gd_label = new GridData();
    gd_label.horizontalSpan = 2;
    label.setLayoutData(gd_label);
    label.setText(Messages
        .getString("TableDataMapPage.Selected_Table_Info_1")); //$NON-NLS-1$
    tableInfoTable = new Table(container, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
    // A double-click maps the clicked row; mouseUp refreshes the wizard buttons because toggling a
    // check box changes what canFlipToNextPage returns.
    tableInfoTable.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent e) {
        mapColumnToData();
      }

      public void mouseUp(MouseEvent e) {
          getContainer().updateButtons();
      }
    });
    final GridData gd_tableInfoTable = new GridData(GridData.FILL_BOTH);
    gd_tableInfoTable.horizontalSpan = 2;
    tableInfoTable.setLayoutData(gd_tableInfoTable);
    tableInfoTable.setLinesVisible(true);
    tableInfoTable.setHeaderVisible(true);
    TableColumn columnNameTableColumn = new TableColumn(tableInfoTable,
        SWT.NONE);
    columnNameTableColumn.setWidth(100);
    columnNameTableColumn.setText(Messages
        .getString("TableDataMapPage.ColumnName_2")); //$NON-NLS-1$
    TableColumn mapDataTableColumn_1 = new TableColumn(tableInfoTable, SWT.NONE);
    mapDataTableColumn_1.setWidth(100);
    mapDataTableColumn_1.setText(Messages
        .getString("TableDataMapPage.Data_Name_3")); //$NON-NLS-1$
    TableColumn columnTypeTableColumn = new TableColumn(tableInfoTable,
        SWT.NONE);
    columnTypeTableColumn.setWidth(78);
    columnTypeTableColumn.setText(Messages
        .getString("TableDataMapPage.ColumnType_4")); //$NON-NLS-1$
    TableColumn lengthTableColumn = new TableColumn(tableInfoTable, SWT.NONE);
    lengthTableColumn.setWidth(100);
    lengthTableColumn.setText(Messages
        .getString("TableDataMapPage.Length_5")); //$NON-NLS-1$
    
    Composite composite = new Composite(container, SWT.NONE);
    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    GridLayout gl_composite = new GridLayout();
    gl_composite.numColumns = 4;
    composite.setLayout(gl_composite);

    final Button createButton = new Button(composite, SWT.NONE);
    GridData gridData = new GridData();
    gridData.widthHint = 100;
    createButton.setLayoutData(gridData);
    createButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        createNewData();
      }

    });
    createButton.setText(Messages
        .getString("TableDataMapPage.Create_new_data_6")); //$NON-NLS-1$

    final Button mapButton = new Button(composite, SWT.NONE);
    mapButton.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
       mapColumnToData();
      }

    });

    GridData gridData1 = new GridData();
    gridData1.widthHint = 100;
    mapButton.setLayoutData(gridData1);
    mapButton.setText(Messages
        .getString("TableDataMapPage.Map_The_Data_7")); //$NON-NLS-1$
    // Toggle that checks or unchecks every row, then refreshes the buttons so the new check states
    // are copied into the model through canFlipToNextPage.
    final Button button = new Button(composite, SWT.TOGGLE);
    button.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent e) {
          if(button.getSelection()){
              setAllTableItem(true);
          }else{
              setAllTableItem(false);
          }
          getContainer().updateButtons();
      }
  });
  button.setLayoutData(gridData1);
  button.setText("全部选择");
  // Starts pressed, so its first click unchecks every row.
  button.setSelection(true);
  }

  /**
   * Unlike setTableInfos, this does not refresh the wizard buttons itself.
   */
  public void setTableInfo(TableInfo tableInfo) {
    loadTableInfo(tableInfo);
    isCanFinish = true;
  }

  public void setTableInfos(TableInfo[] tableInfos) {
    loadTableInfo(tableInfos);
    isCanFinish = true;
    // Refreshes Next and Finish at once so the loaded mappings are evaluated right away.
    super.getWizard().getContainer().updateButtons();
  }

  /**
   * Loads a single table, one row per column entry. An id already in dataName is kept; otherwise
   * the dictionary lookup result is shown and stored back so canFlipToNextPage sees it.
   */
  private void loadTableInfo(TableInfo tableInfo) {
    try {
      tableInfoTable.removeAll();
      for (int i = 0; i < tableInfo.columns.size(); i++) {
        TableColumnInfo tableColumnInfo = (TableColumnInfo) tableInfo.columns
            .elementAt(i);
        TableItem tableColumnItem = new TableItem(tableInfoTable, SWT.NONE);
        if(tableColumnInfo.isSelected)
            tableColumnItem.setChecked(true);
        tableColumnItem.setText(tableColumnInfo.columnName);
        if (tableColumnInfo.dataName != null)
          tableColumnItem.setText(1, tableColumnInfo.dataName);
        else {
          String dataName = getDataName(tableColumnInfo.columnName,
              tableInfo.tableName);
          if (dataName != null) {
            tableColumnItem.setText(1, dataName);
            tableColumnInfo.dataName = dataName;
          }
        }
        tableColumnItem.setText(2, tableColumnInfo.columnTypeName);
        tableColumnItem.setText(3, String.valueOf(tableColumnInfo.precision));
        tableColumnItem.setText(4, String.valueOf(tableColumnInfo.scale));
        // Each row ends up checked, whatever isSelected held.
        tableColumnItem.setChecked(true);
        // REF CURSOR rows keep the entry as a ResultSetInfo so mapColumnToData can reach its
        // sub-columns; the entry must be one, or the cast throws.
        if ("REF CURSOR".equals(tableColumnInfo.columnTypeName)) { //$NON-NLS-1$
          ResultSetInfo rsInfo = (ResultSetInfo) tableInfo.columns
              .elementAt(i);
          tableColumnItem.setData(rsInfo);
        } else
          tableColumnItem.setData(tableColumnInfo);
      }
    } catch (Exception e) {
      MessageDialog.openError(getShell(),
          Messages
              .getString("TableDataMapPage.Error_8"), Messages.getString("TableDataMapPage.Access_Database_failed_!_nException__n_9") //$NON-NLS-1$ //$NON-NLS-2$
              + e);
      e.printStackTrace();
    }

  }

  /**
   * Loads several tables into one grid. The row label is prefixed with the table name, e.g.
   * ORDERS.ID, and only rows whose isSelected is set start checked.
   */
  private void loadTableInfo(TableInfo[] tableInfos) {
    try {
      tableInfoTable.removeAll();
      for (int k = 0; k < tableInfos.length; k++) {
        TableInfo tableInfo = tableInfos[k];
        for (int i = 0; i < tableInfo.columns.size(); i++) {
          TableColumnInfo tableColumnInfo = (TableColumnInfo) tableInfo.columns
              .elementAt(i);
          TableItem tableColumnItem = new TableItem(tableInfoTable, SWT.NONE);
          if(tableColumnInfo.isSelected)
              tableColumnItem.setChecked(true);
          if (tableInfo.tableName != null)
            tableColumnItem.setText(tableInfo.tableName + "." + tableColumnInfo.columnName); //$NON-NLS-1$
          else
            tableColumnItem.setText(tableColumnInfo.columnName);
          // The lookup runs for every row, and a found id replaces any dataName the column already
          // had.
          String dataName = getDataName(tableColumnInfo.columnName,
              tableInfo.tableName);
          if (dataName != null) {
            tableColumnItem.setText(1, dataName);
            tableColumnInfo.dataName = dataName;
          }
          tableColumnItem.setText(2, tableColumnInfo.columnTypeName);
          tableColumnItem.setText(3, String.valueOf(tableColumnInfo.precision));
          tableColumnItem.setText(4, String.valueOf(tableColumnInfo.scale));
          // No REF CURSOR case here: every row's data is the plain TableColumnInfo.
          tableColumnItem.setData(tableColumnInfo);
        }
      }
    } catch (Exception e) {
      MessageDialog.openError(getShell(),
          Messages.getString("TableDataMapPage.Error_11"), //$NON-NLS-1$
          Messages.getString("TableDataMapPage.Access_Database_failed_!_nException__n_12") //$NON-NLS-1$
              + e);
      e.printStackTrace();
    }

  }

  public boolean canFinish() {
    return isCanFinish;
  }

  /**
   * Copies each row's check state into isSelected, the same write-back canFlipToNextPage performs.
   */
  public void gotoNextPage() {
    TableItem[] items = tableInfoTable.getItems();
    for (int i = 0; i < items.length; i++) {
      TableColumnInfo columnInfo = (TableColumnInfo) items[i].getData();
        columnInfo.isSelected = items[i].getChecked();
    }
  }

  public void setDataDictionary(XMLNode dataDictionary) {
    this.dataDictionary = dataDictionary;
  }

  public void setDataEditorProfile(EditorProfile dataEditorProfile) {
    this.dataEditorProfile = dataEditorProfile;
  }

  //根据表的字段名(或 表名_字段名)在数据字典中查找对应数据的id
  private String getDataName(String columnName, String tableName) {
    if (dataDictionary == null)
      return null;
    // Tries the bare column name first, then the prefixed key, both ignoring case: column ID of
    // table ORDERS tries ID, then ORDERS_ID; a null tableName makes the second key null_ID.
    XMLNode node = dataDictionary.findChildNodeIgnoreCase(columnName);
    if (node == null)
      node = dataDictionary.findChildNodeIgnoreCase(tableName + "_" //$NON-NLS-1$
          + columnName);
    // The result is the matched node's id attribute, or null when neither key matches.
    if (node != null) {
      return node.getAttrValue("id"); //$NON-NLS-1$
    }
    return null;
  }

  /**
   * Runs whenever the container refreshes its buttons, and also writes each row's check state into
   * isSelected. Example: with rows A mapped and B unmapped, both checked, it returns false.
   * Unchecking B makes it true. With nothing checked it returns false.
   */
  public boolean canFlipToNextPage() {
    boolean isHaveData = false;
    boolean isDataAllSeted = true;
    TableItem[] items = tableInfoTable.getItems();
    for (int i = 0; i < items.length; i++) {
      TableColumnInfo columnInfo = (TableColumnInfo) items[i].getData();
      if(items[i].getChecked()){
          if (columnInfo.dataName == null)
              isDataAllSeted = false;
          else
              isHaveData = true;
          columnInfo.isSelected = true;
      }else{
          columnInfo.isSelected = false;
      }
    }
    if (isHaveData && isDataAllSeted)
      return true;
    return false;
  }

  /**
   * Needs exactly one selected row; otherwise it does nothing.
   */
  final void mapColumnToData(){
      TableItem[] items = tableInfoTable.getSelection();
      if (items.length != 1)
          return;
      TableColumnInfo columnInfo = (TableColumnInfo) items[0].getData();
      if ("REF CURSOR".equals(columnInfo.columnTypeName)) { //$NON-NLS-1$
          ResultSetInfo rsInfo = (ResultSetInfo) items[0].getData();
          // Every sub-column is marked selected before the dialog opens. The row, its check box
          // and the buttons are left unchanged afterwards.
          for(int i=0;i<rsInfo.subColumns.size();i++){
              TableColumnInfo column = (TableColumnInfo) rsInfo.subColumns.elementAt(i);
              column.isSelected = true;
          }
          ResultSetMapDialog dialog = new ResultSetMapDialog(getShell(),
                  SWT.NONE);
          dialog.setDataEditorProfile(dataEditorProfile);
          dialog.setDataDictionary(dataDictionary);
          dialog.setRsInfo(rsInfo);
          dialog.open();
          return;
      }
      DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
              getShell(), SWT.NONE);
      dialog.setProfile(dataEditorProfile);
      dialog.setDataDictionary(dataDictionary);
      // A null or empty result, such as a cancelled dialog, leaves the row unchanged; otherwise
      // only the first returned node's id is used.
      Vector datas = (Vector) dialog.open();
      if (datas == null || datas.size() == 0)
          return;
      XMLNode node = (XMLNode) datas.elementAt(0);
      String dataID = node.getAttrValue("id"); //$NON-NLS-1$
      if (dataID != null) {
          items[0].setText(1, dataID);
          columnInfo.dataName = dataID;
          // Mapping a row also checks it, so it counts toward canFlipToNextPage.
          items[0].setChecked(true);
          getContainer().updateButtons();
      }
  }
  
  /**
   * Opens the dictionary dialog in editable mode, prefilled with the column name, for the single
   * selected row; REF CURSOR rows are skipped. A returned id is stored as in mapColumnToData, but
   * the row's check box is not changed.
   */
  final void createNewData(){
      TableItem[] items = tableInfoTable.getSelection();
      if (items.length != 1)
          return;
      TableColumnInfo columnInfo = (TableColumnInfo) items[0].getData();
      if ("REF CURSOR".equals(columnInfo.columnTypeName)) { //$NON-NLS-1$
          return;
      }
      DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
              getShell(), SWT.NONE);
      dialog.setProfile(dataEditorProfile);
      dialog.setDataDictionary(dataDictionary);
      dialog.setDataName(columnInfo.columnName);
      dialog.setEditable(true);
      Vector datas = (Vector) dialog.open();
      if (datas == null || datas.size() == 0)
          return;
      XMLNode node = (XMLNode) datas.elementAt(0);
      String dataID = node.getAttrValue("id"); //$NON-NLS-1$
      if (dataID != null) {
          items[0].setText(1, dataID);
          columnInfo.dataName = dataID;
          getContainer().updateButtons();
      }
  }
  /**
   * Changes only the check boxes; isSelected follows on the next canFlipToNextPage call.
   */
  final void setAllTableItem(boolean isSelect){
      TableItem[] items = tableInfoTable.getItems();
      if(items == null || items.length == 0)
          return;
      for(int i=0;i<items.length;i++){
          items[i].setChecked(isSelect);
      }
  }
}

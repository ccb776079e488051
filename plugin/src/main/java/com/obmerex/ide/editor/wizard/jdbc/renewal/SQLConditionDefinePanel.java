/*
 * Lets the user build a list of SQL condition clauses (WHERE, AND, OR) on table columns and also
 * type a free-text condition. The column combo is filled from one table or a table array; picking
 * a column records its type and, if the column has a data name, prefills the value field with a
 * $name; reference, which selectData can also set from a data dictionary dialog. addConditionItem
 * validates the inputs, then adds a row to the table and a ConditionItem to conditionItems;
 * removeSelectedConditionItem undoes both. getConditions and getUserCondition hand the results to
 * whatever hosts this panel.
 */
package com.obmerex.ide.editor.wizard.jdbc.renewal;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editor.wizard.jdbc.ConditionItem;
import com.obmerex.ide.editor.wizard.jdbc.Messages;
import com.obmerex.ide.editor.wizard.jdbc.TableColumnInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableInfo;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * SQL条件定义面板类。
 */
public class SQLConditionDefinePanel extends Composite {
  private Table conditionTable;
  private Text dataText;
  private Text userConditionText;
  private Text sqlText;
  private Combo operatorSelector;
  private Combo columnSelector;
  private Combo opSelector;
  /**
   * Holds the added ConditionItem objects, with a WHERE item at index 0 and the rest in the order
   * added; it is kept in step with the table rows, though the two orders can differ.
   */
  private Vector conditionItems = new Vector(20);
  /**
   * Type of the column last picked from the combo list; copied into each new item, so a column
   * name typed by hand takes the type of the previous pick, or null if none was picked.
   */
  private String columnTypeName;
  private XMLNode dataDictionary;
  private EditorProfile dataEditorProfile;

  /**
   * Set by setTableInfo; while not null, setUpDataField maps combo indexes onto its columns alone
   * instead of onto tableInfos.
   */
  private TableInfo tableInfo;
  private TableInfo[] tableInfos;

  /**
   * SQL条件定义面板的构造函数。
   * @param parent 父节点。
   * @param style 类型。
   */
  public SQLConditionDefinePanel(Composite parent, int style) {
    super(parent, style);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    setLayout(layout);

    Label label = new Label(this, SWT.NONE);
    GridData gridData = new GridData();
    gridData.horizontalSpan = 6;
    label.setLayoutData(gridData);
    label.setText(Messages.getString("SQLConditionDefinePanel.Define_the_condition_1")); //$NON-NLS-1$

    label = new Label(this, SWT.NONE);
    label.setText(Messages.getString("SQLConditionDefinePanel.Condition_Str__2")); //$NON-NLS-1$
    sqlText = new Text(this, SWT.BORDER);
    GridData sd = new GridData(GridData.FILL_HORIZONTAL);
    sqlText.setLayoutData(sd);
    
    // Four columns: clause type, column name, operator and value, filled in that order by
    // addConditionItem.
    conditionTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
    gridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
    gridData.horizontalSpan = 2;
    conditionTable.setLayoutData(gridData);

    conditionTable.setLinesVisible(true);
    conditionTable.setHeaderVisible(true);
    TableColumn column = new TableColumn(conditionTable, SWT.NULL);
    column.setWidth(100);
    column.setText("子句类型");
    column = new TableColumn(conditionTable, SWT.NULL);
    column.setWidth(100);
    column.setText(Messages.getString("SQLConditionDefinePanel.Column_Name_3")); //$NON-NLS-1$
    column = new TableColumn(conditionTable, SWT.NULL);
    column.setWidth(100);
    column.setText(Messages.getString("SQLConditionDefinePanel.Operation_4")); //$NON-NLS-1$
    column = new TableColumn(conditionTable, SWT.NULL);
    column.setWidth(100);
    column.setText(Messages.getString("SQLConditionDefinePanel.Dest_Data_5")); //$NON-NLS-1$

    Composite c = new Composite(this, SWT.NULL);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    c.setLayoutData(gridData);
    GridLayout gridLayout = new GridLayout();
    // Five columns: a label row above an input row of clause combo, column combo, operator combo,
    // value field and select button; the value label spans the last two cells.
    gridLayout.numColumns = 5;
    c.setLayout(gridLayout);
    Label conditionLabel = new Label(c, SWT.NONE);
    conditionLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
    conditionLabel.setText("关系"); //$NON-NLS-1$

    label = new Label(c, SWT.NONE);
    label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
    label.setText(Messages.getString("SQLConditionDefinePanel.Column_7")); //$NON-NLS-1$

    Label operatorLabel = new Label(c, SWT.NONE);
    operatorLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
    operatorLabel.setText(Messages.getString("SQLConditionDefinePanel.operator_8")); //$NON-NLS-1$

    label = new Label(c, SWT.NONE);
    gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    gridData.horizontalSpan = 2;
    label.setLayoutData(gridData);
    label.setText(Messages.getString("SQLConditionDefinePanel.Data_Or_fixed_9")); //$NON-NLS-1$

    // Created with SWT.NONE, these combos are editable, so their text may be anything typed, which
    // is why addConditionItem checks each text rather than relying on the item lists.
    opSelector = new Combo(c, SWT.NONE);
    opSelector.setItems(new String[]{"WHERE", "AND", "OR"});
    gridData = new GridData();
    gridData.widthHint = 55;
    opSelector.setLayoutData(gridData);
    opSelector.setText("WHERE");
    
    columnSelector = new Combo(c, SWT.NONE);
    columnSelector.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        setUpDataField();
      }
    });
    gridData = new GridData();
    gridData.widthHint = 122;
    columnSelector.setLayoutData(gridData);

    operatorSelector = new Combo(c, SWT.NONE);
    // The chosen text is stored as the operator exactly, so " LIKE " keeps its surrounding spaces.
    operatorSelector.setItems(new String[]{"=", "<>", ">", "<", " LIKE "});
    gridData = new GridData();
    gridData.widthHint = 47;
    operatorSelector.setLayoutData(gridData);

    dataText = new Text(c, SWT.BORDER);
    gridData = new GridData();
    gridData.widthHint = 102;
    dataText.setLayoutData(gridData);
    
    Button btn = new Button(c, SWT.NONE);
    btn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        selectData();
      }
    });
    btn.setText(Messages.getString("SQLConditionDefinePanel.Select_16")); //$NON-NLS-1$
    
    c = new Composite(this, SWT.NULL);
    gridData = new GridData();
    gridData.horizontalSpan = 2;
    c.setLayoutData(gridData);
    gridLayout = new GridLayout();
    gridLayout.numColumns = 4;
    c.setLayout(gridLayout);

    btn = new Button(c, SWT.NONE);
    btn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        addConditionItem();
      }
    });
    gridData = new GridData();
    gridData.widthHint = 80;
    btn.setLayoutData(gridData);
    btn.setText(Messages.getString("SQLConditionDefinePanel.Add_17")); //$NON-NLS-1$

    btn = new Button(c, SWT.NONE);
    btn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        removeSelectedConditionItem();
      }
    });
    gridData = new GridData();
    gridData.widthHint = 80;
    btn.setLayoutData(gridData);
    btn.setText(Messages.getString("SQLConditionDefinePanel.Remove_18")); //$NON-NLS-1$

    btn = new Button(c, SWT.NONE);
    gridData = new GridData();
    gridData.widthHint = 80;
    btn.setLayoutData(gridData);
    btn.setText(Messages.getString("SQLConditionDefinePanel.Generate_it_19")); //$NON-NLS-1$
    
    label = new Label(this, SWT.NONE);
    label.setText(Messages.getString("SQLConditionDefinePanel.User_Defined_condition__20")); //$NON-NLS-1$
    userConditionText = new Text(this, SWT.BORDER);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    userConditionText.setLayoutData(gridData);
  }
  public void setDataDictionary(XMLNode dataDictionary) {
    this.dataDictionary = dataDictionary;
  }
  public void setDataEditorProfile(EditorProfile dataEditorProfile) {
    this.dataEditorProfile = dataEditorProfile;
  }
  public void setTableInfo(TableInfo tableInfo){
    this.tableInfo = tableInfo;
    this.columnSelector.removeAll();
    // A null column list leaves the combo empty; entries read table.column, for example ORDERS.ID.
    if (tableInfo.columns == null) return;
    for(int i=0;i<tableInfo.columns.size();i++){
      TableColumnInfo tc = (TableColumnInfo)tableInfo.columns.elementAt(i);
      this.columnSelector.add(tableInfo.tableName+"."+tc.columnName);
    }
  }
  public void setTableInfos(TableInfo[] tableInfos) {
    this.tableInfos = tableInfos;
    this.columnSelector.removeAll();
    // Columns of every table are appended in array order, so a combo index counts across tables,
    // the order setUpDataField walks. The array itself must not be null.
    for (int j = 0; j < tableInfos.length; j++) {
      TableInfo info = tableInfos[j];
      if (info.columns == null) {
        continue;
      }
      for (int i = 0; i < info.columns.size(); i++) {
        TableColumnInfo tc = (TableColumnInfo) info.columns.elementAt(i);
        this.columnSelector.add(info.tableName + "." + tc.columnName);
      }
    }
  }
  public void setUpDataField(){
    int idx  = this.columnSelector.getSelectionIndex();
    // -1 means no list entry is selected, for example when the text was typed; nothing changes
    // then.
    if (idx == -1) return;
    if (this.tableInfo != null) {
      // With a single table the combo was filled from its columns alone, so the combo index is the
      // column's position in that table.
      TableColumnInfo tc = (TableColumnInfo)this.tableInfo.columns.elementAt(idx);
      if(tc.dataName != null){
        // Data references are written as $name;, the same form selectData produces.
        // addConditionItem treats any text starting with $ as a reference.
        this.dataText.setText("$"+tc.dataName+";");
      }
      // The type is recorded even when the column has no data name; the value field then keeps its
      // earlier text.
      this.columnTypeName = tc.columnTypeName;     
      return;
    }
    // the selection index runs over the columns of all tables in order
    int tid = 0;
    int off = 0;
    // Example: with tables of 3 and 4 columns and idx 5, the first table covers 0 to 2 and off
    // becomes 3. Then 5 - 3 = 2 picks the third column of the second table. The loop ends only by
    // return, so idx must be below the total column count. Tables without columns count as having
    // none, as in the combo.
    while (true) {
      TableInfo info = this.tableInfos[tid];
      int len = info.columns == null ? 0 : info.columns.size();
      if(idx>=off && idx<off+len){
        idx -= off;
        TableColumnInfo tc = (TableColumnInfo)info.columns.elementAt(idx);
        if(tc.dataName != null){
          this.dataText.setText("$"+tc.dataName+";");
        }
        this.columnTypeName = tc.columnTypeName;
        return;

      }
      tid++;
      off += len;
    }
  }
  final void selectData() {
    // The dialog gets the profile and dictionary set earlier; either is still null if its setter
    // was never called.
    DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(this.getShell(), SWT.NULL);
    dialog.setProfile(dataEditorProfile);
    dialog.setDataDictionary(dataDictionary);
    Vector datas = (Vector) dialog.open();
    // Cancelling or choosing nothing leaves the value field as it was; of several chosen nodes
    // only the first is used.
    if (datas == null || datas.size() == 0) {
      return;
    }
    XMLNode node = (XMLNode) datas.elementAt(0);
    String dataID = node.getAttrValue("id");
    // A node without an id attribute changes nothing.
    if (dataID == null){
      return;
    }
    // For example id orderNo gives $orderNo;, which addConditionItem then stores as a data name.
    this.dataText.setText("$" + dataID + ";");
  }
  
  final void removeSelectedConditionItem(){
    TableItem ti[] = this.conditionTable.getSelection();
    // The table lacks SWT.MULTI, so at most one row can be selected and this returns only when
    // nothing is selected.
    if(ti.length!=1) return;   
    ConditionItem cItem= (ConditionItem)ti[0].getData();
    // The row's data and the list entry are the same ConditionItem, so the item leaves both the
    // list and the table.
    this.conditionItems.removeElement(cItem);
    this.conditionTable.remove(this.conditionTable.indexOf(ti[0]));
  }
  final void addConditionItem(){
    String op = this.opSelector.getText();
    String columnName = this.columnSelector.getText();
    String operator = this.operatorSelector.getText();
    String data = this.dataText.getText();
    // Checks run in this order: clause type, single WHERE, column, operator, value; the first
    // failure shows a warning and adds nothing.
    if (op.length() == 0) {
      MessageDialog.openWarning(getShell(), Messages.getString("SQLConditionDefinePanel.Warning_27"), //$NON-NLS-1$
        "子句类型不能为空！"); //$NON-NLS-1$
      return;
    }
    // Only one WHERE clause is allowed; the match ignores case, so a typed "where" also counts as
    // a second one.
    if ("WHERE".equalsIgnoreCase(op)) {
      for (int i = 0; i < this.conditionItems.size(); i++) {
        ConditionItem conditionItem = (ConditionItem) this.conditionItems.get(i);
        String s = conditionItem.OP;
        if ("WHERE".equalsIgnoreCase(s)) {
          MessageDialog.openWarning(getShell(), Messages.getString("SQLConditionDefinePanel.Warning_27"), //$NON-NLS-1$
            "WHERE子句不可重复定义！"); //$NON-NLS-1$
          return;          
        }
      }
    }
    if (columnName.length() == 0) {
      MessageDialog.openWarning(getShell(), Messages.getString("SQLConditionDefinePanel.Warning_27"), //$NON-NLS-1$
          Messages.getString("SQLConditionDefinePanel.Please_select_a_column._28")); //$NON-NLS-1$
      return;
    }
    if (operator.length() == 0) {
      MessageDialog.openWarning(getShell(), Messages.getString("SQLConditionDefinePanel.Warning_29"), //$NON-NLS-1$
          Messages.getString("SQLConditionDefinePanel.Please_select_an_operator._30")); //$NON-NLS-1$
      return;
    }
    if (data.length() == 0) {
      MessageDialog.openWarning(getShell(), Messages.getString("SQLConditionDefinePanel.Warning_31"), //$NON-NLS-1$
          Messages.getString("SQLConditionDefinePanel.Please_select_a_data_or_input_the_dataValue._32")); //$NON-NLS-1$
      return;
    }
    ConditionItem cItem = new ConditionItem();
    cItem.columnName = columnName;
    cItem.OP = op;
    cItem.operator = operator;
    cItem.columnTypeName = this.columnTypeName;
    // Text starting with $ is kept whole as dataName, e.g. $orderNo;, and anything else, e.g. 42,
    // goes to value; the other field stays unset.
    if(data.charAt(0)=='$'){
      cItem.dataName  = data;
    }else{
      cItem.value = data;
    }
    // The row shows the raw texts and carries the item as data, which removeSelectedConditionItem
    // reads back.
    TableItem item = new TableItem(this.conditionTable, SWT.NULL);
    item.setText(op);
    item.setText(1, columnName);
    item.setText(2, operator);
    item.setText(3, data);
    item.setData(cItem);
    
    // WHERE is put first in the list whatever the order of adding, while its table row goes at the
    // end: adding AND a and then WHERE b gives the list WHERE b, AND a but the rows AND a, WHERE
    // b.
    if ("WHERE".equalsIgnoreCase(op)) {
      this.conditionItems.add(0, cItem);
    }else{
      this.conditionItems.addElement(cItem);
    }
  }

  public void dispose() {
    super.dispose();
  }

  /**
   * An empty body means no subclass check is made, so this class can extend Composite.
   */
  protected void checkSubclass() {
  }
  
  public Vector getConditions(){
    // Returns the live Vector, so a caller's changes alter this panel's list but not its table
    // rows.
    return this.conditionItems;
  }
  
  public String getUserCondition(){
    // Returned exactly as typed, with no checks, and may be empty.
    return this.userConditionText.getText();
  }
}

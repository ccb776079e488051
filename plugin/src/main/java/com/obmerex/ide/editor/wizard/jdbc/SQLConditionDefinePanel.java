/*
 * Builds a form for assembling a SQL condition as a list of rows, each joining a table column, a
 * comparison operator and either a data reference or a literal value. Column names come from one
 * TableInfo or an array of them and fill the column combo as "table.column" entries in column
 * order. Picking a column fills the data field from that column's data name and records the
 * column's type. The Add and Remove buttons keep the visible table rows and the conditionItems
 * vector in step, and getConditions and getUserCondition hand the results to the caller.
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SQLConditionDefinePanel extends Composite {
	private Table conditionTable;
	private Text dataText;
	private Text userConditionText;
	private Text sqlText;
	private Combo operatorSelector;
	private Combo columnSelector;
	private Combo opSelector;
	/**
	 * Holds one ConditionItem per table row, in the order the rows were added; each row carries
	 * its item as data so removal can find it.
	 */
	private Vector conditionItems = new Vector(20);
	/**
	 * Type of the column last picked from the column list; it is copied into every condition added
	 * afterwards, even if the column text was then typed over in the editable combo.
	 */
	private String columnTypeName;
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;
	/**
	 * Set by setTableInfo; when non-null it decides how setUpDataField maps a list index to a
	 * column.
	 */
	private TableInfo tableInfo;
	/**
	 * Set by setTableInfos; setUpDataField uses it only while tableInfo is null.
	 */
	private TableInfo[] tableInfos;

	public SQLConditionDefinePanel(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		Label describeLabel = new Label(this, SWT.NONE);
		GridData describeData = new GridData();
		describeData.horizontalSpan = 6;
		describeLabel.setLayoutData(describeData);
		describeLabel.setText(Messages.getString("SQLConditionDefinePanel.Define_the_condition_1")); //$NON-NLS-1$

		Label sqlLabel = new Label(this, SWT.NONE);
		sqlLabel.setText(Messages.getString("SQLConditionDefinePanel.Condition_Str__2")); //$NON-NLS-1$

		sqlText = new Text(this, SWT.BORDER);
		GridData sqlData = new GridData(GridData.FILL_HORIZONTAL);
		sqlText.setLayoutData(sqlData);

		// Single selection because SWT.MULTI is not set, so removeSelectedConditionItem sees at
		// most one row; the three columns show column name, operator and data.
		conditionTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.horizontalSpan = 2;
		conditionTable.setLayoutData(tableData);
		conditionTable.setLinesVisible(true);
		conditionTable.setHeaderVisible(true);
		TableColumn nameColumn = new TableColumn(conditionTable, SWT.NONE);
		nameColumn.setWidth(100);
		nameColumn.setText(Messages.getString("SQLConditionDefinePanel.Column_Name_3")); //$NON-NLS-1$

		TableColumn operationColumn = new TableColumn(conditionTable, SWT.NONE);
		operationColumn.setWidth(100);
		operationColumn.setText(Messages.getString("SQLConditionDefinePanel.Operation_4")); //$NON-NLS-1$
		TableColumn destColumn = new TableColumn(conditionTable, SWT.NONE);
		destColumn.setWidth(100);
		destColumn.setText(Messages.getString("SQLConditionDefinePanel.Dest_Data_5")); //$NON-NLS-1$

		// Five-column grid: a header row of labels, then one row of inputs; the data label spans
		// two cells so it sits over both the data text and the Select button.
		Composite conditionComposite = new Composite(this, SWT.NONE);
		GridData conditionCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		conditionCompositeData.horizontalSpan = 2;
		conditionComposite.setLayoutData(conditionCompositeData);
		GridLayout conditionLayout = new GridLayout();
		conditionLayout.numColumns = 5;
		conditionComposite.setLayout(conditionLayout);
		Label relationLabel = new Label(conditionComposite, SWT.NONE);
		relationLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		relationLabel.setText("\u5173\u7cfb"); //$NON-NLS-1$

		Label columnLabel = new Label(conditionComposite, SWT.NONE);
		columnLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		columnLabel.setText(Messages.getString("SQLConditionDefinePanel.Column_7")); //$NON-NLS-1$

		Label operatorLabel = new Label(conditionComposite, SWT.NONE);
		operatorLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		operatorLabel.setText(Messages.getString("SQLConditionDefinePanel.operator_8")); //$NON-NLS-1$
		Label dataLabel = new Label(conditionComposite, SWT.NONE);
		GridData dataLabelData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		dataLabelData.horizontalSpan = 2;
		dataLabel.setLayoutData(dataLabelData);
		dataLabel.setText(Messages.getString("SQLConditionDefinePanel.Data_Or_fixed_9")); //$NON-NLS-1$

		// Joins this condition to the one before it; addConditionItem stores it without checking
		// that it is set, and the table does not show it.
		opSelector = new Combo(conditionComposite, SWT.NONE);
		opSelector.setItems(new String[] { "AND", "OR" }); //$NON-NLS-1$ //$NON-NLS-2$
		GridData opData = new GridData();
		opData.widthHint = 55;
		opSelector.setLayoutData(opData);

		columnSelector = new Combo(conditionComposite, SWT.NONE);
		// Choosing a column pre-fills the data text from the column's data name and records its
		// type.
		columnSelector.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setUpDataField();
			}
		});
		GridData columnData = new GridData();
		columnData.widthHint = 122;
		columnSelector.setLayoutData(columnData);

		operatorSelector = new Combo(conditionComposite, SWT.NONE);
		operatorSelector.setItems(new String[] { "=", "<>", ">", "<" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		GridData operatorData = new GridData();
		operatorData.widthHint = 47;
		operatorSelector.setLayoutData(operatorData);

		dataText = new Text(conditionComposite, SWT.BORDER);
		GridData dataTextData = new GridData();
		dataTextData.widthHint = 102;
		dataText.setLayoutData(dataTextData);

		Button selectButton = new Button(conditionComposite, SWT.NONE);
		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectData();
			}
		});
		selectButton.setText(Messages.getString("SQLConditionDefinePanel.Select_16")); //$NON-NLS-1$

		Composite buttonComposite = new Composite(this, SWT.NONE);
		GridData buttonCompositeData = new GridData();
		buttonCompositeData.horizontalSpan = 2;
		buttonComposite.setLayoutData(buttonCompositeData);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 4;
		buttonComposite.setLayout(buttonLayout);
		Button addButton = new Button(buttonComposite, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addConditionItem();
			}
		});
		GridData addData = new GridData();
		addData.widthHint = 80;
		addButton.setLayoutData(addData);
		addButton.setText(Messages.getString("SQLConditionDefinePanel.Add_17")); //$NON-NLS-1$

		Button removeButton = new Button(buttonComposite, SWT.NONE);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSelectedConditionItem();
			}
		});
		GridData removeData = new GridData();
		removeData.widthHint = 80;
		removeButton.setLayoutData(removeData);
		removeButton.setText(Messages.getString("SQLConditionDefinePanel.Remove_18")); //$NON-NLS-1$

		Button generateButton = new Button(buttonComposite, SWT.NONE);
		GridData generateData = new GridData();
		generateData.widthHint = 80;
		generateButton.setLayoutData(generateData);
		generateButton.setText(Messages.getString("SQLConditionDefinePanel.Generate_it_19")); //$NON-NLS-1$
		Label userConditionLabel = new Label(this, SWT.NONE);
		userConditionLabel.setText(Messages.getString("SQLConditionDefinePanel.User_Defined_condition__20")); //$NON-NLS-1$

		userConditionText = new Text(this, SWT.BORDER);
		GridData userConditionData = new GridData(GridData.FILL_HORIZONTAL);
		userConditionText.setLayoutData(userConditionData);
	}

	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
	}

	public void setDataEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
	}

	/**
	 * Lists the columns of a single table as "table.column", so table ORDERS with column ID gives
	 * "ORDERS.ID"; the entry index equals the position in tableInfo.columns, which setUpDataField
	 * relies on. A table with null columns leaves the list empty.
	 */
	public void setTableInfo(TableInfo tableInfo) {
		this.tableInfo = tableInfo;
		columnSelector.removeAll();
		if (tableInfo.columns == null) {
			return;
		}
		for (int i = 0; i < tableInfo.columns.size(); i++) {
			TableColumnInfo column = (TableColumnInfo) tableInfo.columns.elementAt(i);
			columnSelector.add(new StringBuffer(String.valueOf(tableInfo.tableName)).append(".")
					.append(column.columnName).toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Lists the columns of every table back to back in array order; tables with null columns add
	 * no entries, matching the zero size setUpDataField gives them. The tableInfo field is left as
	 * it was.
	 */
	public void setTableInfos(TableInfo[] infos) {
		tableInfos = infos;
		columnSelector.removeAll();
		for (int k = 0; k < infos.length; k++) {
			TableInfo tableInfo = infos[k];
			if (tableInfo.columns == null) {
				continue;
			}
			for (int i = 0; i < tableInfo.columns.size(); i++) {
				TableColumnInfo column = (TableColumnInfo) tableInfo.columns.elementAt(i);
				columnSelector.add(new StringBuffer(String.valueOf(tableInfo.tableName)).append(".")
						.append(column.columnName).toString()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Maps the selected list index back to its TableColumnInfo, sets the data text to "$name;"
	 * when the column has a data name, and stores the column's type. Nothing happens while no
	 * entry is selected.
	 */
	public void setUpDataField() {
		int idx = columnSelector.getSelectionIndex();
		if (idx == -1) {
			return;
		}
		// A table set through setTableInfo takes precedence, and the index is then a direct
		// position in its columns.
		if (tableInfo != null) {
			TableColumnInfo column = (TableColumnInfo) tableInfo.columns.elementAt(idx);
			if (column.dataName != null) {
				dataText.setText(new StringBuffer("$").append(column.dataName).append(";").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			columnTypeName = column.columnTypeName;
			return;
		}
		// the selector lists the columns of all tables in order; find the table holding the index
		int tableIdx = 0;
		int off = 0;
		// Example: with tables of 3 and 2 columns and idx 4, the first pass covers 0..2 and moves
		// on with off 3; the second covers 3..4, so idx becomes 1, the second column of the second
		// table.
		while (true) {
			int size = tableInfos[tableIdx].columns == null ? 0 : tableInfos[tableIdx].columns.size();
			if (idx >= off && idx < off + size) {
				idx -= off;
				TableColumnInfo column = (TableColumnInfo) tableInfos[tableIdx].columns.elementAt(idx);
				if (column.dataName != null) {
					dataText.setText(new StringBuffer("$").append(column.dataName).append(";").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
				columnTypeName = column.columnTypeName;
				return;
			}
			tableIdx++;
			off += size;
		}
	}

	/**
	 * Opens the data dictionary picker with this panel's profile and dictionary; the id of the
	 * first chosen node goes into the data text as "$id;". Cancelling, choosing nothing or
	 * choosing a node without an id leaves the text unchanged.
	 */
	final void selectData() {
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(getShell(), SWT.NONE);
		dialog.setProfile(dataEditorProfile);
		dialog.setDataDictionary(dataDictionary);
		Vector datas = (Vector) dialog.open();
		if (datas == null || datas.size() == 0) {
			return;
		}
		XMLNode dataNode = (XMLNode) datas.elementAt(0);
		String dataID = dataNode.getAttrValue("id"); //$NON-NLS-1$
		if (dataID != null) {
			dataText.setText(new StringBuffer("$").append(dataID).append(";").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Removes the condition behind the single selected row from both the vector, where the first
	 * element equal to it goes, and the table; with no selection nothing happens.
	 */
	final void removeSelectedConditionItem() {
		TableItem[] items = conditionTable.getSelection();
		if (items.length != 1) {
			return;
		}
		ConditionItem cItem = (ConditionItem) items[0].getData();
		conditionItems.removeElement(cItem);
		conditionTable.remove(conditionTable.indexOf(items[0]));
	}

	/**
	 * Validates column, operator and data in that order, warning and stopping at the first empty
	 * one, then appends a ConditionItem to both the table and the vector.
	 */
	final void addConditionItem() {
		String op = opSelector.getText();
		String columnName = columnSelector.getText();
		String operator = operatorSelector.getText();
		String data = dataText.getText();
		if (columnName.length() == 0) {
			MessageDialog.openWarning(getShell(),
					Messages.getString("SQLConditionDefinePanel.Warning_27"), Messages.getString("SQLConditionDefinePanel.Please_select_a_column._28")); //$NON-NLS-1$ //$NON-NLS-2$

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
		// Reached only with non-empty data, so the first character read below exists.
		ConditionItem cItem = new ConditionItem();
		cItem.columnName = columnName;
		cItem.OP = op;
		cItem.operator = operator;
		// Taken from the last column picked in the list, not from the column text read above.
		cItem.columnTypeName = columnTypeName;
		// A leading '$' marks the text as a data reference; otherwise it is stored as a literal
		// value. Either way the text is kept as typed.
		if (data.charAt(0) == '$') {
			cItem.dataName = data;
		} else {
			cItem.value = data;
		}
		// The row shows the data string as typed; the item itself is attached as data so removal
		// can find it.
		TableItem item = new TableItem(conditionTable, SWT.NONE);
		item.setText(columnName);
		item.setText(1, operator);
		item.setText(2, data);
		item.setData(cItem);
		conditionItems.addElement(cItem);
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}

	/**
	 * Returns the panel's own vector, so later Add and Remove actions show up in it.
	 */
	public Vector getConditions() {
		return conditionItems;
	}

	/**
	 * Free-text condition, returned exactly as typed.
	 */
	public String getUserCondition() {
		return userConditionText.getText();
	}
}

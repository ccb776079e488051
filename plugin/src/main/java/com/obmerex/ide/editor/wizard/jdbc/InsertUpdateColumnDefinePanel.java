/*
 * Lets the user build a list of column-to-data assignments. A combo lists table columns as
 * "table.column", a text field takes a literal value or a "$"-prefixed data name, and Add appends
 * the pair as a table row. setTableInfo or setTableInfos must run first to fill the combo, and the
 * tableInfos array they store is what setUpDataField uses to map a combo index back to its column.
 * The four listener classes route widget events to setUpDataField, selectData, addNewColumn and
 * removeSelectedColumnItem, and selectedColumns is kept in step with the table rows.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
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

public class InsertUpdateColumnDefinePanel extends Composite
{
	private Table selectedColumnTable;
	private Text dataText;
	private Combo columnSelector;

	/**
	 * One SelectedColumnInfo per table row; each row also carries the same object as its item
	 * data, so removal can find the matching entry.
	 */
	private Vector selectedColumns = new Vector(20);
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;
	/**
	 * Type of the column last picked in the combo, written by setUpDataField and read by
	 * addNewColumn; it keeps an earlier pick's value until the next selection.
	 */
	private String columnTypeName;

	private TableInfo tableInfo;
	/**
	 * Tables whose columns fill the combo, in the same order, so a combo index can be turned back
	 * into a table and column.
	 */
	private TableInfo[] tableInfos;

	public InsertUpdateColumnDefinePanel(Composite parent, int style)
	{
		super(parent, style);
		GridLayout gridLayout;
		GridData gridData;

		// Six cells per row: the heading and table span all six, the column/data controls take
		// five, so the button strip, spanning six, wraps onto its own row.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 6;
		this.setLayout(gridLayout);

		Label label = new Label(this, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 6;
		label.setLayoutData(gridData);
		label.setText(Messages.getString("InsertUpdateColumnDefinePanel.Define_the_column_to_modify__1")); //$NON-NLS-1$

		selectedColumnTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 6;
		selectedColumnTable.setLayoutData(gridData);
		selectedColumnTable.setLinesVisible(true);
		selectedColumnTable.setHeaderVisible(true);
		TableColumn tableColumn = new TableColumn(selectedColumnTable, SWT.NONE);
		tableColumn.setWidth(100);
		tableColumn.setText(Messages.getString("InsertUpdateColumnDefinePanel.Column_Name_2")); //$NON-NLS-1$

		TableColumn tableColumn1 = new TableColumn(selectedColumnTable, SWT.NONE);
		tableColumn1.setWidth(100);
		tableColumn1.setText(Messages.getString("InsertUpdateColumnDefinePanel.Dest_Data_3")); //$NON-NLS-1$

		TableColumn tableColumn2 = new TableColumn(selectedColumnTable, SWT.NONE);
		tableColumn2.setWidth(100);
		tableColumn2.setText(Messages.getString("InsertUpdateColumnDefinePanel.ColumnType_4")); //$NON-NLS-1$

		TableColumn tableColumn3 = new TableColumn(selectedColumnTable, SWT.NONE);
		tableColumn3.setWidth(94);
		tableColumn3.setText(Messages.getString("InsertUpdateColumnDefinePanel.Length_5")); //$NON-NLS-1$

		Label label3 = new Label(this, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		label3.setLayoutData(gridData);
		label3.setText(Messages.getString("InsertUpdateColumnDefinePanel.Column_6")); //$NON-NLS-1$

		// Without READ_ONLY the combo is editable, so a column name can be typed as well as
		// picked; a typed name has no selection index.
		columnSelector = new Combo(this, SWT.NONE);
		columnSelector.addSelectionListener(new ColumnSelectListener(this));
		gridData = new GridData();
		gridData.widthHint = 120;
		columnSelector.setLayoutData(gridData);

		Label label1 = new Label(this, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		label1.setLayoutData(gridData);
		label1.setText(Messages.getString("InsertUpdateColumnDefinePanel.Data__7")); //$NON-NLS-1$

		dataText = new Text(this, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 120;
		dataText.setLayoutData(gridData);

		Button selectBtn = new Button(this, SWT.NONE);
		selectBtn.addSelectionListener(new SelectDataListener(this));
		gridData = new GridData();
		gridData.widthHint = 73;
		selectBtn.setLayoutData(gridData);
		selectBtn.setText(Messages.getString("InsertUpdateColumnDefinePanel.Select_8")); //$NON-NLS-1$

		Composite composite = new Composite(this, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 6;
		composite.setLayoutData(gridData);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);

		Button button2 = new Button(composite, SWT.NONE);
		button2.addSelectionListener(new AddColumnListener(this));
		gridData = new GridData();
		gridData.widthHint = 80;
		button2.setLayoutData(gridData);
		button2.setText(Messages.getString("InsertUpdateColumnDefinePanel.Add_9")); //$NON-NLS-1$

		Button button3 = new Button(composite, SWT.NONE);
		button3.addSelectionListener(new RemoveColumnListener(this));
		gridData = new GridData();
		gridData.widthHint = 80;
		button3.setLayoutData(gridData);
		button3.setText(Messages.getString("InsertUpdateColumnDefinePanel.Remove_10")); //$NON-NLS-1$

		Button button4 = new Button(composite, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 80;
		button4.setLayoutData(gridData);
		button4.setText(Messages.getString("InsertUpdateColumnDefinePanel.Generate_it_11")); //$NON-NLS-1$
	}

	public void setDataDictionary(XMLNode dataDictionary)
	{
		this.dataDictionary = dataDictionary;
	}

	public void setDataEditorProfile(EditorProfile profile)
	{
		this.dataEditorProfile = profile;
	}

	/**
	 * Wraps the single table in a one-element tableInfos so setUpDataField resolves combo indexes
	 * the same way as after setTableInfos. A table with null columns leaves the combo empty.
	 */
	public void setTableInfo(TableInfo tableInfo)
	{
		this.tableInfo = tableInfo;
		this.tableInfos = new TableInfo[] { tableInfo };
		this.columnSelector.removeAll();
		if (tableInfo.columns == null)
			return;
		for (int i = 0; i < tableInfo.columns.size(); i++)
		{
			TableColumnInfo column = (TableColumnInfo) tableInfo.columns
					.elementAt(i);
			columnSelector.add(tableInfo.tableName + "." + column.columnName); //$NON-NLS-1$
		}
	}

	/**
	 * Lists every table's columns in array order; a table with null columns adds nothing, matching
	 * the zero count setUpDataField gives it. Tables with 3 and 2 columns give combo indexes 0 to
	 * 2 and 3 to 4.
	 */
	public void setTableInfos(TableInfo[] tableInfos)
	{
		this.tableInfos = tableInfos;
		this.columnSelector.removeAll();

		for (int k = 0; k < tableInfos.length; k++)
		{
			TableInfo tableInfo = tableInfos[k];
			if (tableInfo.columns == null)
				continue;
			for (int i = 0; i < tableInfo.columns.size(); i++)
			{
				TableColumnInfo column = (TableColumnInfo) tableInfo.columns
						.elementAt(i);
				columnSelector.add(tableInfo.tableName + "." + column.columnName); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Prefills the data field with "$" plus the picked column's data name when it has one,
	 * otherwise leaves the field's text as it was, and always records the column's type.
	 */
	public void setUpDataField()
	{
		int index = this.columnSelector.getSelectionIndex();
		if (index == -1)
			return;
		// find the table whose column range contains the selected combo index
		int i = 0;
		int cnt = 0;
		// Tables with 3 and 2 columns and index 4: table 0 covers 0 to 2, so cnt becomes 3; table
		// 1 covers 3 to 4, so the loop stops at i=1 and index becomes 4-3=1, that table's second
		// column.
		while (true)
		{
			int columnNum = tableInfos[i].columns == null ? 0 : tableInfos[i].columns.size();
			if (index >= cnt && index < cnt + columnNum)
				break;
			i++;
			cnt += columnNum;
		}

		index -= cnt;

		TableColumnInfo column = (TableColumnInfo) tableInfos[i].columns
				.elementAt(index);
		if (column.dataName != null)
		{
			this.dataText.setText("$" + column.dataName); //$NON-NLS-1$
		}
		this.columnTypeName = column.columnTypeName;
	}

	final void selectData()
	{
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
				getShell(), SWT.NONE);
		dialog.setProfile(dataEditorProfile);
		dialog.setDataDictionary(this.dataDictionary);

		// Only the first returned entry is used; a cancel or empty result leaves the data field
		// unchanged.
		Vector datas = (Vector) dialog.open();
		if (datas == null || datas.size() == 0)
			return;

		XMLNode data = (XMLNode) datas.elementAt(0);
		String dataID = data.getAttrValue("id"); //$NON-NLS-1$
		if (dataID != null)
		{
			// The "$" prefix marks the text as a data name, so addNewColumn stores the id without
			// it.
			dataText.setText("$" + dataID); //$NON-NLS-1$
		}
	}

	/**
	 * Checks in order that a column is named, data is entered and the column is not yet listed,
	 * warning and adding nothing on the first failure. Duplicates match on the exact combo text,
	 * so "T.A" and "t.a" count as different.
	 */
	final void addNewColumn()
	{
		String columnName = this.columnSelector.getText();
		String data = this.dataText.getText();
		if (columnName.length() == 0)
		{
			MessageDialog.openWarning(getShell(), Messages.getString("InsertUpdateColumnDefinePanel.Warning_17"), Messages.getString("InsertUpdateColumnDefinePanel.Please_select_a_column._18")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		if (data.length() == 0)
		{
			MessageDialog.openWarning(
							getShell(),
							Messages.getString("InsertUpdateColumnDefinePanel.Warning_19"), Messages.getString("InsertUpdateColumnDefinePanel.Please_select_a_data_or_input_the_dataValue._20")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		for (int i = 0; i < this.selectedColumns.size(); i++)
		{
			SelectedColumnInfo columnInfo = (SelectedColumnInfo) selectedColumns
					.elementAt(i);
			if (columnName.equals(columnInfo.columnName))
			{
				MessageDialog.openWarning(
						getShell(),
						Messages.getString("InsertUpdateColumnDefinePanel.Warning_21"), Messages.getString("InsertUpdateColumnDefinePanel.you_have_already_select_this_column._22")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}

		SelectedColumnInfo columnInfo = new SelectedColumnInfo();
		columnInfo.columnName = columnName;
		// Text that starts with '$' is stored as a data name with its first character dropped, so
		// "$amount" becomes "amount". Any other text is stored as a literal value.
		if (data.charAt(0) == '$')
		{
			columnInfo.dataName = data.substring(1);
		}
		else
		{
			columnInfo.value = data;
		}
		// A typed column name has selection index -1 and gets no type; a picked one takes the type
		// setUpDataField stored.
		columnInfo.columnTypeName = this.columnSelector.getSelectionIndex() == -1 ? null : this.columnTypeName;

		// The row shows the data text as entered, "$" included, while the stored info holds it
		// split into dataName or value.
		TableItem item = new TableItem(selectedColumnTable, SWT.NONE);
		item.setText(columnName);
		item.setText(1, data);
		item.setData(columnInfo);
		this.selectedColumns.addElement(columnInfo);
	}

	/**
	 * Acts only when exactly one row is selected. The row's item data is the object added to
	 * selectedColumns, so removing it and then the row keeps both in step.
	 */
	final void removeSelectedColumnItem()
	{
		TableItem[] items = this.selectedColumnTable.getSelection();
		if (items.length != 1)
			return;

		SelectedColumnInfo cItem = (SelectedColumnInfo) items[0].getData();
		selectedColumns.removeElement(cItem);
		this.selectedColumnTable
				.remove(this.selectedColumnTable.indexOf(items[0]));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose()
	{
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Returns the field itself, not a copy, so the caller's changes affect the panel's list and
	 * its duplicate check.
	 */
	public Vector getSelectedColumns()
	{
		return this.selectedColumns;
	}

}

/*
 * Vertically split panel for defining a DELETE statement: the upper half lists candidate tables
 * and the lower half is an SQLConditionDefinePanel for the WHERE conditions. The setters store
 * dictionary, profile and table data and forward each one to the condition panel, which is created
 * in the constructor so it is always present for them. getSQLDefineInfo combines the panel's
 * conditions with the selected table row into one SQLDefineInfo.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DeleteSQLDefinePanel extends SashForm {
	private Text text;

	private Table table;

	private SQLConditionDefinePanel conditionDefinePanel;

	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;

	private TableInfo[] tableInfos;

	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
		conditionDefinePanel.setDataDictionary(dataDictionary);
	}

	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
		conditionDefinePanel.setDataEditorProfile(dataEditorProfile);
	}

	/**
	 * Appends one row per table without clearing earlier rows, each carrying its TableInfo as
	 * data. Concatenating with "" turns a null schema into the text "null". The first row is
	 * selected so that getSQLDefineInfo has a selection by default.
	 */
	public void setTableInfos(TableInfo[] tableInfos) {
		this.tableInfos = tableInfos;
		conditionDefinePanel.setTableInfos(tableInfos);
		for (int i = 0; i < tableInfos.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, "" + tableInfos[i].schemaName); //$NON-NLS-1$
			item.setText(1, tableInfos[i].tableName);
			item.setData(tableInfos[i]);
		}
		if (tableInfos.length > 0) {
			table.select(0);
		}
	}

	/**
	 * SWT.VERTICAL stacks the table area above the condition panel, and weights {1, 1} give each
	 * half equal height.
	 */
	public DeleteSQLDefinePanel(Composite parent, int style) {
		super(parent, style | SWT.VERTICAL);

		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Label sqlLabel = new Label(composite, SWT.NONE);
		sqlLabel
				.setText(Messages.getString("DeleteSQLDefinePanel.SQL_Sting__1")); //$NON-NLS-1$

		text = new Text(composite, SWT.BORDER);
		GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(textGridData);

		Label tableLabel = new Label(composite, SWT.NONE);
		GridData tableLabelGridData = new GridData();
		tableLabelGridData.horizontalSpan = 2;
		tableLabel.setLayoutData(tableLabelGridData);
		tableLabel
				.setText(Messages.getString("DeleteSQLDefinePanel.Please_Select_the_table_to_delete_from__2")); //$NON-NLS-1$

		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		tableGridData.horizontalSpan = 2;
		table.setLayoutData(tableGridData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn schemaColumn = new TableColumn(table, SWT.NONE);
		schemaColumn.setWidth(137);
		schemaColumn
				.setText(Messages.getString("DeleteSQLDefinePanel.SchemaName_3")); //$NON-NLS-1$
		TableColumn tableNameColumn = new TableColumn(table, SWT.NONE);
		tableNameColumn.setWidth(138);
		tableNameColumn
				.setText(Messages.getString("DeleteSQLDefinePanel.TableName_4")); //$NON-NLS-1$

		conditionDefinePanel = new SQLConditionDefinePanel(this, SWT.NULL);
		GridData conditionGridData = new GridData(GridData.FILL_BOTH);
		conditionGridData.horizontalSpan = 2;
		conditionDefinePanel.setLayoutData(conditionGridData);
		setWeights(new int[] {1, 1});
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Reads the first selected row; with no selection, for example when no tables were loaded,
	 * items[0] throws ArrayIndexOutOfBoundsException.
	 */
	public SQLDefineInfo getSQLDefineInfo() {
		SQLDefineInfo sqlInfo = new SQLDefineInfo();
		sqlInfo.conditions = conditionDefinePanel.getConditions();
		sqlInfo.userCondition = conditionDefinePanel.getUserCondition();
		TableItem[] items = table.getSelection();
		sqlInfo.tableInfo = (TableInfo) items[0].getData();
		return sqlInfo;
	}
}

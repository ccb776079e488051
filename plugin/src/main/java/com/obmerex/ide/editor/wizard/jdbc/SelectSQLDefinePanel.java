/*
 * Builds a vertical split pane with a column-picking area on top and a condition editor below.
 * setTableInfos fills the check table with one row per column of every table, and each row carries
 * its TableColumnInfo as data. getSQLDefineInfo later gathers the checked rows together with the
 * condition panel's conditions. Each setter forwards its value to the condition panel, which is
 * why it is created in the constructor before any setter can run.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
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

/**
 * select sql 定义面板
 */
public class SelectSQLDefinePanel extends SashForm {
	private Text text;

	private Table table;

	private SQLConditionDefinePanel conditionDefinePanel;

	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;

	private TableInfo[] tableInfos;

	/**
	 * Stores the dictionary and also hands it to the condition panel, so both panes work from the
	 * same node.
	 */
	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
		conditionDefinePanel.setDataDictionary(node);
	}

	public void setDataEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
		conditionDefinePanel.setDataEditorProfile(profile);
	}

	/**
	 * Shares the infos with the condition panel, then rebuilds the column table, dropping earlier
	 * rows and any check marks the user made on them.
	 */
	public void setTableInfos(TableInfo[] infos) {
		tableInfos = infos;
		conditionDefinePanel.setTableInfos(infos);
		loadTableInfo(infos);
	}

	/**
	 * 构造函数
	 */
	public SelectSQLDefinePanel(Composite parent, int style) {
		// OR-ing in SWT.VERTICAL keeps the caller's style bits while stacking the two children top
		// to bottom.
		super(parent, style | SWT.VERTICAL);
		// First sash child: a two-column grid where the label and text share a row and the hint
		// and table span both columns.
		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		Label sqlLabel = new Label(composite, SWT.NONE);
		sqlLabel
				.setText(Messages.getString("SelectSQLDefinePanel.SQL_Sting__1")); //$NON-NLS-1$
		text = new Text(composite, SWT.BORDER);
		GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(textData);
		Label hintLabel = new Label(composite, SWT.NONE);
		GridData hintLabelData = new GridData();
		hintLabelData.horizontalSpan = 2;
		hintLabel.setLayoutData(hintLabelData);
		hintLabel
				.setText(Messages
						.getString("SelectSQLDefinePanel.Please_Select_the_column_to_select_from__2")); //$NON-NLS-1$
		table = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.horizontalSpan = 2;
		table.setLayoutData(tableData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(100);
		tableColumn
				.setText(Messages
						.getString("SelectSQLDefinePanel.Column_Name_3")); //$NON-NLS-1$
		TableColumn tableColumn_1 = new TableColumn(table, SWT.NONE);
		tableColumn_1.setWidth(100);
		tableColumn_1
				.setText(Messages.getString("SelectSQLDefinePanel.DataName_4")); //$NON-NLS-1$
		TableColumn tableColumn_2 = new TableColumn(table, SWT.NONE);
		tableColumn_2.setWidth(100);
		tableColumn_2
				.setText(Messages
						.getString("SelectSQLDefinePanel.Column_Type_5")); //$NON-NLS-1$
		// Created with this sash as parent, so it becomes the lower pane.
		conditionDefinePanel = new SQLConditionDefinePanel(this, SWT.NONE);
		GridData conditionData = new GridData(GridData.FILL_BOTH);
		conditionData.horizontalSpan = 2;
		conditionDefinePanel.setLayoutData(conditionData);
		// One weight per sash child; equal weights split the height in half.
		setWeights(new int[] { 1, 1 });
	}

	/**
	 * Adds rows table by table, then column by column in vector order, so two tables with 3 and 2
	 * columns give 5 rows. Any exception, for example from a null array, is shown in an error
	 * dialog instead of propagating.
	 */
	private void loadTableInfo(TableInfo[] tableInfos) {
		try {
			table.removeAll();
			TableInfo ti;
			for (int k = 0; k < tableInfos.length; k++) {
				ti = tableInfos[k];
				for (int i = 0; i < ti.columns.size(); i++) {
					TableColumnInfo tci = (TableColumnInfo) ti.columns
							.elementAt(i);
					TableItem item = new TableItem(table, SWT.NONE);
					// A column already flagged as selected starts with its row checked.
					if (tci.isSelected) {
						item.setChecked(true);
					}
					// With table name "ORDERS" and column "ID" the row reads "ORDERS.ID"; a null
					// table name shows the bare column name.
					if (ti.tableName != null) {
						item.setText(new StringBuffer(String
								.valueOf(ti.tableName)).append(".").append(
								tci.columnName).toString());
					} else {
						item.setText(tci.columnName);
					}
					if (tci.dataName != null) {
						item.setText(1, tci.dataName);
					}
					item.setText(2, tci.columnTypeName);
					item.setText(3, String.valueOf(tci.precision));
					item.setText(4, String.valueOf(tci.scale));
					// Keeps the column object on the row so getSQLDefineInfo can get it back
					// without parsing the row text.
					item.setData(tci);
				}
			}
		} catch (Exception e) {
			MessageDialog
					.openError(
							getShell(),
							Messages.getString("SelectSQLDefinePanel.Error_7"), //$NON-NLS-1$
							new StringBuffer(
									String
											.valueOf(Messages
													.getString("SelectSQLDefinePanel.Internal_Error_!_nException__n_8"))) //$NON-NLS-1$
									.append(e).toString());
			e.printStackTrace();
		}
	}

	public void dispose() {
		super.dispose();
		conditionDefinePanel.dispose();
	}

	protected void checkSubclass() {
		// 不检测,这么做是为了让子类继承Composite
	}

	/**
	 * Builds a fresh SQLDefineInfo on each call from the condition panel plus the checked rows.
	 * Toggling a check box does not change the column's isSelected field; only the row's check
	 * state is read here.
	 */
	public SQLDefineInfo getSQLDefineInfo() {
		SQLDefineInfo sqlDefine = new SQLDefineInfo();
		sqlDefine.conditions = conditionDefinePanel.getConditions();
		sqlDefine.userCondition = conditionDefinePanel.getUserCondition();
		// Starts empty, so nothing checked yields an empty vector rather than null.
		sqlDefine.selectedColumns = new Vector();
		TableItem[] items = table.getItems();
		TableColumnInfo tci;
		for (int i = 0; i < items.length; i++) {
			if (items[i].getChecked()) {
				tci = (TableColumnInfo) (items[i].getData());
				// Columns are added in table row order, the same order loadTableInfo created them.
				sqlDefine.selectedColumns.addElement(tci);
			}
		}
		return sqlDefine;
	}
}

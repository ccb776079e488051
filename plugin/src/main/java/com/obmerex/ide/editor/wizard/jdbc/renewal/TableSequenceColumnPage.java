/*
 * Shows the columns of one or more tables as rows in a checkable SWT table, and lets the user pick
 * one row as the sequence column and type a max-lines value. createControl builds the widgets.
 * setTableInfos then fills the rows, so it must be called after createControl. A selection
 * listener copies the selected row's qualified name into a read-only text field, and the two
 * getters read the sequence and max-lines fields back as plain strings.
 */
package com.obmerex.ide.editor.wizard.jdbc.renewal;

import com.obmerex.ide.editor.wizard.jdbc.Messages;
import com.obmerex.ide.editor.wizard.jdbc.TableColumnInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableInfo;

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

public class TableSequenceColumnPage extends WizardPage {
	private Text maxLinesText;
	/**
	 * Holds the "table.column" name of the selected row, and the user cannot type into it because
	 * it is read-only.
	 */
	Text sequenceColumnText;
	Table table;

	public TableSequenceColumnPage(String pageName) {
		super(pageName);
	}

	public TableSequenceColumnPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Four grid columns let the sequence label/text pair and the max-lines label/text pair
		// share one row, while the other widgets span all four.
		layout.numColumns = 4;
		container.setLayout(layout);
		layout.verticalSpacing = 9;
		setControl(container);

		Label columnLabel = new Label(container, SWT.NONE);
		GridData labelGridData = new GridData();
		labelGridData.horizontalSpan = 4;
		columnLabel.setLayoutData(labelGridData);
		columnLabel
				.setText(Messages
						.getString("TableServiceFinalPage.Table_Column_data_maping_3"));

		// SWT.CHECK gives each row a check box that is separate from row selection, and
		// FULL_SELECTION highlights the whole row.
		table = new Table(container, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		// the selected row becomes the sequence column
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = table.getSelection();
				// Without SWT.MULTI the table allows a single selection, so the count is normally
				// 0 or 1, and any count other than 1 clears the field.
				if (items.length != 1)
					sequenceColumnText.setText("");
				else
					sequenceColumnText.setText(items[0].getText(0));
			}
		});
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		tableGridData.horizontalSpan = 4;
		table.setLayoutData(tableGridData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// 1:定义列对象
		TableColumn tableColumn_Name = new TableColumn(table, SWT.NONE);
		// The order in which the columns are created fixes the cell indices used in setTableInfos:
		// 0 name, 1 type, 2 length, 3 data name, 4 document.
		tableColumn_Name.setWidth(100);
		// 2:设置列显示的名字
		tableColumn_Name.setText(Messages
				.getString("TableServiceFinalPage.Column_Name_5"));

		// 定义列对象
		TableColumn tableColumn_Type = new TableColumn(table, SWT.NONE);
		tableColumn_Type.setWidth(100);
		// 2:设置列显示的名字
		tableColumn_Type.setText(Messages
				.getString("TableServiceFinalPage.Column_Type_6"));
		// 定义列对象
		TableColumn tableColumn_Length = new TableColumn(table, SWT.NONE);
		tableColumn_Length.setWidth(78);
		// 2:设置列显示的名字
		tableColumn_Length.setText(Messages
				.getString("TableServiceFinalPage.Length_7"));
		// 定义列对象
		TableColumn tableColumn_DName = new TableColumn(table, SWT.NONE);
		tableColumn_DName.setWidth(100);
		// 2:设置列显示的名字
		tableColumn_DName.setText(Messages
				.getString("TableServiceFinalPage.DataName_8"));
		// 定义列对象
		TableColumn tableColumn_Document = new TableColumn(table, SWT.NONE);
		tableColumn_Document.setWidth(100);
		// 2:设置列显示的名字
		tableColumn_Document.setText(Messages
				.getString("TableServiceFinalPage.Document_9"));

		Label sequenceColumnLabel1 = new Label(container, SWT.NONE);
		GridData labelGridData2 = new GridData(GridData.FILL_HORIZONTAL);
		labelGridData2.horizontalSpan = 4;
		sequenceColumnLabel1.setLayoutData(labelGridData2);
		sequenceColumnLabel1
				.setText(Messages
						.getString("TableServiceFinalPage.Please_select_a_sequence_column_from_the_table_if_your_want_to_use_the_page_enquiry_function_10"));

		Label sequenceColumnLabel = new Label(container, SWT.NONE);
		sequenceColumnLabel
				.setText(Messages
						.getString("TableServiceFinalPage.Sequence_Column__11"));
		// The field is read-only, so row selection is the only way its value changes.
		sequenceColumnText = new Text(container, SWT.READ_ONLY | SWT.BORDER);
		GridData text = new GridData();
		text.widthHint = 142;
		sequenceColumnText.setLayoutData(text);

		Label maxLinesLabel = new Label(container, SWT.NONE);
		maxLinesLabel.setText(Messages
				.getString("TableServiceFinalPage.Max_Lines__1"));
		// Free text: getMaxLines returns whatever the user typed.
		maxLinesText = new Text(container, SWT.BORDER);
		maxLinesText.setLayoutData(new GridData());
		((GridData) maxLinesText.getLayoutData()).widthHint = 98;

	}

	public void setTableInfos(TableInfo[] dataTableInfos) {
		// Each call resets max lines to "10" and removes all rows, so calling it again replaces
		// the list and earlier input is lost.
		maxLinesText.setText("10");
		table.removeAll();
		// Rows from all tables are flattened into one list, table by table in array order.
		for (int i = 0; i < dataTableInfos.length; i++) {
			TableInfo tableInfo = dataTableInfos[i];
			for (int j = 0; j < tableInfo.columns.size(); j++) {
				TableColumnInfo column = (TableColumnInfo) tableInfo.columns
						.elementAt(j);
				TableItem item = new TableItem(table, SWT.NONE);
				// Each row carries its TableColumnInfo as item data, and the row's check box
				// starts from isSelected.
				item.setData(column);
				item.setChecked(column.isSelected);
				// Builds the qualified name: table "ORDERS" and column "ID" give "ORDERS.ID".
				item.setText(new StringBuffer()
						.append(tableInfo.tableName)
						.append(".")
						.append(column.columnName).toString());
				item.setText(1, column.columnTypeName);
				// Precision is shown in the length column, so 20 becomes "20".
				item.setText(2, String.valueOf(column.precision));
				// A null dataName leaves the cell blank, since SWT's setText rejects null with an
				// IllegalArgumentException.
				if (column.dataName != null)
					item.setText(3, column.dataName);
			}
		}

	}

	/**
	 * Returns "" when no single row is selected.
	 */
	public String getSequenceColumnName() {
		return sequenceColumnText.getText();
	}

	public String getMaxLines() {
		return maxLinesText.getText();
	}

}

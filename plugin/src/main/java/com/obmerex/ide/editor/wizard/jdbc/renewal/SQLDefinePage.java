/*
 * Wizard page where the user defines SQL statements one at a time and collects them into a list.
 * createControl builds the form. The assist button runs createSQL, which opens a SQLDefineDialog
 * fed with the table infos, data dictionary and profile given through the setters. getSQLStr then
 * turns the returned SQLDefineInfo into Insert, Update, Delete or Select text, using
 * getConditionStr, getValueStr and containsTable. That info waits in the SQL text widget's data
 * slot until CreateNewSQL validates the form, copies the fields into it (or into a fresh one) and
 * appends it to the list returned by getSQLDefines.
 */
package com.obmerex.ide.editor.wizard.jdbc.renewal;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editor.wizard.jdbc.ConditionItem;
import com.obmerex.ide.editor.wizard.jdbc.Messages;
import com.obmerex.ide.editor.wizard.jdbc.SQLDefineDialog;
import com.obmerex.ide.editor.wizard.jdbc.SQLDefineInfo;
import com.obmerex.ide.editor.wizard.jdbc.SelectedColumnInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableColumnInfo;
import com.obmerex.ide.editor.wizard.jdbc.TableInfo;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 用于有关SQL语句的设置<br>
 */
public class SQLDefinePage extends WizardPage {
	  
	
	private Text errorMessageText;
	private Text errorCodeText;
	private Text sqlIDText;
	private Combo sqlTypeSelector;
	private Text iCollNameText;
	private Text maxRecordsText;
	/**
	 * Besides the text, its data slot carries the SQLDefineInfo from the last assisted generation,
	 * which CreateNewSQL reuses and then clears.
	 */
	Text sqlStrText;
	
	/**
	 * 用于保存源数据表信息，由调用者传入
	 */
	private TableInfo[] tableInfos;
	
	/**
	 * 数据字典对象
	 */
	private XMLNode dataDictionary;
	
	/**
	 * Handed to both dialogs this page opens and read when each one opens, so it may be set after
	 * the controls exist.
	 */
	private EditorProfile dataEditorProfile;
	
	/**
	 * 用于保存新定义的SQL信息
	 */
	private Vector sqlDefines = new Vector(10);

	public SQLDefinePage(String pageName) {
		super(pageName);
	}

	public SQLDefinePage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * 界面初始化（无数据）
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		// Five columns. Row one holds the type label, the type combo and a three-column spacer.
		// Row two holds the max records label and field, then the collection label, its read-only
		// field and the picker button. Row three holds the error code label and field, then the
		// error message label with a two-column field. The SQL area below spans all five.
		layout.numColumns = 5;
		container.setLayout(layout);
		layout.verticalSpacing = 10;
		setControl(container);

		Label sqlTypeLabel = new Label(container, SWT.NULL);
		sqlTypeLabel.setText(Messages
				.getString("JDBCSQLDefinePage.SQL_Type__6")); //$NON-NLS-1$
		sqlTypeSelector = new Combo(container, SWT.NULL);
		sqlTypeSelector.setItems(new String[] { Messages
				.getString("JDBCSQLDefinePage.Insert_7"), Messages.getString("JDBCSQLDefinePage.Delete_8"), Messages.getString("JDBCSQLDefinePage.Update_9"), Messages.getString("JDBCSQLDefinePage.Select_10") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The combo starts on the Insert entry and has no READ_ONLY style, so the user may type a
		// value; getSQLStr recognises only the exact words Select, Update, Insert and Delete.
		sqlTypeSelector.setText(Messages.getString("JDBCSQLDefinePage.Insert_7")); //$NON-NLS-1$
		GridData narrowLayoutData = new GridData();
		narrowLayoutData.widthHint = 94;
		sqlTypeSelector.setLayoutData(narrowLayoutData);

		Label spacerLabel = new Label(container, SWT.NULL);
		GridData spacerData = new GridData();
		spacerData.widthHint = 122;
		spacerData.horizontalSpan = 3;
		spacerLabel.setLayoutData(spacerData);

		Label maxRecordsLabel = new Label(container, SWT.NULL);
		maxRecordsLabel.setText(Messages
				.getString("JDBCSQLDefinePage.maxRecords__15")); //$NON-NLS-1$
		maxRecordsText = new Text(container, SWT.BORDER);
		GridData maxRecordsData = new GridData();
		maxRecordsData.widthHint = 94;
		maxRecordsText.setLayoutData(maxRecordsData);

		Label iCollNameLabel = new Label(container, SWT.NULL);
		iCollNameLabel.setText(Messages
				.getString("JDBCSQLDefinePage.ICollName__14")); //$NON-NLS-1$
		iCollNameText = new Text(container, SWT.BORDER);
		// Not editable, so selectICollName is the only way the shown code sets this value.
		iCollNameText.setEditable(false);
		iCollNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button iCollButton = new Button(container, SWT.NULL);
		iCollButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectICollName();
			}
		});
		iCollButton.setText(Messages.getString("DataMapPage.>>_10")); //$NON-NLS-1$

		Label errorCodeLabel = new Label(container, SWT.NULL);
		errorCodeLabel.setText(Messages
				.getString("JDBCSQLDefinePage.ErrorCode__12")); //$NON-NLS-1$
		errorCodeText = new Text(container, SWT.BORDER);
		GridData errorCodeData = new GridData();
		errorCodeData.widthHint = 94;
		errorCodeText.setLayoutData(errorCodeData);

		Label errorMessageLabel = new Label(container, SWT.NULL);
		errorMessageLabel.setText(Messages
				.getString("JDBCSQLDefinePage.ErrorMessage__13")); //$NON-NLS-1$
		errorMessageText = new Text(container, SWT.BORDER);
		GridData errorMessageData = new GridData(GridData.FILL_HORIZONTAL);
		errorMessageData.horizontalSpan = 2;
		errorMessageText.setLayoutData(errorMessageData);

		Composite composite = new Composite(container, SWT.NONE);
		GridData compositeData = new GridData(GridData.FILL_HORIZONTAL);
		compositeData.horizontalSpan = 5;
		composite.setLayoutData(compositeData);
		GridLayout compositeLayout = new GridLayout();
		// Inner four-column grid: the label spans all four, the SQL text takes three and the
		// assist button takes the last.
		compositeLayout.numColumns = 4;
		composite.setLayout(compositeLayout);

		Label sqlStrLabel = new Label(composite, SWT.LEFT);
		GridData sqlStrLabelData = new GridData(GridData.FILL_HORIZONTAL);
		sqlStrLabelData.horizontalSpan = 4;
		sqlStrLabel.setLayoutData(sqlStrLabelData);
		sqlStrLabel.setText("SQL语句定义");
		sqlStrText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL
				| SWT.BORDER);
		GridData sqlStrData = new GridData(GridData.FILL_BOTH);
		sqlStrData.horizontalSpan = 3;
		sqlStrData.heightHint = 50;
		sqlStrText.setLayoutData(sqlStrData);

		Button createSqlButton = new Button(composite, SWT.NULL);
		GridData createSqlButtonData = new GridData(GridData.FILL_VERTICAL);
		createSqlButtonData.widthHint = 80;
		createSqlButton.setLayoutData(createSqlButtonData);
		createSqlButton.setText("辅助生成SQL");
		createSqlButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the current SQL text and the stored info untouched.
				final SQLDefineInfo info = createSQL();
				if (info == null)
					return;
				sqlStrText.setText(getSQLStr(info));
				// Keeps the full definition with the text so CreateNewSQL can reuse its columns
				// and conditions; if the user edits the text afterwards, the edited text is still
				// what gets saved, because sqlStr is overwritten from the widget.
				sqlStrText.setData(info);
			}
		});

	}

	public void setDataDictionary(XMLNode dataDic) {
		this.dataDictionary = dataDic;
	}
	
	public void setDataEditorProfile(EditorProfile profile) {
		this.dataEditorProfile = profile;
	}

	/**
	 * 用于设置源数据库的表结构信息
	 */
	public void setTableInfos(TableInfo[] tableInfos) {
		// The array reference is stored and passed to SQLDefineDialog on each assist click.
		this.tableInfos = tableInfos;
	}

	/**
	 * 产生SQL信息
	 */
	final SQLDefineInfo createSQL() {
		// The combo text is read before the dialog opens and stamped on the result, so the
		// generated statement matches the type shown when the button was pressed.
		String sqlType = sqlTypeSelector.getText();
		SQLDefineDialog dialog = new SQLDefineDialog(this.getShell(),
				SWT.NULL);
		dialog.setProfile(this.dataEditorProfile);
		dialog.setDataDictionary(this.dataDictionary);
		dialog.setTableInfos(tableInfos);
		dialog.setSQLType(sqlType);
		
		SQLDefineInfo info = (SQLDefineInfo) dialog.open();
		if (info == null)
			return null;

		info.sqlType = sqlType;

		return info;
	}

	/**
	 * 创建新的SQL对象
	 */
	public boolean CreateNewSQL() {
		String sqlType = sqlTypeSelector.getText();
		String iCollName = iCollNameText.getText();
		String maxRecords = maxRecordsText.getText();
		String sqlStr = sqlStrText.getText();
		String errorCode = errorCodeText.getText();
		String errorMsg = errorMessageText.getText();
		try {
			// Max records is optional. Blank passes and "50" passes, while "abc" or "99999999999"
			// (beyond int range) throw NumberFormatException and stop with a warning. The parsed
			// number is discarded and the raw text is stored.
			if (maxRecords != null && maxRecords.trim().length() != 0)
				Integer.parseInt(maxRecords);
		} catch (NumberFormatException e) {
			MessageDialog.openWarning(this.getShell(), Messages
					.getString("JDBCSQLDefinePage.Warning_20"), Messages //$NON-NLS-1$
					.getString("JDBCSQLDefinePage.Please_input_a_Integer_21")); //$NON-NLS-1$
			return false;
		}
		// Only a zero-length string is rejected, so whitespace-only SQL passes; error code and
		// message are not checked at all.
		if (sqlStr.length() == 0) {
			MessageDialog.openWarning(this.getShell(), Messages
					.getString("JDBCSQLDefinePage.Warning_16"), //$NON-NLS-1$
					"Please input a SQL String!"); //$NON-NLS-1$
			return false;
		}
		
		// Reuse the info from assisted generation, keeping its column and condition data;
		// hand-typed SQL gets a fresh object carrying only the form fields.
		SQLDefineInfo info = (SQLDefineInfo)this.sqlStrText.getData();
		if(info == null)
			info = new SQLDefineInfo();
		info.sqlType = sqlType;
		info.iCollName = iCollName;
		info.maxRecords = maxRecords;
		info.sqlStr = sqlStr;
		info.errorCode = errorCode;
		info.errorMessage = errorMsg;
		this.sqlDefines.addElement(info);
		// Clearing the slot stops the next definition from sharing and overwriting the object just
		// stored.
		this.sqlStrText.setData(null);
		return true;
	}

	public void RemoveSQL() {

	}

	/**
	 * 获取当前已设置的所有SQL信息
	 */
	public Vector getSQLDefines() {
		// Returns the page's own vector, not a copy, so later CreateNewSQL calls show up in it and
		// changes by the caller affect the page.
		return this.sqlDefines;
	}
	
	/**
	 * Picks the statement form from the info's sqlType; any other type yields an empty string.
	 * userCondition is appended straight after the generated conditions with no separator.
	 */
	final String getSQLStr(SQLDefineInfo sqlInfo){
		String sqlType = sqlInfo.sqlType;
		if ("Select".equals(sqlType)) { //$NON-NLS-1$
			String tables = ""; //$NON-NLS-1$
			String sqlStr = "Select "; //$NON-NLS-1$
			int oIdx = 1;
			int iIdx = 1;
			
			TableColumnInfo column;
			// Columns here are TableColumnInfo with separate table and column names. For A.X, B.Y,
			// A.Z this yields "Select A.X ,B.Y ,A.Z From A  , B ", since containsTable matches A
			// again after trimming.
			for (int k = 0; k < sqlInfo.selectedColumns.size(); k++) {
				column = (TableColumnInfo) sqlInfo.selectedColumns.elementAt(k);
				if (k != 0)
					sqlStr += "," + column.tableName + "." + column.columnName + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				else
					sqlStr += column.tableName + "." + column.columnName + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

				// A table is listed once per distinct name.
				if (!containsTable(tables, column.tableName)) {
					if (tables.length() != 0)
						tables += " , " + column.tableName + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					else
						tables += column.tableName + " "; //$NON-NLS-1$
				}
			}

			sqlStr += "From " + tables; //$NON-NLS-1$
			String conditionStr = ""; //$NON-NLS-1$
			conditionStr = this.getConditionStr(sqlInfo.conditions, iIdx);
			// With conditions, userCondition is concatenated directly; with none, its length is
			// read, so it must be non-null on that path.
			if (conditionStr.length() > 0)
				sqlStr += " Where " + conditionStr + sqlInfo.userCondition; //$NON-NLS-1$
			else if (sqlInfo.userCondition.length() > 0)
				sqlStr += " Where " + sqlInfo.userCondition; //$NON-NLS-1$

			return sqlStr;
		} else if ("Update".equals(sqlType)) { //$NON-NLS-1$
			String tables = ""; //$NON-NLS-1$
			String sqlStr = " set "; //$NON-NLS-1$
			int iIdx = 1;
			SelectedColumnInfo column;

			// Columns here are SelectedColumnInfo, whose columnName includes the table. For T.A
			// bound to data and T.B with value it's of type VARCHAR, the result is "Update T set
			// T.A=? ,T.B='it''s' ".
			for (int k = 0; k < sqlInfo.selectedColumns.size(); k++) {
				column = (SelectedColumnInfo) sqlInfo.selectedColumns
						.elementAt(k);
				// The column name holds the table before its last dot, so "S.T.COL" gives table
				// "S.T". A table is added only if it is not already in the list.
				int idx = column.columnName.lastIndexOf(".");
				// A name without a dot gives lastIndexOf -1 and substring throws, so every column
				// name must be table-qualified.
				String tableName = column.columnName.substring(0, idx);
				if (!containsTable(tables, tableName)) {
					if (tables.length() > 0)
						tables = tables + "," + tableName; //$NON-NLS-1$
					else
						tables = tableName;
				}
				if (k != 0)
					sqlStr += ","; //$NON-NLS-1$
				// A column bound to a data name becomes a ? placeholder; otherwise its literal
				// value is inlined through getValueStr.
				if (column.dataName != null)
					sqlStr += column.columnName + "=? "; //$NON-NLS-1$
				else {
					String aValueStr = this.getValueStr(column.value,
							column.columnTypeName);
					sqlStr += column.columnName + "=" + aValueStr + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				}
			}

			// The table list is known only after the loop, so the Update prefix is prepended at
			// the end.
			sqlStr = "Update " + tables + sqlStr; //$NON-NLS-1$
			String conditionStr = ""; //$NON-NLS-1$
			conditionStr = this.getConditionStr(sqlInfo.conditions, iIdx);
			if (conditionStr.length() > 0)
				sqlStr += " Where " + conditionStr + sqlInfo.userCondition; //$NON-NLS-1$
			else if (sqlInfo.userCondition.length() > 0)
				sqlStr += " Where " + sqlInfo.userCondition; //$NON-NLS-1$

			return sqlStr;
		} else if ("Insert".equals(sqlType)) { //$NON-NLS-1$
			String tables = ""; //$NON-NLS-1$
			String sqlStr = "Insert Into "; //$NON-NLS-1$
			String columnsStr = " ("; //$NON-NLS-1$
			String valuesStr = " Values ("; //$NON-NLS-1$
			int iIdx = 1;
			SelectedColumnInfo column;

			// Same table extraction as Update. For T.A bound to data and T.B with VARCHAR value x,
			// the loop builds " (T.A,T.B" and " Values (?,'x' ", giving "Insert Into T (T.A,T.B)
			// Values (?,'x' )".
			for (int k = 0; k < sqlInfo.selectedColumns.size(); k++) {
				column = (SelectedColumnInfo) sqlInfo.selectedColumns
						.elementAt(k);
				int idx = column.columnName.lastIndexOf(".");
				String tableName = column.columnName.substring(0, idx);
				if (!containsTable(tables, tableName)) {
					if (tables.length() > 0)
						tables = tables + "," + tableName; //$NON-NLS-1$
					else
						tables = tableName;
				}
				if (k != 0) {
					columnsStr += ","; //$NON-NLS-1$
					valuesStr += ","; //$NON-NLS-1$
				}
				if (column.dataName != null) {
					columnsStr = columnsStr + column.columnName;
					valuesStr = valuesStr + "?"; //$NON-NLS-1$
				} else {
					columnsStr = columnsStr + column.columnName;
					String aValueStr = this.getValueStr(column.value,
							column.columnTypeName);
					valuesStr = valuesStr + aValueStr + " "; //$NON-NLS-1$
				}
			}

			sqlStr = sqlStr + tables + columnsStr + ")" + valuesStr + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return sqlStr;
		} else if ("Delete".equals(sqlType)) { //$NON-NLS-1$
			String tables = ""; //$NON-NLS-1$
			String sqlStr = "delete From "; //$NON-NLS-1$
			// Delete ignores selectedColumns and takes its table from tableInfo, prefixing a
			// non-blank schema: schema S with table T gives "delete From S.T".
			if (sqlInfo.tableInfo.schemaName != null
					&& sqlInfo.tableInfo.schemaName.trim().length() != 0)
				sqlStr += sqlInfo.tableInfo.schemaName + "."; //$NON-NLS-1$
			sqlStr += sqlInfo.tableInfo.tableName;
			int iIdx = 1;
			String conditionStr = ""; //$NON-NLS-1$
			conditionStr = this.getConditionStr(sqlInfo.conditions, iIdx);
			if (conditionStr.length() > 0)
				sqlStr += " Where " + conditionStr + sqlInfo.userCondition; //$NON-NLS-1$
			else if (sqlInfo.userCondition.length() > 0)
				sqlStr += " Where " + sqlInfo.userCondition; //$NON-NLS-1$
			return sqlStr;
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * Joins each item's OP, a space, column name, operator and either ? or a literal, each
	 * followed by a space; the first item's OP is included too. Example: OP AND, column T.ID,
	 * operator =, value 5 of type INTEGER gives "AND T.ID=5 ". Null conditions give an empty
	 * string, which callers read as no conditions.
	 */
	private String getConditionStr(Vector conditions, int iIdx) {
		if (conditions == null)
			return ""; //$NON-NLS-1$
		String conditionStr = ""; //$NON-NLS-1$
		String valueStr;
		ConditionItem item;
		for (int k = 0; k < conditions.size(); k++) {
			item = (ConditionItem) conditions.elementAt(k);
			conditionStr = conditionStr + item.OP + " " + item.columnName//$NON-NLS-1$
					+ item.operator;
			if (item.dataName != null) {
					conditionStr = conditionStr + "? "; //$NON-NLS-1$
					
			} else {
				valueStr = this.getValueStr(item.value, item.columnTypeName);
				conditionStr = conditionStr + valueStr + " "; //$NON-NLS-1$
			}
		}
		return conditionStr;
	}

	/**
	 * Numeric types are inlined bare: any type containing INT (INTEGER, BIGINT, SMALLINT) and
	 * exactly DOUBLE, REAL or DECIMAL, compared after upper-casing. Everything else, NUMERIC and
	 * FLOAT included, is quoted with embedded quotes doubled, so it's becomes 'it''s'; a null
	 * value on that path becomes 'null'. A null type returns the value unchanged.
	 */
	private String getValueStr(String value, String columnType) {
		if (columnType == null)
			return value;
		columnType = columnType.toUpperCase();
		if ((columnType.indexOf("INT") != -1)) { //$NON-NLS-1$
			return value;
		} else if (columnType.equals("DOUBLE")) //$NON-NLS-1$
			return value;
		else if (columnType.equals("REAL")) //$NON-NLS-1$
			return value;
		else if (columnType.equals("DECIMAL")) //$NON-NLS-1$
			return value;
		else {
			return "'" + String.valueOf(value).replaceAll("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Splits the comma-joined list and trims each part, so both the " , " style from Select and
	 * the "," style from Update and Insert match. The comparison is exact and case-sensitive, so T
	 * and t count as two tables.
	 */
	private static boolean containsTable(String tables, String tableName) {
		String[] names = tables.split(","); //$NON-NLS-1$
		for (int i = 0; i < names.length; i++) {
			if (names[i].trim().equals(tableName))
				return true;
		}
		return false;
	}

	/**
	 * Opens a data dictionary picker limited to dataCollection entries and uses only the first
	 * selection. Cancel, an empty selection, a node of another kind or a node without an id leave
	 * the field unchanged.
	 */
	final void selectICollName() {
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(this
				.getShell(), SWT.NULL);
		dialog.setProfile(this.dataEditorProfile);
		dialog.setDataDictionary(this.dataDictionary);
		dialog.setFilterStr("dataCollection"); //$NON-NLS-1$
		Vector datas = (Vector) dialog.open();
		if (datas == null || datas.size() == 0)
			return;
		XMLNode  dataNode = (XMLNode)datas.elementAt(0);
		if (!dataNode.getNodeName().equals("dataCollection")) //$NON-NLS-1$
			return;
		String dataID = dataNode.getAttrValue("id"); //$NON-NLS-1$
		if (dataID == null)
			return;
		this.iCollNameText.setText(dataID);
		// The collection name changed, so the wizard re-evaluates which of its buttons are
		// enabled.
		this.getContainer().updateButtons();
	}
}

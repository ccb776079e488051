/*
 * Wizard page that builds a list of JDBC SQL definitions, each with an ID, SQL type, SQL text,
 * collection name and maximum record count, and shows them in a table. The helper-generate button
 * calls createSQL to open SQLDefineDialog, turns the returned info into SQL text with getSQLStr,
 * and stores that info object as the data of the SQL text field. Create then checks the form,
 * copies the form values onto the stored info, appends it to sqlDefines and adds a matching table
 * row. Delete removes the selected row and its define. The data dictionary, editor profile and
 * table infos are passed straight to the dialogs, so their setters must be called before the user
 * presses a dialog button.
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

public class JDBCSQLDefinePage extends WizardPage {
	private Text errorMessageText;
	private Text errorCodeText;
	private Text sqlIDText;
	private Combo sqlTypeSelector;
	private Text iCollNameText;
	private Text maxRecordsText;
	
	/**
	 * Package-visible multi-line SQL field. Besides its text, its data slot holds the
	 * SQLDefineInfo most recently produced by the generate button, and CreateNewSQL reads that
	 * slot.
	 */
	Text sqlStrText;
	
	private Table jdbcTableAccessTable;
	
	/**
	 * Table metadata handed to SQLDefineDialog. It stays null until setTableInfos is called.
	 */
	private TableInfo[] tableInfos;
	
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;
	
	/**
	 * SQLDefineInfo objects added by CreateNewSQL, kept in the same order as the table rows.
	 * getSQLDefines returns this same Vector, so callers see later additions and removals.
	 */
	private Vector sqlDefines=new Vector(10);
	/**
	 * @param pageName
	 */
	public JDBCSQLDefinePage(String pageName) {
		super(pageName);
	}

	/**
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public JDBCSQLDefinePage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {

		// create the composite to hold the widgets
		Composite container = new Composite(parent, SWT.NONE);

		// create the desired layout for this wizard page
		GridLayout layout = new GridLayout();
		// The page uses a five-column grid. Widgets spanning five columns take a whole row, and
		// the label/field pairs below fill rows in creation order.
		layout.numColumns = 5;
		container.setLayout(layout);
		layout.verticalSpacing = 10;

		// create the widgets for the top part of this wizard page
		Label jdbcTableAccessLabel = new Label(container, SWT.NONE);
		GridData tableLabelData = new GridData();
		tableLabelData.horizontalSpan=5;
		jdbcTableAccessLabel.setLayoutData(tableLabelData);
		jdbcTableAccessLabel.setText(Messages.getString("JDBCSQLDefinePage.JDBC_Table_Access_list_1"));//$NON-NLS-1$
		
		// Full-row selection lets RemoveSQL read the selected define's ID from column 0 of the
		// selected row.
		jdbcTableAccessTable=new Table(container,SWT.BORDER|SWT.FULL_SELECTION);
		GridData tableData=new GridData(GridData.FILL_BOTH);
		tableData.horizontalSpan=5;
		tableData.heightHint=80;
		jdbcTableAccessTable.setLayoutData(tableData);
		jdbcTableAccessTable.setLinesVisible(true);
		jdbcTableAccessTable.setHeaderVisible(true);
		
		TableColumn idColumn = new TableColumn(jdbcTableAccessTable, SWT.NONE);
		idColumn.setWidth(100);
		idColumn.setText(Messages.getString("JDBCSQLDefinePage.ID_2"));//$NON-NLS-1$
		
		TableColumn accessModeColumn =new TableColumn(jdbcTableAccessTable, SWT.NONE);
		accessModeColumn.setWidth(100);
		accessModeColumn.setText(Messages.getString("JDBCSQLDefinePage.Access_Mode_3"));//$NON-NLS-1$
		
		TableColumn conditionColumn = new TableColumn(jdbcTableAccessTable, SWT.NONE);
		conditionColumn.setWidth(100);
		conditionColumn.setText(Messages.getString("JDBCSQLDefinePage.Condition_4"));//$NON-NLS-1$
		
		TableColumn sqlStringColumn =new TableColumn(jdbcTableAccessTable, SWT.NONE);
		sqlStringColumn.setWidth(175);
		sqlStringColumn.setText(Messages.getString("JDBCSQLDefinePage.SQL_String_5"));//$NON-NLS-1$
		
		TableColumn iCollNameColumn = new TableColumn(jdbcTableAccessTable, SWT.NONE);
		iCollNameColumn.setWidth(175);
		iCollNameColumn.setText(Messages.getString("JDBCSQLDefinePage.ICollName_6"));//$NON-NLS-1$
		
		TableColumn maxRecordsColumn = new TableColumn(jdbcTableAccessTable, SWT.NONE);
		maxRecordsColumn.setWidth(175);
		maxRecordsColumn.setText(Messages.getString("JDBCSQLDefinePage.MaxRecords_7"));//$NON-NLS-1$
		
		// set the composite as the control for this page
		setControl(container);
		
		Label sqlTypeLabel = new Label(container, SWT.NONE);
		sqlTypeLabel.setText(Messages.getString("JDBCSQLDefinePage.SQL_Type__6"));//$NON-NLS-1$
		
		// The combo is created without READ_ONLY, so its text can also be typed freely. createSQL
		// and CreateNewSQL both read getText rather than a selection index.
		sqlTypeSelector = new Combo(container, SWT.NONE);
		sqlTypeSelector.setItems(new String[] { 
				Messages.getString("JDBCSQLDefinePage.Insert_7"), 
				Messages.getString("JDBCSQLDefinePage.Delete_8"), //$NON-NLS-1$ //$NON-NLS-2$
                Messages.getString("JDBCSQLDefinePage.Update_9"), //$NON-NLS-1$
                Messages.getString("JDBCSQLDefinePage.Select_10") //$NON-NLS-1$
				} );
		sqlTypeSelector.setText(Messages.getString("JDBCSQLDefinePage.Insert_7")); //$NON-NLS-1$
		
		Label sqlIdLabel = new Label(container, SWT.NONE);
		sqlIdLabel.setText(Messages.getString("JDBCSQLDefinePage.SQL_Define_ID__11"));//$NON-NLS-1$
		
		sqlIDText = new Text(container, SWT.BORDER);
		GridData sqlIdData=new GridData();
		sqlIdData.widthHint=122;
		sqlIdData.horizontalSpan=2;
		sqlIDText.setLayoutData(sqlIdData);
		
		Label maxRecordsLabel = new Label(container, SWT.NONE);
		maxRecordsLabel.setText(Messages.getString("JDBCSQLDefinePage.maxRecords__15"));//$NON-NLS-1$
		
		maxRecordsText = new Text(container, SWT.BORDER);
		GridData shortTextData=new GridData();
		shortTextData.widthHint=94;
		maxRecordsText.setLayoutData(shortTextData);
		
		Label iCollNameLabel = new Label(container, SWT.NONE);
		iCollNameLabel.setText(Messages.getString("JDBCSQLDefinePage.ICollName__14"));//$NON-NLS-1$
		
		iCollNameText = new Text(container, SWT.BORDER);
		// The collection name is read-only and can only be filled through selectICollName via the
		// button below.
		iCollNameText.setEditable(false);
		
		GridData iCollNameData = new GridData(GridData.FILL_HORIZONTAL);
		iCollNameText.setLayoutData(iCollNameData);
		Button iCollButton = new Button(container, SWT.NONE);
		iCollButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectICollName();
			}
		});
		iCollButton.setText(Messages.getString("DataMapPage.>>_10"));//$NON-NLS-1$
		
		
		Label errorCodeLabel = new Label(container, SWT.NONE);
		errorCodeLabel.setText(Messages.getString("JDBCSQLDefinePage.ErrorCode__12"));//$NON-NLS-1$
		
		errorCodeText = new Text(container, SWT.BORDER);
		GridData errorCodeData=new GridData();
		errorCodeData.widthHint=94;
		errorCodeText.setLayoutData(errorCodeData);
		
		
		Label errorMessageLabel = new Label(container, SWT.NONE);
		errorMessageLabel.setText(Messages.getString("JDBCSQLDefinePage.ErrorMessage__13"));//$NON-NLS-1$
		
		errorMessageText=new Text(container,SWT.BORDER);
		GridData errorMessageData=new GridData(GridData.FILL_HORIZONTAL);
		errorMessageData.horizontalSpan=2;
		errorMessageText.setLayoutData(errorMessageData);
		
		// Nested four-column grid: the label spans all four columns, then the SQL text spans three
		// columns and the generate button takes the fourth. The Create and Delete buttons wrap
		// onto the next row.
		Composite composite=new Composite(container,SWT.NONE);
		GridData compositeData=new GridData(GridData.FILL_HORIZONTAL);
		compositeData.horizontalSpan=5;
		composite.setLayoutData(compositeData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);
		
		Label sqlStrLabel = new Label(composite, SWT.LEFT);		
		GridData sqlStrLabelData = new GridData(GridData.FILL_HORIZONTAL);
		sqlStrLabelData.horizontalSpan=4;
		sqlStrLabel.setLayoutData(sqlStrLabelData);
		sqlStrLabel.setText("SQL语句定义");
		
		sqlStrText=new Text(composite,SWT.BORDER|SWT.V_SCROLL|SWT.MULTI|SWT.WRAP);
		GridData sqlStrTextData=new GridData(GridData.FILL_BOTH);
		sqlStrTextData.horizontalSpan=3;
		sqlStrTextData.heightHint=50;
		sqlStrText.setLayoutData(sqlStrTextData);
		
		Button generateSqlButton = new Button(composite, SWT.NONE);
		GridData buttonData = new GridData(GridData.FILL_VERTICAL);
		buttonData.widthHint=80;
		generateSqlButton.setLayoutData(buttonData);
		generateSqlButton.setText("辅助生成SQL");
		generateSqlButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// A null result means the dialog produced nothing, so the SQL text and its
				// attached info are left unchanged.
				SQLDefineInfo info=createSQL();
				if(info == null){
					return;
				}
				sqlStrText.setText(getSQLStr(info));
				// The info is stored after the text is set. CreateNewSQL later needs this attached
				// object, even if the user has since edited the text by hand.
				sqlStrText.setData(info);
			}
		});
		
		Button createButton = new Button(composite, SWT.NONE);
		createButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CreateNewSQL();
			}
		});
		GridData createButtonData = new GridData(GridData.FILL_VERTICAL);
		createButtonData.widthHint=80;
		createButton.setLayoutData(createButtonData);
		createButton.setText(Messages.getString("JDBCSQLDefinePage.Create_New_14"));//$NON-NLS-1$
		
		Button deleteButton=new Button(composite,SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				RemoveSQL();
			}
		});
		GridData deleteButtonData = new GridData(GridData.FILL_VERTICAL);
		deleteButtonData.widthHint=80;
		deleteButton.setLayoutData(deleteButtonData);
		deleteButton.setText(Messages.getString("JDBCSQLDefinePage.Delete_15"));//$NON-NLS-1$
	}
	
	
	public void setDataDictionary(XMLNode node){
		this.dataDictionary=node;
	}
	
	public void setDataEditorProfile(EditorProfile profile){
		this.dataEditorProfile=profile;
	}
	
	public void setTableInfos(TableInfo[] infos){
		this.tableInfos=infos;
	}
	
	/**
	 * The SQL type is read before the dialog opens and written onto the result, so the info
	 * carries the type that was selected when generation started. Returns null when the dialog
	 * returns null.
	 */
	final SQLDefineInfo createSQL(){
		String sqlType=sqlTypeSelector.getText();
		SQLDefineDialog dialog=new SQLDefineDialog(
				getShell(),SWT.NULL);
		dialog.setProfile(dataEditorProfile);
		dialog.setDataDictionary(dataDictionary);
		dialog.setTableInfos(tableInfos);
		dialog.setSQLType(sqlType);
		SQLDefineInfo info=(SQLDefineInfo)dialog.open();
		if(info == null){
			return null;
		}
		info.sqlType=sqlType;
		return info;
	}
	
	/**
	 * Validates in a fixed order: max records must parse as an int if non-blank, the ID must be
	 * non-empty, the SQL text must be non-empty, and the ID must not already be in sqlDefines.
	 * Each failure shows one warning and adds nothing.
	 */
	public void CreateNewSQL(){
		String sqlId=sqlIDText.getText();
		String sqlType=sqlTypeSelector.getText();
		String iCollName=iCollNameText.getText();
		String maxRecords=maxRecordsText.getText();
	    String sqlStr=sqlStrText.getText();
	    try{
			if(maxRecords != null && maxRecords.trim().length() != 0){
			    // The parsed value is thrown away; this call only checks the text, and the
			    // original string is what gets stored. For example, " 50" with a leading space
			    // fails the parse even though its trimmed form is non-blank.
			    Integer.parseInt(maxRecords);
			}
	    }catch(NumberFormatException e){
	    	MessageDialog.openWarning(getShell(),
	    			Messages.getString("JDBCSQLDefinePage.Warning_20"), //$NON-NLS-1$
					Messages.getString("JDBCSQLDefinePage.Please_input_a_Integer_21")); //$NON-NLS-1$
			return ;
	    }
		if(sqlId.length()==0){
			MessageDialog.openWarning(getShell(),
					Messages.getString("JDBCSQLDefinePage.Warning_16"), //$NON-NLS-1$
					Messages.getString("JDBCSQLDefinePage.Please_input_a_SQL_ID._17")); //$NON-NLS-1$
			return;
		}
		if (sqlStr.length() == 0) {
			MessageDialog
					.openWarning(getShell(),
							Messages.getString("JDBCSQLDefinePage.Warning_16"), //$NON-NLS-1$
							"Please input a SQL String!"); //$NON-NLS-1$
			return;
		}
		// check whether an SQL define with the same id already exists
		for (int i = 0; i < sqlDefines.size(); i++) {
			SQLDefineInfo sqlInfo = (SQLDefineInfo) sqlDefines.elementAt(i);
			// Duplicate IDs are matched by exact, case-sensitive string equality.
			if (sqlId.equals(sqlInfo.sqlID)) {
				MessageDialog
						.openWarning(
								getShell(),
								Messages.getString("JDBCSQLDefinePage.Warning_18"), //$NON-NLS-1$
								Messages.getString("JDBCSQLDefinePage.Duplicated_SQL_ID._19")); //$NON-NLS-1$
				return;
			}
		}
		// Without info attached by the generate button, the method returns without a warning. This
		// means a hand-typed SQL string alone never becomes a define.
		SQLDefineInfo info=(SQLDefineInfo)sqlStrText.getData();
		if(info==null){
			return;
		}
		//把用户在SQL/XML定义对话框中定义的属性添加到SQLDefineInfo对象中
		info.sqlID=sqlId;// set the id
		info.sqlType=sqlType;
		info.iCollName=iCollName;
		info.maxRecords=maxRecords;
		info.sqlStr=sqlStr;
		
		sqlDefines.addElement(info);
		// Clearing the attached info means each generated info is added at most once. A second
		// Create needs another generation.
		sqlStrText.setData(null);
		
		// The cells follow the column order set up in createControl. The condition column at index
		// 2 is left empty.
		TableItem item=new TableItem(jdbcTableAccessTable,SWT.NONE);
		item.setText(sqlId);
		item.setText(1,sqlType);
		item.setData(info);
		item.setText(3,sqlStr);
		item.setText(4,iCollName);
		item.setText(5,maxRecords);
	}
	
	/**
	 * Does nothing unless exactly one row is selected.
	 */
	public void RemoveSQL(){
		TableItem[] items=jdbcTableAccessTable.getSelection();
		int selectIdx=jdbcTableAccessTable.getSelectionIndex();
		if(items.length!=1||selectIdx==-1){
			return;
		}
		TableItem aItem=items[0];
		for(int i=0;i<sqlDefines.size();i++){
			SQLDefineInfo sqlInfo=(SQLDefineInfo)sqlDefines.get(i);
			// The row is matched to a define by comparing column 0 (the ID) with sqlID. The first
			// match is removed from both the Vector and the table, and nothing changes if no
			// define matches.
			if(sqlInfo.sqlID.equals(aItem.getText())){
				sqlDefines.remove(sqlInfo);
				jdbcTableAccessTable.remove(selectIdx);
				jdbcTableAccessTable.update();
				return;
			}
		}
	}
	
	public Vector getSQLDefines(){
		return this.sqlDefines;
	}
	
	/**
	 * Builds the SQL text for the literal type names Select, Update, Insert and Delete, and
	 * returns "" for any other type. In every branch that reads userCondition, it must be non-null
	 * because length() is called on it. The iIdx and oIdx counters are passed or set but never
	 * change the output.
	 */
	final String getSQLStr(SQLDefineInfo sqlInfo){
		String sqlType=sqlInfo.sqlType;
		if("Select".equals(sqlType)){
			String tables="";
			String sqlStr="Select ";
			int oIdx=1;
			int iIdx=1;
			for(int k=0;k<sqlInfo.selectedColumns.size();k++){
				TableColumnInfo column=(TableColumnInfo)sqlInfo.selectedColumns.elementAt(k);
				if(k!=0){
					sqlStr+=",";
					sqlStr+=column.tableName;
					sqlStr+=".";
					sqlStr+=column.columnName;
					sqlStr+=" ";
				}else{
					sqlStr+=column.tableName;
					sqlStr+=".";
					sqlStr+=column.columnName;
					sqlStr+=" ";
				}
				// A table name is added once. Wrapping both sides in spaces matches whole names
				// only, so A then B then A again gives tables "A  , B " and the final text "Select
				// A.x ,B.y ,A.z From A  , B ".
				if((" "+tables).indexOf(" "+column.tableName+" ")==-1){
					if(tables.length()!=0){
						tables+=" , ";
						tables+=column.tableName;
						tables+=" ";
					}else{
						tables+=column.tableName;
						tables+=" ";
					}
				}
			}
			sqlStr+="From ";
			sqlStr+=tables;
			
			String conditionStr="";
			conditionStr=getConditionStr(sqlInfo.conditions,iIdx);
			
			// Generated conditions are followed directly by the user condition with no separator
			// added. The user condition is used alone only when there are no generated conditions.
			if(conditionStr.length()>0){
				sqlStr+=" Where ";
				sqlStr+=conditionStr;
				sqlStr+=sqlInfo.userCondition;
			}else{
				if(sqlInfo.userCondition.length()>0){
					sqlStr+=" Where ";
					sqlStr+=sqlInfo.userCondition;
				}
			}
			return sqlStr;
		}else if("Update".equals(sqlType)){
			String tables="";
			String sqlStr=" set ";
			int iIdx=1;
			for(int k=0;k<sqlInfo.selectedColumns.size();k++){
				SelectedColumnInfo column=(SelectedColumnInfo)sqlInfo.selectedColumns.elementAt(k);
				// The table name is the part of columnName before the last dot, so "T.COL" gives
				// "T". A name with no dot makes substring(0, -1) throw
				// StringIndexOutOfBoundsException.
				int idx=column.columnName.lastIndexOf(".");
				String tableName=column.columnName.substring(0,idx);
				// Surrounding the list with commas matches whole names only, so table "T" is not
				// found inside "TT".
				if((","+tables+",").indexOf(","+tableName+",")==-1){
					if(tables.length()>0){
						tables+=",";
						tables+=tableName;
					}else{
						tables=tableName;
					}
				}
				if(k!=0){
					sqlStr+=",";
				}
				// A column bound to a data name becomes a "?" placeholder. Otherwise its literal
				// value is inlined through getValueStr. For example, A bound and B = x of type
				// VARCHAR give " set T.A=? ,T.B='x' ".
				if(column.dataName!=null){
					sqlStr+=column.columnName;
					sqlStr+="=? ";
				}else{
					String aValueStr=getValueStr(column.value,column.columnTypeName);
					sqlStr+=column.columnName;
					sqlStr+="=";
					sqlStr+=aValueStr;
					sqlStr+=" ";
				}
			}
			// The "Update <tables>" prefix is added after the loop because the table list is only
			// complete once every column has been seen.
			sqlStr="Update "+tables+sqlStr;
			String conditionStr="";
			conditionStr=getConditionStr(sqlInfo.conditions,iIdx);
			
			if(conditionStr.length()>0){
				sqlStr+=" Where ";
				sqlStr+=conditionStr;
				sqlStr+=sqlInfo.userCondition;
			}else{
				if(sqlInfo.userCondition.length()>0){
					sqlStr+=" Where ";
					sqlStr+=sqlInfo.userCondition;
				}
				
			}
			return sqlStr;
		}else if("Insert".equals(sqlType)){
			String tables="";
			String sqlStr="Insert Into ";
			String columnsStr=" (";
			String valuesStr=" Values (";
			int iIdx=1;
			// Column names and values are built in step, so position k in the column list matches
			// position k in the value list. For example, bound T.A and literal T.B = x give
			// "Insert Into T (T.A,T.B) Values (?,'x' )".
			for(int k=0;k<sqlInfo.selectedColumns.size();k++){
				SelectedColumnInfo column=(SelectedColumnInfo)sqlInfo.selectedColumns.elementAt(k);
				int idx=column.columnName.lastIndexOf(".");
				String tableName=column.columnName.substring(0,idx);
				if((","+tables+",").indexOf(","+tableName+",")==-1){
					if(tables.length()>0){
						tables+=",";
						tables+=tableName;
					}else{
						tables=tableName;
					}
				}
				if(k!=0){
					columnsStr+=",";
					valuesStr+=",";
				}
				if(column.dataName!=null){
					columnsStr+=column.columnName;
					valuesStr+="?";
				}else{
					columnsStr+=column.columnName;
					String aValueStr=getValueStr(column.value,column.columnTypeName);
					
					valuesStr+=aValueStr;
					valuesStr+=" ";
				}
			}
			sqlStr+=tables;
			sqlStr+=columnsStr;
			sqlStr+=")";
			sqlStr+=valuesStr;
			sqlStr+=")";
			return sqlStr;
		}else if("Delete".equals(sqlType)){
			String tables="";
			String sqlStr="delete From ";
	
			// The schema prefix is added only when the schema name is non-null and non-blank.
			// Delete uses the dialog's single tableInfo rather than the selected columns.
			if(sqlInfo.tableInfo.schemaName!=null&&sqlInfo.tableInfo.schemaName.trim().length()!=0){
				sqlStr+=sqlInfo.tableInfo.schemaName;
				sqlStr+=".";
			}
			sqlStr+=sqlInfo.tableInfo.tableName;
			int iIdx=1;
			
			String conditionStr="";
			conditionStr=getConditionStr(sqlInfo.conditions,iIdx);
			
			if(conditionStr.length()>0){
				sqlStr+=" Where ";
				sqlStr+=conditionStr;
				sqlStr+=sqlInfo.userCondition;
			}else{
				if(sqlInfo.userCondition.length()>0){
					sqlStr+=" Where ";
					sqlStr+=sqlInfo.userCondition;
				}
				
			}
			return sqlStr;
		}else{
			return "";
		}
	}
	
	/**
	 * Joins every condition as OP, a space, the column name, the operator, then "?" or the inlined
	 * value. Each item, including the first, starts with its OP. For example, OP "and", column
	 * "T.A", operator "=", value "x", type CHAR gives "and T.A='x' ". Returns "" for null or empty
	 * input.
	 */
	private String getConditionStr(Vector conditions,int iIdx){
		if(conditions==null)
			return "";
		String conditionStr="";
		for(int k=0;k<conditions.size();k++){
			ConditionItem item=(ConditionItem)conditions.elementAt(k);
			conditionStr+=item.OP;
			conditionStr+=" ";
			conditionStr+=item.columnName;
			conditionStr+=item.operator;
			
			
			if(item.dataName!=null){
				conditionStr+="? ";
			}else{
				String valueStr=getValueStr(item.value,item.columnTypeName);
				conditionStr+=valueStr;
				conditionStr+=" ";
			}
		}
		return conditionStr;
	}
	
	/**
	 * The type is matched case-insensitively. Any type containing INT (INTEGER, BIGINT) and
	 * exactly DOUBLE, REAL or DECIMAL are returned unquoted, and a null type returns the value as
	 * it is.
	 */
	private String getValueStr(String value,String columnType){
		if(columnType==null)
			return value;
		columnType=columnType.toUpperCase();
		if(columnType.indexOf("INT")!=-1){
			return value;
		}else if(columnType.equals("DOUBLE")){
			return value;
		}else if(columnType.equals("REAL")){
			return value;
		}else if(columnType.equals("DECIMAL")){
			return value;
		}else{
			// Every other type is quoted, with embedded single quotes doubled: O'Brien becomes
			// 'O''Brien'. A null value goes through String.valueOf and becomes 'null'.
			return "'"+String.valueOf(value).replaceAll("'","''")+"'";	
		}
	}
	
	
	/**
	 * Lets the user pick a data dictionary entry filtered to dataCollection. Only the first
	 * selected node is used, and it must be a dataCollection element with an id attribute, or the
	 * field is left unchanged.
	 */
	final void selectICollName(){
		DataDictionarySelectDialog dialog=new DataDictionarySelectDialog(
				getShell(),SWT.NULL);
		dialog.setProfile(dataEditorProfile);
		dialog.setDataDictionary(dataDictionary);
		dialog.setFilterStr("dataCollection");
		Vector datas=(Vector) dialog.open();
		if(datas==null||datas.size()==0){
			return;
		}
		XMLNode dataNode=(XMLNode) datas.elementAt(0);
		if(!dataNode.getNodeName().equals("dataCollection")){
			return;
		}
		String dataID=dataNode.getAttrValue("id");
		if(dataID==null){
			return;
		}
		iCollNameText.setText(dataID);
		
		// The wizard buttons are refreshed so the container re-checks page completion now that the
		// field has changed.
		this.getContainer().updateButtons();
	}

}

/*
 * A wizard page that lets the user browse a JDBC connection's tables, views and stored procedures
 * in a tree on the left, and shows the columns or parameters of the chosen entry in a grid on the
 * right. createControl builds the widgets, and setDBConnection then fills the tree from
 * DatabaseMetaData. Each leaf carries its kind ("table", "view" or "procedure") as item data and
 * its schema-qualified name as its text. Selecting a leaf loads its metadata into a TableInfo,
 * shows it, and caches it on the item under the key "tableInfo", so later selections redraw from
 * the cache. In single-select mode the selection, filtered by selectType, becomes the page result;
 * in check mode getTableInfos gathers the checked tables and views.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.swtdesigner.ResourceManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TableViewProcedureSelectPage extends WizardPage  {
	/**
	 * Right-hand grid with five reused columns; each loader rewrites the headers, using four
	 * columns for table columns and all five for procedure parameters.
	 */
	private Table infoListTable;

	/**
	 * Left-hand catalog tree; it gets check boxes only when checkSelect was true at the time
	 * createControl ran.
	 */
	private Tree dbCatalogTree ;
	/**
	 * Set by setDBConnection and used by every metadata query; loadDBTableInfo and
	 * loadDBProcedureInfo add nothing while it is null.
	 */
	private Connection     connection ;
	
	/**
	 * Text of the recorded leaf, as "schema.name" or "name"; it is non-null only when the leaf's
	 * kind fits selectType, and canFlipToNextPage tests it in single-select mode.
	 */
	private String selectedTable =null;	
	/**
	 * Metadata of the recorded leaf, always assigned together with selectedTable.
	 */
	private TableInfo tableInfo ;
	private TableColumn tableColumn_0;
	private TableColumn tableColumn_1;
	private TableColumn tableColumn_2;
	private TableColumn tableColumn_3;
	private TableColumn tableColumn_4;
	/**
	 * Group nodes under the database root; canFlipToNextPage and getTableInfos read their
	 * children's check states, so both need setDBConnection to have run first.
	 */
	private TreeItem tableItem ;
	private TreeItem viewItem ;
	/**
	 * Must be set before createControl, because the tree style and the mouse listener are chosen
	 * there.
	 */
	private boolean checkSelect = false;
	/**
	 * Kind of entry that counts as a choice: "table" accepts tables and views, and "procedure"
	 * accepts stored procedures; with any other value no selection is ever recorded.
	 */
	private String selectType = "table";
	/**
	 * @param checkSelect The checkSelect to set.
	 */
	public void setCheckSelect(boolean checkSelect) {
		this.checkSelect = checkSelect;
	}

	public TableViewProcedureSelectPage(String pageName) {
		super(pageName);
	}

	public TableViewProcedureSelectPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());
		
		SashForm sashForm = new SashForm(container, SWT.NONE);
		// In check mode the Next button depends on check states, so each mouse-up asks the
		// container to recompute button enablement.
		if (checkSelect){
			dbCatalogTree = new Tree(sashForm, SWT.CHECK|SWT.BORDER);
			dbCatalogTree.addMouseListener(new MouseAdapter(){

				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.MouseAdapter#mouseUp(org.eclipse.swt.events.MouseEvent)
				 */
				public void mouseUp(MouseEvent e) {
					// update button status
					getContainer().updateButtons();
				}
			});
		}				
		else
			dbCatalogTree = new Tree(sashForm, SWT.BORDER);
		// Every selection change, including selecting a group node, goes through loadDestDBInfo.
		dbCatalogTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				loadDestDBInfo();
			}
		});
		infoListTable = new Table(sashForm, SWT.BORDER|SWT.FULL_SELECTION);
		infoListTable.setLinesVisible(true);
		infoListTable.setHeaderVisible(true);
		// These headers are placeholders that each loader replaces when it fills the grid.
		tableColumn_0 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_0.setWidth(100);
		tableColumn_0.setText(Messages.getString("TableViewProcedureSelectPage.New_column_2")); //$NON-NLS-1$

		tableColumn_1 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_1.setWidth(100);
		tableColumn_1.setText(Messages.getString("TableViewProcedureSelectPage.New_column_3")); //$NON-NLS-1$

		tableColumn_2 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_2.setWidth(100);
		tableColumn_2.setText(Messages.getString("TableViewProcedureSelectPage.New_column_4")); //$NON-NLS-1$

		tableColumn_3 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_3.setWidth(100);
		tableColumn_3.setText(Messages.getString("TableViewProcedureSelectPage.New_column_5")); //$NON-NLS-1$

		tableColumn_4 = new TableColumn(infoListTable, SWT.NONE);
		tableColumn_4.setWidth(100);
		tableColumn_4.setText(Messages.getString("TableViewProcedureSelectPage.New_column_6")); //$NON-NLS-1$

		// The tree and the grid share the width equally.
		sashForm.setWeights(new int[] {1, 1});		
		setControl(container);
	}

	/**
	 * Must run after createControl, since it clears and rebuilds dbCatalogTree; calling it again
	 * rebuilds the whole tree and drops every cached "tableInfo".
	 */
	public void setDBConnection(Connection connection){
		this.connection = connection;

		// database elements
		try {
			dbCatalogTree.removeAll();
			// The root node has no data, so selecting it makes loadDestDBInfo return before it
			// clears selectedTable.
			TreeItem item = new TreeItem(dbCatalogTree,SWT.NONE);
			item.setText(Messages.getString("TableViewProcedureSelectPage.DataBase_7")); //$NON-NLS-1$
			item.setImage(ResourceManager.getImage(TableViewProcedureSelectPage.class,"/images/db_obj.gif")); //$NON-NLS-1$

			tableItem = new TreeItem(item, SWT.NONE);
			tableItem.setText("Tables"); //$NON-NLS-1$
			// The group nodes carry "Tables", "Views" and "Procedures", which match none of the
			// kinds tested in loadDestDBInfo, so selecting one only clears the current choice.
			tableItem.setData("Tables"); //$NON-NLS-1$
			tableItem.setImage(ResourceManager.getImage(TableViewProcedureSelectPage.class,"/images/EJAccess.gif")); //$NON-NLS-1$
			// The leaf kind "table" is what loadDestDBInfo tests later, while the "TABLE" and
			// "VIEW" arrays are JDBC table-type filters for getTables.
			loadDBTableInfo(tableItem, new String[]{"TABLE"}, "table"); //$NON-NLS-1$ //$NON-NLS-2$
			
			viewItem = new TreeItem(item, SWT.NONE);
			viewItem.setText("Views"); //$NON-NLS-1$
			viewItem.setData("Views"); //$NON-NLS-1$
			viewItem.setImage(ResourceManager.getImage(TableViewProcedureSelectPage.class,"/images/EJAccess.gif")); //$NON-NLS-1$
			loadDBTableInfo(viewItem,new String[]{"VIEW"}, "view"); //$NON-NLS-1$ //$NON-NLS-2$

			TreeItem aItem = new TreeItem(item, SWT.NONE);
			aItem.setText("Store Procedures"); //$NON-NLS-1$
			aItem.setData("Procedures"); //$NON-NLS-1$
			aItem.setImage(ResourceManager.getImage(TableViewProcedureSelectPage.class,"/images/EJAccess.gif")); //$NON-NLS-1$
			// Procedure leaves are listed, but canFlipToNextPage and getTableInfos never look at
			// them in check mode.
			loadDBProcedureInfo(aItem, "procedure"); //$NON-NLS-1$
		} catch (Exception exc) {
			// The loaders catch their own failures, so this dialog only reports errors raised
			// while building the tree nodes.
			MessageDialog.openError(getShell(),Messages.getString("TableViewProcedureSelectPage.Error_23"), Messages.getString("TableViewProcedureSelectPage.Access_Database_failed_!_nException__n_24")+exc); //$NON-NLS-1$ //$NON-NLS-2$
			exc.printStackTrace();
		}
	}

	/**
	 * Returns early when zero or several items are selected, or when the item has no data.
	 * Otherwise it clears selectedTable, shows the leaf's metadata, records the leaf when its kind
	 * fits selectType, and then refreshes the buttons.
	 */
	final void loadDestDBInfo() {

		// destination
		TreeItem[] items = dbCatalogTree.getSelection();
		if (items.length != 1)
			return;

		String id = (String)items[0].getData();
		if (id == null)
			return;

		// Cleared before the kind test, so selecting a group node or a leaf of the wrong kind
		// leaves no stale choice.
		selectedTable = null;
		// simple table/view
		if (id.equals("table")){ //$NON-NLS-1$
			// Cached metadata is only redrawn. Without a cache, loadTableDataMeta runs the query
			// and fills the grid, and its result, which is null on failure, is stored on the item.
			TableInfo ti = (TableInfo)items[0].getData("tableInfo"); //$NON-NLS-1$
			if ( ti != null) {
				loadTableInfo(ti);
			} else {
				ti = loadTableDataMeta(items[0].getText());
				items[0].setData("tableInfo", ti); //$NON-NLS-1$
			}
			// Recorded only when selectType is "table". For example, with "procedure" the grid
			// still shows a table's columns, but selectedTable stays null and Next stays disabled
			// in single-select mode.
			if ("table".equals(selectType)){ //$NON-NLS-1$
				tableInfo = ti;
				selectedTable = items[0].getText();
			}
		} else if (id.equals("view")){ //$NON-NLS-1$
			TableInfo ti = (TableInfo)items[0].getData("tableInfo"); //$NON-NLS-1$
			if ( ti != null) {
				loadTableInfo(ti);
			} else {
				ti = loadTableDataMeta(items[0].getText());
				items[0].setData("tableInfo", ti); //$NON-NLS-1$
			}
			// Views are accepted under the same "table" select type as tables.
			if ("table".equals(selectType)){			 //$NON-NLS-1$
				tableInfo = ti;
				selectedTable = items[0].getText();
			}
		} else if (id.equals("procedure")){ //$NON-NLS-1$
			// Procedures use their own loaders, which fill all five grid columns with parameter
			// data.
			TableInfo ti = (TableInfo)items[0].getData("tableInfo"); //$NON-NLS-1$
			if (ti != null) {
				loadProcedureInfo(ti);
			} else {
				ti = loadProcedureDataMeta(items[0].getText());
				items[0].setData("tableInfo", ti); //$NON-NLS-1$
			}
			if ("procedure".equals(selectType)){ //$NON-NLS-1$
				tableInfo = ti;
				selectedTable = items[0].getText();
			}
		}
		
		// Needs the page to be attached to a wizard; this makes the container re-evaluate
		// canFlipToNextPage.
		super.getWizard().getContainer().updateButtons();
	}
	
	private void updateButtons() {
		super.getWizard().getContainer().updateButtons();
	}	
	// List the tables or views of the given types under parent
	private void loadDBTableInfo(TreeItem parent,String[] tableType ,String id) {
		if (connection == null)
			return;
		try {
			DatabaseMetaData dbMeta = connection.getMetaData();
			ResultSet rs = dbMeta.getTables(null, null, null, tableType);

			while (rs.next()) {
				String tableName 	= rs.getString(3);
				String schemaName	= rs.getString(2);
				TreeItem item = new TreeItem(parent, SWT.NONE);
				if (schemaName != null)
					item.setText(schemaName+"."+tableName);
				else
					item.setText(tableName);
				item.setData(id);
				if (id.equals("table"))
					item.setImage(ResourceManager.getImage(TableViewProcedureSelectPage.class,"/images/table.gif")); //$NON-NLS-1$
				else
					item.setImage(ResourceManager.getImage(TableViewProcedureSelectPage.class,"/images/dataView.gif")); //$NON-NLS-1$
			}
			// rs is closed only when the loop completes; an exception skips to the dialog below.
			rs.close();

		} catch (Exception exc) {
			MessageDialog.openError(getShell(), Messages.getString("TableViewProcedureSelectPage.Error_41"), Messages.getString("TableViewProcedureSelectPage.Access_Database_failed_!_nException__n_42")+exc); //$NON-NLS-1$ //$NON-NLS-2$
			exc.printStackTrace();
		}
	}

	// List the stored procedures under parent
	private void loadDBProcedureInfo(TreeItem parent,String id) {
		if (connection == null)
			return;
		try {
			DatabaseMetaData dbMeta = connection.getMetaData();
			ResultSet rs = dbMeta.getProcedures(null, null, null);

			while (rs.next()) {
				String procedureName 	= rs.getString(3);
				String schemaName	= rs.getString(2);
				TreeItem item = new TreeItem(parent, SWT.NONE);
				if (schemaName != null)
					item.setText(schemaName+"."+procedureName);
				else
					item.setText(procedureName);
				item.setData(id);
				item.setImage(ResourceManager.getImage(TableViewProcedureSelectPage.class,"/images/genAction.gif")); //$NON-NLS-1$
			}
			rs.close();

		} catch (Exception exc) {
			MessageDialog.openError(getShell(), Messages.getString("TableViewProcedureSelectPage.Error_45"), Messages.getString("TableViewProcedureSelectPage.Access_Database_failed_!_nException__n_46")+exc); //$NON-NLS-1$ //$NON-NLS-2$
			exc.printStackTrace();
		}
	}


	// read Meta datas of specified table;
	private TableInfo loadTableDataMeta(String tableName){		
		try {
			String schemaName = null;
			String name = tableName;
			// Splits at the first dot, so "HR.EMP" gives schema "HR" and name "EMP"; a name
			// without a dot keeps the schema null.
			int idx = tableName.indexOf('.');
			if (idx != -1){
				schemaName = tableName.substring(0, idx);
				name = tableName.substring(idx + 1);				
			}
			TableInfo tInfo = new TableInfo(schemaName, name);
			infoListTable.removeAll();
			tableColumn_0.setText(Messages.getString("TableViewProcedureSelectPage.Column_Name_47")); //$NON-NLS-1$
			tableColumn_1.setText(Messages.getString("TableViewProcedureSelectPage.column_Type_48")); //$NON-NLS-1$
			tableColumn_2.setText(Messages.getString("TableViewProcedureSelectPage.Length[Precision]_49")); //$NON-NLS-1$
			tableColumn_3.setText(Messages.getString("TableViewProcedureSelectPage.scale_50")); //$NON-NLS-1$
			tableColumn_4.setText(""); //$NON-NLS-1$

			// Queries the full dotted name only to read its ResultSetMetaData; no rows are ever
			// fetched.
			String strSQL = "Select * from " + tableName;			
			Statement state = connection.createStatement();
			try {
			ResultSet rs = state.executeQuery(strSQL);
			
			ResultSetMetaData metaData = rs.getMetaData();
			// JDBC metadata columns are 1-based, hence i+1.
			for (int i = 0; i < metaData.getColumnCount(); i++) {
				String columnName = metaData.getColumnName(i+1);
				String columnTypeName = metaData.getColumnTypeName(i+1);
				int    columnType     = metaData.getColumnType(i+1);
				int    precision      = metaData.getPrecision(i+1);
				int    scale          = metaData.getScale(i+1);
				TableItem item = new TableItem(infoListTable,SWT.NULL);	
				item.setText(columnName);
				item.setText(1, columnTypeName);
				item.setText(2, String.valueOf(precision));
				item.setText(3, String.valueOf(scale));
				TableColumnInfo tc = new TableColumnInfo();
				tc.tableName = tableName;
				tInfo.addColumn(tc);
				tc.columnName = columnName;
				tc.columnType = columnType;
				tc.columnTypeName = columnTypeName;				
				tc.isSelected = true;	
				// Both length and precision take the reported precision, and every column starts
				// with isSelected true.
				tc.length = precision;
				tc.precision = precision;
				tc.scale = scale;
			}	
			rs.close();
			} finally {
				state.close();
			}
			return tInfo;		
		}catch (Exception e){
			MessageDialog.openError(getShell(),Messages.getString("TableViewProcedureSelectPage.Error_53"), Messages.getString("TableViewProcedureSelectPage.Access_Database_failed_!_nException__n_54")+e); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
		}
		return null;
	}

	// show the cached column info of a table or view
	private void loadTableInfo(TableInfo tableInfo){
		try {
			infoListTable.removeAll();
			tableColumn_0.setText(Messages.getString("TableViewProcedureSelectPage.Column_Name_55")); //$NON-NLS-1$
			tableColumn_1.setText(Messages.getString("TableViewProcedureSelectPage.column_Type_56")); //$NON-NLS-1$
			tableColumn_2.setText(Messages.getString("TableViewProcedureSelectPage.Length[Precision]_57")); //$NON-NLS-1$
			tableColumn_3.setText(Messages.getString("TableViewProcedureSelectPage.scale_58")); //$NON-NLS-1$
			tableColumn_4.setText(""); //$NON-NLS-1$

			for (int i = 0; i < tableInfo.columns.size(); i++) {
				TableColumnInfo tc = (TableColumnInfo)tableInfo.columns.elementAt(i);
				TableItem item = new TableItem(infoListTable,SWT.NULL);
				item.setText(tc.columnName);
				item.setText(1, tc.columnTypeName);
				item.setText(2, String.valueOf(tc.precision));
				item.setText(3, String.valueOf(tc.scale));
			}
		} catch (Exception e){
			MessageDialog.openError(getShell(),Messages.getString("TableViewProcedureSelectPage.Error_60"), Messages.getString("TableViewProcedureSelectPage.Access_Database_failed_!_nException__n_61")+e); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
		}
	}

	// read Meta datas of specified procddure;
	private TableInfo loadProcedureDataMeta(String procedureName)
	{
		// indexed by the DatabaseMetaData.procedureColumn* constants
		String[] inoutMode = {
					"UnKnown", //$NON-NLS-1$
					"IN", //$NON-NLS-1$
					"INOUT", //$NON-NLS-1$
					"ResultSet", //$NON-NLS-1$
					"OUT", //$NON-NLS-1$
					"RETURN"}; //$NON-NLS-1$

		// Headers switch to the five-column parameter layout before any row is read.
		try {
			infoListTable.removeAll();
			tableColumn_0.setText(Messages.getString("TableViewProcedureSelectPage.parameter_Name_68")); //$NON-NLS-1$
			tableColumn_1.setText(Messages.getString("TableViewProcedureSelectPage.In/out_69")); //$NON-NLS-1$
			tableColumn_2.setText(Messages.getString("TableViewProcedureSelectPage.column_Type_70")); //$NON-NLS-1$
			tableColumn_3.setText(Messages.getString("TableViewProcedureSelectPage.Length[Precision]_71")); //$NON-NLS-1$
			tableColumn_4.setText(Messages.getString("TableViewProcedureSelectPage.scale_72")); //$NON-NLS-1$

			String schemaName = null;
			int idx = procedureName.indexOf('.');
			// Same first-dot split as for tables; procedureName is reassigned to the bare name.
			if (idx != -1){
				schemaName = procedureName.substring(0, idx);
				procedureName = procedureName.substring(idx + 1);				
			}
			TableInfo tInfo = new TableInfo(schemaName, procedureName);			
			ResultSetInfo rsInfo = null;
			boolean isCursor = false;			
			// With a null catalog and column pattern, every parameter of procedures matching the
			// schema and name is returned. JDBC puts the catalog in column 1, parameter name in 4,
			// kind in 5, type name in 7, precision in 8, length in 9 and scale in 10.
			ResultSet rs = connection.getMetaData().getProcedureColumns(null,schemaName, procedureName,null);
			while (rs.next()) {
				String columnName 	= rs.getString(4);
				// Rows without a parameter name are skipped entirely.
				if (columnName == null) continue;

				// Kind values 0 to 5 index inoutMode; any other value goes past the array and ends
				// in the error dialog, with null returned.
				short columnType	= rs.getShort(5);
				String typeName  	= rs.getString(7);
				int    length	= rs.getInt(9);
				int    precision	= rs.getInt(8);
				short  scale		= rs.getShort(10);

				// A "REF CURSOR" parameter is stored as a ResultSetInfo, with column 1 passed as
				// the package name, and it is shown in the grid.
				if( "REF CURSOR".equals(typeName) ){
					String packageName = rs.getString(1);
					tInfo.addProcedurePackageName(packageName);
					rsInfo = new ResultSetInfo();
					rsInfo.columnName = columnName;
					rsInfo.columnTypeName = typeName;
					// The stored length takes the precision, as for ordinary parameters, while the
					// grid row below shows the reported LENGTH.
					rsInfo.length = precision;
					rsInfo.precision = precision;
					rsInfo.scale = scale;
					rsInfo.inOutType = columnType;
					tInfo.addColumn(rsInfo);
					
					TableItem item = new TableItem(infoListTable , SWT.NULL);
					item.setText(columnName);
					item.setText(1, inoutMode[columnType]);
					item.setText( 2 , typeName   );
					item.setText( 3 , String.valueOf(length));
					item.setText( 4 , String.valueOf(scale) );
					// isCursor is never reset, so every later named row becomes a result-set
					// column; a second cursor starts a new rsInfo.
					isCursor = true;
				} else if(isCursor){
					// columns following a cursor belong to its result set
					if(rsInfo == null) continue;
					// These rows go into the cursor's own column list and are not shown in the
					// grid.
					TableColumnInfo tc = new TableColumnInfo();
					rsInfo.addColumn(tc);
					tc.columnName = columnName;
					tc.columnTypeName = typeName;
					tc.length     = precision;
					tc.precision  = precision;
					tc.scale      = scale;
					tc.inOutType  = columnType;
				}
				else {
					// An ordinary parameter seen before any cursor is both shown and stored on
					// tInfo.
					TableItem item = new TableItem(infoListTable , SWT.NULL);
					item.setText(columnName);
					item.setText(1, inoutMode[columnType]);
					item.setText( 2 , typeName   );
					item.setText( 3 , String.valueOf(length));
					item.setText( 4 , String.valueOf(scale) );
						
					TableColumnInfo tc = new TableColumnInfo();
					tInfo.addColumn(tc);
					tc.columnName = columnName;
					tc.columnTypeName = typeName;
					tc.length     = precision;
					tc.precision  = precision;
					tc.scale      = scale;
					tc.inOutType  = columnType;	
				}
			}	
			rs.close();
			return tInfo;
		} catch (Exception exc){
			MessageDialog.openError(getShell(),Messages.getString("TableViewProcedureSelectPage.Error_73"), Messages.getString("TableViewProcedureSelectPage.Access_Database_failed_!_nException__n_74")+exc); //$NON-NLS-1$ //$NON-NLS-2$
			exc.printStackTrace();
		}	
		return null;
	}

	// show the cached parameter info of a stored procedure
	private void loadProcedureInfo(TableInfo tableInfo){
		// indexed by the DatabaseMetaData.procedureColumn* constants
		String[] inoutMode = {
					"UnKnown", //$NON-NLS-1$
					"IN", //$NON-NLS-1$
					"INOUT", //$NON-NLS-1$
					"ResultSet", //$NON-NLS-1$
					"OUT", //$NON-NLS-1$
					"RETURN"}; //$NON-NLS-1$

		try {
			infoListTable.removeAll();
			tableColumn_0.setText(Messages.getString("TableViewProcedureSelectPage.parameter_Name_81")); //$NON-NLS-1$
			tableColumn_1.setText(Messages.getString("TableViewProcedureSelectPage.In/out_82")); //$NON-NLS-1$
			tableColumn_2.setText(Messages.getString("TableViewProcedureSelectPage.column_Type_83")); //$NON-NLS-1$
			tableColumn_3.setText(Messages.getString("TableViewProcedureSelectPage.Length[Precision]_84")); //$NON-NLS-1$
			tableColumn_4.setText(Messages.getString("TableViewProcedureSelectPage.scale_85")); //$NON-NLS-1$

			for (int i = 0; i < tableInfo.columns.size(); i++){
				TableColumnInfo tc =(TableColumnInfo) tableInfo.columns.elementAt(i);
				TableItem item = new TableItem(infoListTable, SWT.NULL);
				item.setText(tc.columnName);
				item.setText(1, inoutMode[tc.inOutType]);
				item.setText( 2 , tc.columnTypeName );
				item.setText( 3 , String.valueOf(tc.length));
				item.setText( 4 , String.valueOf(tc.scale) );
			}
		}catch (Exception e) {
			MessageDialog.openError(getShell(),Messages.getString("TableViewProcedureSelectPage.Error_86"), Messages.getString("TableViewProcedureSelectPage.Access_Database_failed_!_nException__n_87")+e); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {
		if (!checkSelect && selectedTable!=null)
			return true;
		else if (checkSelect){
			// Needs tableItem and viewItem, which exist only after setDBConnection has run.
			TreeItem[] items = tableItem.getItems();
			for (int i=0;i<items.length;i++)
				if (items[i].getChecked()) return true;
				
			items = viewItem.getItems();
			for (int i=0;i<items.length;i++)
				if (items[i].getChecked()) return true;

			return false;
		}
		else return false;
			
	}

	/**
	 * @return Returns the selected table name.
	 */
	public String getTableName() {
		return selectedTable;
	}
	/**
	 * @return Returns the tableInfo.
	 */
	public TableInfo getTableInfo() {
		return tableInfo;
	}

	/**
	 * Collects checked tables, then checked views, in tree order, loading and caching metadata for
	 * any not yet shown; each such load also replaces the grid's contents. Returns null rather
	 * than an empty array when nothing is checked, and a failed load adds a null entry.
	 */
	public TableInfo[] getTableInfos(){		
		List tmp = new ArrayList();
		TreeItem[] items = tableItem.getItems();
		for (int i=0;i<items.length;i++){
			if (items[i].getChecked()){
				TableInfo info = (TableInfo)items[i].getData("tableInfo"); //$NON-NLS-1$
				if (info == null){
					info = loadTableDataMeta(items[i].getText());
					items[i].setData("tableInfo", info); //$NON-NLS-1$
				}
				tmp.add(info);
			}
		}
		
		items = viewItem.getItems();
		for (int i=0;i<items.length;i++){
			if (items[i].getChecked()){
				TableInfo info = (TableInfo)items[i].getData("tableInfo"); //$NON-NLS-1$
				if (info == null){
					info = loadTableDataMeta(items[i].getText());
					items[i].setData("tableInfo", info); //$NON-NLS-1$
				}
				tmp.add(info);
			}
		}
		if (!tmp.isEmpty()){
			return (TableInfo[]) tmp.toArray(new TableInfo[tmp.size()]);
		}
		else
			return null;
	}
	
	/**
	 * Read by loadDestDBInfo on each selection, so it takes effect at the next selection; a choice
	 * already recorded stays until then.
	 */
	public void setSelectType(String type){
		selectType = type;
	}
}

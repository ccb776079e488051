/*
 * A wizard page that lists database columns in a checkable table and lets the user map each column
 * to an entry of a data dictionary. setTableInfo or setTableInfos fills the table, fills in each
 * row's data name from the dictionary where a match exists, and stores the column object on its
 * row. Both setters also allow the wizard to finish. The buttons and a double-click open
 * dictionary dialogs, write the chosen id back into both the row and the column object, and then
 * refresh the wizard buttons. canFlipToNextPage and gotoNextPage copy the check states into the
 * column objects. The dictionary must be set before loading, or no names are looked up.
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
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TableDataMapPage extends WizardPage
{

    private Table tableInfoTable;

    /**
     * Searched by getDataName and handed to both selection dialogs; when null, loading leaves data
     * names unset.
     */
    private XMLNode dataDictionary;

    /**
     * Passed only to the dialogs opened by mapColumnToData and createNewData.
     */
    private EditorProfile dataEditorProfile;

    /**
     * Becomes true once either table-info setter has run; nothing here sets it back to false.
     */
    private boolean isCanFinish = false;

    /**
     * @param pageName
     */
    public TableDataMapPage(String pageName)
    {
        super(pageName);
    }

    /**
     * @param pageName
     * @param title
     * @param titleImage
     */
    public TableDataMapPage(String pageName, String title, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }
    public void createControl(Composite parent)
    {
        // Two-column grid. The caption and the table span both columns, and the button row sits in
        // the first cell with four columns of its own.
        Composite container =  new Composite (parent,SWT.NULL);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		gridLayout.verticalSpacing = 9;
		setControl(container);
		final Label tableInfoLabel = new Label(container, SWT.NONE);
		final GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		tableInfoLabel.setLayoutData(gridData);
		tableInfoLabel.setText(Messages.getString("TableDataMapPage.Selected_Table_Info_1")); //$NON-NLS-1$

		tableInfoTable = new Table(container, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		// A double-click does the same as the map button and acts on the selected row.
		tableInfoTable.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				mapColumnToData();
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}

		});
		final GridData gridData_1 = new GridData(GridData.FILL_BOTH);
		gridData_1.horizontalSpan = 2;
		tableInfoTable.setLayoutData(gridData_1);
		tableInfoTable.setLinesVisible(true);
		tableInfoTable.setHeaderVisible(true);

		// Later code reads these columns by index: 0 column name, 1 data name, 2 type, 3
		// precision.
		final TableColumn columnNameColumn = new TableColumn(tableInfoTable, SWT.NONE);
		columnNameColumn.setWidth(200);
		columnNameColumn.setText(Messages.getString("TableDataMapPage.ColumnName_2")); //$NON-NLS-1$

		final TableColumn dataNameColumn = new TableColumn(tableInfoTable, SWT.NONE);
		dataNameColumn.setWidth(200);
		dataNameColumn.setText(Messages.getString("TableDataMapPage.Data_Name_3")); //$NON-NLS-1$

		final TableColumn columnTypeColumn = new TableColumn(tableInfoTable, SWT.NONE);
		columnTypeColumn.setWidth(78);
		columnTypeColumn.setText(Messages.getString("TableDataMapPage.ColumnType_4")); //$NON-NLS-1$

		final TableColumn lengthColumn = new TableColumn(tableInfoTable, SWT.NONE);
		lengthColumn.setWidth(200);
		lengthColumn.setText(Messages.getString("TableDataMapPage.Length_5")); //$NON-NLS-1$

		final Composite composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 4;
		composite.setLayout(gridLayout_1);

		final Button createNewDataButton = new Button(composite, SWT.NONE);
		GridData gridData_11 = new GridData();
		gridData_11.widthHint = 100;
		createNewDataButton.setLayoutData(gridData_11);
		createNewDataButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
				//do nothing
			}

			public void widgetSelected(SelectionEvent e) {
				createNewData();
			}

		});
		createNewDataButton.setText(Messages.getString("TableDataMapPage.Create_new_data_6")); //$NON-NLS-1$
		
		//映射到
		final Button mapDataButton = new Button(composite, SWT.NONE);
		mapDataButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}

			public void widgetSelected(SelectionEvent e) {
				mapColumnToData();
			}

		});
		GridData gridData_2 = new GridData();
		gridData_2.widthHint = 100;
		mapDataButton.setLayoutData(gridData_2);
		mapDataButton.setText(Messages.getString("TableDataMapPage.Map_The_Data_7")); //$NON-NLS-1$
		
		// Toggle that starts pressed. Each press checks or unchecks every row, then asks the
		// container to re-run canFlipToNextPage, because the check states decide whether the page
		// may advance.
		final Button all = new Button(composite, SWT.TOGGLE);
		all.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}

			public void widgetSelected(SelectionEvent e) {
				setAllTableItem(all.getSelection());
				getContainer().updateButtons();
			}

		});
		all.setLayoutData(gridData_2);
		all.setText("全部选择"); //$NON-NLS-1$
		all.setSelection(true);
	}

	/**
	 * Single-table variant; unlike setTableInfos, it does not refresh the wizard buttons itself.
	 */
	public void setTableInfo(TableInfo tableInfo) {
		loadTableInfo(tableInfo);
		isCanFinish = true;
	}

	public void setTableInfos(TableInfo[] tableInfos) {
		loadTableInfo(tableInfos);
		isCanFinish = true;
		
		//为了更新<完成>按钮状态
		super.getWizard().getContainer().updateButtons();
	}

	/**
	 * Rebuilds the table from one TableInfo. A column that already has a dataName keeps it;
	 * otherwise the dictionary lookup fills the name in and stores it back on the column. Any
	 * exception is shown in an error dialog and printed, and the rows added up to that point stay
	 * in the table.
	 */
	private void loadTableInfo(TableInfo tableInfo) {

		try {
			tableInfoTable.removeAll();

			for (int i = 0; i < tableInfo.columns.size(); i++) {
				TableColumnInfo column = (TableColumnInfo) tableInfo.columns
						.elementAt(i);

				TableItem item = new TableItem(tableInfoTable, SWT.NONE);
				if (column.isSelected) {
					item.setChecked(true);
				}
				item.setText(column.columnName);
				if (column.dataName != null) {
					item.setText(1, column.dataName);
				} else {
					String dataName = getDataName(column.columnName,
							tableInfo.tableName);
					if (dataName != null) {
						item.setText(1, dataName);
						column.dataName = dataName;
					}
				}
				item.setText(2, column.columnTypeName);
				item.setText(3, String.valueOf(column.precision));
				item.setText(4, String.valueOf(column.scale));
				// Each row ends up checked whatever column.isSelected held, so canFlipToNextPage
				// treats every loaded column as chosen until the user unchecks it.
				item.setChecked(true);
				// REF CURSOR rows store the element typed as ResultSetInfo, which mapColumnToData
				// reads to reach its sub-columns.
				if("REF CURSOR".equals(column.columnTypeName)) {
					ResultSetInfo rsInfo = (ResultSetInfo)tableInfo.columns.elementAt(i);
					item.setData(rsInfo);
				} else {
					item.setData(column);
				}
			}
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages.getString("TableDataMapPage.Error_8"), //$NON-NLS-1$
					Messages.getString("TableDataMapPage.Access_Database_failed_!_nException__n_9") //$NON-NLS-1$
							+ e);
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the table from several TableInfo objects in array order. Row labels are prefixed
	 * with the table name when it is non-null, for example ORDERS.AMOUNT. The lookup runs for
	 * every column, and a found id replaces any earlier dataName. Every row stores the plain
	 * column object, with no REF CURSOR branch.
	 */
	private void loadTableInfo(TableInfo[] tableInfos) {

		try {
			tableInfoTable.removeAll();

			for (int k = 0; k < tableInfos.length; k++) {
				TableInfo tableInfo = tableInfos[k];
				for (int i = 0; i < tableInfo.columns.size(); i++) {
					TableColumnInfo column = (TableColumnInfo) tableInfo.columns
							.elementAt(i);

					TableItem item = new TableItem(tableInfoTable, SWT.NONE);
					if (column.isSelected) {
						item.setChecked(true);
					}
					if(tableInfo.tableName!=null)
					{
						item.setText(tableInfo.tableName+"."+column.columnName);
					}
					else
					{
					item.setText(column.columnName);
					}
					String dataName = getDataName(column.columnName,
							tableInfo.tableName);
					if (dataName != null) {
						item.setText(1, dataName);
						column.dataName = dataName;
					}

					item.setText(2, column.columnTypeName);
					item.setText(3, String.valueOf(column.precision));
					item.setText(4, String.valueOf(column.scale));
					item.setData(column);
				}
			}
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages.getString("TableDataMapPage.Error_11"), //$NON-NLS-1$
					Messages.getString("TableDataMapPage.Access_Database_failed_!_nException__n_12") //$NON-NLS-1$
							+ e);
			e.printStackTrace();
		}
	}

	public boolean canFinish() {
		return isCanFinish;
	}

	/**
	 * Copies each row's check state into its column object; every row's data must be a
	 * TableColumnInfo.
	 */
	public void gotoNextPage() {
		TableItem[] items = tableInfoTable.getItems();
		for (int i = 0; i < items.length; i++) {
			TableColumnInfo column = (TableColumnInfo)items[i].getData();
			column.isSelected = items[i].getChecked();
		}
	}

	/**
	 * @param dataDictionary
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	/**
	 * @param dataEditorProfile
	 */
	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
	}
	
	/**
	 * Finds a dictionary child by column name, ignoring case, and falls back to
	 * tableName_columnName, then returns that node's id attribute. For column AMOUNT in table
	 * ORDERS it tries AMOUNT, then ORDERS_AMOUNT, and returns null if neither exists.
	 */
	private String getDataName(String columnName, String tableName)
	{
		if(dataDictionary == null )
		{
			return null;
		}
		
		XMLNode dataNode = dataDictionary.findChildNodeIgnoreCase(columnName);
		if(dataNode == null)
		{
			dataNode = dataDictionary.findChildNodeIgnoreCase(tableName+"_"+columnName);
		}
		
		if(dataNode != null)
		{
			return dataNode.getAttrValue("id");
		}
		return null;
	}
	
	/**
	 * Allows advancing only when at least one checked row has a data name and no checked row lacks
	 * one. As a side effect it writes every row's check state into column.isSelected. Example: two
	 * checked rows with names plus one unchecked row without a name gives true; adding a checked
	 * row without a name gives false; no checked rows gives false.
	 */
	public boolean canFlipToNextPage()
	{
		boolean canFlip = false;
		boolean dataSeted = true;
		TableItem[] items = tableInfoTable.getItems();
		for (int i = 0; i < items.length; i++) {
			TableColumnInfo column = (TableColumnInfo)items[i].getData();
			if(items[i].getChecked()) 
			{
				if(column.dataName  == null)
				{
					dataSeted = false;
				}
				else
				{
					canFlip = true;
				}
				column.isSelected = true;
			}
			else
			{
				column.isSelected = false;
			}
		}
		
		return (canFlip && dataSeted);
	}
	
	/**
	 * Acts only when exactly one row is selected; with none or several selected it returns without
	 * doing anything.
	 */
	final void mapColumnToData() {
		TableItem[] items = tableInfoTable.getSelection();
		if (items.length != 1) {
			return;
		}
		
		TableColumnInfo column = (TableColumnInfo)items[0].getData();
		// For a REF CURSOR row, every sub-column is marked selected and mapping is delegated to
		// ResultSetMapDialog. This branch returns without changing the row's text or refreshing
		// the buttons.
		if("REF CURSOR".equals(column.columnTypeName))
		{
			ResultSetInfo rsInfo = (ResultSetInfo)items[0].getData();
			for (int i = 0; i < rsInfo.subColumns.size(); i++) {
				TableColumnInfo column1 = (TableColumnInfo) rsInfo.subColumns
						.elementAt(i);
				column1.isSelected = true;
			}
			ResultSetMapDialog dialog = new ResultSetMapDialog(getShell(), SWT.NONE);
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
		// A null or empty result means nothing was chosen and the row is left unchanged; only the
		// first returned node is used.
		Vector datas = (Vector) dialog.open();
		if(datas == null || datas.size() == 0)
		{
			return ;
		}
		
		XMLNode dataNode = (XMLNode)datas.elementAt(0);
		String dataID = dataNode.getAttrValue("id");
		// The chosen id goes into both the row and the column, and the row is checked, so
		// canFlipToNextPage sees a checked, named row after the button refresh.
		if (dataID != null) {
			items[0].setText(1, dataID);
			column.dataName = dataID;
			items[0].setChecked(true);
			getContainer().updateButtons();//为了更新<完成>按钮状态

		}


	}
	
	/**
	 * Same single-selection rule as mapColumnToData. REF CURSOR rows are skipped, and unlike
	 * mapping, the row's check state is left as it is.
	 */
	final void createNewData() {
		TableItem[] items = tableInfoTable.getSelection();
		if (items.length != 1) {
			return;
		}
		
		TableColumnInfo column = (TableColumnInfo)items[0].getData();
		if("REF CURSOR".equals(column.columnTypeName))
		{
			return;
		}

		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
				getShell(), SWT.NONE);
		dialog.setProfile(dataEditorProfile);
		dialog.setDataDictionary(dataDictionary);
        // The dialog opens editable and pre-filled with the column name, so a new dictionary entry
        // can be created from it.
        dialog.setDataName(column.columnName);
        dialog.setEditable(true);
		Vector datas = (Vector) dialog.open();
		if(datas == null || datas.size() == 0)
		{
			return ;
		}
		
		XMLNode dataNode = (XMLNode)datas.elementAt(0);
		String dataID = dataNode.getAttrValue("id");
		if (dataID != null) {
			items[0].setText(1, dataID);
			column.dataName = dataID;
			this.getContainer().updateButtons();//为了更新<完成>按钮状态
		}
	}
	
	/**
	 * Changes only the visible checks; column.isSelected is updated later by canFlipToNextPage or
	 * gotoNextPage.
	 */
	final void setAllTableItem(boolean isSelect) {
		TableItem[] items = tableInfoTable.getItems();
		if(items==null || items.length==0)
			return;
		for (int i = 0; i < items.length; i++) {

			items[i].setChecked(isSelect);

		}
	}
	
    
}

/*
 * Wizard page that lists database columns in a checkable table and lets the user bind each column
 * to an entry of a data dictionary held as an XMLNode tree. Column data arrives through
 * setTableInfo or setTableInfos, which fill the rows and try to prefill a data name by looking
 * each column up in the dictionary. Each row carries its TableColumnInfo as item data, and every
 * later step reads or writes that same object. Double-clicking a row, or using the map or create
 * buttons, opens a dictionary dialog and records the chosen id in the last column.
 * canFlipToNextPage and gotoNextPage copy each row's check state back into the column objects, and
 * setAccessMode decides whether an iColl name is also needed.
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
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DataMapPage extends WizardPage {
	private Text iCollNameText;

	private Table tableInfoTable;

	private Button iCollButton;

	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;

	/**
	 * Starts at 0, which canFlipToNextPage treats as one of the modes needing an iColl name; only
	 * 0, 4 and 5 change behaviour in this class.
	 */
	private int accessMode = 0;

	/**
	 * Set to true by either table-info setter and never reset here, so finishing is possible once
	 * any column data has been loaded.
	 */
	private boolean isCanFinish = false;

	public DataMapPage(String pageName) {
		super(pageName);
	}

	public DataMapPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Builds the label, the checkable table, the button row and the iColl row; tableInfoTable,
	 * iCollNameText and iCollButton exist only after this runs, so the loaders and setAccessMode
	 * must be called later.
	 */
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NULL);
		final GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);
		layout.verticalSpacing = 9;
		setControl(container);

		Label tableInfoLabel = new Label(container, SWT.NONE);
		GridData labelGridData = new GridData();
		labelGridData.horizontalSpan = 2;
		tableInfoLabel.setLayoutData(labelGridData);
		tableInfoLabel
				.setText(Messages.getString("DataMapPage.Selected_Table_Info_1")); //$NON-NLS-1$
		tableInfoTable = new Table(container, SWT.BORDER | SWT.CHECK
				| SWT.FULL_SELECTION);
		// mouseUp refreshes the wizard buttons so that toggling a checkbox changes
		// canFlipToNextPage's answer at once; a double click maps the selected row.
		tableInfoTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				getContainer().updateButtons();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				mapColumnToData();
			}
		});
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		tableGridData.horizontalSpan = 2;
		tableInfoTable.setLayoutData(tableGridData);
		tableInfoTable.setLinesVisible(true);
		tableInfoTable.setHeaderVisible(true);

		// Column order fixes the indices used with setText: 0 column name, 1 dictionary data name,
		// 2 type name, 3 precision, 4 newly mapped data id.
		TableColumn nameColumn = new TableColumn(tableInfoTable, SWT.NONE);
		nameColumn.setWidth(100);
		nameColumn
				.setText(Messages.getString("DataMapPage.ColumnName_2")); //$NON-NLS-1$
		TableColumn dataNameColumn = new TableColumn(tableInfoTable, SWT.NONE);
		dataNameColumn.setWidth(100);
		dataNameColumn
				.setText(Messages.getString("DataMapPage.Data_Name_3")); //$NON-NLS-1$
		TableColumn typeColumn = new TableColumn(tableInfoTable, SWT.NONE);
		typeColumn.setWidth(78);
		typeColumn
				.setText(Messages.getString("DataMapPage.ColumnType_4")); //$NON-NLS-1$
		TableColumn lengthColumn = new TableColumn(tableInfoTable, SWT.NONE);
		lengthColumn.setWidth(100);
		lengthColumn.setText(Messages.getString("DataMapPage.Length_5")); //$NON-NLS-1$
		TableColumn mappedDataColumn = new TableColumn(tableInfoTable, SWT.NONE);
		mappedDataColumn.setWidth(100);
		mappedDataColumn
				.setText(Messages.getString("DataMapPage.New_Maped_dataName_6")); //$NON-NLS-1$

		Composite buttonComposite = new Composite(container, SWT.NONE);
		GridData buttonCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		buttonCompositeData.horizontalSpan = 2;
		buttonComposite.setLayoutData(buttonCompositeData);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 4;
		buttonComposite.setLayout(buttonLayout);
		Button createNewDataButton = new Button(buttonComposite, SWT.NONE);
		GridData createNewDataButtonData = new GridData();
		createNewDataButtonData.widthHint = 100;
		createNewDataButton.setLayoutData(createNewDataButtonData);
		createNewDataButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				createNewData();
			}
		});
		createNewDataButton.setText(Messages
				.getString("DataMapPage.Create_new_data_7")); //$NON-NLS-1$
		Button mapDataButton = new Button(buttonComposite, SWT.NONE);
		mapDataButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				mapColumnToData();
			}
		});
		GridData mapDataButtonData = new GridData();
		mapDataButtonData.widthHint = 100;
		mapDataButton.setLayoutData(mapDataButtonData);
		mapDataButton.setText(Messages
				.getString("DataMapPage.Map_The_Data_8")); //$NON-NLS-1$

		Composite iCollComposite = new Composite(container, SWT.NONE);
		GridData iCollCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		iCollCompositeData.horizontalSpan = 2;
		iCollComposite.setLayoutData(iCollCompositeData);
		GridLayout iCollLayout = new GridLayout();
		iCollLayout.numColumns = 3;
		iCollComposite.setLayout(iCollLayout);
		Label iCollLabel = new Label(iCollComposite, SWT.NONE);
		iCollLabel
				.setText(Messages.getString("DataMapPage.iCollName__9")); //$NON-NLS-1$
		iCollNameText = new Text(iCollComposite, SWT.BORDER);
		iCollNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		iCollButton = new Button(iCollComposite, SWT.NONE);
		iCollButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selectICollName();
			}
		});
		iCollButton.setText(Messages.getString("DataMapPage.>>_10")); //$NON-NLS-1$

	}

	/**
	 * Loads a single table's columns and allows finishing, but unlike setTableInfos it does not
	 * ask the container to refresh its buttons.
	 */
	public void setTableInfo(TableInfo tableInfo) {
		loadTableInfo(tableInfo);
		isCanFinish = true;
	}

	public void setTableInfos(TableInfo[] tableInfos) {
		loadTableInfo(tableInfos);
		isCanFinish = true;

		// New rows change what canFlipToNextPage and canFinish report, so the buttons are
		// refreshed straight away.
		super.getWizard().getContainer().updateButtons();
	}

	/**
	 * Rows show the bare column name. A dictionary match is written back to column.dataName only
	 * when found, so an unmatched column keeps a null dataName and blocks canFlipToNextPage while
	 * it is checked. Any exception opens an error dialog, and rows added before the failure stay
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
				item.setData(column);
			}

		} catch (Exception e) {
			MessageDialog
					.openError(
							getShell(),
							Messages.getString("DataMapPage.Error_11"), //$NON-NLS-1$
							Messages
									.getString("DataMapPage.Access_Database_failed_!_nException__n_12") + e); //$NON-NLS-1$
			e.printStackTrace();
		}
	}

	/**
	 * Same as the single-table loader, except that rows from several tables are listed together
	 * and labelled with the table name, e.g. table ORDERS and column ID gives "ORDERS.ID"; a null
	 * table name gives just "ID".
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
					if (tableInfo.tableName != null) {
						item.setText(tableInfo.tableName + "." //$NON-NLS-1$
								+ column.columnName);
					} else {
						item.setText(column.columnName);
					}
					String dataName = null;

					if (column.dataName != null) {
						dataName = column.dataName;
					} else {
						dataName = getDataName(column.columnName,
								tableInfo.tableName);
					}
					if (dataName != null) {
						item.setText(1, dataName);
						column.dataName = dataName;
					}
					item.setText(2, column.columnTypeName);
					item.setText(3, String.valueOf(column.precision));
					item.setData(column);
				}
			}

		} catch (Exception e) {
			MessageDialog
					.openError(
							getShell(),
							Messages.getString("DataMapPage.Error_14"), //$NON-NLS-1$
							"Access Database failed!\nException:\n" + e); //$NON-NLS-1$
			e.printStackTrace();
		}
	}

	public boolean canFinish() {
		return isCanFinish;
	}

	/**
	 * Copies each checkbox into its row's TableColumnInfo; every row must carry that object as
	 * data, which both loaders guarantee.
	 */
	public void gotoNextPage() {
		TableItem[] items = tableInfoTable.getItems();
		for (int i = 0; i < items.length; i++) {
			TableColumnInfo column = (TableColumnInfo) items[i].getData();
			column.isSelected = items[i].getChecked();
		}
	}

	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	public void setDataEditorProfile(EditorProfile dataProfile) {
		this.dataEditorProfile = dataProfile;
	}

	/**
	 * Looks up a dictionary child ignoring case, first by the column name, then by
	 * tableName_columnName, and returns that node's id attribute. Example: column ID in table
	 * ORDERS with no child named "id" falls back to "ORDERS_ID"; a null table name gives "null_ID"
	 * by string concatenation. Returns null when no dictionary is set or neither key matches.
	 */
	private String getDataName(String columnName, String tableName) {
		if (dataDictionary == null)
			return null;
		XMLNode dataNode = dataDictionary.findChildNodeIgnoreCase(columnName);
		if (dataNode == null) {
			dataNode = dataDictionary.findChildNodeIgnoreCase(tableName + "_" //$NON-NLS-1$
					+ columnName);
		}
		if (dataNode != null) {
			return dataNode.getAttrValue("id"); //$NON-NLS-1$
		} else {
			return null;
		}
	}

	/**
	 * Also writes every row's check state into isSelected as a side effect. Returns true only if
	 * at least one row is checked, every checked row has a dataName, and, for modes 0, 4 and 5,
	 * the iColl text is non-empty. Example: two checked rows where one has a null dataName gives
	 * false; an empty table gives false.
	 */
	public boolean canFlipToNextPage() {
		boolean canFlip = false;
		boolean dataSeted = true;
		TableItem[] items = tableInfoTable.getItems();
		for (int i = 0; i < items.length; i++) {
			TableColumnInfo column = (TableColumnInfo) items[i].getData();
			if (items[i].getChecked()) {
				if (column.dataName == null) {
					dataSeted = false;
				} else {
					canFlip = true;
				}
				column.isSelected = true;
			} else {
				column.isSelected = false;
			}
		}

		// access modes 0, 4 and 5 additionally require an iColl name
		if (accessMode == 0
				|| accessMode == 4
				|| accessMode == 5) {
			if (iCollNameText.getText().length() > 0) {
				if (canFlip && dataSeted)
					return true;
				else
					return false;
			} else {
				return false;
			}
		} else {
			if (canFlip && dataSeted)
				return true;
			else
				return false;
		}

	}

	/**
	 * Acts only when exactly one row is selected and uses only the first node the dialog returns.
	 * The id goes into mapedDataName and column 4, not into dataName, so the dataName check in
	 * canFlipToNextPage sees no change.
	 */
	final void mapColumnToData() {
		final TableItem[] items = tableInfoTable.getSelection();
		if (items.length != 1)
			return;
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
				getShell(), SWT.NULL);
		dialog.setProfile(dataEditorProfile);
		dialog.setDataDictionary(dataDictionary);
		Vector datas = (Vector) dialog.open();
		if (datas == null || datas.size() == 0)
			return;
		XMLNode dataNode = (XMLNode) datas.elementAt(0);
		String dataID = dataNode.getAttrValue("id"); //$NON-NLS-1$
		if (dataID != null) {
			TableColumnInfo column = (TableColumnInfo) items[0].getData();
			column.mapedDataName = dataID;
			items[0].setText(4, dataID);
			getContainer().updateButtons();
		}

	}

	/**
	 * The dialog is filtered to data collections, and the result is still ignored unless the
	 * node's name is exactly "dataCollection" and it has an id.
	 */
	final void selectICollName() {
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
				getShell(), SWT.NULL);
		dialog.setProfile(dataEditorProfile);
		dialog.setDataDictionary(dataDictionary);
		dialog.setFilterStr("dataCollection"); //$NON-NLS-1$
		Vector datas = (Vector) dialog.open();
		if (datas == null || datas.size() == 0)
			return;
		XMLNode dataNode = (XMLNode) datas.elementAt(0);
		if (!dataNode.getNodeName().equals("dataCollection")) { //$NON-NLS-1$
			return;
		}
		String dataID = dataNode.getAttrValue("id"); //$NON-NLS-1$
		if (dataID == null) {
			return;
		}
		iCollNameText.setText(dataID);
		getContainer().updateButtons();
	}

	/**
	 * Works like mapColumnToData, but the dialog is editable and prefilled with the column name so
	 * a new dictionary entry can be defined for that column.
	 */
	final void createNewData() {
		TableItem[] items = tableInfoTable.getSelection();
		if (items.length != 1) {
			return;
		}
		TableColumnInfo column = (TableColumnInfo) items[0].getData();
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
				getShell(), SWT.NULL);
		dialog.setProfile(dataEditorProfile);
		dialog.setDataDictionary(dataDictionary);
		dialog.setDataName(column.columnName);
		dialog.setEditable(true);
		Vector datas = (Vector) dialog.open();
		if (datas == null || datas.size() == 0)
			return;
		XMLNode dataNode = (XMLNode) datas.elementAt(0);
		String dataID = dataNode.getAttrValue("id"); //$NON-NLS-1$
		if (dataID != null) {
			column.mapedDataName = dataID;
			items[0].setText(4, dataID);
			getContainer().updateButtons();
		}
	}

	public String getICollName() {
		return iCollNameText.getText();
	}

	/**
	 * Enables the iColl field and button only for modes 4 and 5; it touches those widgets, so
	 * createControl must have run first.
	 */
	public void setAccessMode(int _accessMode) {
		this.accessMode = _accessMode;
		if (_accessMode == 4
				|| _accessMode == 5) {
			iCollNameText.setEnabled(true);
			iCollButton.setEnabled(true);
		} else {
			iCollNameText.setEnabled(false);
			iCollButton.setEnabled(false);
		}
	}
}

/*
 * Modal SWT dialog that edits one ResultSetInfo. It shows the column name, lets the user choose an
 * append flag and an output data collection, and lists the sub-columns in a checkable table whose
 * rows can be mapped to data dictionary entries. setRsInfo, and usually the dictionary and profile
 * setters, must be called before open. open reads rsInfo while it builds the widgets, then blocks
 * in its own event loop until the shell is disposed. Data names are written into the
 * TableColumnInfo objects as soon as a row is mapped. Checks, collection name and append are
 * copied back only when OK runs updateResultSetInfo, so Cancel drops those but keeps the mappings
 * already made.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ResultSetMapDialog extends Dialog{
	
	private Table rsInfoTable;
	Shell shell;
	
	private Text iCollText;
	private Combo appendCombo;
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;
	/**
	 * Must be set before open; building the name field dereferences it.
	 */
	private ResultSetInfo rsInfo = null;
	
	public ResultSetMapDialog(Shell parent) {
		super(parent);
	}

	public ResultSetMapDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Builds the widgets, fills the table, then returns only after OK or Cancel disposes the
	 * shell.
	 */
	public void open(){

		Shell parent = getParent();
		Display display = parent.getDisplay();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		
		shell.setLayout(new GridLayout());
		shell.setText(Messages.getString("SQLDefineDialog.Define_the__1"));
		shell.setSize(500, 300);
		
		Composite container = new Composite(shell,SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		// Four columns hold one row of label, name, label and append combo; the next row holds the
		// collection label, field and button.
		gridLayout.numColumns = 4;
		gridLayout.verticalSpacing = 5;
		container.setLayout(gridLayout);

		Label label;
		GridData gd, gdd;
        
		label = new Label(container, SWT.NONE);
		gdd = new GridData();
		gdd.widthHint = 150;
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setText(Messages.getString("TableDataMapPage.Selected_Table_Info_1"));
        
		Text nameText = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// String.valueOf shows the text "null" when the column has no name.
		nameText.setText(String.valueOf(rsInfo.columnName));

		Label appendLabel = new Label(container, SWT.NONE);
		appendLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		appendLabel.setText("Append");
		
		// The combo is not preselected from rsInfo.append, so its selection index stays -1 until
		// the user picks an item.
		appendCombo = new Combo(container, SWT.NONE);
		appendCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		appendCombo.setItems(new String[]{"true", "false"});
        
		Label iCollNameLabel = new Label(container, SWT.NONE);
		iCollNameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		iCollNameLabel.setText("ICollName");
		
		// The field is read-only and can only be filled through the ">>" button. It starts with
		// the stored iCollName, so pressing OK without choosing a collection keeps it.
		iCollText = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		iCollText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		iCollText.setEditable(false);
		if( rsInfo.iCollName != null )
			iCollText.setText(rsInfo.iCollName);
		
		Button button_iColl = new Button(container, SWT.NONE);
		button_iColl.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					//	选择输出的集合
					selectICollName();
				}
			}
		);
		button_iColl.setText(Messages.getString("DataMapPage.>>_10"));
		iCollText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The CHECK style gives each row a checkbox that mirrors the sub-column's isSelected flag.
		// Double-clicking a row opens the same mapping dialog as the Map button.
		rsInfoTable = new Table(container, SWT.FULL_SELECTION | SWT.CHECK | SWT.BORDER );
		rsInfoTable.addMouseListener(
			new MouseAdapter() {
	
				public void mouseDoubleClick(MouseEvent e) {
					mapColumnToData();
				}
	
				public void mouseUp(MouseEvent e) {
				}
			}
		);

		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 4;
		gd.verticalSpan = 5;
		rsInfoTable.setLayoutData(gd);
		rsInfoTable.setLinesVisible(true);
		rsInfoTable.setHeaderVisible(true);
		
		TableColumn column;
		column = new TableColumn(rsInfoTable, SWT.NULL);
		column.setWidth(100);
		column.setText(Messages.getString("TableDataMapPage.ColumnName_2"));

		column = new TableColumn(rsInfoTable, SWT.NULL);
		column.setWidth(100);
		column.setText(Messages.getString("TableDataMapPage.Data_Name_3"));

		column = new TableColumn(rsInfoTable, SWT.NULL);
		column.setWidth(78);
		column.setText(Messages.getString("TableDataMapPage.ColumnType_4"));

		column = new TableColumn(rsInfoTable, SWT.NULL);
		column.setWidth(100);
		column.setText(Messages.getString("TableDataMapPage.Length_5"));

		Composite buttonComposite = new Composite(container,SWT.NONE);
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		buttonComposite.setLayoutData(gd);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		buttonComposite.setLayout(gridLayout);
	
		Button button2 = new Button(buttonComposite, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 100;
		button2.setLayoutData(gd);
		button2.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					createNewData();
				}
			}
		);
		button2.setText(Messages.getString("TableDataMapPage.Create_new_data_6"));
	
		Button button3 = new Button(buttonComposite, SWT.NONE);
		button3.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					mapColumnToData();
				}
			}
		);
		gd = new GridData();
		gd.widthHint = 100;
		button3.setLayoutData(gd);
		button3.setText(Messages.getString("TableDataMapPage.Map_The_Data_7"));
		
		// Must run after the table and its columns exist, because it adds rows to rsInfoTable.
		loadResultSetInfo();
		
		Composite buttonPane = new Composite(shell, SWT.NONE);
		buttonPane.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		buttonPane.setLayout(gridLayout);
		
		Button ok_button = new Button(buttonPane, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd.widthHint = 80;
		ok_button.setLayoutData(gd);
		ok_button.addSelectionListener(
			new SelectionAdapter () {
				public void widgetSelected(SelectionEvent e) {
					// Copies the edits into rsInfo before disposing. Disposal ends the event loop
					// in open.
					updateResultSetInfo();
					shell.dispose();
				}
			});
		ok_button.setText(Messages.getString("SQLDefineDialog._____OK______7"));
		
		Button quit_button = new Button(buttonPane, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd.widthHint = 80;
		quit_button.setLayoutData(gd);
		quit_button.addSelectionListener(
			new SelectionAdapter () {
				public void widgetSelected(SelectionEvent e) {
					shell.dispose();
				}
			});
		quit_button.setText(Messages.getString("SQLDefineDialog.___Cancel____8"));
	
		shell.open();
		
		// Keeps dispatching SWT events and sleeps when none are pending, which makes open block
		// the caller until the shell is gone.
		while (!shell.isDisposed()){
			if (!display.readAndDispatch()) display.sleep();
		}

	}
	
	public void setRsInfo(ResultSetInfo rsInfo){
		this.rsInfo = rsInfo;
	}
	
	/**
	 * Adds one row per sub-column, in Vector order. Each row's data is the TableColumnInfo itself,
	 * so the mapping handlers and updateResultSetInfo edit the same objects. When a column has no
	 * data name, a case-insensitive dictionary match is shown and also written into the column, so
	 * that guess persists even if the dialog is cancelled.
	 */
	private void loadResultSetInfo() {

		if( rsInfo == null )
			return;
			
		TableColumnInfo columnInfo;
		TableItem tableItem;
		String dataName;
		try {
			
			// Clears earlier rows so a reload does not duplicate them.
			rsInfoTable.removeAll();
			for (int i = 0; i < rsInfo.subColumns.size(); i++) {
				columnInfo = (TableColumnInfo) rsInfo.subColumns.elementAt(i);
				
				tableItem = new TableItem(rsInfoTable, SWT.NONE);
		
				if( columnInfo.isSelected )
					tableItem.setChecked(true);
				tableItem.setText(columnInfo.columnName);
				if( columnInfo.dataName != null) {
					tableItem.setText(1, columnInfo.dataName);
				}
				else {
					dataName = getDataName(columnInfo.columnName);
					if( dataName != null ) {
						tableItem.setText(1, dataName);
						columnInfo.dataName = dataName;
					}
				}
				
				tableItem.setText(2, columnInfo.columnTypeName);
				tableItem.setText(3, String.valueOf(columnInfo.precision));
				tableItem.setText(4, String.valueOf(columnInfo.scale));
				tableItem.setData(columnInfo);
			}

		}catch (Exception e) {
				MessageDialog.openError(getParent(),
					Messages.getString("TableDataMapPage.Error_8"),
					Messages.getString("TableDataMapPage.Access_Database_failed_!_nException__n_9")
					+e);
				e.printStackTrace();
		}
	}
	
	/**
	 * Returns the id attribute of the dictionary child whose name matches the column name ignoring
	 * case. Returns null when there is no dictionary or no match.
	 */
	private String getDataName(String columnName) {
		
		if (dataDictionary == null)
			return null;

		XMLNode dataNode;

		dataNode = dataDictionary.findChildNodeIgnoreCase(columnName);
		
		if( dataNode != null) 
			return dataNode.getAttrValue("id");
		else
			return null;
	
	}
	
	/**
	 * Acts only when exactly one row is selected. The chosen entry's id goes both into the row's
	 * second column and into its TableColumnInfo.
	 */
	final void mapColumnToData() {
		TableItem[] items = rsInfoTable.getSelection();
		if (items.length != 1)
			return;

		DataDictionarySelectDialog selectDialog = new DataDictionarySelectDialog(getParent(), SWT.NONE);
		selectDialog.setProfile(dataEditorProfile);
		selectDialog.setDataDictionary(dataDictionary);
		Vector dataNodes = (Vector) selectDialog.open();
		if ((dataNodes == null) || (dataNodes.size() == 0))
			return;
		
		// If several entries come back, only the first is used.
		XMLNode dataNode = (XMLNode) dataNodes.elementAt(0);
		String dataID = dataNode.getAttrValue("id");
		if( dataID != null ) {
			items[0].setText(1, dataID);	
			TableColumnInfo columnInfo = (TableColumnInfo)items[0].getData();
			columnInfo.dataName = dataID;
		}		
	}
	
	/**
	 * Works like mapColumnToData, but the select dialog is editable and preset with the column
	 * name, so an entry named after the column can be created and mapped in one step.
	 */
	final void createNewData() {
		TableItem[] items = rsInfoTable.getSelection();
		if (items.length != 1)
			return;

		TableColumnInfo columnInfo = (TableColumnInfo)items[0].getData();

		DataDictionarySelectDialog selectDialog = new DataDictionarySelectDialog(getParent(), SWT.NONE);
		selectDialog.setProfile(dataEditorProfile);
		selectDialog.setDataDictionary(dataDictionary);
		selectDialog.setDataName(columnInfo.columnName);
		selectDialog.setEditable(true);

		Vector dataNodes = (Vector) selectDialog.open();
		if ((dataNodes == null) || (dataNodes.size() == 0))
			return;
			
		XMLNode dataNode = (XMLNode) dataNodes.elementAt(0);
		String dataID = dataNode.getAttrValue("id");
		if( dataID != null ) {
			
			items[0].setText(1, dataID);	
			columnInfo.dataName = dataID;
		}		
	}
	
	public void setDataDictionary(XMLNode dataDictionary){
		this.dataDictionary = dataDictionary;
	}
	
	public void setDataEditorProfile(EditorProfile dataEditorProfile){
		this.dataEditorProfile = dataEditorProfile;
	}
	
	//	选择输出的数据集合
	final void selectICollName() {
		
		DataDictionarySelectDialog selectDialog = new DataDictionarySelectDialog(getParent(), SWT.NONE);
		selectDialog.setProfile(dataEditorProfile);
		selectDialog.setDataDictionary(dataDictionary);
		// The filter limits the list to dataCollection nodes.
		selectDialog.setFilterStr("dataCollection");
		
		Vector dataNodes = (Vector) selectDialog.open();
		if ((dataNodes == null) || (dataNodes.size() == 0))
			return;
			
		XMLNode dataNode = (XMLNode) dataNodes.elementAt(0);
		// The returned node is checked again; choosing anything other than a dataCollection is
		// silently ignored.
		if (!dataNode.getNodeName().equals("dataCollection"))
			return;
		
		String dataID = dataNode.getAttrValue("id");
		// Only the text field changes here; rsInfo gets the value when OK is pressed.
		if( dataID != null )
			iCollText.setText(dataID);
	}
	
	/**
	 * When no collection was ever stored or chosen, the empty field text is copied, so iCollName
	 * becomes "" rather than staying null.
	 */
	final void updateResultSetInfo(){
		rsInfo.iCollName = iCollText.getText();
		TableItem[] items = rsInfoTable.getItems();
		// Each row's checkbox state becomes the isSelected flag of its TableColumnInfo.
		for (int i = 0; i < items.length; i++)
			((TableColumnInfo) items[i].getData()).isSelected = items[i].getChecked();
		// keep the default when nothing is selected in the combo
		int appendIndex = appendCombo.getSelectionIndex();
		if( appendIndex >= 0 )
			rsInfo.append = appendCombo.getItem(appendIndex);
	}
	
}

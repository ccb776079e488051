/*
 * Shows a wizard page that collects a list of states as (value, description) rows in a two-column
 * table, starting with two preset rows. The two text fields feed the Add and Update buttons, which
 * check the input in addNewValue and updateItemValue; Delete removes the selected row; clicking a
 * row calls setActiveItem to copy that row back into the fields for editing. getStatesStr turns
 * the table into one "value=description;" string. createControl must run before any other method,
 * because it creates every widget that the other methods use.
 */
package com.obmerex.ide.plugin.wizards;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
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

public class MCIActionComponentStatesWizardPage extends WizardPage {
	private Text valueText;
	private Text textText;
	/**
	 * Holds one row per state, with the value in column 0 and the description in column 1; both
	 * cells are read by getStatesStr, setActiveItem and updateItemValue.
	 */
	Table itemList;
	private ISelection selection;
	/**
	 * Set in createControl so that the validation warnings can take their shell from it.
	 */
	private Composite parent;

	
	/**
	 * Constructor for MCIActionComponentStatesWizardPage.
	 * @param selection
	 */
	public MCIActionComponentStatesWizardPage(ISelection selection) {
		super("wizardPage");
		setTitle(Messages.getString("NewActionWizard.titleLabel"));
		setDescription(Messages.getString("NewActionWizard.statesLabel"));
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		this.parent=parent;
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Each label sits beside its field in two columns; the button row and the table set
		// horizontalSpan=2 so they take the full width.
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		
		Label valueLabel = new Label(container, SWT.NULL);
		valueLabel.setText(Messages.getString("NewActionWizard.stateValueLabel"));		
		
		valueText = new Text(container, SWT.BORDER);
		GridData valueGridData = new GridData();
		valueGridData.widthHint=100;
		valueText.setLayoutData(valueGridData);
		
		Label textLabel = new Label(container, SWT.NULL);
		textLabel.setText(Messages.getString("NewActionWizard.stateDescLabel"));		
		
		textText = new Text(container, SWT.BORDER);
		textText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		

		Composite buttonComposite = new Composite(container, SWT.NULL);
		GridData buttonCompositeData = new GridData(GridData.GRAB_HORIZONTAL |GridData.HORIZONTAL_ALIGN_CENTER);
		buttonCompositeData.horizontalSpan=2;
		buttonComposite.setLayoutData(buttonCompositeData);
		GridLayout buttonLayout=new GridLayout();
		buttonLayout.numColumns=4;
		buttonComposite.setLayout(buttonLayout);
		
		Button addButton= new Button(buttonComposite, SWT.NULL);
		GridData addData=new GridData();
		addData.widthHint=90;
		addButton.setLayoutData(addData);
		addButton.setText(Messages.getString("NewActionWizard.addLabel"));
		addButton.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MCIActionComponentStatesWizardPage.this.addNewValue();
				}
			}
		);
		
		Button delButton= new Button(buttonComposite, SWT.NULL);
		GridData delData=new GridData();
		delData.widthHint=90;
		delButton.setLayoutData(delData);
		delButton.setText(Messages.getString("NewActionWizard.deleteLabel"));
		delButton.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try{
					// With nothing selected, getSelection returns an empty array, so [0] throws
					// and the empty catch makes Delete do nothing; the text fields are not cleared
					// after a delete.
					TableItem item=itemList.getSelection()[0];
					item.dispose();
			 		}catch (Exception ex){
			 			
			 		}
				}
			}
		);
		
		Button updateButton= new Button(buttonComposite, SWT.NULL);
		updateButton.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MCIActionComponentStatesWizardPage.this.updateItemValue();
				}
			}
		);
		GridData updateData=new GridData();
		updateData.widthHint=90;
		updateButton.setLayoutData(updateData);
		updateButton.setText(Messages.getString("NewActionWizard.updateLabel"));				
		
		
		// FULL_SELECTION without SWT.MULTI gives single selection, so getSelection holds at most
		// one row.
		itemList = new Table(container, SWT.FULL_SELECTION|SWT.BORDER);
		itemList.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MCIActionComponentStatesWizardPage.this.setActiveItem();
				}
			}
		);
		GridData itemListData = new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL|GridData.HORIZONTAL_ALIGN_FILL|GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL);
		itemListData.horizontalSpan=2;
		itemList.setLayoutData(itemListData);
		itemList.setHeaderVisible(true);
		itemList.setLinesVisible(true);
		TableColumn valueColumn=new TableColumn(itemList,SWT.LEFT|SWT.BORDER);
		valueColumn.setText(Messages.getString("NewActionWizard.valueItemLabel"));
		valueColumn.setWidth(134);
		TableColumn descColumn=new TableColumn(itemList,SWT.LEFT|SWT.BORDER);
		descColumn.setText(Messages.getString("NewActionWizard.valueDescItemLabel"));
		descColumn.setWidth(262);
		
		// dialogChanged passes null, which marks the page complete at once, so the wizard can
		// finish with only the preset rows.
		dialogChanged();
		setControl(container);
		
		// The preset rows go in after setControl; with no edits, getStatesStr returns "0=" + first
		// description + ";-1=" + second description + ";".
		TableItem normalItem=new TableItem(itemList,SWT.NULL);
		normalItem.setText(0,"0");
		normalItem.setText(1,"正常");
		TableItem abnormalItem=new TableItem(itemList,SWT.NULL);
		abnormalItem.setText(0,"-1");
		abnormalItem.setText(1,"异常");
	}

	/**
	 * Rejects an empty value or description, or one containing ';' or ':', and a value containing
	 * '='. ';' is the entry separator in getStatesStr and the first '=' splits value from
	 * description. Duplicate values are not checked, so the same value can be added twice.
	 */
	final void addNewValue(){
		String valueStr=valueText.getText();
		String textStr=textText.getText();
		if (valueStr.length()==0||valueStr.indexOf(";")!=-1||valueStr.indexOf(":")!=-1||valueStr.indexOf("=")!=-1){
			MessageDialog.openWarning(parent.getShell(),Messages.getString("NewActionWizard.warningLabel"),Messages.getString("NewActionWizard.valueWarningMsg"));
			return;
		}
		if (textStr.length()==0||textStr.indexOf(";")!=-1||textStr.indexOf(":")!=-1){
			MessageDialog.openWarning(parent.getShell(),Messages.getString("NewActionWizard.warningLabel"),Messages.getString("NewActionWizard.valueDescWarningMsg"));
			return;
		}
		//添加数据
		TableItem item=new TableItem(itemList,SWT.NULL);
		item.setText(0,valueStr);
		item.setText(1,textStr);		
	}
	
	/**
	 * Overwrites both cells of the single selected row in place, so the row keeps its position;
	 * the input checks are the same as in addNewValue.
	 */
	final void updateItemValue(){
		TableItem[] items=itemList.getSelection();
		// With no row selected it returns without a warning, and the typed text is left unused.
		if (items .length!=1)return;
		
		String valueStr=valueText.getText();
		String textStr=textText.getText();
		if (valueStr.length()==0||valueStr.indexOf(";")!=-1||valueStr.indexOf(":")!=-1||valueStr.indexOf("=")!=-1){
			MessageDialog.openWarning(parent.getShell(),Messages.getString("NewActionWizard.warningLabel"),Messages.getString("NewActionWizard.valueWarningMsg"));
			return;
		}
		if (textStr.length()==0||textStr.indexOf(";")!=-1||textStr.indexOf(":")!=-1){
			MessageDialog.openWarning(parent.getShell(),Messages.getString("NewActionWizard.warningLabel"),Messages.getString("NewActionWizard.valueDescWarningMsg"));
			return;
		}
		//更新数据
		items[0].setText(0,valueStr);
		items[0].setText(1,textStr);		
	}
	
	/**
	 * Runs on each table selection and loads the chosen row into the fields, so that Update then
	 * edits that row; when the selection is not exactly one row, both fields are cleared.
	 */
	final void setActiveItem(){
		TableItem[] items=itemList.getSelection();
		if (items .length!=1){
			textText.setText("");
			valueText.setText("");
			return;
		}
		// getText() with no index returns column 0, the value.
		valueText.setText(items[0].getText());
		textText.setText(items[0].getText(1));
	}
	

	private void dialogChanged() {
		
		updateStatus(null);
	}

	/**
	 * A null message clears the error and marks the page complete; any other message is shown as
	 * the error and blocks completion.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * Adds '=' after each value and ';' after each description, e.g. rows (0,A) and (-1,B) give
	 * "0=A;-1=B;", and an empty table gives "". Because the input checks keep ';' out of both
	 * cells and '=' out of values, splitting on ';' and then on the first '=' gets the pairs back,
	 * while a description may still contain '='.
	 */
	public String getStatesStr() {
		StringBuffer buf=new StringBuffer();
		TableItem[] items=itemList.getItems();
		for (int i=0;i<items.length;i++){
			buf.append(items[i].getText());
			buf.append("=");
			buf.append(items[i].getText(1));
			buf.append(";");
		}
		return buf.toString();
	}
	

}

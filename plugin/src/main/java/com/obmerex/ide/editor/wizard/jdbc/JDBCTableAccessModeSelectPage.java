/*
 * Shows six radio buttons for choosing how a table is accessed. Each button's selection listener
 * stores a mode number from 0 to 5 and a matching string, which callers read through getAccessMode
 * and getAccessModeStr. JDBCTableOpStepWizard uses the number to choose its next page and to index
 * its list of operation names.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * JDBC访问模式选择页面。
 * 在该页面中，应该返回用户选择的访问模式
 */
public class JDBCTableAccessModeSelectPage extends WizardPage {
	
	/** 访问模式的字符串表示形式 */
	String accessModeStr;
	/**
	 * 当前的访问模式。
	 * 0: Insert; 1:Update; 2: Delete; 3: retrive; 4:Enquiry; 5:PageEnquiry；
	 */
	int accessMode = 0;

	/**
	 * Only the page name is given; no title or image is set by this constructor.
	 */
	public JDBCTableAccessModeSelectPage(String pageName)
	{
		super(pageName);
	}
	
	public JDBCTableAccessModeSelectPage(String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
	}

	/**
	 * Builds the buttons in a single-column grid in the order of their mode numbers, with Insert
	 * first.
	 */
	public void createControl(Composite parent)
	{
		//create container for the wizard page
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.verticalSpacing = 9;
		setControl(container);
		
		Button insertButton = new Button(container, SWT.RADIO);
		insertButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				accessMode = 0;
				accessModeStr = "Insert";
			}			
		} );
		// Insert starts selected to match the initial accessMode of 0. A programmatic setSelection
		// fires no selection event, so accessModeStr stays null until a button is clicked.
		insertButton.setSelection(true);
		GridData gd = new GridData();
		insertButton.setLayoutData(gd);
		insertButton.setText(Messages.getString("JDBCTableAccessModeSelectPage.Insert_New_row_2")); //$NON-NLS-1$
		
		Button updateButton = new Button(container, SWT.RADIO);
		updateButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				accessMode = 1;
				accessModeStr = "Update";
			}			
		} );
		updateButton.setText(Messages.getString("JDBCTableAccessModeSelectPage.Update_table_records_4")); //$NON-NLS-1$
		
		Button deleteButton = new Button(container, SWT.RADIO);
		deleteButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				accessMode = 2;
				accessModeStr = "Delete";
			}			
		} );
		deleteButton.setText(Messages.getString("JDBCTableAccessModeSelectPage.Delete_table_records_6")); //$NON-NLS-1$
		Button firstRecordButton = new Button(container, SWT.RADIO);
		firstRecordButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				accessMode = 3;
				accessModeStr = "Retrive";
			}			
		} );
		firstRecordButton.setText(Messages.getString("JDBCTableAccessModeSelectPage.Enquirt_first_record_8")); //$NON-NLS-1$
		Button wholeRecordsButton = new Button(container, SWT.RADIO);
		wholeRecordsButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				accessMode = 4;
				accessModeStr = "Emquiry";
			}			
		} );
		wholeRecordsButton.setText(Messages.getString("JDBCTableAccessModeSelectPage.Enquirt_whole_records_10")); //$NON-NLS-1$
		Button pageEnquiryButton = new Button(container, SWT.RADIO);
		pageEnquiryButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) 
			{
				accessMode = 5;
				accessModeStr = "PageEnquiry";
			}			
		} );
		pageEnquiryButton.setText(Messages.getString("JDBCTableAccessModeSelectPage.Page_enquiry_12")); //$NON-NLS-1$
	}
 	
	/**
	 * 用户选择的访问模式字符串表示
	 */
	public String getAccessModeStr()
	{
		// Null until the user clicks a button, even though Insert is shown as selected.
		return accessModeStr;
	}
	
	/**
	 * 返回访问模式的编号。
	 * 0: Insert; 1:Update; 2: Delete； 3：retrive
	 * 4：Emquiry
	 * 5: PageEnquiry
	 */
	public int getAccessMode()
	{
		// Returns 0 (Insert) when no button has been clicked.
		return accessMode;
	}
}

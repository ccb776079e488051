/*
 * Collects the last settings of the wizard: a history table name, a flag for splitting EJ records
 * by channel, and three field names. Each field name can be typed in or picked from a data
 * dictionary. Each ">>" button calls getDataName, which opens a selection dialog built from the
 * dictionary and profile passed in through the setters, and writes the chosen entry's id into that
 * button's text field. The getters read the widgets directly, so they work only after
 * createControl has built them. The split flag is kept in a field that the checkbox listener
 * updates instead.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EJServiceFinalPage extends WizardPage {

	Text lastTableFieldText;

	Text channelFieldText;

	Text workingTableFieldText;

	private Text historyEJText;

	/**
	 * Mirrors the checkbox state. It starts false to match the checkbox, which is created
	 * unchecked, and changes only through the checkbox's selection listener.
	 */
	boolean splitEJForChannel = false;

	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;
	
	private boolean isCanFinish = false;
	
	/**
	 * @see org.eclipse.jface.wizard.WizardPage#WizardPage(String)
	 */
	public EJServiceFinalPage(String pageName) {
		super(pageName);
	}

	/**
	 * @see org.eclipse.jface.wizard.WizardPage#WizardPage(String, String, ImageDescriptor)
	 */
	public EJServiceFinalPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Each row has three cells: label, text and button. The history row and the checkbox row
		// fill all three cells by spanning, so every following label starts a new row.
		layout.numColumns = 3;
		container.setLayout(layout);
		layout.verticalSpacing = 9;
		Label historyEJLabel = new Label(container, SWT.NULL);
        historyEJLabel.setText(com.obmerex.ide.editor.wizard.jdbc.Messages.getString("EJServiceFinalPage.History_EJ_Table_Name__1")); //$NON-NLS-1$
        historyEJText = new Text(container, SWT.BORDER);
        GridData historyEJGridData = new GridData();
        historyEJGridData.widthHint = 200;
        // Spanning two cells takes the place of a ">>" button, so the checkbox begins on its own
        // row.
        historyEJGridData.horizontalSpan = 2;
        historyEJText.setLayoutData(historyEJGridData);
        Button splitEJButton = new Button(container,SWT.CHECK);
        splitEJButton.addSelectionListener(new SelectionAdapter(){
        	public void widgetSelected(SelectionEvent e) {
        		// The listener captures the local button and copies its state on each toggle, so
        		// getSplitEJForChannel can answer without touching the widget.
        		splitEJForChannel = splitEJButton.getSelection();
        	}
        });
        GridData splitGridData = new GridData();
        splitGridData.horizontalSpan = 3;
        splitEJButton.setLayoutData(splitGridData);
        splitEJButton.setText(com.obmerex.ide.editor.wizard.jdbc.Messages.getString("EJServiceFinalPage.Split_EJ_records_according_to_Channel_2")); //$NON-NLS-1$
        
		Label channelLabel = new Label(container, SWT.NULL);
		channelLabel.setText(com.obmerex.ide.editor.wizard.jdbc.Messages.getString("EJServiceFinalPage.Channel_Type_Field__3")); //$NON-NLS-1$
		channelFieldText = new Text(container, SWT.BORDER);
		channelFieldText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button channelButton = new Button(container, SWT.NONE);
		channelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null result means the dialog returned nothing or the entry had no id, and the
				// field keeps its current text.
				String dataID = getDataName();
				if (dataID != null) {
					channelFieldText.setText(dataID);
				}
			}
		});
		channelButton.setText(">>"); //$NON-NLS-1$

		Label workingTableLabel = new Label(container, SWT.NULL);
		workingTableLabel.setText(com.obmerex.ide.editor.wizard.jdbc.Messages.getString("EJServiceFinalPage.Working_Table_name_field__5")); //$NON-NLS-1$
		workingTableFieldText = new Text(container, SWT.BORDER);
		GridData workingTableGridData = new GridData(GridData.FILL_HORIZONTAL);
		
		workingTableFieldText.setLayoutData(workingTableGridData);
		Button workingTableButton = new Button(container, SWT.NONE);
		workingTableButton.setLayoutData(new GridData());
		workingTableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String dataID = getDataName();
				if (dataID != null) {
					workingTableFieldText.setText(dataID);
				}
			}
		});
		workingTableButton.setText(">>"); //$NON-NLS-1$

		Label lastTableLabel = new Label(container, SWT.NULL);
		lastTableLabel.setText(com.obmerex.ide.editor.wizard.jdbc.Messages.getString("EJServiceFinalPage.Last_Table_name_field__7")); //$NON-NLS-1$
		lastTableFieldText = new Text(container, SWT.BORDER);
		lastTableFieldText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button lastTableButton = new Button(container, SWT.NONE);
		lastTableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String dataID = getDataName();
				if (dataID != null) {
					lastTableFieldText.setText(dataID);
				}
			}
		});
		lastTableButton.setText(">>"); //$NON-NLS-1$
        
        setControl(container);
	}
	
	/**
	 * Always true, so this page never blocks finishing, whatever the fields hold.
	 */
	public boolean canFinish(){
		return true;
	}
	
	public void gotoNextPage() {
	}
	
	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
	}

	public void setDataEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
	}
	
	public boolean canFlipToNextPage() {
		return true;
	}
	
	/**
	 * Passes the stored profile and dictionary to the dialog as they stand, including null if no
	 * setter has run yet. Only the first returned node counts: if the dialog returns nodes with
	 * ids A and B, the result is A. A null or empty vector gives null.
	 */
	final String getDataName() {
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(getShell(), SWT.NONE);
		dialog.setProfile(dataEditorProfile);
		dialog.setDataDictionary(dataDictionary);
		Vector datas = (Vector) dialog.open();
		if (datas == null || datas.size() == 0) {
			return null;
		}
		XMLNode dataNode = (XMLNode) datas.elementAt(0);
		String dataID = dataNode.getAttrValue("id"); //$NON-NLS-1$
		
		return dataID;
	}
	
	/**
	 * Reads the live widget text, so this fails if createControl has not run.
	 */
	public String getChannelFieldName(){
		return channelFieldText.getText();
	}
	
	public String getHistoryTableName(){
		return historyEJText.getText();
	}
	public String getWorkingTableFieldName(){
		return workingTableFieldText.getText();
	}
	
	public String getLastTableFieldName(){
		return lastTableFieldText.getText();
	}
	
	public boolean getSplitEJForChannel(){
		return splitEJForChannel;
	}
}

/*
 * An SWT panel for editing four attributes of an XML node: an iColl name and three field names
 * picked from within that iColl. setXMLNode fills the string fields and their text boxes from the
 * node, and setValueToXMLNodeAttr writes the same four strings back. Each ">>" button opens a
 * child shell over the data dictionary given by setDataDictionary, runs an event loop until that
 * shell closes, and on OK stores the choice in both the string field and its text box. The three
 * field pickers refuse to open until an iColl name is known, and every picker passes its choice
 * back through the shared result field.
 */
package com.obmerex.ide.editor.pattern;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.Messages;
import com.obmerex.ide.editor.data.CollectionDataElementSelectPanel;
import com.obmerex.ide.editor.data.DataCollectionSelectPanel;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WSBCCExternalizePatternEditPanel extends Composite {
	private Text displayText;
	/**
	 * Shows focusValueFieldName, the focusInTextFormatField attribute, and sits on the "input
	 * value" row.
	 */
	private Text inputValutText;
	private Text valueText;
	private Text iCollText;
	private XMLNode dataDictionary;
	@SuppressWarnings("unused")
	private EditorProfile dataEditProfile;
	
	/**
	 * These strings, not the text boxes, are what setValueToXMLNodeAttr writes; no listener copies
	 * typed text into them, so only a picker's OK or setXMLNode changes them.
	 */
	private String iCollName;
	private String valueFieldName;
	private String displayFieldName;
	/**
	 * Maps to focusInTextFormatField, while displayFieldName maps to focusOutTextFormatField.
	 */
	private String focusValueFieldName;
	/**
	 * Creates the panel with the iColl, value, input value and display field rows.
	 * @param parent org.eclipse.swt.widgets.Composite
	 * @param style int
	 */
	public WSBCCExternalizePatternEditPanel(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout=new GridLayout();
		// Three columns make each label, text box and button trio one row, so the widgets must be
		// created in that order; for example, the fourth widget, valueLabel, starts the second
		// row.
		gridLayout.numColumns=3;
		setLayout(gridLayout);
		Label iCollLabel = new Label(this, SWT.NONE);
		iCollLabel.setText(Messages.getString("WSBCCExternalizePatternEditPanel.iCollName__1"));
		this.iCollText = new Text(this, SWT.BORDER);
		iCollText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button iCollButton = new Button(this,SWT.NONE);
		iCollButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setICollName();
			}
		});
		iCollButton.setText(">>"); //$NON-NLS-1$

		Label valueLabel = new Label(this,SWT.NONE);
		valueLabel.setText(Messages.getString("WSBCCExternalizePatternEditPanel.valueField__3"));
		this.valueText = new Text(this, SWT.BORDER);
		this.valueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button valueButton = new Button(this,SWT.NONE);
		valueButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setValueField();
			}
		});
		valueButton.setText(">>"); //$NON-NLS-1$

		Label inputValueLabel = new Label(this,SWT.NONE);
		inputValueLabel.setText(Messages.getString("WSBCCExternalizePatternEditPanel.inputValueField__5"));
		this.inputValutText = new Text(this, SWT.BORDER);
		this.inputValutText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button inputValueButton = new Button(this,SWT.NONE);
		inputValueButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setInputValueField();
			}
		});
		inputValueButton.setText(">>"); //$NON-NLS-1$

		Label displayLabel = new Label(this,SWT.NONE);
		displayLabel.setText(Messages.getString("WSBCCExternalizePatternEditPanel.DisplayField__7"));
		this.displayText = new Text(this, SWT.BORDER);
		this.displayText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button displayButton = new Button(this,SWT.NONE);
		displayButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setDisplayField();
			}
		});
		displayButton.setText(">>"); //$NON-NLS-1$
	}
	/**
	 * Shared by setICollName and getFieldName: each resets it to null before opening its shell,
	 * and only an OK handler sets it, so Cancel or closing the window leaves it null.
	 */
	Object result = null;
	/**
	 * Lets the user pick an iColl from the data dictionary in a modal shell.
	 */
	final void setICollName()
	{
		result = null;
		// A child of this panel's shell, so it opens over the editor rather than as an unrelated
		// top-level window.
		final Shell shell = new Shell(getShell());
		shell.setLayout(new GridLayout());
		shell.setText(Messages.getString("WSBCCExternalizePatternEditPanel.Select_a_iColl_name_from_data_Dictionary_!_9"));
		
		final DataCollectionSelectPanel editorPanel = new DataCollectionSelectPanel(shell, SWT.NONE);
		editorPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		// The picker receives whatever dictionary reference setDataDictionary stored last.
		editorPanel.setDataDictionary(dataDictionary);
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		
		Button okButton = new Button(composite, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				shell.dispose();
				result = editorPanel.getCollectionName();
			};			
		});
		GridData okButtonData = new GridData();
		okButtonData.horizontalAlignment = SWT.CENTER;
		okButtonData.widthHint = 120;
		okButton.setText(Messages.getString("WSBCCExternalizePatternEditPanel.OK_10"));
		okButton.setLayoutData(okButtonData);
		
		Button cancelButton = new Button(composite,SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				shell.dispose();
			};
		});
		cancelButton.setText(Messages.getString("WSBCCExternalizePatternEditPanel.Cancel_11"));
		GridData cancelButtonData = new GridData();
		cancelButtonData.horizontalAlignment = SWT.CENTER;
		cancelButtonData.widthHint = 120;
		cancelButton.setLayoutData(cancelButtonData);
		
		shell.open();
		// block until the selection shell is closed
		Display display = shell.getDisplay();
		// The nested event loop keeps this method from returning until OK, Cancel or the window's
		// close button disposes the shell; by then result holds the OK choice or is still null.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// A cancelled pick leaves both the stored iColl name and its text box unchanged.
		if (result != null) {
			iCollName = result.toString();
			iCollText.setText(iCollName);
		}
	}

	/**
	 * getFieldName returns null when no iColl is known or the user cancels, and in both cases the
	 * field and its text box keep their old values.
	 */
	final void setValueField()
	{
		String value = getFieldName();
			if (value != null) {
				valueFieldName = value;
				valueText.setText(value);
			}
	}

	/**
	 * Same flow as setValueField, but the pick goes to focusValueFieldName and the input value
	 * box.
	 */
	final void setInputValueField()
	{
		String value = getFieldName();
			if (value != null) {
				focusValueFieldName = value;
				inputValutText.setText(value);
			}
	}

	/**
	 * Same flow again, storing the pick in displayFieldName and the display box.
	 */
	final void setDisplayField()
	{
		String value = getFieldName();
			if (value != null) {
				displayFieldName = value;
				displayText.setText(value);
			}
	}
	/**
	 * The field picker depends on iCollName, so setICollName or setXMLNode must have supplied one
	 * first.
	 */
	private String getFieldName(){
			// Without an iColl there is nothing to choose fields from, so a warning is shown and
			// null returned without building a shell.
			if(this.iCollName == null ){
				MessageDialog.openWarning(this.getShell(),Messages.getString("WSBCCExternalizePatternEditPanel.Warning_12"),Messages.getString("WSBCCExternalizePatternEditPanel.Please_select_a_iColl_first_!_13"));
				return null;
			}
			// Clears any value left by an earlier picker so a cancel here cannot return that old
			// choice.
			result = null;
			final Shell shell = new Shell(getShell());
			shell.setLayout(new GridLayout());
			shell.setText(Messages.getString("WSBCCExternalizePatternEditPanel.Select_a_data_field_name_from_data_Dictionary_!_14"));
			
			final CollectionDataElementSelectPanel editorPanel = new CollectionDataElementSelectPanel(shell, SWT.NONE);
			editorPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
			
			Composite composite = new Composite(shell, SWT.NONE);
			composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
			GridLayout gridLayout = new GridLayout();
			gridLayout.makeColumnsEqualWidth = true;
			gridLayout.numColumns = 2;
			composite.setLayout(gridLayout);
			
			// Hands the picker the current iColl name along with the dictionary before the shell
			// opens.
			editorPanel.setCollectionName(iCollName);
			editorPanel.setDataDictionary(dataDictionary);
			
			Button okButton = new Button(composite, SWT.NONE);
			okButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e)
				{
					shell.dispose();
					result = editorPanel.getDataName();
				};			
			});
			GridData okButtonData = new GridData();
			okButtonData.horizontalAlignment = SWT.CENTER;
			okButtonData.widthHint = 120;
			okButton.setText(Messages.getString("WSBCCExternalizePatternEditPanel.OK_15"));
			okButton.setLayoutData(okButtonData);
			
			Button cancelButton = new Button(composite,SWT.NONE);
			cancelButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e)
				{
					shell.dispose();
				};
			});
			cancelButton.setText(Messages.getString("WSBCCExternalizePatternEditPanel.Cancel_16"));
			GridData cancelButtonData = new GridData();
			cancelButtonData.horizontalAlignment = SWT.CENTER;
			cancelButtonData.widthHint = 120;
			cancelButton.setLayoutData(cancelButtonData);
			
			shell.open();
			// block until the selection shell is closed
			Display display = shell.getDisplay();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			// Null here means Cancel or a closed window, which callers treat as "keep the old
			// value".
			if(result == null ) return null;
			
			return result.toString();
		
	}
	/**
	 * Loads the field values from the node's attributes.
	 */
	public void setXMLNode(XMLNode node) {
		// Attribute to field mapping: iCollName to iCollName, valueFormatField to valueFieldName,
		// focusOutTextFormatField to displayFieldName, focusInTextFormatField to
		// focusValueFieldName.
		iCollName = node.getAttrValue("iCollName"); //$NON-NLS-1$
		valueFieldName = node.getAttrValue("valueFormatField"); //$NON-NLS-1$
		displayFieldName = node.getAttrValue("focusOutTextFormatField"); //$NON-NLS-1$
		focusValueFieldName = node.getAttrValue("focusInTextFormatField"); //$NON-NLS-1$
		// Each box is set only for a non-null value, so a missing value leaves that box's earlier
		// text while the string field becomes null; later edits then start from that mix.
		if(iCollName!=null)iCollText.setText(iCollName);
		if(valueFieldName!=null)valueText.setText(valueFieldName);
		if(displayFieldName!=null)displayText.setText(displayFieldName);
		if(focusValueFieldName!=null)inputValutText.setText(focusValueFieldName);
	}
	/**
	 * Writes the field values back to the node's attributes.
	 */
	public void setValueToXMLNodeAttr(XMLNode nodeChild) {

		// Writes all four fields, including any still null because neither setXMLNode nor a picker
		// gave them a value.
		nodeChild.setAttrValue("iCollName", iCollName); //$NON-NLS-1$
		nodeChild.setAttrValue("valueFormatField", valueFieldName); //$NON-NLS-1$
		nodeChild.setAttrValue("focusOutTextFormatField", displayFieldName); //$NON-NLS-1$
		nodeChild.setAttrValue("focusInTextFormatField", focusValueFieldName); //$NON-NLS-1$
	}
	/**
	 * Allows this composite to be subclassed.
	 */
	protected void checkSubclass() {
	}
	/**
	 * Stores the reference only; each picker reads it when it opens, so calling this again affects
	 * later pickers but not one already open.
	 */
	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
	}
	/**
	 * Only delegates to Composite.dispose, which also disposes the child widgets built in the
	 * constructor.
	 */
	public void dispose() {
		super.dispose();
	}
}

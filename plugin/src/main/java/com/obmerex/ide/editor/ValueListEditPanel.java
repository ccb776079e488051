/*
 * Builds an editing panel for a list of values, each optionally paired with a description text,
 * shown as rows in a table and stored as a string of "value=text;" entries. setValue parses an
 * incoming string into rows. The Add, Delete and Update buttons change rows from the two input
 * fields, and selecting a row copies it back into them. getValue rebuilds the string from the
 * rows. The withValueDesc flag, toggled by a checkbox, decides whether the description column,
 * field and label are present and whether entries carry "=text".
 */
package com.obmerex.ide.editor;

import org.eclipse.jface.dialogs.MessageDialog;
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

import com.obmerex.ide.editorprofile.Messages;

public class ValueListEditPanel extends Composite {
	private Text valueText ;
	Label   textLabel;
	Text    textText;
	Table   itemList ;
	/**
	 * Rebuilt from scratch on each getValue call.
	 */
	private  String result=null;
	TableColumn column2;
	private String   valueListStr;
	/**
	 * Starts true, so the panel opens with the description column, label and field present; every
	 * add, update, select and serialize step checks it.
	 */
	boolean withValueDesc=true;
	public ValueListEditPanel(final Composite parent,final int style) {
		super(parent,style);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        setLayout(gridLayout);
        
        Label label2 = new Label(this, SWT.NONE);
        label2.setText(Messages.getString("ValueListEditorDialog.Value__3")); //$NON-NLS-1$
        
        valueText = new Text(this, SWT.BORDER);
        GridData gridData132 = new GridData();
        gridData132.widthHint = 100;
        valueText.setLayoutData(gridData132);
        
        final Button button = new Button(this, SWT.CHECK);
        // This listener runs only after the constructor has finished, so itemList, textLabel and
        // textText already exist even though they are created further down.
        button.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(final SelectionEvent e) {
        		withValueDesc=button.getSelection();
        		if( withValueDesc ) {
        			// Re-enabling creates a fresh second column, which lands after the value
        			// column because that is the only other column.
        			column2=new TableColumn(itemList,SWT.LEFT | SWT.BORDER);
    		        column2.setText(Messages.getString("ValueListEditorDialog.text_9")); //$NON-NLS-1$
    		        column2.setWidth( 262 );
    		        textLabel.setVisible(true);
    		        textText.setVisible(true);
        		} else {
        			column2.dispose();
        			textLabel.setVisible(false);
        			textText.setVisible(false);
        		}
        	}
        });
        GridData gridData4 = new GridData();
        gridData4.horizontalSpan = 2;
        button.setLayoutData(gridData4);
        button.setText(Messages.getString("ValueListEditorDialog.With_Value_Description_2")); //$NON-NLS-1$
        // withValueDesc is still its initial true here, so the checkbox starts checked, matching
        // the visible text row and the second column created below.
        if( withValueDesc ) {
        	button.setSelection(true);
        } else {
        	button.setSelection(false);
        }
        textLabel = new Label(this, SWT.NONE);
        textLabel.setText(Messages.getString("ValueListEditorDialog.Text__4")); //$NON-NLS-1$
        
        textText = new Text(this, SWT.BORDER);
        textText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        if( withValueDesc ) {
	        textLabel.setVisible(true);
	        textText.setVisible(true);
        } else {
        	textLabel.setVisible(false);
	        textText.setVisible(false);
        }
        
        final Composite composite = new Composite(this, SWT.NONE);
        GridData gridData5 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
        gridData5.horizontalSpan = 2;
        composite.setLayoutData(gridData5);
        GridLayout gridLayout2 = new GridLayout();
        gridLayout2.numColumns = 4;
        composite.setLayout(gridLayout2);
        
        final Button button2 = new Button(composite, SWT.NONE);
        GridData gridData121 = new GridData();
        gridData121.widthHint = 90;
        button2.setLayoutData(gridData121);
        button2.setText(Messages.getString("ValueListEditorDialog.add_5")); //$NON-NLS-1$
        button2.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(final SelectionEvent e) {
        		addNewValue( );
        	}
        });
        
        
        final Button button3 = new Button(composite, SWT.NONE);
        GridData gridData122 = new GridData();
        gridData122.widthHint = 90;
        button3.setLayoutData(gridData122);
        button3.setText(Messages.getString("ValueListEditorDialog.delete_6")); //$NON-NLS-1$
        button3.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(final SelectionEvent e) {
        		try {
            		// With no row selected, getSelection() returns an empty array, so indexing
            		// throws and the empty catch leaves the table unchanged; only the first
            		// selected row is removed.
            		final TableItem item=itemList.getSelection()[0];
            		item.dispose();
            	} catch(Exception ex ) {
            		
            	}
        	}
        });
        final Button buttonUpdate = new Button(composite, SWT.NONE);
        buttonUpdate.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(final SelectionEvent e) {
        		updateItemValue();
        	}
        });
        GridData gridData1 = new GridData();
        gridData1.widthHint = 90;
        buttonUpdate.setLayoutData(gridData1);
        buttonUpdate.setText(Messages.getString("ValueListEditorDialog.Update_7")); //$NON-NLS-1$
        // FULL_SELECTION highlights the whole row, and each selection change refills the input
        // fields through setActiveItem.
        itemList = new Table(this, SWT.BORDER|SWT.FULL_SELECTION);
        itemList.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(final SelectionEvent e) {
        		setActiveItem();
        	}
        });
        GridData gridData11 = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH);
        gridData11.horizontalSpan = 2;
        itemList.setLayoutData(gridData11);
        itemList.setHeaderVisible(true);
        itemList.setLinesVisible(true);
        final TableColumn column = new TableColumn(itemList,SWT.LEFT | SWT.BORDER);
        column.setText(Messages.getString("ValueListEditorDialog.value_8")); //$NON-NLS-1$
        column.setWidth( 134 );
        if( withValueDesc ) {
        	column2=new TableColumn(itemList,SWT.LEFT | SWT.BORDER);
	        column2.setText(Messages.getString("ValueListEditorDialog.text_9")); //$NON-NLS-1$
	        column2.setWidth( 262 );
        }
        this.setSize( 450, 380 );
	}
	public void dispose() {
        super.dispose();
	}	
	protected void checkSubclass() {
	}  
	/**
	 * Appends a row only if the value is non-empty and has no ';', ':' or '='. The text must pass the
	 * same rules only while descriptions are on.
	 */
	final void addNewValue(  ) {
		final String valueStr=valueText.getText();
		final String textStr=textText.getText();
		if( valueStr.length()==0
				||valueStr.indexOf(";")!=-1
				||valueStr.indexOf(":")!=-1
				||valueStr.indexOf("=")!=-1 ) {
			final String eMessage=Messages.getString("ValueListEditorDialog.Please_input_correct_value_String,_________;___are_not_allowed_!_18"); //$NON-NLS-1$
			final String tMessage=Messages.getString("ValueListEditorDialog.Warning_17"); //$NON-NLS-1$
			MessageDialog.openWarning(getShell(), tMessage, eMessage);
			return;
		} else if( withValueDesc
				&&(textStr.length()==0
						||textStr.indexOf(";")!=-1
						||textStr.indexOf(":")!=-1 )){
			final String eMessage=Messages.getString("ValueListEditorDialog.Please_input_correct_Text_String,_________;___are_not_allowed_!_22"); //$NON-NLS-1$
			final String tMessage=Messages.getString("ValueListEditorDialog.Warning_21"); //$NON-NLS-1$
			MessageDialog.openWarning(getShell(), tMessage, eMessage);
			return;
		}
		// The second cell is written only while descriptions are on, because column 1 exists only
		// then.
		final TableItem item=new TableItem(itemList,SWT.NONE);
		item.setText(0,valueStr);
		if( withValueDesc ) {
			item.setText(1,textStr);
		} 
	}
	/**
	 * Overwrites the single selected row from the input fields, applying the same checks as
	 * addNewValue. With zero or several rows selected, nothing happens and no warning is shown. A
	 * value may not contain '=' because setValue splits an entry at its first '=', while the text
	 * may contain '=' since everything after that first '=' becomes the text.
	 */
	final void updateItemValue(  ) {
		final TableItem [] items=itemList.getSelection( );
		if( items.length!=1 )
			return;
		final String valueStr=valueText.getText();
		final String textStr=textText.getText();
		if( valueStr.length()==0
				||valueStr.indexOf(";")!=-1
				||valueStr.indexOf(":")!=-1
				||valueStr.indexOf("=")!=-1 ) {
			final String eMessage=Messages.getString("ValueListEditorDialog.Please_input_correct_value_String,_________;___are_not_allowed_!_26"); //$NON-NLS-1$
			final String tMessage=Messages.getString("ValueListEditorDialog.Warning_25"); //$NON-NLS-1$
			MessageDialog.openWarning(getShell(), tMessage, eMessage);
			return;
		} else if( withValueDesc
				&&(textStr.length()==0
						||textStr.indexOf(";")!=-1
						||textStr.indexOf(":")!=-1 )){
			final String eMessage=Messages.getString("ValueListEditorDialog.Please_input_correct_Text_String,_________;___are_not_allowed_!_30"); //$NON-NLS-1$
			final String tMessage=Messages.getString("ValueListEditorDialog.Warning_29"); //$NON-NLS-1$
			MessageDialog.openWarning(getShell(), tMessage, eMessage);
			return;
		}
		items[0].setText(0,valueStr);
		if( withValueDesc )
			items[0].setText(1,textStr);
	}
	/**
	 * Copies the one selected row into the input fields; any other selection count clears both
	 * fields.
	 */
	final void setActiveItem(  ){
		final TableItem [] items=itemList.getSelection( );
		if( items.length!=1 ) {
			textText.setText("");
			valueText.setText("");
			return;
		}
		valueText.setText(items[0].getText());
		if( withValueDesc )
			textText.setText(items[0].getText(1));
	}
	// Parses entries of the form "value=text;" or "value;" into table rows
	public void setValue(final String aValue){
		valueListStr=aValue;
		String  aStr;
		int offset=0;
		int idx;
		try{
			while( true ) {
				idx=valueListStr.indexOf(';',offset);
				if( idx ==-1 )
					break;
				aStr=valueListStr.substring(offset,idx);
				int idx1=aStr.indexOf('=');
				if( idx1!=-1 ) {
					final String key=aStr.substring(0,idx1);
					final String value=aStr.substring(idx1+1);
					final TableItem aitem=new TableItem(itemList,SWT.NONE);
					// Writes column 0, the same as setText(0, key).
					aitem.setText(key);
					aitem.setText(1,value);
				} else {
					final String key=aStr;
					final TableItem aitem=new TableItem(itemList,SWT.NONE);
					aitem.setText(key);
				}
				offset=idx+1;
				if( offset==valueListStr.length())
					break;
			}
		} catch(Exception e) {
			
		}
	}
	/**
	 * Concatenates every row in table order. With rows (a, x) and (b, y) it returns "a=x;b=y;"
	 * while descriptions are on, or "a;b;" while off. An empty table gives "".
	 */
	public String getValue(){
		final TableItem [] items=itemList.getItems( );
		result="";
		for( int i=0;i<items.length;i++) {
			if( withValueDesc )
				result+=items[i].getText()+"="+items[i].getText(1)+";";
			else 
				result+=items[i].getText()+";";
		}
		return result;
	}
}

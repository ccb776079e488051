/*
 * Runs a modal SWT dialog that edits a list of values held in one string of "value;" or
 * "value=text;" entries. open parses that string into table rows, builds the form and spins its
 * own event loop until the shell is disposed, then returns the result field. The Add, Update and
 * row-selection handlers move data between the two text fields and the selected row, checking for
 * separator characters before writing. OK rebuilds the string from the rows, while Cancel leaves
 * result null. The shared withValueDesc flag, set from the input or the checkbox, decides whether
 * the second column and the text field are shown and whether text is written.
 */
package com.obmerex.ide.editorprofile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ValueListEditorDialog extends Dialog {
	private Shell shell;
	private Text valueText;
	Label textLabel;
	Text textText;
	Table itemList;
	/**
	 * Stays null unless OK is pressed, so closing the window or pressing Cancel returns null from
	 * open.
	 */
	String result = null;
	TableColumn column2;
	
	/**
	 * Read by every handler; when true the table has a second column and rows carry a text in
	 * column 1.
	 */
	boolean withValueDesc;
	public ValueListEditorDialog(Shell parent, int style) {
		super(parent, style);
	}

	public String open(String valueListStr) {
		if(valueListStr == null)
			valueListStr = "";
		// Any '=' anywhere in the input turns description mode on, e.g. "a=Apple;b;" opens with
		// the text column shown and "b" gets an empty second cell.
		if(valueListStr.indexOf('=') != -1)
			withValueDesc = true;
		Shell parent = getParent();
		
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FillLayout());
		shell.setText(Messages.getString("ValueListEditorDialog.Value_list_editor_2")); //$NON-NLS-1$
		
		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		
		Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setText(Messages.getString("ValueListEditorDialog.Value__3")); //$NON-NLS-1$
		
		valueText = new Text(composite, SWT.BORDER);
		GridData valueTextData = new GridData(); 
		valueTextData.widthHint = 100;
		valueText.setLayoutData(valueTextData);
		
		final Button valueDescButton = new Button(composite, SWT.CHECK);
		valueDescButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				withValueDesc = valueDescButton.getSelection();
				if(withValueDesc) {
					// Each check creates a new column at the end, and column2 always points to the
					// latest one so that unchecking disposes exactly that column.
					column2 = new TableColumn(itemList, SWT.LEFT | SWT.BORDER);
					column2.setText(Messages.getString("ValueListEditorDialog.text_9")); //$NON-NLS-1$
					column2.setWidth(262);
					textLabel.setVisible(true);
					textText.setVisible(true);
				} else {
					column2.dispose();
					textLabel.setVisible(false);
					textText.setVisible(false);
				}
			}
		});
		GridData withValueDescData = new GridData();
		withValueDescData.horizontalSpan = 2;
		valueDescButton.setLayoutData(withValueDescData);
		valueDescButton.setText(Messages.getString("ValueListEditorDialog.With_Value_Description_2")); //$NON-NLS-1$
		// A programmatic setSelection sends no selection event, so the listener above does not run
		// here and the column is built further down instead.
		if(withValueDesc)
			valueDescButton.setSelection(true);
		else
			valueDescButton.setSelection(false);
		
		// The checkbox listener uses textLabel and textText, which are only assigned here; this
		// works because the listener runs on user clicks after open has finished building the
		// form.
		textLabel = new Label(composite, SWT.NONE);
		textLabel.setText(Messages.getString("ValueListEditorDialog.Text__4")); //$NON-NLS-1$
		
		textText = new Text(composite, SWT.BORDER);
		textText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if(withValueDesc) {
			textLabel.setVisible(true);
			textText.setVisible(true);
		} else {
			textLabel.setVisible(false);
			textText.setVisible(false);
		}
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		GridData buttonCompositeData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
		buttonCompositeData.horizontalSpan = 2;
		buttonComposite.setLayoutData(buttonCompositeData);
		GridLayout buttonCompositeLayout = new GridLayout();
		buttonCompositeLayout.numColumns = 4;
		buttonComposite.setLayout(buttonCompositeLayout);
		
		Button addButton = new Button(buttonComposite, SWT.NONE);
		GridData addButtonData = new GridData();
		addButtonData.widthHint = 90;
		addButton.setLayoutData(addButtonData);
		addButton.setText(Messages.getString("ValueListEditorDialog.add_5")); //$NON-NLS-1$
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewValue();
			}
		});
		
		Button delButton = new Button(buttonComposite, SWT.NONE);
		GridData delButtonData = new GridData();
		delButtonData.widthHint = 90;
		delButton.setLayoutData(delButtonData);
		delButton.setText(Messages.getString("ValueListEditorDialog.delete_6")); //$NON-NLS-1$
		delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// With nothing selected the [0] index throws, and the empty catch turns Delete
					// into a no-op.
					TableItem item = itemList.getSelection()[0];
					item.dispose();
				} catch (Exception e2) {
				}
			}
		});
		
		Button updateButton = new Button(buttonComposite, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateItemValue();
			}
		});
		GridData updateButtonData = new GridData();
		updateButtonData.widthHint = 90;
		updateButton.setLayoutData(updateButtonData);
		updateButton.setText(Messages.getString("ValueListEditorDialog.Update_7")); //$NON-NLS-1$
		
		
		// Without SWT.MULTI at most one row is selected, which is why updateItemValue and
		// setActiveItem act only when exactly one row is selected.
		itemList = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		itemList.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				setActiveItem();
			}
		});
		GridData itemListData = new GridData(GridData.FILL_BOTH|GridData.GRAB_VERTICAL|GridData.GRAB_HORIZONTAL);
		itemListData.horizontalSpan = 2;
		itemList.setLayoutData(itemListData);
		itemList.setHeaderVisible(true);
		itemList.setLinesVisible(true);
		TableColumn column1 = new TableColumn(itemList, SWT.LEFT | SWT.BORDER);
		column1.setText(Messages.getString("ValueListEditorDialog.value_8")); //$NON-NLS-1$
		column1.setWidth(134);
		if(withValueDesc) {
			column2 = new TableColumn(itemList, SWT.LEFT | SWT.BORDER);
			column2.setText(Messages.getString("ValueListEditorDialog.text_9")); //$NON-NLS-1$
			column2.setWidth(262);
		} 
		
		Composite okComposite = new Composite(composite, SWT.NONE);
		GridData okCompositeData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
		okCompositeData.horizontalSpan = 2;
		okComposite.setLayoutData(okCompositeData);
		GridLayout okCompositeLayout = new GridLayout();
		okCompositeLayout.numColumns = 4;
		okComposite.setLayout(okCompositeLayout);
		
		Button okBtn = new Button(okComposite, SWT.NONE);
		GridData okBtnData = new GridData();
		okBtnData.widthHint = 90;
		okBtn.setLayoutData(okBtnData);
		okBtn.setText(Messages.getString("ValueListEditorDialog.OK_10")); //$NON-NLS-1$
		okBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Builds e.g. "a=Apple;b=Banana;" in description mode or "a;b;" otherwise; zero
				// rows give "", which differs from the null returned on cancel.
				TableItem[] items = itemList.getItems();
				result = "";
				for(int i = 0; i < items.length; i++)
					if(withValueDesc)
						result += items[i].getText() + "=" + items[i].getText(1) + ";";
					else
						result += items[i].getText() + ";";
				// Disposing the shell ends the event loop in open, which then returns result.
				dispose();
			}
		});
			
		Button cancelButton = new Button(okComposite, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		GridData cancelBtnData = new GridData();
		cancelBtnData.widthHint = 90;
		cancelButton.setLayoutData(cancelBtnData);
		cancelButton.setText(Messages.getString("ValueListEditorDialog.Cancel_14")); //$NON-NLS-1$
		
		
		// parse "value[=text];" entries into table rows
		try {
			// Trace for "a=Apple;b;": the first ';' is at 7, giving "a=Apple" split into a and
			// Apple; offset becomes 8, the next ';' is at 9, giving "b"; offset 10 equals the
			// length and the loop stops. Text after the last ';' is dropped, so "a;b" yields only
			// "a".
			int offset = 0;
			while(true) {
				int idx = valueListStr.indexOf(';', offset);
				if(idx == -1)
					break;
				String key;
				String aStr = valueListStr.substring(offset, idx);
					int idx1;
					// Splits at the first '=', so "x=y=z" becomes value x and text "y=z"; any '='
					// in the input already enabled the second column.
					idx1 = aStr.indexOf('=');
					if(idx1 != -1) {
						key = aStr.substring(0, idx1);
						String value = aStr.substring(idx1 + 1);
						TableItem aitem = new TableItem(itemList, SWT.NONE);
						aitem.setText(key);
						aitem.setText(1, value);
					} else {
						key = aStr;
						TableItem aitem = new TableItem(itemList, SWT.NONE);
						aitem.setText(key);
					}
				offset = idx + 1;
				if(offset == valueListStr.length())
					break;
				
			}
		} catch (Exception e2) {
		}
		
		// Centres the dialog horizontally and places it a third of the way down, e.g. on 1920x1080
		// x=(1920-450)/2=735 and y=(1080-380)/3=233.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 450)/2;
		rect.y = (rect.height - 380)/3;
		rect.width = 450;
		rect.height = 380;
		shell.setBounds(rect);
		shell.open();
		
		Display display = parent.getDisplay();
		// Blocks the caller until OK, Cancel or the window close disposes the shell, which makes
		// the dialog modal from open's point of view.
		while(!shell.isDisposed()) {
			if(!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	
	/**
	 * Appends a row from the two fields only after the checks pass; on failure it shows a warning
	 * and leaves the table unchanged.
	 */
	final void addNewValue() {
		String valueStr = valueText.getText();
		String textStr = textText.getText();
		
		// The value must be non-empty and may hold neither ';', the entry separator, nor ':', nor
		// '=', the value/text separator.
		if(valueStr.length() == 0 || valueStr.indexOf(";") != -1 || valueStr.indexOf(":") != -1 || valueStr.indexOf("=") != -1) {
			MessageDialog.openWarning(getParent(),
					Messages.getString("ValueListEditorDialog.Warning_17"), //$NON-NLS-1$
					Messages.getString("ValueListEditorDialog.Please_input_correct_value_String,_________;___are_not_allowed_!_18")); //$NON-NLS-1$
			return;
		}
		if(withValueDesc) {
			// The text may contain '=' because parsing splits each entry at its first '='; only
			// ';' and ':' are refused, plus an empty text.
			if(textStr.length() == 0 || textStr.indexOf(";") != -1 || textStr.indexOf(":") != -1) {
				MessageDialog.openWarning(getParent(),
						Messages.getString("ValueListEditorDialog.Warning_21"), //$NON-NLS-1$
						Messages.getString("ValueListEditorDialog.Please_input_correct_Text_String,_________;___are_not_allowed_!_22")); //$NON-NLS-1$
				return;
			}
		}
		
		// Duplicate values are not checked, so the same value can appear in several rows.
		TableItem item = new TableItem(itemList, SWT.NONE);
		item.setText(0, valueStr);
		if(withValueDesc) {
			item.setText(1, textStr);
		}			
	}
	
	/**
	 * Overwrites the single selected row with the field contents, applying the same checks as
	 * addNewValue; with no selection or a failed check nothing changes.
	 */
	final void updateItemValue() {
		TableItem[] items = itemList.getSelection();
		if(items.length != 1) {
			return;
		}
		String valueStr = valueText.getText();
		String textStr = textText.getText();
		
		if(valueStr.length() == 0 || valueStr.indexOf(";") != -1 || valueStr.indexOf(":") != -1 || valueStr.indexOf("=") != -1) {
			MessageDialog.openWarning(getParent(),
					Messages.getString("ValueListEditorDialog.Warning_25"), //$NON-NLS-1$
					Messages.getString("ValueListEditorDialog.Please_input_correct_value_String,_________;___are_not_allowed_!_26")); //$NON-NLS-1$
			return;
		}
		if(withValueDesc) {
			if(textStr.length() == 0 || textStr.indexOf(";") != -1 || textStr.indexOf(":") != -1) {
				MessageDialog.openWarning(getParent(),
						Messages.getString("ValueListEditorDialog.Warning_29"), //$NON-NLS-1$
						Messages.getString("ValueListEditorDialog.Please_input_correct_Text_String,_________;___are_not_allowed_!_30")); //$NON-NLS-1$
				return;
			}
		}
		items[0].setText(0, valueStr);
		// Outside description mode the row's column 1 is left untouched.
		if(withValueDesc) 
			items[0].setText(1, textStr);
		
	}
	
	/**
	 * Copies the selected row into the edit fields so it can be changed and written back with
	 * Update; with no single selection both fields are cleared.
	 */
	final void setActiveItem() {
		TableItem[] items = itemList.getSelection();
		if(items.length != 1) {
			textText.setText("");
			valueText.setText("");
			return;
		}
		
		valueText.setText(items[0].getText());
		// Outside description mode the text field keeps its previous content, since it is hidden.
		if(withValueDesc)
			textText.setText(items[0].getText(1));
	}
	
	/**
	 * Disposing the shell also disposes its child widgets; OK and Cancel both call this to end the
	 * loop in open.
	 */
	public void dispose() {
		shell.dispose();
		textText.dispose();
		valueText.dispose();
	}
}

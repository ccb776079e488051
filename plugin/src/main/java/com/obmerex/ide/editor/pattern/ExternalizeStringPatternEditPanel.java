/*
 * Edits a list of value entries, each holding a stored value, an input value and a display value,
 * shown as rows of a three-column table. The Vector valueLists holds the entries in row order, and
 * each TableItem carries its own entry as data, so the add, delete, update and select handlers
 * reach an entry from its row without searching. setXMLNode splits three comma-separated node
 * attributes in step into entries, and setValueToXMLNodeAttr joins the entries back into the same
 * three attributes in list order. The text fields serve both for new entries and for editing the
 * row last selected.
 */
package com.obmerex.ide.editor.pattern;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.Messages;

import java.util.Vector;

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

public class ExternalizeStringPatternEditPanel extends Composite {
	private Table valueListTable;

	private Text valueText, displayText, inputValueText;

	/**
	 * Entries in the order they were added, and the source setValueToXMLNodeAttr writes from, so
	 * it must stay in step with the table rows; 20 is only the initial capacity.
	 */
	private Vector valueLists = new Vector(20);

	/**
	 * One table row: value is the stored value (column 0, valueFormat), valueStr the input value
	 * (column 1, focusInTextFormat) and displayStr the display value (column 2,
	 * focusOutTextFormat). The constructor takes value last.
	 */
	public class ValueList {
		String valueStr, displayStr, value;

		public ValueList(String valueStr, String displayStr, String value) {
			super();
			this.valueStr = valueStr;
			this.value = value;
			this.displayStr = displayStr;
		}

	}

	/**
	 * @param parent
	 * @param style
	 */
	public ExternalizeStringPatternEditPanel(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		// Four columns give two label and field pairs on the first row; the display field spans
		// three columns so it fills its row alone.
		gridLayout.numColumns = 4;
		setLayout(gridLayout);

		Label valueLabel = new Label(this, SWT.NONE);
		valueLabel.setText(Messages
				.getString("ExternalizeStringPatternEditPanel.Value__1")); //$NON-NLS-1$
		valueText = new Text(this, SWT.BORDER);
		valueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label inputValueLabel = new Label(this, SWT.NONE);
		inputValueLabel.setText(Messages
				.getString("ExternalizeStringPatternEditPanel.InputValue__2")); //$NON-NLS-1$
		inputValueText = new Text(this, SWT.BORDER);
		inputValueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label displayLabel = new Label(this, SWT.NONE);
		displayLabel.setText(Messages
				.getString("ExternalizeStringPatternEditPanel.DisplayValue__3")); //$NON-NLS-1$
		displayText = new Text(this, SWT.BORDER);
		GridData displayTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		displayTextGridData.horizontalSpan = 3;
		displayText.setLayoutData(displayTextGridData);
		
		// The buttons sit in their own composite, centred across all four columns of the panel,
		// with the table below spanning the full width.
		Composite composite = new Composite(this, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER
				| GridData.GRAB_HORIZONTAL);
		gridData.horizontalSpan = 4;
		composite.setLayoutData(gridData);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);

		Button addButton = new Button(composite, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewValueItem();
			}
		});
		GridData addButtonGridData = new GridData();
		addButtonGridData.widthHint = 80;
		addButton.setLayoutData(addButtonGridData);
		addButton.setText(Messages
				.getString("ExternalizeStringPatternEditPanel.Add_4")); //$NON-NLS-1$

		Button deleteButton = new Button(composite, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedItem();
			}
		});
		GridData deleteButtonGridData = new GridData();
		deleteButtonGridData.widthHint = 80;
		deleteButton.setLayoutData(deleteButtonGridData);
		deleteButton.setText(Messages
				.getString("ExternalizeStringPatternEditPanel.Delete_5")); //$NON-NLS-1$

		Button updateButton = new Button(composite, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateSeletedItem();
			}
		});
		GridData updateButtonGridData = new GridData();
		updateButtonGridData.widthHint = 80;
		updateButton.setLayoutData(updateButtonGridData);
		updateButton.setText(Messages
				.getString("ExternalizeStringPatternEditPanel.Update_6")); //$NON-NLS-1$

		valueListTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
		// Selecting a row copies its entry into the text fields, which is what the Update button
		// then edits.
		valueListTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateItem();
			}
		});
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		tableGridData.horizontalSpan = 4;
		valueListTable.setLayoutData(tableGridData);
		
		valueListTable.setLinesVisible(true);
		valueListTable.setHeaderVisible(true);
		TableColumn valueColumn = new TableColumn(valueListTable, SWT.NONE);
		valueColumn.setWidth(100);
		valueColumn.setText(Messages
				.getString("ExternalizeStringPatternEditPanel.Value_7")); //$NON-NLS-1$
		
		TableColumn inputValueColumn = new TableColumn(valueListTable, SWT.NONE);
		inputValueColumn.setWidth(100);
		inputValueColumn.setText(Messages
				.getString("ExternalizeStringPatternEditPanel.Input_Value_8")); //$NON-NLS-1$
		
		TableColumn displayColumn = new TableColumn(valueListTable, SWT.NONE);
		displayColumn.setWidth(257);
		displayColumn.setText(Messages
				.getString("ExternalizeStringPatternEditPanel.Display_Value_9")); //$NON-NLS-1$
	}

	final void addNewValueItem() {
		String value = valueText.getText();
		String valueStr = inputValueText.getText();
		String displayStr = displayText.getText();

		// All three fields must be non-empty; otherwise a warning is shown and neither the list
		// nor the table changes.
		if (value.length() == 0 || valueStr.length() == 0
				|| displayStr.length() == 0) {
			MessageDialog
					.openWarning(
							getShell(),
							Messages
									.getString("ExternalizeStringPatternEditPanel.Warning_10"), Messages.getString("ExternalizeStringPatternEditPanel.All_input_Items_are_not_allow_to_set_to_empty._11")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		ValueList aValueList = new ValueList(valueStr, displayStr, value);
		valueLists.addElement(aValueList);

		addTableItem(aValueList);
	}

	final void deleteSelectedItem() {
		TableItem[] items = valueListTable.getSelection();
		// With no row, or more than one, selected the method returns without change.
		if (items.length != 1)
			return;

		ValueList aValueList = (ValueList) items[0].getData();
		// Vector.remove matches by equals, which ValueList does not override, so this exact entry
		// is removed; disposing the item then removes its row.
		valueLists.remove(aValueList);
		items[0].dispose();
	}

	final void updateSeletedItem() {
		TableItem[] items = valueListTable.getSelection();
		if (items.length != 1)
			return;

		String value = valueText.getText();
		String valueStr = inputValueText.getText();
		String displayStr = displayText.getText();

		// Same non-empty rule as when adding; a blank field leaves the selected row unchanged.
		if (value.length() == 0 || valueStr.length() == 0
				|| displayStr.length() == 0) {
			MessageDialog
					.openWarning(
							getShell(),
							Messages
									.getString("ExternalizeStringPatternEditPanel.Warning_12"), Messages.getString("ExternalizeStringPatternEditPanel.All_input_Items_are_not_allow_to_set_to_empty._13")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// The entry is changed in place, so valueLists sees the new values without a lookup, and
		// the three cells are then rewritten to match; setText without an index sets column 0.
		ValueList aValueList = (ValueList) items[0].getData();
		aValueList.value = value;
		aValueList.valueStr = valueStr;
		aValueList.displayStr = displayStr;

		items[0].setText(value);
		items[0].setText(1,valueStr);
		items[0].setText(2,displayStr);
	}

	final void setActivateItem() {
		TableItem[] items = valueListTable.getSelection();
		if (items.length != 1)
			return;

		ValueList aValueList = (ValueList) items[0].getData();
		displayText.setText(aValueList.displayStr);
		valueText.setText(aValueList.value);
		inputValueText.setText(aValueList.valueStr);
	}

	/**
	 * Fills the table from the comma separated format attributes of the node.
	 * 
	 * @param node
	 */
	public void setXMLNode(XMLNode node) {
		String valueStr = node.getAttrValue("valueFormat");
		String focusInStr = node.getAttrValue("focusInTextFormat");
		String displayStr = node.getAttrValue("focusOutTextFormat");

		// If any of the three attributes is missing the method returns and the list is left as it
		// was. Entries are appended to any already present, not replacing them.
		if (valueStr == null || focusInStr == null || displayStr == null)
			return;

		int offset1 = 0, offset2 = 0, offset3 = 0;
		int idx1 = 0, idx2 = 0, idx3 = 0;

		// Walks the three strings in step, taking one comma-delimited segment from each per pass,
		// and stops as soon as any string has no further comma. For example "1,2", "a,b" and "x,y"
		// give the entry 1/a/x in the loop and 2/b/y after it.
		while (true) {
			idx1 = valueStr.indexOf(',', offset1);
			idx2 = focusInStr.indexOf(',', offset2);
			idx3 = displayStr.indexOf(',', offset3);

			if (idx1 == -1 || idx2 == -1 || idx3 == -1)
				break;

			String vStr = valueStr.substring(offset1, idx1);
			String fStr = focusInStr.substring(offset2, idx2);
			String dStr = displayStr.substring(offset3, idx3);
			ValueList aValueList = new ValueList(fStr, dStr, vStr);
			valueLists.addElement(aValueList);

			addTableItem(aValueList);

			offset1 = idx1 + 1;
			offset2 = idx2 + 1;
			offset3 = idx3 + 1;
		}

		// The text after the last comma used becomes the final entry, so at least one entry is
		// always added, with empty strings for empty attributes. If one attribute has more
		// segments, its leftover text, commas included, goes here: valueFormat "1,2,3" with "a,b"
		// and "x,y" yields value "2,3".
		String vStr = valueStr.substring(offset1);
		String fStr = focusInStr.substring(offset2);
		String dStr = displayStr.substring(offset3);
		ValueList aValueList = new ValueList(fStr, dStr, vStr);
		valueLists.addElement(aValueList);

		addTableItem(aValueList);
	}

	public void setValueToXMLNodeAttr(XMLNode node) {
		String valueStr = "";
		String displayStr = "";
		String focusStr = "";

		// Joins the entries with commas in list order, so three entries with values 1, 2 and 3
		// give valueFormat "1,2,3".
		for (int i = 0; i < valueLists.size(); i++) {
			ValueList aValueList = (ValueList) valueLists.elementAt(i);
			// Index zero marks the first entry. An empty list writes three empty
			// attributes.
			if (i == 0) {
				valueStr += aValueList.value;
				displayStr += aValueList.displayStr;
				focusStr += aValueList.valueStr;
			} else {
				valueStr += "," + aValueList.value;
				displayStr += "," + aValueList.displayStr;
				focusStr += "," + aValueList.valueStr;
			}
		}

		// focusInTextFormat takes valueStr, the input value, matching how setXMLNode reads it
		// back.
		node.setAttrValue("valueFormat", valueStr);
		node.setAttrValue("focusInTextFormat", focusStr);
		node.setAttrValue("focusOutTextFormat", displayStr);
	}

	private void addTableItem(ValueList aValueList) {
		TableItem item = new TableItem(valueListTable, SWT.NONE);
		item.setText(aValueList.value);
		item.setText(1,aValueList.valueStr);
		item.setText(2,aValueList.displayStr);

		// The row keeps its entry as data; deleteSelectedItem, updateSeletedItem and
		// setActivateItem all read it back from here.
		item.setData(aValueList);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}

/*
 * Modal SWT dialog that hosts a DataElementEditPanel for creating or editing one data-dictionary
 * element. Callers set the profile, dictionary, type-definition node, edited node, field id and
 * optional dictionary editor before open(). open() builds the panel and the OK and Cancel buttons,
 * places a 600x250 shell and runs its own event loop until the shell is disposed, then returns
 * result. OK validates through the panel, collects the node and hands it to the editor's
 * doInsertDataElement; Cancel yields null.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DataElementEditDialog extends Dialog {
	Object result;

	private XMLNode dataDictionary;

	private EditorProfile profile;

	private Shell shell;

	XMLNode editNode; // 编辑的节点

	DataElementEditPanel dataEditPanel;

	DataDictionaryEditPanel editor;

	private String fieldId = null;

	private XMLNode dataTypeDefNode = null;

	public void setEditor(DataDictionaryEditPanel editor) {
		this.editor = editor;
	}

	public void setDataTypeDefNode(XMLNode node) {
		dataTypeDefNode = node;
	}

	public DataElementEditDialog(Shell parent, int style) {
		super(parent, style);
	}

	public DataElementEditDialog(Shell parent) {
		this(parent, 0);
	}

	public void setDataDictionary(XMLNode d) {
		dataDictionary = d;
	}

	public void setProfile(EditorProfile p) {
		profile = p;
	}

	public void setXMLNode(XMLNode node) {
		editNode = node;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public Object open() {
		Shell parent = super.getParent();
		shell = new Shell(parent, SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);

		GridLayout gridLayout = new GridLayout();
		shell.setLayout(gridLayout);
		shell.setText(Messages.getString("DataElementEditDialog.Data_element_define_1"));
		GridData gridData = null;

		
		// fieldId is read only here, so setFieldId must be called before open to prefill the id
		// field.
		dataEditPanel=new DataElementEditPanel(shell,SWT.NONE,fieldId);
		dataEditPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// setEditNode must follow setDataTypeDefNode, because it selects the node's type among the
		// combo entries that call fills; without a profile none of the four inputs are applied.
		if (profile != null) {
			dataEditPanel.setEditorProfile(profile);
			dataEditPanel.setDataDictionary(dataDictionary);
			dataEditPanel.setDataTypeDefNode(dataTypeDefNode);
			dataEditPanel.setEditNode(editNode);
		}

		Composite composite = new org.eclipse.swt.widgets.Composite(shell, 0);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Button button_1 = new Button(composite, 0);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 80;
		button_1.setLayoutData(gridData);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// On failed validation the panel has already warned the user; the dialog stays
				// open and result is null.
				if (!isOK()) {
					result = null;
					return;
				}
				result = dataEditPanel.getEditNode();
				// The shell is closed only when an existing node is edited; for a new element it
				// stays open after each insertion, and result holds the last node inserted.
				if (editNode != null)
					dispose();
				// The editor receives the node in both the edit and the new case.
				if (editor != null) {
					editor.doInsertDataElement((XMLNode) result);
				}
			}
		});
		button_1.setText(Messages.getString("DataDictionarySelectDialog._____OK______2"));

		button_1 = new Button(composite, 0);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 80;
		button_1.setLayoutData(gridData);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		button_1.setText(Messages.getString("DataDictionarySelectDialog.___Cancel____3"));

		Rectangle bounds = shell.getDisplay().getBounds();
		// The dialog is centred horizontally and placed in the upper third: on a 1920x1080
		// display, x = (1920-600)/2 = 660 and y = (1080-250)/3 = 276.
		bounds.x = (bounds.width - 600) / 2;
		bounds.y = (bounds.height - 250) / 3;
		bounds.width = 600;
		bounds.height = 250;

		shell.setBounds(bounds);
		shell.open();

		// open blocks here; it returns only once OK on an existing node or Cancel disposes the
		// shell.
		Display display = parent.getDisplay();
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();

		return result;
	}

	boolean isOK() {
		return dataEditPanel.isOK();
	}

	public void dispose() {
		shell.dispose();
	}
}

package com.obmerex.ide.editor.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.flow.Messages;

import java.util.Vector;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Modal dialog listing the device definitions of a teller client (the children of a definition
 * node such as MSRDef.xml or passbookDef.xml: id, message, document) and returning the id of the
 * chosen one, or null on Cancel. The definition node must be set before open.
 */
public class DeviceDefSelectDialog extends Dialog {

	Object result;
	private XMLNode defNode;
	private Table table;
	private Shell shell;
	private final String title;
	private final String idKey;
	private final String nameKey;

	/**
	 * @param idKey, nameKey keys of the id and name column titles (bundle of editor.flow)
	 */
	protected DeviceDefSelectDialog(Shell parent, int style, String title, String idKey, String nameKey) {
		super(parent, style);
		this.title = title;
		this.idKey = idKey;
		this.nameKey = nameKey;
	}

	/**
	 * Blocks until the shell is disposed. OK or a double-click returns the id of the selected
	 * row (null when no row is selected).
	 */
	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setLayout(new GridLayout());
		shell.setText(title);

		table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn idColumn = new TableColumn(table, SWT.NONE);
		idColumn.setWidth(100);
		idColumn.setText(Messages.getString(idKey));
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(120);
		nameColumn.setText(Messages.getString(nameKey));
		TableColumn descColumn = new TableColumn(table, SWT.NONE);
		descColumn.setWidth(160);
		descColumn.setText(Messages.getString("TellerViewDefinePanel.Document_11")); //$NON-NLS-1$
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				result = getSelectedId();
				dispose();
			}
		});
		setXMLContent(defNode);

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Button okButton = new Button(composite, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 80;
		okButton.setLayoutData(gridData);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stored before dispose, since disposing the shell ends the loop in open.
				result = getSelectedId();
				dispose();
			}
		});
		okButton.setText(com.obmerex.ide.editor.client.teller.Messages.getString("DataDictionarySelectDialog._____OK______2")); //$NON-NLS-1$
		Button cancelButton = new Button(composite, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 80;
		cancelButton.setLayoutData(gridData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		cancelButton.setText(com.obmerex.ide.editor.client.teller.Messages.getString("DataDictionarySelectDialog.___Cancel____3")); //$NON-NLS-1$

		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 400) / 2;
		rect.y = (rect.height - 300) / 3;
		rect.width = 400;
		rect.height = 300;
		shell.setBounds(rect);

		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * One row per element child; "#text" children get none. The first row is selected.
	 */
	private void setXMLContent(XMLNode content) {
		table.removeAll();
		if (content == null)
			return;
		Vector childs = content.getChilds();
		if (childs == null)
			return;
		for (int i = 0; i < childs.size(); i++) {
			XMLNode def = (XMLNode) childs.elementAt(i);
			if ("#text".equals(def.getNodeName()))
				continue;
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(def.getStrAttrValue("id")); //$NON-NLS-1$
			item.setData(def);
			if (def.getAttrValue("message") != null) //$NON-NLS-1$
				item.setText(1, def.getAttrValue("message")); //$NON-NLS-1$
			if (def.getDocument() != null)
				item.setText(2, def.getDocument());
		}
		if (table.getItemCount() > 0)
			table.setSelection(0);
	}

	private String getSelectedId() {
		TableItem[] selects = table.getSelection();
		if (selects.length != 1)
			return null;
		return ((XMLNode) selects[0].getData()).getAttrValue("id"); //$NON-NLS-1$
	}

	public void dispose() {
		shell.dispose();
	}

	protected void setDefNode(XMLNode defNode) {
		this.defNode = defNode;
	}
}

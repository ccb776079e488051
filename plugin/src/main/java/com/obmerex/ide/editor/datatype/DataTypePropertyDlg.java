/*
 * Runs a modal two-tab dialog for editing one data type definition held as an XMLNode. The first
 * tab is a DataTypePropertyPanel and the second is an ElementAttributePanel for extra attributes.
 * Callers set the edited node, the definitions parent node and the newVersion flag, then call
 * open(). open() builds the widgets, loads the node into both panels and blocks in the event loop
 * until the shell is disposed. OK checks the node read back from the property panel and returns
 * it, while Cancel or closing the window returns null. When an existing node is edited, the panels
 * receive dataTypeNode.clone() rather than the node itself.
 */
package com.obmerex.ide.editor.datatype;

import com.obmerex.ide.editor.ElementAttributePanel;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DataTypePropertyDlg extends Dialog {
	/**
	 * Value returned by open(): the property panel's node after OK passes its checks, otherwise
	 * null, because nothing else assigns it.
	 */
	protected Object result;
	protected Shell shell;
	private ElementAttributePanel dataTypeAttrPanel;
	DataTypePropertyPanel propertyPanel;
	/**
	 * Handed to the property panel in init() to choose its flat single-page layout over the tabbed
	 * one, so it must be set before open().
	 */
	private boolean newVersion = false;

	public void setNewVersion(boolean flag) {
		this.newVersion = flag;
	}

	/**
	 * Node being edited, or null to create a new data type; init() replaces null with a fresh
	 * node, and the OK handler compares against it by identity.
	 */
	XMLNode dataTypeNode;
	/**
	 * Parent of the existing definitions, searched by id in the OK handler to reject duplicates;
	 * it must be set before OK is pressed.
	 */
	XMLNode dataTypeDefNode;

	public void setDataTypeDefNode(XMLNode dataTypeDefNode) {
		this.dataTypeDefNode = dataTypeDefNode;
	}

	public void setDataTypeNode(XMLNode dataTypeNode) {
		this.dataTypeNode = dataTypeNode;
	}

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 * @param style
	 */
	public DataTypePropertyDlg(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 */
	public DataTypePropertyDlg(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog
	 * 
	 * @return the result
	 */
	public Object open() {
		// createContents must run before init, because init hands nodes to the panels that
		// createContents creates.
		createContents();
		init();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Dispatches events until OK or Cancel disposes the shell, so open() returns only after
		// the dialog has closed.
		while (!shell.isDisposed()) {

			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 5;
		gridLayout.verticalSpacing = 1;
		gridLayout.marginHeight = 1;
		gridLayout.horizontalSpacing = 1;
		shell.setLayout(gridLayout);
		shell.setSize(746, 528);
		shell.setText("Data Type properties");

		final TabFolder tabFolder = new TabFolder(shell, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true));

		final TabItem propertyTabItem = new TabItem(tabFolder, SWT.NONE);
		propertyTabItem.setText(Messages.getString("DataType.propertyLabel")); //$NON-NLS-1$
		this.propertyPanel = new DataTypePropertyPanel(tabFolder, true,SWT.NONE);
		propertyTabItem.setControl(propertyPanel);

		final TabItem attrTabItem = new TabItem(tabFolder, SWT.NONE);
		attrTabItem.setText(Messages.getString("DataType.appendAttrLabel")); //$NON-NLS-1$
		dataTypeAttrPanel = new ElementAttributePanel(tabFolder, true,SWT.NONE);
		attrTabItem.setControl(dataTypeAttrPanel);

		final Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		final GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite.setLayout(gridLayout_1);

		final Button okButton = new Button(composite, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Reading the node writes the current field values into it, so it keeps these
				// edits even when a check below rejects them and the dialog stays open.
				XMLNode node = propertyPanel.getDataTypeDefXMLNode();
				String id = node.getAttrValue("id");
				if (id == null || id.length() == 0) {
					MessageDialog.openError(shell, "Error",
							"Please input proper dataType ID!");
					return;
				}
				String implClassName = node.getAttrValue("implClass");
				if (implClassName == null || implClassName.length() == 0) {
					MessageDialog.openError(shell, "Error",
							"Please input proper implement class name !");
					return;
				}
				XMLNode aNode = dataTypeDefNode.findChildNode(id);
				// A new data type may not reuse an id for which findChildNode returns any node.
				if (isNewDataType && aNode != null) {
					MessageDialog.openError(shell, "Error",
							"Duplicate Data Type ID !");
					return;
				}
				// When editing, a match passes only if it is the very node being edited;
				// dataTypeNode still refers to the original rather than the clone, so an unchanged
				// id passes if findChildNode returns that original.
				if (aNode != null && aNode != dataTypeNode) {
					MessageDialog.openError(shell, "Error",
							"Duplicate Data Type ID !");
					return;
				}

				result = node;
				shell.dispose();

			}
		});
		okButton.setLayoutData(new GridData(100, SWT.DEFAULT));
		okButton.setText("OK");

		final Button cancelButton = new Button(composite, SWT.NONE);

		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.dispose();
			}
		});
		cancelButton.setLayoutData(new GridData(100, SWT.DEFAULT));
		cancelButton.setText("Cancel");
	}

	/**
	 * Set by init() when no node was supplied, and read by the OK handler to apply the stricter
	 * duplicate check.
	 */
	boolean isNewDataType = false;

	private void init() {

		if (dataTypeNode == null) {
			isNewDataType = true;
			// A new node gets an empty attributes child up front so the attribute panel has a node
			// to edit; here the panels work on the node itself, not a clone.
			dataTypeNode = new XMLNode("dataType");

			XMLNode attrNode = new XMLNode("attributes");
			dataTypeNode.add(attrNode);

			propertyPanel.setNewVersion(newVersion);
			propertyPanel.setDataTypeDefXMLNode(dataTypeNode);

			dataTypeAttrPanel.setAttributesXMLNode(dataTypeNode
					.getChild("attributes"));

		} else {
			// The clone is what the panels edit and what OK returns as result; setNewVersion comes
			// before setDataTypeDefXMLNode because the panel picks its layout inside that call.
			XMLNode aNode = (XMLNode) dataTypeNode.clone();
			propertyPanel.setNewVersion(newVersion);
			propertyPanel.setDataTypeDefXMLNode(aNode);
			dataTypeAttrPanel.setAttributesXMLNode(aNode.getChild("attributes"));
		}

	}

}

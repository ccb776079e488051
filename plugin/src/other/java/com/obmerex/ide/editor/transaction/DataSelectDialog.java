/*
 * Modal SWT dialog that lets the user pick transaction data elements from a single-tab panel.
 * Callers set the data, dictionary and channel settings before calling open. setDatas strips data
 * groups and common-data references from the given vector in place. open builds the shell, wraps
 * the remaining nodes in a temporary parent node for the panel, and sizes the window to 600x400.
 * It then runs its own event loop until a button disposes the shell, returning the panel's
 * selected Vector for OK or null for Cancel.
 */
package com.obmerex.ide.editor.transaction;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.Messages;
import com.obmerex.ide.editor.data.TrxDataPanel;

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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * 数据选择对话框
 */
public class DataSelectDialog extends Dialog {
	/**
	 * Holds the caller's own vector, which setDatas edits in place.
	 */
	private Vector mciDatas = null;

	TrxDataPanel trxDataPanel;

	private XMLNode dataDictionary;

	private XMLNode channelSettings;

	/**
	 * Set by the button listeners and returned by open, and it keeps its value between calls to
	 * open.
	 */
	Object result;
	private Shell shell;

	public DataSelectDialog(Shell parent, int style) {
		super(parent, style);
	}

	public void setDatas(Vector mciDatas) {
		// The vector must not be null, since its size is read at once.
		this.mciDatas = mciDatas;
		// 去掉数据组和公共数据引用,删除后下标不前进
		for (int i = 0; i < mciDatas.size();) {
			XMLNode node = (XMLNode) mciDatas.elementAt(i);
			if ("dataGroup".equals(node.getNodeName())
					|| "refCommData".equals(node.getNodeName())) {
				mciDatas.remove(node);
			} else {
				i++;
			}
		}
	}

	public void setChannelSettings(XMLNode node) {
		this.channelSettings = node;
	}

	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
	}

	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL
				| SWT.RESIZE);

		GridLayout shellLayout = new GridLayout();
		shellLayout.numColumns = 2;
		shell.setLayout(shellLayout);
		shell.setText(Messages.getString("DataSelectDialog.Data_select_1"));

		TabFolder tabFolder = new TabFolder(shell, SWT.NONE);
		GridData tabFolderGridData = new GridData(GridData.FILL_BOTH);
		tabFolderGridData.horizontalSpan = 2;
		tabFolder.setLayoutData(tabFolderGridData);

		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(Messages.getString("Trx_Data"));
		trxDataPanel = new TrxDataPanel(tabFolder, SWT.NONE, true);
		tabItem.setControl(trxDataPanel);

		// The dictionary and channel settings reach the panel only if they were set before open.
		if (this.dataDictionary != null) {
			this.trxDataPanel.setDataDictionary(this.dataDictionary);
		}

		if (this.channelSettings != null) {
			this.trxDataPanel.setChannelSettings(this.channelSettings);
		}

		Composite composite = new Composite(shell, SWT.NONE);
		GridData compositeGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		compositeGridData.horizontalSpan = 2;
		composite.setLayoutData(compositeGridData);

		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		composite.setLayout(buttonLayout);

		Button okButton = new Button(composite, SWT.NONE);
		GridData okGridData = new GridData();
		okGridData.widthHint = 90;
		okButton.setLayoutData(okGridData);

		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				Vector retValues = trxDataPanel.getSelectedDatas();

				result = retValues;
				// Disposing the shell ends the event loop in open, which then returns this result.
				dispose();
			}
		});
		okButton.setText(Messages.getString("DataSelectDialog.OK_6")); //$NON-NLS-1$

		Button cancelButton = new Button(composite, SWT.NONE);
		GridData cancelGridData = new GridData();
		cancelGridData.widthHint = 90;
		cancelButton.setLayoutData(cancelGridData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		cancelButton.setText(Messages
				.getString("DataSelectDialog.Cancel_7")); //$NON-NLS-1$

		if (this.dataDictionary != null) {

			this.trxDataPanel.setDataDictionary(dataDictionary);
		}
		// The panel takes a parent node, so the filtered nodes are set as children of a temporary
		// node.
		if (this.mciDatas != null) {
			XMLNode aNode = new XMLNode("tmpDatasNode");
			aNode.setChilds(mciDatas);
			this.trxDataPanel.setDataXMLNode(aNode);
		}

		// Centres horizontally and places the window a third of the way down. On a 1920x1080
		// display, x=(1920-600)/2=660 and y=(1080-400)/3=226.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 600) / 2;
		rect.y = (rect.height - 400) / 3;
		rect.width = 600;
		rect.height = 400;
		shell.setBounds(rect);
		shell.open();

		Display display = parent.getDisplay();
		// Blocks the caller while events are dispatched, sleeping when the queue is empty, until a
		// button disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return result;
	}

	/**
	 * Needs open to have run first, since shell is only created there.
	 */
	public void dispose() {
		shell.dispose();
	}
}

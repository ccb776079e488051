/*
 * Modal dialog that lets the user pick one or several services from a ServiceMainPanel. The
 * setters only store settings; open reads them while building the panel, so they must be called
 * before open. open then runs the event loop until the shell is disposed and returns whatever the
 * OK or Cancel handler left in result.
 */
package com.obmerex.ide.editor.service;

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

public class ServiceSelectDialog extends Dialog {
	private XMLNode serviceNode;
	private EditorProfile profile;
	private Shell shell;
	private int mode;
	private String dataName = null;
	private String rootPath;
	private boolean editable;
	private boolean singleSelect;
	private String filterStr;
	
	public void setEditable(boolean value) {
		editable = value;
	}

	public void setSingleSelect(boolean value) {
		singleSelect = value;
	}

	public void setFilterStr(String value) {
		filterStr = value;
	}

	public ServiceSelectDialog(Shell parent, int style) {
		super(parent, style);
	}

	public ServiceSelectDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Set to the panel's selected services by OK and to null by Cancel; closing from the title bar
	 * leaves it as it was, initially null.
	 */
	Object result;

	public void setServiceNode(XMLNode node) {
		this.serviceNode = node;
	}

	public void setProfile(EditorProfile profile) {
		this.profile = profile;
	}

	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setLayout(new GridLayout());
		shell.setText(Messages.getString("ServiceSelectDialog.Service_define_1")); //$NON-NLS-1$
		// Single selection passes null as the panel's third argument; otherwise SWT.MULTI is
		// passed.
		if (singleSelect) {
			servicePanel = new ServiceMainPanel(shell, SWT.NONE, null);
		} else {
			servicePanel = new ServiceMainPanel(shell, SWT.NONE, SWT.MULTI);
		}
		servicePanel.setEditable(editable);
		servicePanel.setFilterStr(filterStr);
		servicePanel.setRootPath(this.rootPath);

		servicePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The profile is handed over only together with a service node; without a node the panel
		// gets neither.
		if (serviceNode != null) {
			servicePanel.setServiceEditorProfile(profile);
			servicePanel.setServiceXMLNode(serviceNode);
		}
		
		Composite cp = new Composite(shell, SWT.NONE);
		cp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout = new GridLayout();		
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		
	    cp.setLayout(gridLayout);
		Button button = new Button(cp, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 80;
		button.setLayoutData(gridData);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = servicePanel.getSelectedServices();
				dispose();
			}
		});
		button.setText(Messages
				.getString("DataDictionarySelectDialog._____OK______2")); //$NON-NLS-1$
		button = new Button(cp, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 80;
		button.setLayoutData(gridData);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		button.setText(Messages
				.getString("DataDictionarySelectDialog.___Cancel____3")); //$NON-NLS-1$
		// Centres the 680 by 500 window horizontally and places it a third of the free height
		// down. For example, on a 1920 by 1080 display x = (1920 - 680) / 2 = 620 and y = (1080 -
		// 500) / 3 = 193.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 680) / 2;
		rect.y = (rect.height - 500) / 3;
		rect.width = 680;
		rect.height = 500;
		shell.setBounds(rect);
		shell.open();
		Display display = parent.getDisplay();
		// Blocks the caller while still dispatching UI events, so open returns only after OK,
		// Cancel or closing the window disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	/**
	 * Created anew on each open and read by the OK handler.
	 */
	ServiceMainPanel servicePanel;

	/**
	 * Closes the shell, which ends the event loop in open.
	 */
	public void dispose() {
		shell.dispose();
	
	}
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
}

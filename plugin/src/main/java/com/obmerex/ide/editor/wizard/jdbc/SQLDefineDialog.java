/*
 * Shows a modal dialog that builds the insert, update, select or delete panel named by the SQL
 * type, compared without regard to case, and returns what that panel defines. The type, table
 * infos, data dictionary and profile must be set before open, since open passes them straight to
 * the new panel. open runs the event loop until the shell is disposed; OK stores the panel's
 * SQLDefineInfo and Cancel stores null before closing.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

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

public class SQLDefineDialog extends Dialog {
	/**
	 * Value returned by open; starts null and stays unchanged when the window is closed from its
	 * title bar.
	 */
	Object result;
	private XMLNode dataDictionary;
	private EditorProfile profile;
	private Shell shell;
	private String sqlType;
	private TableInfo[] tableInfos;
	private DeleteSQLDefinePanel deletePanel;
	private SelectSQLDefinePanel selectPanel;
	private UpdateSQLDefinePanel updatePanel;
	private InsertSQLDefinePanel insertPanel;

	public SQLDefineDialog(Shell parent, int style) {
		super(parent, style);
	}

	public SQLDefineDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	public void setTableInfos(TableInfo[] infos) {
		tableInfos = infos;
	}

	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
	}

	public void setProfile(EditorProfile profile) {
		this.profile = profile;
	}

	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setLayout(new GridLayout());
		shell.setText(new StringBuffer(String.valueOf(Messages.getString("SQLDefineDialog.Define_the__1"))).append(sqlType).append(Messages.getString("SQLDefineDialog._SQL_2")).toString()); //$NON-NLS-1$ //$NON-NLS-2$

		// Only the panel matching sqlType is created; an unknown or null type leaves all four
		// panels null, and OK then leaves result as it was.
		if ("Insert".equalsIgnoreCase(sqlType)) { //$NON-NLS-1$
			insertPanel = new InsertSQLDefinePanel(shell, SWT.NONE);
			insertPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
			insertPanel.setDataEditorProfile(profile);
			insertPanel.setDataDictionary(dataDictionary);
			insertPanel.setTableInfos(tableInfos);
		} else if ("Update".equalsIgnoreCase(sqlType)) { //$NON-NLS-1$
			updatePanel = new UpdateSQLDefinePanel(shell, SWT.NONE);
			updatePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
			updatePanel.setDataEditorProfile(profile);
			updatePanel.setDataDictionary(dataDictionary);
			updatePanel.setTableInfos(tableInfos);
		} else if ("Select".equalsIgnoreCase(sqlType)) { //$NON-NLS-1$
			selectPanel = new SelectSQLDefinePanel(shell, SWT.NONE);
			selectPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
			selectPanel.setDataEditorProfile(profile);
			selectPanel.setDataDictionary(dataDictionary);
			selectPanel.setTableInfos(tableInfos);
		} else if ("Delete".equalsIgnoreCase(sqlType)) { //$NON-NLS-1$
			deletePanel = new DeleteSQLDefinePanel(shell, SWT.NONE);
			deletePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
			deletePanel.setDataEditorProfile(profile);
			deletePanel.setDataDictionary(dataDictionary);
			deletePanel.setTableInfos(tableInfos);
		}
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		Button okButton = new Button(composite, SWT.NONE);
		GridData okData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		okData.widthHint = 80;
		okButton.setLayoutData(okData);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reads the panel before disposing the shell, since disposing the shell also
				// disposes the panel and its widgets.
				setResult();
				dispose();
			}
		});
		okButton.setText(Messages.getString("SQLDefineDialog._____OK______7")); //$NON-NLS-1$

		Button cancelButton = new Button(composite, SWT.NONE);
		GridData cancelData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		cancelData.widthHint = 80;
		cancelButton.setLayoutData(cancelData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		cancelButton.setText(Messages.getString("SQLDefineDialog.___Cancel____8")); //$NON-NLS-1$

		shell.open();
		Display display = parent.getDisplay();
		// Blocks here, dispatching events, until OK or Cancel disposes the shell or the user
		// closes the window.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	public void dispose() {
		shell.dispose();
	}

	public void setSQLType(String type) {
		sqlType = type;
	}

	/**
	 * Asks whichever panel open created for its SQLDefineInfo; when open has run once, at most one
	 * panel is non-null.
	 */
	final void setResult() {
		if (selectPanel != null) {
			result = selectPanel.getSQLDefineInfo();
		} else if (deletePanel != null) {
			SQLDefineInfo info = deletePanel.getSQLDefineInfo();
			result = info;
		} else if (updatePanel != null) {
			result = updatePanel.getSQLDefineInfo();
		} else if (insertPanel != null) {
			result = insertPanel.getSQLDefineInfo();
		}
	}
}

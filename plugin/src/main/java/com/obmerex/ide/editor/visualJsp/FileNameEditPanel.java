/*
 * Panel with a label, a text field and a ">>" button that opens a file dialog. A chosen file
 * becomes a path relative to the root given by setRootPath, with a leading "/WebContent/" dropped,
 * and is written into the text field; getFileName reads the field back. A file outside the root is
 * rejected with an error dialog.
 */
package com.obmerex.ide.editor.visualJsp;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FileNameEditPanel extends Composite {
	private String rootPath;
	private Text text;

	public FileNameEditPanel(org.eclipse.swt.widgets.Composite parent,
			int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		this.setLayout(gridLayout);

		Label label = new Label(this, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
		label.setText(Messages.getString("FileNameEditPanel.Selected_File_Name__1")); //$NON-NLS-1$

		text = new Text(this, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button button = new Button(this, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectFileName();
			}
		});
		button.setText(">>"); //$NON-NLS-1$

		setSize(500, 180);
	}

	public void setRootPath(String path) {
		rootPath = path;
	}

	public String getFileName() {
		return text.getText();
	}

	public void setFileName(String fileName) {
		if (fileName != null)
			text.setText(fileName);
	}

	/**
	 * Cancelling the dialog, or choosing a file outside the root, leaves the text field unchanged.
	 */
	final void selectFileName() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		if (rootPath != null) {
			dialog.setFilterPath(rootPath + "/WebContent/"); //$NON-NLS-1$
		}
		String fileName = null;
		String result = dialog.open();

		if (result != null) {
			fileName = result;
			// Backslashes become slashes, so both the prefix check and the stored result use
			// forward slashes.
			fileName = fileName.replace('\\', '/');
			if (rootPath == null) {
				// no root: the whole file name is kept
			} else if (!checkPath(rootPath, fileName)) {
				fileName = null;
				MessageDialog.openError(getShell(), "Error", //$NON-NLS-1$
						"Please select file from project's workspace path!"); //$NON-NLS-1$
			} else {
				// For example, root "C:/ws/proj" and choice "c:/ws/proj/WebContent/a.jsp" leave
				// "/WebContent/a.jsp" here and "a.jsp" after the next step. A file directly under
				// the root keeps its leading slash, as in "/x.jsp".
				fileName = fileName.substring(rootPath.length());
				
				if(fileName.startsWith("/WebContent/")) //$NON-NLS-1$
					fileName = fileName.substring("/WebContent/".length());
			}
		}

		if (fileName != null)
			text.setText(fileName);

	}

	/**
	 * When the root contains a colon, the first characters are compared ignoring case. The rest is
	 * a case-sensitive check that the name starts with the root.
	 */
	private boolean checkPath(String rootPath, String fileName) {
		int idx = 0;
		int colonIdx = rootPath.indexOf(":"); //$NON-NLS-1$
		// indexOf returning 0 means a prefix match; any other position, or -1, fails. In the colon
		// case both remainders start after the first character, so ":/ws/proj" must begin
		// ":/ws/proj/a.jsp".
		if (colonIdx != -1) {
			char rootDrive = rootPath.charAt(0);
			rootDrive = Character.toLowerCase(rootDrive);
			char fileDrive = fileName.charAt(0);
			fileDrive = Character.toLowerCase(fileDrive);
			if (rootDrive != fileDrive)
				return false;
			String rootRest = rootPath.substring(1);
			String fileRest = fileName.substring(1);

			idx = fileRest.indexOf(rootRest);
		} else {
			idx = fileName.indexOf(rootPath);
		}

		if (idx != 0)
			return false;

		return true;
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Left empty so the class can be subclassed, which SWT's Composite.checkSubclass otherwise
	 * refuses.
	 */
	protected void checkSubclass() {
	}

}

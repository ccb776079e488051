/*
 * Modal SWT dialog that shows the project's views in an MVCViewPanel and returns the one the user
 * picks. setInput must be called before open, because createContents passes the stored project and
 * views to the panel when the shell is built. open then runs its own event loop until the shell is
 * disposed, and returns result.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SelectViewDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	protected MVCViewPanel viewPanel;

	private XMLNode views = null;
	private IProject project = null;

	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public SelectViewDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog
	 * @param parent
	 */
	public SelectViewDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller by pumping events until the shell is disposed, so open returns only
		// after a button or the window close ends the dialog.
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
		GridLayout gridLayout = new GridLayout();
		shell.setLayout(gridLayout);
		shell.setSize(500, 375);
		shell.setText("选择页面");

		viewPanel = new MVCViewPanel(shell, SWT.NONE);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewPanel.setLayoutData(gridData);
		viewPanel.setInput(project, views, false);

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData());
		composite.setLayout(new FillLayout());

		Button button = new Button(composite, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The confirm button takes the panel's current selection as the result, and cancel
				// sets it to null; closing from the title bar leaves result as it was, which is
				// null on first use.
				result = viewPanel.getSelect();
				shell.dispose();
			}
		});
		button.setText("选定");

		Button button_1 = new Button(composite, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.dispose();
			}
		});
		button_1.setText("取消");
	}

	public void setInput(IProject project, XMLNode views) {
		this.project = project;
		this.views = views;
	}

}

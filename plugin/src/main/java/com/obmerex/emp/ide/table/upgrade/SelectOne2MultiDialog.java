/*
 * Dialog that asks how a one-to-many relation is committed: false means step by step, true means
 * in one step. Two radio buttons write directly into commitWay, and the caller reads it through
 * isCommitWay after the dialog closes. Because clicks update the field at once, isCommitWay
 * returns the last clicked choice whichever button closed the dialog.
 */
package com.obmerex.emp.ide.table.upgrade;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SelectOne2MultiDialog extends TitleAreaDialog {

	/**
	 * true selects one-step commit and false selects step-by-step commit; the value comes from the
	 * constructor or from setCommitWay.
	 */
	boolean commitWay;
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public SelectOne2MultiDialog(Shell parentShell,boolean commitWay) {
		super(parentShell);
		this.commitWay = commitWay;
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle("提交方式选择");
		setMessage("请选择一对多的提交方式是分步提交或者一步提交");
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(1, true));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label label_1 = new Label(container, SWT.NONE);
		label_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		label_1.setText("请您确认自动构造出的一对多提交方式是分步提交或者一步提交！");
		
		// Radio for step-by-step commit, the false value of commitWay.
		final Button button = new Button(container, SWT.RADIO);
		button.setText("分步提交");
		// The radio matching the constructor value of commitWay starts selected. commitWay keeps
		// that value until a radio is clicked.
		button.setSelection(!commitWay);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clicking this radio records false immediately, without waiting for OK.
				commitWay = false;
				super.widgetSelected(e);
			}
		});
		
		final Button button_1 = new Button(container, SWT.RADIO);
		button_1.setText("一步提交");
		// Starts selected only when commitWay is true, so exactly one of the two radios is on
		// initially.
		button_1.setSelection(commitWay);
		button_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Records true immediately on click.
				commitWay = true;
				super.widgetSelected(e);
			}
		});
		
		return area;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// 450 by 250 pixels is enough for the title area, the prompt and the two radios.
		return new Point(450, 250);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("一对多提交方式选择");
	}

	public boolean isCommitWay() {
		return commitWay;
	}

	/**
	 * Affects the initial radio only if called before the dialog area is built; afterwards the
	 * radios are not updated.
	 */
	public void setCommitWay(boolean commitWay) {
		this.commitWay = commitWay;
	}
}

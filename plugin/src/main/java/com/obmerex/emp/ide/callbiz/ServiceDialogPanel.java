/*
 * Shows a modal dialog for editing a local service id and a destination service id, then lets the
 * caller read the edited values back. open builds the widgets with createContents and runs the
 * display's event loop until the shell is disposed, so it blocks the caller. The confirm button
 * copies both text fields into the id fields before closing, while cancel closes without copying.
 * After open returns, callers check getConfirm and, if true, read getServiceId and
 * getDestServiceId.
 */
package com.obmerex.emp.ide.callbiz;

import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ServiceDialogPanel extends Dialog {

	Text destSerText;
	Text serText;
	protected Object result;
	protected Shell shell;
	String serviceId;
	String destServiceId;
	/**
	 * Starts false and only the confirm button sets it true. Closing with the window's own close
	 * button keeps false and the ids as passed in.
	 */
	boolean confirm = false;

	/**
	 * Both ids must be non-null, because createContents passes them to Text.setText, which rejects
	 * null.
	 */
	public ServiceDialogPanel(Shell parent, int style, String serviceId,
			String destServiceId) {
		super(parent, style);
		this.serviceId = serviceId;
		this.destServiceId = destServiceId;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Each pass handles one pending event or sleeps until one arrives, and the loop ends only
		// when a button handler or the window's close button disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		GridLayout gridLayout = new GridLayout();
		// Two columns put each label beside its text field, so the two buttons share the third
		// row, confirm on the left and cancel on the right.
		gridLayout.numColumns = 2;
		shell.setLayout(gridLayout);
		shell.setBackground(SWTResourceManager.getColor(240, 240, 240));
		shell.setSize(500, 115);
		shell.setText("服务影射定义");

		Label serviceIdLabel = new Label(shell, SWT.NONE);
		serviceIdLabel.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
				"icons/tag_red.png"));
		serviceIdLabel.setBackground(SWTResourceManager.getColor(240, 240, 240));
		serviceIdLabel.setAlignment(SWT.CENTER);
		serviceIdLabel.setText("本地服务ID");

		serText = new Text(shell, SWT.BORDER);
		GridData gd_serText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		serText.setLayoutData(gd_serText);
		serText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		serText.setText(this.serviceId);

		Label destServiceIdLabel = new Label(shell, SWT.NONE);
		destServiceIdLabel.setBackground(SWTResourceManager.getColor(240, 240, 240));
		destServiceIdLabel.setAlignment(SWT.CENTER);
		destServiceIdLabel.setText("对方服务ID");

		destSerText = new Text(shell, SWT.BORDER);
		GridData gd_destText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		destSerText.setLayoutData(gd_destText);
		destSerText.setText(this.destServiceId);

		Button btnNewButton = new Button(shell, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				confirm = true;
				// The texts are read before dispose because a disposed Text can no longer be read.
				serviceId = serText.getText();
				destServiceId = destSerText.getText();
				dispose();
			}
		});
		btnNewButton.setText("确定");

		Button canButton = new Button(shell, SWT.NONE);
		canButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The ids are left as passed in, so the getters still return the original values
				// after a cancel.
				confirm = false;
				shell.dispose();
			}
		});
		canButton.setText("取消");
	}

	public String getServiceId() {
		return this.serviceId;
	}

	public String getDestServiceId() {
		return destServiceId;
	}

	/**
	 * Only valid once createContents has run, since shell is null before that, and disposing it
	 * ends the loop in open.
	 */
	public void dispose() {
		shell.dispose();
	}

	public boolean getConfirm() {
		return confirm;
	}
}

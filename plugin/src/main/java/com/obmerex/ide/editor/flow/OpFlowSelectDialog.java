/*
 * Shows OpFlowFramePanel in a modal resizable shell so the user can pick a flow. Set the flow node
 * and profile before calling open(), because open builds the panel and applies only those already
 * set. open then runs an event loop until OK (with a current flow) or Cancel disposes the shell,
 * and returns the chosen OpFlowWrapper or null.
 */
package com.obmerex.ide.editor.flow;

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

public class OpFlowSelectDialog extends Dialog {

	/**
	 * Value returned by open: the panel's current flow after OK, null after Cancel.
	 */
	Object result;

	private Shell shell;

	private XMLNode flowNode;

	private EditorProfile profile;

	OpFlowFramePanel flowFramePanel;

	public OpFlowSelectDialog(Shell parent, int style) {
		super(parent, style);
	}

	public OpFlowSelectDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	public void setFlowNode(XMLNode flowNode) {
		this.flowNode = flowNode;
	}

	public void setProfile(EditorProfile profile) {
		this.profile = profile;
	}

	public Object open() {
		//create Dialog Shell
		Shell parent = getParent();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setLayout(new GridLayout());
		shell.setText(Messages.getString("FlowSelectDialog.Main_Flow_select_1")); //$NON-NLS-1$

		flowFramePanel = new OpFlowFramePanel(shell, SWT.NONE);
		if (profile != null)
			flowFramePanel.setEditorProfile(profile);
		if (flowNode != null)
			flowFramePanel.setXMLNode(flowNode);

		GridData flowFrmParam = new GridData(GridData.FILL_BOTH);
		flowFramePanel.setLayoutData(flowFrmParam);

		Composite composite_2 = new Composite(shell, SWT.NONE);
		GridData composite_2LData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		composite_2.setLayoutData(composite_2LData);
		GridLayout composite_2Layout = new GridLayout();
		composite_2Layout.numColumns = 2;
		composite_2.setLayout(composite_2Layout);

		Button okButton = new Button(composite_2, SWT.NONE);
		GridData okButtonLData = new GridData();
		okButtonLData.widthHint = 79;
		okButton.setLayoutData(okButtonLData);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = flowFramePanel.getSelectedDatas();
				// OK with no current flow does nothing, and the dialog stays open.
				if (result == null) {
					return;
				}
				dispose();
			};
		});
		okButton.setText(Messages.getString("FlowSelectDialog.OK_2")); //$NON-NLS-1$

		Button cancelButton = new Button(composite_2, SWT.NONE);
		GridData cancelButtonLData = new GridData();
		cancelButtonLData.widthHint = 71;
		cancelButton.setLayoutData(cancelButtonLData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		cancelButton.setText(Messages.getString("FlowSelectDialog.Cancel_3")); //$NON-NLS-1$

		// Centres a 1000x600 window horizontally and puts it a third of the way down; on a
		// 1920x1080 display, x = 460 and y = 160.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 1000) / 2;
		rect.y = (rect.height - 600) / 3;
		rect.width = 1000;
		rect.height = 600;
		shell.setBounds(rect);

		shell.open();
		Display display = parent.getDisplay();
		// Blocks the caller until either button disposes the shell or it is closed; only then is
		// result returned.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	public void dispose() {
		shell.dispose();
	}
}

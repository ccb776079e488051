/*
 * Shows a fixed-size modal dialog for editing an action component's icon path, wrapper, editor and
 * wizard class names, a visibility choice and a document text. open() builds the widgets, then
 * runs its own event loop and does not return until the shell is disposed. OK copies each field's
 * text into NewMCIActionComponentWizard through its static setMainAttrMap and then disposes the
 * shell. Cancel only disposes it, so nothing is written.
 */
package com.obmerex.ide.plugin.wizards;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ActionMoreInfoDialog extends Dialog {
	private Text childElementsText;
	/**
	 * These fields are assigned in open() and read by the OK handler, so they are null until
	 * open() has run.
	 */
	Text wizardClassText ,editClassText,wrapperClassText,iconNameText,documentText;
	Combo visableCombo;
	private Object result;
	private Shell shell;

	public ActionMoreInfoDialog(Shell parent, int style) {
		super(parent,style);
	}

	public ActionMoreInfoDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Makes the dialog visible.
	 */
	public Object open() {
		Shell parent = this.getParent();
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setLayout(new GridLayout());
		shell.setText("EMP Action\u5c5e\u6027\u8bbe\u5b9a");//$NON-NLS-1$
		
		// 窗口在屏幕上居中放置
        Rectangle rect = shell.getDisplay().getBounds();
        // x and y are computed from the display size before width and height are overwritten, so
        // the order of these four assignments matters. For a 1920x1080 display, x = (1920-490)/2 =
        // 715 and y = (1080-400)/3 = 226, so the dialog is centred horizontally and placed a third
        // of the way down.
        rect.x = (rect.width - 490) / 2;
        rect.y = (rect.height - 400) / 3;
        rect.width = 490;
        rect.height = 400;
        shell.setBounds(rect);
		
		
		   

		Group group = new Group(shell, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		group.setLayout(gridLayout_1);
		group.setText("\u5c5e\u6027\u8bbe\u5b9a");//$NON-NLS-1$
		GridData gridData_3 = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData_3.heightHint = 284;
		gridData_3.widthHint = 445;
		group.setLayoutData(gridData_3);
		gridLayout_1.numColumns = 2;

		Group group3 = new Group(group, SWT.NONE);
		// group3 has no layout manager, so every child below is placed with absolute setBounds.
		// The 432 by 239 size hints keep the group large enough for those positions.
		GridData gridData_2 = new GridData(432, 239);
		group3.setLayoutData(gridData_2);

		Label displaynameLabel = new Label(group3, SWT.NONE);
		displaynameLabel.setText("\u56fe\u6807\u540d\u79f0");//$NON-NLS-1$
		displaynameLabel.setBounds(10, 13, 66, 18);
		Label accessLabel = new Label(group3, SWT.NONE);
		accessLabel.setText("\u7ec4\u4ef6\u53ef\u89c1");//$NON-NLS-1$
		accessLabel.setBounds(10, 38, 50, 12);
		visableCombo = new Combo(group3, SWT.READ_ONLY);
		visableCombo.setBounds(82, 35, 336, 20);
		visableCombo.add("true");
		visableCombo.add("flase");
		// The combo is read-only and disabled, so index 0 stays selected and its text is the value
		// that gets saved.
		visableCombo.select(0);
		visableCombo.setEnabled(false);
		
		Label descriptionLabel = new Label(group3, SWT.NONE);
		descriptionLabel.setText("\u7ec4\u4ef6\u63cf\u8ff0");//$NON-NLS-1$
		descriptionLabel.setBounds(10, 216, 66, 12);
		documentText = new Text(group3, SWT.BORDER);
		documentText.setBounds(82, 194, 336, 44);
		documentText.setText("\u5c5e\u6027\u540d\u79f0\uff1a");//$NON-NLS-1$

		
		iconNameText = new Text(group3, SWT.BORDER);
		iconNameText.setBounds(82, 10, 336, 20);
		iconNameText.setText("/images/newElement.gif");
		
		wrapperClassText = new Text(group3, SWT.BORDER);
		wrapperClassText.setBounds(85, 74, 336, 21);
		wrapperClassText.setText("com.obmerex.ide.editor.visualflow.ActionElementWrapper");
		
		Label wrapperclassLabel = new Label(group3, SWT.NONE);
		wrapperclassLabel.setText("\u5305\u88c5\u7c7b");//$NON-NLS-1$
		wrapperclassLabel.setBounds(10, 77, 72, 18);
		
		// Hidden when created, so it offers no action; the button at 116 is the same.
		Button button_2_1 = new Button(group3, SWT.NONE);
		button_2_1.setBounds(370, 73, 48, 22);
		button_2_1.setText(">>");
		button_2_1.setVisible(false);
		
		Label wrapperclassLabel_1 = new Label(group3, SWT.NONE);
		wrapperclassLabel_1.setBounds(10, 101, 72, 18);
		wrapperclassLabel_1.setText("\u7f16\u8f91\u5668\u7c7b");
		
		editClassText = new Text(group3, SWT.BORDER);
		editClassText.setBounds(85, 98, 336, 21);
		
		Button button_2_1_1 = new Button(group3, SWT.NONE);
		button_2_1_1.setBounds(370, 97, 48, 22);
		button_2_1_1.setText(">>");
		button_2_1_1.setVisible(false);
		
		
		Label wrapperclassLabel_2 = new Label(group3, SWT.NONE);
		wrapperclassLabel_2.setBounds(10, 125, 72, 18);
		wrapperclassLabel_2.setText("\u5411\u5bfc\u7c7b");
		
		wizardClassText = new Text(group3, SWT.BORDER);
		wizardClassText.setBounds(85, 122, 336, 21);

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Button button = new Button(composite, SWT.NONE);
		// Saving is tied to selection, like Cancel, so a keyboard press of this button also
		// saves.
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The texts are read before dispose(), because getText on a disposed widget throws
				// an SWTException. Each value is stored under a fixed key.
				if (isOK()) {
					//保存用户输入数据
					NewMCIActionComponentWizard.setMainAttrMap("iconName", iconNameText.getText());//$NON-NLS-1$
					NewMCIActionComponentWizard.setMainAttrMap("wrapperClass", wrapperClassText.getText());//$NON-NLS-1$
					NewMCIActionComponentWizard.setMainAttrMap("editClass", editClassText.getText());//$NON-NLS-1$
					NewMCIActionComponentWizard.setMainAttrMap("wizardClass", wizardClassText.getText());//$NON-NLS-1$
					NewMCIActionComponentWizard.setMainAttrMap("visable", visableCombo.getText());//$NON-NLS-1$
					NewMCIActionComponentWizard.setMainAttrMap("document", documentText.getText());//$NON-NLS-1$

				
					dispose();
				} else {
					MessageDialog.openError(new Shell(), "error", "\u8bf7\u586b\u5199\u5fc5\u6dfb\u7684\u9879\u76ee");//$NON-NLS-1$
				}
			}
		});
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = 80;
		button.setLayoutData(gridData);
		button.setText("\u786e\u5b9a");//$NON-NLS-1$

		Button button_1 = new Button(composite, SWT.NONE);
		GridData gridData_1 = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData_1.widthHint = 80;
		button_1.setLayoutData(gridData_1);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dispose();
			}
		});
		button_1.setText("\u53d6\u6d88");//$NON-NLS-1$

		shell.open();
		// 处理事件
		Display display = parent.getDisplay();
		// Closing through the window's close box also disposes the shell, which ends this loop
		// without saving.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Gate for the OK button. True saves and closes the dialog; false shows the error box and
	 * keeps the dialog open.
	 */
	boolean isOK() {
		return true;
	}

	public void dispose() {
		shell.dispose();
	}
}

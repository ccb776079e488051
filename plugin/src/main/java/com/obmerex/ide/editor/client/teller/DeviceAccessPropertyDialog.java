/*
 * Shows a modal, resizable window that wraps a DeviceAccessPropertyPanel for editing one
 * device-access XML node. The setters only store references, and open passes them to the panel
 * when it builds the window, so they must be called before open. open then runs its own event loop
 * and blocks until the shell is disposed. It returns the edited node when OK is pressed and null
 * on Cancel. The OK result is the same node that was passed in, now carrying the form's values.
 */
package com.obmerex.ide.editor.client.teller;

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

public class DeviceAccessPropertyDialog extends Dialog {

	/**
	 * Filled by the button listeners before the shell is disposed and returned by open. Closing
	 * the window with its title-bar button leaves it unchanged, which is null unless an earlier
	 * open set it.
	 */
	Object result;
	private XMLNode deviceAccessNode;
	private XMLNode passbookDefNode;
	private XMLNode msrDefNode;
	private XMLNode receiptDefNode;
	private EditorProfile functionProfile;
	private XMLNode functionNode;
	DeviceAccessPropertyPanel deviceAccessPropertyPanel;
	private Shell shell;
	public DeviceAccessPropertyDialog(Shell parent, int style) {
		super(parent, style);
	}
	public DeviceAccessPropertyDialog(Shell parent) {
		this(parent, 0);
	}

	public Object open() {
	
		Shell parent = getParent();
		// APPLICATION_MODAL blocks input to the other windows of the application while this dialog
		// is open.
		shell = new Shell(parent, SWT.RESIZE|SWT.APPLICATION_MODAL|SWT.TITLE|SWT.BORDER|SWT.CLOSE);
		shell.setLayout(new GridLayout());
		shell.setText("Device access properties"); //$NON-NLS-1$
		
		deviceAccessPropertyPanel = new DeviceAccessPropertyPanel(shell,SWT.NONE);
		deviceAccessPropertyPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The panel reads the node's attributes into its widgets at this point, so the device
		// access node must not be null when open is called.
		deviceAccessPropertyPanel.setDeviceAccessNode(deviceAccessNode);
		deviceAccessPropertyPanel.setMsrDefNode(msrDefNode);
		deviceAccessPropertyPanel.setPassbookDefNode(passbookDefNode);
		deviceAccessPropertyPanel.setFunctionProfile(functionProfile);
		deviceAccessPropertyPanel.setFunctionNode(functionNode);
		deviceAccessPropertyPanel.setReceiptDefNode(receiptDefNode);
		
		Composite composite = new Composite(shell,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns=2;
		composite.setLayout(gridLayout);
		
		
		Button button = new Button(composite,SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd.widthHint = 80;
		button.setLayoutData(gd);
		
		button.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				// The panel writes the form fields back into the node it was given, so the
				// caller's node is changed even when the return value is ignored.
				result = deviceAccessPropertyPanel.getDeviceAccessNode();
				dispose();
			}
		});
		button.setText(Messages.getString("DataDictionarySelectDialog._____OK______2"));
		
		Button button_1 = new Button(composite,SWT.NONE);
		GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd1.widthHint = 80;
		button_1.setLayoutData(gd1);
		
		button_1.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				result = null;
				dispose();
			}
		});
		button_1.setText(Messages.getString("DataDictionarySelectDialog.___Cancel____3"));
		
		// Centres the 400x300 window horizontally and places it a third of the way down the
		// screen. For example, on a 1920x1080 display x = (1920-400)/2 = 760 and y = (1080-300)/3
		// = 260.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x=(rect.width - 400)/2;
		rect.y=(rect.height-300)/3;
		rect.width=400;
		rect.height=300;
		shell.setBounds(rect);
		shell.open();
		
		
		Display display = parent.getDisplay();
		// Runs the event loop here until one of the buttons disposes the shell, which is what
		// makes open block and return the result.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	/**
	 * Disposing the shell ends the loop in open; this must only be called after open has created
	 * the shell.
	 */
	public void dispose(){
		shell.dispose();	
	}
	public void setDeviceAccessNode(XMLNode node){
		deviceAccessNode = node;
	}
	public void setMsrDefNode(XMLNode msrDefNode) {
		this.msrDefNode = msrDefNode;
	}
	public void setPassbookDefNode(XMLNode passbookDefNode) {
		this.passbookDefNode = passbookDefNode;
	}
	public void setFunctionNode(XMLNode functionNode) {
		this.functionNode = functionNode;
	}
	public void setFunctionProfile(EditorProfile functionProfile) {
		this.functionProfile = functionProfile;
	}
	public void setReceiptDefNode(XMLNode node) {
		receiptDefNode = node;		
	}
}

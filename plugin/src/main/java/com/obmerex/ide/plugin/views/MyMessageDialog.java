/*
 * Extends the JFace message dialog with a multi-line text area below the message that holds extra
 * information. The extra text can be set before or after the area is built. setAdditionInfo stores
 * it, and createCustomArea copies it into the widget, so whichever of the two runs second fills
 * the text.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MyMessageDialog extends MessageDialog{

	
	Control customerCtrl;
	private String msg ;
	
	public MyMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		
	}
	
	public static void openInformation(Shell parent, String title, String message,String additionMessage){
		// There is one OK button, and index 0 makes it the default; open() then blocks until the
		// dialog closes.
		MyMessageDialog dialog = new MyMessageDialog(parent, title, null, message, INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
		dialog.setAdditionInfo(additionMessage);
		dialog.open();
	}

	protected Control createCustomArea(Composite parent) {
		customerCtrl = new Text(parent,SWT.MULTI);
		if(null!=msg){
			((Text)customerCtrl).setText(msg);
		}
		return customerCtrl;
	}
	
	
	protected void setAdditionInfo(String msg){
		this.msg = msg ;
		if(null!= msg && null!= customerCtrl){
			((Text)customerCtrl).setText(msg);
		}
	}
}

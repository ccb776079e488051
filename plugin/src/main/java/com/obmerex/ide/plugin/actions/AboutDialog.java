/*
 * Modal About window laid out with absolute SWT coordinates. A caller may first pass stored
 * licence text to setLicenceStr, which keeps it only when the ID after "Product ID:" passes
 * SenquenceNoChecker.checkSequenceNo once dashes are removed. open then shows that text read-only
 * or, when none was accepted, adds a field and button that check a typed ID, display it with the
 * current user name and save it to licence.txt. open blocks in its own event loop until the shell
 * is disposed, then releases its two images.
 */
package com.obmerex.ide.plugin.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 本类代表关于对话框
 * 
 */
public class AboutDialog extends Dialog {
	/**
	 * Created only in open when no licence text was accepted, so it stays null otherwise.
	 */
	Text licenceText;
	Text licenceDispText;
	private Shell shell;
	private Image bannerImage;
	private Image iconImage;
	/**
	 * Null unless setLicenceStr accepted a value; it must be set before open to be shown.
	 */
	private String licenceStr=null;

	/**
	 * Construct a new instance.
	 * 
	 */
	public AboutDialog(Shell parent, int style) {
		super(parent, style);
	}
	/**
	 * Construct a new instance.
	 * 
	 */
	public AboutDialog(Shell parent) {
		this(parent, 0);
	}
	/**
	 * 本方法的功能是设置licence。
	 * 
	 */
	public void setLicenceStr(String value){
		try
		{
			// The ID starts 11 characters after the marker, the marker's own length: "Product ID:
			// AB-12" yields " AB-12", trimmed to "AB-12".
			int idx = value.indexOf("Product ID:");
			String licence = value.substring(idx + 11).trim();
			// Copies every non-dash character and counts them, so "AB-12" becomes "AB12" with
			// count 4.
			char[] tmp = new char[licence.length()];
			int count=0;
			for(int i=0; i<licence.length(); i++)
			{
				char chr = licence.charAt(i);
				if(chr!='-')
					tmp[count++] = chr;
			}
			licence = new String(tmp, 0, count);
			// On a failed check the field keeps its earlier value; on success the whole input, not
			// the stripped ID, is stored.
			if(!com.obmerex.util.productid.SenquenceNoChecker.checkSequenceNo(licence))
				return;
			
			licenceStr = value;
		}
		catch(Exception e){
			return;
		}
	}

	/**
	 * Open the dialog and run its event loop until the shell is closed.
	 * 
	 */
	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText("About EMP IDE");
		Rectangle rect=shell.getDisplay().getBounds();
		// Centres a 610x380 window horizontally and a third of the way down: on a 1280x1024
		// display x=(1280-610)/2=335 and y=(1024-380)/3=214.
		rect.x=(rect.width-610)/2;
		rect.y=(rect.height-380)/3;
		rect.width=610;
		rect.height=380;
		shell.setBounds(rect);
		iconImage = new Image(null, com.obmerex.ide.plugin.ECCIDEPlugin.getFile("icons/ide.gif"));
		if(iconImage!=null)
		 	shell.setImage(iconImage);
		
		// Banner image
		Label bannerLabel = new Label(shell, SWT.NONE);
		bannerImage = new Image(null, com.obmerex.ide.plugin.ECCIDEPlugin.getFile("icons/banner.gif"));
		if(bannerImage!=null)
		 	bannerLabel.setImage(bannerImage);
		bannerLabel.setBounds(15, 10, 80, 213);
		
		
		
		//OK Button
		Button okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
					// Disposing the shell ends the event loop in open.
					dispose();
			}
		});
		okButton.setBounds(485, 270, 100, 25);
		okButton.setText(com.obmerex.ide.plugin.actions.Messages.getString("AboutDialog.OK_3"));
		
		Label titleLabel = new Label(shell, SWT.WRAP);
		titleLabel.setBounds(135, 15, 415, 50);
		titleLabel.setText("About EMP IDE");
		
		Label licenceLabel = new Label(shell, SWT.NONE);
		licenceLabel.setBounds(135, 65, 210, 25);
		licenceLabel.setText(com.obmerex.ide.plugin.actions.Messages.getString("AboutDialog.This_product_license_to__5"));
		
		licenceDispText = new Text(shell, SWT.MULTI|SWT.READ_ONLY|SWT.BORDER);
		licenceDispText.setBounds(135, 95, 340, 75);
		
		Label separatorLabel = new Label(shell, SWT.SEPARATOR|SWT.HORIZONTAL);
		separatorLabel.setBounds(5, 240, 585, 15);
		
		Label warningLabel = new Label(shell, SWT.WRAP);
		warningLabel.setBounds(10, 270, 455, 70);
		warningLabel.setText(com.obmerex.ide.plugin.actions.Messages.getString("AboutDialog.Warning__this_product_was_protected_by__6"));
		
		// Chosen by setLicenceStr: with no accepted licence an entry row is added, otherwise the
		// accepted text fills the read-only box.
		if(licenceStr==null)
		{
			Label licenceIdLabel = new Label(shell, SWT.NONE);
			licenceIdLabel.setBounds(115, 190, 85, 20);
			licenceIdLabel.setText(com.obmerex.ide.plugin.actions.Messages.getString("AboutDialog.LicenceID__1"));
			
			licenceText = new Text(shell, SWT.BORDER);
			licenceText.setBounds(205, 185, 185, 25);
			Button inputLicenceButton = new Button(shell, SWT.NONE);
			inputLicenceButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					String licenceId = licenceText.getText();
					// An empty field is ignored without any message.
					if(licenceId.length()==0)
						return;
					
					if(!com.obmerex.util.productid.SenquenceNoChecker.checkSequenceNo(licenceId))
					{
						org.eclipse.jface.dialogs.MessageDialog.openError(getParent(), "Error", com.obmerex.ide.plugin.actions.Messages.getString("AboutDialog.Invalid_senquence_No._3"));
						return;
					}
					
					// Builds the same "Product ID: " form that setLicenceStr parses: the user
					// name, a newline, then the marker and the typed ID.
					String userName = System.getProperty("user.name");
					String licenceInfo = userName+"\nProduct ID: "+licenceId;
					
					licenceDispText.setText(licenceInfo);
					com.obmerex.ide.plugin.ECCIDEPlugin.saveFile("licence.txt", licenceInfo);
				}
			});
			inputLicenceButton.setBounds(400, 185, 100, 25);
			inputLicenceButton.setText(com.obmerex.ide.plugin.actions.Messages.getString("AboutDialog.inputLicence_6"));
		}
		else
			licenceDispText.setText(licenceStr);
		
		
		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// The images are released only after the loop ends, since the shell and banner label show
		// them until then.
		if (bannerImage != null)
			bannerImage.dispose();
		if (iconImage != null)
			iconImage.dispose();
		return null;
	}
	
	/**
	 * Dispose the dialog.
	 * 
	 */
	public void dispose() {
		// shell is assigned in open, so this works only after open has run.
		shell.dispose();
	}
}

/*
 * Shows a JFace dialog around a DataDicSelectPanel1 for picking template data. The three setters
 * must be called before the dialog opens, because createDialogArea passes their values to the
 * panel when it builds the area. When OK is pressed, buttonPressed copies the panel's selection
 * into result; any other button sets result to null, and getSelectDatas returns that value.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CommonDataSelectDialog extends Dialog {
	private DataDicSelectPanel1 commonDataPanel;
	private EditorProfile dataProfile;
	private XMLNode dataDictionary;
	private XMLNode commonDataNode;
	private Vector result;


	public CommonDataSelectDialog(Shell parentShell) {
		super(parentShell);
	}

	public CommonDataSelectDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		commonDataPanel = new DataDicSelectPanel1(parent,false, false,0);
		commonDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		commonDataPanel.setAccess(false);
		commonDataPanel.setDataDictionaryEditorProfile(dataProfile);
		commonDataPanel.setDataDictionary(dataDictionary);
		commonDataPanel.setDataXMLNode(commonDataNode);
		return commonDataPanel;

	}
	public void setCommonDataNode(XMLNode commonDataNode) {
		this.commonDataNode = commonDataNode;
	}
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}
	public void setDataProfile(EditorProfile dataProfile) {
		this.dataProfile = dataProfile;
	}	
	
	public Vector getSelectDatas(){
		return result;
	}

	/**
	 * Sets the title every time the shell is fetched, so the title applies as soon as a shell
	 * exists.
	 */
	public Shell getShell(){
		Shell shell = super.getShell();
		if (shell != null)
			shell.setText("模版数据选择");
		return shell;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getConstrainedShellBounds(org.eclipse.swt.graphics.Rectangle)
	 */
	protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
	    // Ignores the preferred size and uses a fixed 680x500 box, centred horizontally with a
	    // third of the spare height above it: on a 1920x1080 display, x=(1920-680)/2=620 and
	    // y=(1080-500)/3=193.
	    preferredSize = getShell().getDisplay().getBounds();
	    preferredSize.x=(preferredSize.width-680)/2;
	    preferredSize.y=(preferredSize.height-500)/3;
	    preferredSize.width=680;
	    preferredSize.height=500;
	    return preferredSize;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#setShellStyle(int)
	 */
	protected void setShellStyle(int newShellStyle) {
		// Adds RESIZE to whatever style the superclass asks for, so the user can resize the
		// dialog.
		super.setShellStyle(SWT.RESIZE | newShellStyle);
	}


	protected void buttonPressed(int buttonId) {
		
		if (buttonId == IDialogConstants.OK_ID) {
			// The selection is read before super.buttonPressed, because OK closes the dialog and
			// its panel with it.
			Vector selectDatas = commonDataPanel.getSelectedDatas();
			result = selectDatas;
		} else {
			result = null;
		}
		super.buttonPressed(buttonId);
	}	
	
}

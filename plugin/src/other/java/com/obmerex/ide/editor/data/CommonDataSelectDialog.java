/*
 * A resizable JFace dialog that embeds a DataDicSelectPanel for choosing template data. The
 * profile, dictionary and common data node must be set before the dialog area is created, because
 * createDialogArea copies them into the panel only once. Pressing OK stores the panel's selection,
 * any other button stores null, and getSelectDatas reads the stored value after the dialog closes.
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
	private DataDicSelectPanel commonDataPanel;
	private EditorProfile dataProfile;
	private XMLNode dataDictionary;
	private XMLNode commonDataNode;
	private Vector result;
/**
 * @param parentShell org.eclipse.swt.widgets.Shell
 */
public CommonDataSelectDialog(Shell parentShell) {
	super(parentShell);
}
/**
 * @param parentShell org.eclipse.jface.window.IShellProvider
 */
public CommonDataSelectDialog(IShellProvider parentShell) {
	super(parentShell);
}

/**
 * @param parent the parent composite
 * @return the control contains all the content of the dialog
 */
protected Control createDialogArea(Composite parent) {
	// Access editing is switched off, and the profile is passed before the dictionary and data
	// node.
	commonDataPanel = new DataDicSelectPanel(parent, false, false, SWT.NONE);
	commonDataPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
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
 * Sets the title each time the shell is fetched; the text reads "template data selection".
 */
public Shell getShell(){
	Shell shell = super.getShell();
	if(shell != null)
		shell.setText("模版数据选择");
	return shell;
}

/**
 * Override the method of Dialog
 */
protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
	preferredSize = getShell().getDisplay().getBounds();
	preferredSize.x = (preferredSize.width -680)/2;
	preferredSize.y = (preferredSize.height - 500) /3;
	preferredSize.width = 680;
	preferredSize.height = 500;
	return preferredSize;
}

protected void setShellStyle(int newShellStyle) {
	super.setShellStyle(newShellStyle | SWT.RESIZE);
}

/**
 * The selection is read before super.buttonPressed, because that call closes the dialog and
 * disposes the panel.
 */
protected void buttonPressed(int buttonId) {
	if(buttonId==IDialogConstants.OK_ID){
		Vector selectDatas = commonDataPanel.getSelectedDatas();
		result = selectDatas;
	}else{
		result = null;
	}
	super.buttonPressed(buttonId);
}
}

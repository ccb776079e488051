/*
 * Modal JFace dialog that shows a channels-settings node in a BizSessionNodePanel and returns the
 * data-dictionary entries the user picks. The setters must run before open(), because
 * createDialogArea passes their values to the panel when the dialog area is built. On OK, each
 * selected "refData" node is resolved through its refId into a dictionary node, and these are
 * collected in result for getSelectDatas. Cancel, or OK with no selection, leaves result null.
 */
package com.obmerex.ide.editor.project;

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

/**
 * 节点数据选择对话框
 */
public class ChannelsDataSelectDialog extends Dialog {

	private BizSessionNodePanel sessionNodePanel;

	private EditorProfile dataProfile;
	
	private XMLNode dataDictionary;
	
	private XMLNode channelsSettingsNode;
	
	/**
	 * Holds dictionary nodes, not the selected refData nodes; it is null unless OK was pressed
	 * while the panel had a selection.
	 */
	private Vector result;

	public ChannelsDataSelectDialog(Shell parentShell) {
		super(parentShell);
	}
	
	public ChannelsDataSelectDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		sessionNodePanel = new BizSessionNodePanel(parent,false, SWT.NONE);
		sessionNodePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		sessionNodePanel.setDataEditorProfile(dataProfile);
		sessionNodePanel.setDataDictionary(dataDictionary);
		sessionNodePanel.setNodeDefine(channelsSettingsNode);
		
		return sessionNodePanel;
	}

	public void setChannelsSettingsNode(XMLNode channelsSettingsNode) {
		this.channelsSettingsNode = channelsSettingsNode;
	}
	
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	public void setDataProfile(EditorProfile dataProfile) {
		this.dataProfile = dataProfile;
	}

	public Vector getSelectDatas()
	{
		return result;
	}

	/**
	 * Sets the title each time the shell is requested, once it exists.
	 */
	public Shell getShell() {
		Shell shell = super.getShell();
		if (shell != null)
			shell.setText("节点数据选择");
		return shell;
	}

	/**
	 * Ignores the preferred size and uses a fixed 680x500 window, centred horizontally and a third
	 * of the way down; a 1920x1080 display gives x=620 and y=193.
	 */
	protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {

		preferredSize = getShell().getDisplay().getBounds();
		preferredSize.x = (preferredSize.width - 680) / 2;
		preferredSize.y = (preferredSize.height - 500) / 3;
		preferredSize.width = 680;
		preferredSize.height = 500;

		return preferredSize;
	}

	/**
	 * Adds SWT.RESIZE to whatever style the dialog asks for.
	 */
	protected void setShellStyle(int newShellStyle) {
		int s = newShellStyle | SWT.RESIZE;
		super.setShellStyle(s);
	}

	/**
	 * Only refData nodes are kept, and those whose refId is not found in the dictionary are
	 * dropped, so result can be empty but non-null. The dictionary must be set whenever the
	 * selection contains a refData node. super.buttonPressed then closes the dialog.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			Vector selectDatas = sessionNodePanel.getSelectDatas();
			if(selectDatas != null)
			{
				result = new Vector();
				for(int i = 0;i < selectDatas.size();i++)
				{
					XMLNode node = (XMLNode)selectDatas.elementAt(i);
					if("refData".equals(node.getNodeName()))
					{
						XMLNode data = dataDictionary.findChildNode(node.getAttrValue("refId"));
						if(data != null)
						{
							result.add(data);
						}
					}
				}
			}else{
				result = null;
			}
		}else{
			result = null;
		}
		super.buttonPressed(buttonId);
	}
}

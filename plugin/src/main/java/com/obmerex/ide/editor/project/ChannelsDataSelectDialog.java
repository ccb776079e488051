/*
 * A resizable JFace dialog that shows a BizSessionNodePanel with editing turned off, so the user
 * can pick data nodes. Call the three setters before opening the dialog, because createDialogArea
 * reads them when the dialog area is built. On OK, buttonPressed turns the panel's selection into
 * a vector of dictionary entries and data groups, which getSelectDatas returns.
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

public class ChannelsDataSelectDialog extends Dialog {
	private BizSessionNodePanel sessionNodePanel;
	private EditorProfile dataProfile;
	private XMLNode dataDictionary;
	private XMLNode channelsSettingsNode;
	
	/**
	 * Null until OK is pressed with a non-null selection, and reset to null on any other button.
	 */
	private Vector result;

	/**
	 * Constructor for Dialog
	 * @param parentShell
	 */
	public ChannelsDataSelectDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Constructor for Dialog
	 * @param parentShell
	 */
	public ChannelsDataSelectDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	
 /**
  * Profile and dictionary go to the panel before setNodeDefine, which selects the root and binds
  * the data panel.
  */
 protected Control createDialogArea(Composite parent){
	 sessionNodePanel = new BizSessionNodePanel(parent,false,SWT.NONE);
	 sessionNodePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
	 sessionNodePanel.setDataEditorProfile(dataProfile);
	 sessionNodePanel.setDataDictionary(dataDictionary);
	 sessionNodePanel.setNodeDefine(channelsSettingsNode);
	 return sessionNodePanel;
 }
	/**
	 * @param channelsSettingsNode The channelsSettingsNode to set.
	 */
	public void setChannelsSettingsNode(XMLNode channelsSettingsNode) {
		this.channelsSettingsNode = channelsSettingsNode;
	}
	/**
	 * @param dataDictionary The dataDictionary to set.
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}
	/**
	 * @param dataProfile The dataProfile to set.
	 */
	public void setDataProfile(EditorProfile dataProfile) {
		this.dataProfile = dataProfile;
	}
	public Vector getSelectDatas(){
		return result;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getShell()
	 */
	public Shell getShell() {
		// The title is set on each call, whenever a shell exists.
		Shell shell = super.getShell();
		if (shell != null)
			shell.setText("节点数据选择");
		return shell;
	}
	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getConstrainedShellBounds(org.eclipse.swt.graphics.Rectangle)
	 */
	protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
		// Ignores the passed size and centers an 800x600 shell on the display; on a 1920x1080
		// display, x = (1920-800)/2 = 560 and y = (1080-600)/3 = 160.
		preferredSize = this.getShell().getDisplay().getBounds(); //得到X，Y，宽，高
		preferredSize.x = (preferredSize.width - 800) / 2; 
		preferredSize.y = (preferredSize.height - 600) / 3; 
		preferredSize.width = 800; 
		preferredSize.height = 600; 
		return preferredSize;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#setShellStyle(int)
	 */
	protected void setShellStyle(int newShellStyle) {

		// Adds SWT.RESIZE to whatever style is requested.
		super.setShellStyle(SWT.RESIZE | newShellStyle);
	}

	/**
	 * The result must be built before super.buttonPressed, because for OK the base dialog closes
	 * the shell, which disposes the panel.
	 */
	protected void buttonPressed(int buttonId){
		if ( buttonId == IDialogConstants.OK_ID ){
			Vector selectDatas = sessionNodePanel.getSelectDatas();
			if ( selectDatas != null ){
				result = new Vector();
				for(int i=0;i<selectDatas.size();i++){
					XMLNode node = (XMLNode) selectDatas.elementAt(i);
					String nn = node.getNodeName();
					// A "refData" node outside a data group is resolved through its refId in the
					// dictionary, and one that cannot be resolved is dropped. A "dataGroup" node
					// is added as it is, and nodes with any other name are ignored.
					if ( "refData".equals(nn) ){
						// 判断是否图数据组中的数据
						if ( "dataGroup".equals( node.getParent().getNodeName() ) ){
							// 数据组中的数据不加入结果
							continue;
						}else{
							// Needs dataDictionary to be set whenever a refData outside a group is
							// selected.
							XMLNode data = dataDictionary.findChildNode( node.getAttrValue("refId") );
							if ( data!=null)
								result.add(data);
						}
					}else if ( "dataGroup".equals(nn) ){
						result.add(node);
					}
				}
			}else
				result = null;
		}else
			result = null;
		super.buttonPressed(buttonId);
	}

	/**
	 * Resolves only "refData" nodes through the dictionary and keeps nothing else, with no special
	 * handling for data groups.
	 */
	protected void buttonPressedOld(int buttonId){
		if ( buttonId == IDialogConstants.OK_ID ){
			Vector selectDatas = sessionNodePanel.getSelectDatas();
			if ( selectDatas != null ){
				result = new Vector();
				for(int i=0;i<selectDatas.size();i++){
					XMLNode node = (XMLNode) selectDatas.elementAt(i);
					if ( "refData".equals(node.getNodeName()) ){
						XMLNode data = dataDictionary.findChildNode( node.getAttrValue("refId") );
						if ( data!=null)
							result.add(data);
					}
				}
			}else
				result = null;
		}else
			result = null;
		super.buttonPressed(buttonId);
	}

}

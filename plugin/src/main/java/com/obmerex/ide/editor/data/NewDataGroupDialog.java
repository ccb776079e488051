/*
 * Shows a title-area dialog for entering a data group's id, name and iColl flag, and keeps the
 * accepted values for the caller to read afterwards. For an existing group, setSelectedGrp must
 * run before the dialog opens, because createDialogArea copies groupId, groupName, isIcoll and
 * canChange into the widgets as it builds them. setDatasNode must also be called, because pressing
 * OK checks the id against that node's children. On OK, buttonPressed validates and stores the
 * values before letting the base class close the dialog.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 数据字段分组定义面板
 */

public class NewDataGroupDialog extends TitleAreaDialog {

	private EditorProfile dataEditorProfile;

	private XMLNode dataDictionary;// 数字字典

	private XMLNode datasNode;

	Button button;

	private TrxDataPanel dataPanel;

	private Text groupIdText;

	private Text groupNameText;

	private String groupId;

	private String groupName;

	/**
	 * Public so the caller can read the checkbox state after OK closes the dialog.
	 */
	public boolean isIcoll = false;

	/**
	 * Cleared by setSelectedGrp, which disables the iColl checkbox for an existing group.
	 */
	boolean canChange = true;

	

	/**
	 * 构造方法
	 */
	public NewDataGroupDialog(final Shell parentShell) {
		super(parentShell);
	}

	/**
	 * 构建面板
	 * 创建内容
	 */
	protected Control createDialogArea(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		group.setLayout(new GridLayout(3, false));

		group.setText("分组信息");
		setTitle("编辑数据分组信息");

		
		Label grpIdLabel = new Label(group, SWT.NONE);
		grpIdLabel.setText(com.obmerex.ide.visualeditor.Messages
				.getString("DataDicSelectPanel.GroupIDLabel"));
		
		groupIdText = new Text(group, SWT.BORDER);
		// The id, name and checkbox rows each get their own layout object. Each spans the last two
		// of the three columns, with the label in the first.
		GridData grpTxtGridData = new GridData(SWT.BEGINNING, GridData.CENTER,
				false, false, 2, 1);
		grpTxtGridData.widthHint = 120;
		groupIdText.setLayoutData(grpTxtGridData);
		if (groupId != null)
			groupIdText.setText(groupId);
		
		
		Label grpNameLabel = new Label(group, SWT.NONE);
		grpNameLabel.setText(com.obmerex.ide.visualeditor.Messages
				.getString("DataDicSelectPanel.GroupNameLabel")
				+ ":");
		groupNameText = new Text(group, SWT.BORDER);
		GridData grpNameGridData = new GridData(SWT.BEGINNING, GridData.CENTER,
				false, false, 2, 1);
		grpNameGridData.widthHint = 120;
		groupNameText.setLayoutData(grpNameGridData);
		if (groupName != null)
			groupNameText.setText(groupName);
		
		
		// An empty label fills the first column so that the checkbox lines up under the text
		// fields.
		new Label(group, SWT.NONE);
		button = new Button(group, SWT.CHECK);
		button.setText("iColl");
		GridData buttonGridData = new GridData(SWT.BEGINNING, GridData.CENTER,
				false, false, 2, 1);
		buttonGridData.widthHint = 120;
		button.setLayoutData(buttonGridData);
		button.setEnabled(canChange);
		button.setSelection(isIcoll);
		
			
		return group;
	}

	/**
	 * 返回对话框的外框窗口并设置其标题
	 */
	public Shell getShell() {
		// Sets the window title every time the shell is requested, once the shell exists.
		Shell shell = super.getShell();
		if (shell != null)
			shell.setText("数据分组定义");
		return shell;
	}

	/**
	 * 计算对话框的位置和大小
	 */
	protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {

		// Ignores the preferred size and returns a fixed 400x300 window. On a 1920x1080 display,
		// x=(1920-680)/2=620 and y=(1080-500)/3=193.
		Rectangle rect = getShell().getDisplay().getBounds();
		rect.x = (rect.width - 680) / 2;
		rect.y = (rect.height - 500) / 3;
		rect.width = 400;
		rect.height = 300;

		return rect;
	}

	/**
	 * shell 窗口可以调整大小
	 */
	protected void setShellStyle(final int newShellStyle) {
		super.setShellStyle(SWT.RESIZE | newShellStyle);
	}

	/**
	 * 动作发生时判断方法
	 * 按下确定按钮时校验输入, 校验不通过则不关闭窗口
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			String id = groupIdText.getText();
			String name = groupNameText.getText();
			
			// The error appears in the title area, and the early return keeps the dialog open.
			if (id.length() == 0) {
				setErrorMessage(com.obmerex.ide.visualeditor.Messages
						.getString("DataDicSelectPanel.GroupIdWarrningLabel"));//分组名称不能为空!
				return;
			}
			else if(!id.equals(groupId)){
				if(datasNode.getChildNode(id)!=null){
					setErrorMessage(com.obmerex.ide.visualeditor.Messages
							.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));//分组名称重复
					return;
				}					
			}
			
			// Values are saved only after validation passes. After Cancel, getGroupId and
			// getGroupName still return what setSelectedGrp loaded, or null if nothing was loaded.
			groupId = id;	
			
			
			groupName = name;
			
			isIcoll = button.getSelection();			
		}

		super.buttonPressed(buttonId);
	}

	
	/**
	 * @param dataDictionary
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	/**
	 * @param dataEditorProfile
	 */
	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
	}

	/**
	 * @param datasNode
	 */
	public void setDatasNode(XMLNode datasNode) {
		this.datasNode = datasNode;
	}

	/**
	 * @return Returns the groupId.
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @return Returns the groupName.
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param selectedDataNode
	 * 选中的分组
	 */
	public void setSelectedGrp(XMLNode selectedDataNode) {
		// canChange is cleared even when the node is not a dataGroup, so the checkbox is disabled
		// for any selected node. Only dataGroup nodes fill in the fields.
		canChange = false;
		if ("dataGroup".equals(selectedDataNode.getNodeName())) {
			groupId = selectedDataNode.getAttrValue("id");
			groupName = selectedDataNode.getAttrValue("name");
			// Only the exact string "true" counts, so a missing attribute gives false.
			if("true".equals(selectedDataNode.getAttrValue("icoll"))){
				isIcoll = true;
			}else{
				isIcoll = false;
			}
			
		}

	}

	
}

/*
 * Dialog for entering a data group's ID and name, checked when OK is pressed. Callers may prefill
 * it with setSelectedGrp, which copies id and name from a dataGroup node. They must call
 * setDatasNode before OK is pressed, because the duplicate check looks up the entered ID among
 * that node's children. createDialogArea fills the text fields from the stored values. On OK, an
 * empty ID or a duplicate is refused with an error message and the dialog stays open; otherwise
 * the values are saved, and the getters return them after the dialog closes. The dictionary and
 * profile setters only store their values.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewDataGroupDialog extends TitleAreaDialog {
	private EditorProfile dataEditorProfile;
	private XMLNode dataDictionary;
	private XMLNode datasNode;
	private TrxDataPanel dataPanel;
	private Text groupIdText;
	private Text groupNameText;
	private String groupId;
	private String groupName;

	public NewDataGroupDialog(Shell parentShell) {
        super(parentShell);
	}

    protected Control createDialogArea(Composite parent) {
        Group comp = new Group(parent, SWT.NONE);
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // Three columns: each label takes one, and its text field spans the other two.
        GridLayout gridLayout = new GridLayout(3, false);
		comp.setLayout(gridLayout);        
                
        comp.setText("分组信息"); //$NON-NLS-1$
        
        setTitle("编辑数据分组信息"); //$NON-NLS-1$

        Label grpIdLabel = new Label(comp, SWT.NONE);
        grpIdLabel.setText(com.obmerex.ide.visualeditor.Messages.getString("DataDicSelectPanel.GroupIDLabel")); //$NON-NLS-1$
        groupIdText = new Text(comp, SWT.BORDER);
        // Each text field gets its own GridData with the 120 width hint and span.
        GridData grpTxtGridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
        grpTxtGridData.widthHint = 120;
        groupIdText.setLayoutData(grpTxtGridData);
        // groupId and groupName stay null unless setSelectedGrp saw a dataGroup node, so for a new
        // group the fields start empty.
        if(groupId!=null)
			groupIdText.setText(groupId);

        Label grpNameLabel = new Label(comp, SWT.NONE);
        grpNameLabel.setText(com.obmerex.ide.visualeditor.Messages.getString("DataDicSelectPanel.GroupNameLabel")+":"); //$NON-NLS-1$ //$NON-NLS-2$
        groupNameText = new Text(comp, SWT.BORDER);
        GridData grpNameGridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
        grpNameGridData.widthHint = 120;
        groupNameText.setLayoutData(grpNameGridData);
        if(groupName!=null)
			groupNameText.setText(groupName);
        
        return comp;
    }

	public Shell getShell() {
        // The window title is set on every call once the shell exists; before the shell is
        // created, super returns null and no title is set.
        Shell shell = super.getShell();
        if(shell != null)
            shell.setText("数据分组定义");
        return shell;
    }
	
    protected  Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
    	// The display bounds replace the preferred size, so the dialog is always 400 by 300. x and
    	// y come from fixed 680 and 500 offsets; on a 1920 by 1080 display, x = (1920 - 680) / 2 =
    	// 620 and y = (1080 - 500) / 3 = 193.
    	preferredSize = getShell().getDisplay().getBounds();        
        preferredSize.x = (preferredSize.width - 680)/2;
        preferredSize.y = ((preferredSize.height - 500)/3);
        preferredSize.width=400;
        preferredSize.height=300;
        return preferredSize;
    }
    
    protected void setShellStyle(int newShellStyle) {
        // RESIZE is OR-ed into whatever style is requested, so the dialog can always be resized.
        super.setShellStyle((newShellStyle)| SWT.RESIZE);
    }
    
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
        	String id = groupIdText.getText();
        	String name = groupNameText.getText();
        	if(id.length()==0) {
        		setErrorMessage(com.obmerex.ide.visualeditor.Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
        		// Returning before super.buttonPressed keeps the dialog open with the error shown.
        		return;
        	}else if(!id.equals(groupId) && datasNode.getChildNode(id)!=null) {
        		setErrorMessage(com.obmerex.ide.visualeditor.Messages.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));
        		return;
        	}
        	// The entered values are stored only after both checks pass, so a refused OK leaves
        	// the previous values in place.
        	groupId = id;
        	groupName = name;
        }
        super.buttonPressed(buttonId);
    }
	
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	public void setDataEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
	}

	public void setDatasNode(XMLNode datasNode) {
		this.datasNode = datasNode;
	}

	public String getGroupId() {
		return groupId;
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setSelectedGrp(XMLNode selectedDataNode) {
		// Nodes with any other name are ignored, and the stored ID and name stay as they were.
		if("dataGroup".equals(selectedDataNode.getNodeName())) //$NON-NLS-1$
		{
			groupId = selectedDataNode.getAttrValue("id"); //$NON-NLS-1$
			groupName = selectedDataNode.getAttrValue("name"); //$NON-NLS-1$
		}
	}
}

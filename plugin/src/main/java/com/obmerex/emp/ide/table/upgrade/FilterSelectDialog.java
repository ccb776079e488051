/*
 * Builds a two-list picker over the "Field" children of a model XML node. The left list holds the
 * fields whose id is not named in a semicolon-separated condition string. The right list holds the
 * fields that are named, in the order the string gives them. The add and delete buttons move
 * entries between the lists, and the up and down buttons reorder the right list. After every
 * change the right list's items are copied into fieldsList, which getFieldsList exposes once the
 * dialog closes. Each entry shows as "id( cnname )" when a non-empty cnname exists, otherwise as
 * the bare id.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLNode;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * 字段选择对话框
 */

public class FilterSelectDialog extends TitleAreaDialog {
    /**
     * Holds the chosen fields, and its item order becomes the order of fieldsList.
     */
    List rightList;
    List leftList;
    /**
     * Mirrors rightList's items as display strings, including any cnname suffix. It is refilled at
     * creation and after each add, delete, up and down action.
     */
    java.util.List fieldsList=new ArrayList();
    XMLNode modelNode = null;
    /**
     * Semicolon-separated ids that start out on the right; it is split while the dialog area is
     * built, so it must be set before the dialog opens.
     */
    private String conFields=null;

    /**
     * Only stores its inputs; no widgets exist until createDialogArea runs.
     */
    public FilterSelectDialog(Shell parentShell, XMLNode xmlNode, String conditionFields) {
        super(parentShell);
        modelNode = xmlNode;
        this.conFields=conditionFields;
        setTitle("xx");
    }

    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        this.setTitle("选择字段");
        this.setMessage("从左边选择需要的字段到右边");
        final Composite container = new Composite(area, SWT.NONE);
        // Uses three columns: left list, button column and right list. The empty label below fills
        // the middle header cell so the two headers sit above their lists.
        container.setLayout(new GridLayout(3, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label label = new Label(container, SWT.NONE);
        label.setText("备选字段");

        new Label(container, SWT.NONE);

        Label label_1 = new Label(container, SWT.NONE);
        label_1.setText("已选字段");
        

        leftList = new List(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);        
        GridData gd_leftList = new GridData(SWT.FILL, SWT.FILL, true, true);
        // With a width hint of 0 and both lists grabbing the spare space, the lists get their
        // width from the layout rather than from their longest item, so they stay the same width.
        gd_leftList.widthHint = 0;
        leftList.setLayoutData(gd_leftList);
        //准备数据
        
        Vector fieldNodeVector = modelNode.getChilds();
        for (int i = 0; i < fieldNodeVector.size(); i++) {
            XMLNode fieldNode = (XMLNode) fieldNodeVector.get(i);
            if (fieldNode.getNodeName().equals("Field")) {
                String id=fieldNode.getAttrValue("id");
                boolean undo = false;
                // A field whose id is one of the condition ids is left off here because the right
                // list shows it instead; for example, "a;b" keeps fields a and b out of the left
                // list.
                String[] conField=conFields.split(";");
                for(int j=0;j<conField.length;j++){
                    if(conField[j].equals(id)){
                        undo = true;
                        break;
                    }
                }
					if(!undo){
						String cnname=fieldNode.getAttrValue("cnname");
						// Fields without an id attribute are never listed.
						if(id != null){
							if(cnname!=null&&cnname.length()>0){
								// For example, id "age" with cnname "Age" is shown as "age( Age
								// )".
								id=id+"( "+cnname+" )";
							}
							leftList.add(id);
						}
					}
                
            }

        }
        Composite buttonComp = new Composite(container,SWT.NONE);
        final GridData gd_buttonComp = new GridData(SWT.CENTER,SWT.CENTER,false,false);
        buttonComp.setLayoutData(gd_buttonComp);
        buttonComp.setLayout(new GridLayout());
        rightList=new List(container,SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
        GridData gd_rightList = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd_rightList.widthHint = 0;
        rightList.setLayoutData(gd_rightList);
        // The outer loop runs over the condition ids and the inner loop over the model, so the
        // right list follows the condition string's order rather than the model's. Empty segments
        // such as those from "a;;b" are skipped, and an id that matches no Field adds nothing.
        String[] conField=conFields.split(";");
        for(int i=0;i<conField.length;i++){
            if(conField[i]!=null&&conField[i].length()>0){
            	Vector fieldsVector = modelNode.getChilds();
                for (int j = 0; j < fieldsVector.size(); j++) {
                    XMLNode fieldNode = (XMLNode) fieldsVector.get(j);
                    if(fieldNode!=null&&"Field".equals(fieldNode.getNodeName())){
                        String id=fieldNode.getAttrValue("id");
                        if(conField[i].equals(id)){
                            if(fieldNode.getAttrValue("cnname")!=null&&fieldNode.getAttrValue("cnname").length()>0){
                                id=id+"( "+fieldNode.getAttrValue("cnname")+" )";
                            }
                            rightList.add(id);
                        }
                    }
                    
                }
            }
        }
        // Seeds fieldsList so that pressing OK without any change still returns the preselected
        // fields.
        final String[] rightFields=rightList.getItems();
        //为了初始化数据
        fieldsList.clear();
        for(int i=0;i<rightFields.length;i++){
        	fieldsList.add(rightFields[i]);
        }
        Button addButton = new Button(buttonComp, SWT.NONE);
        addButton.setText("添加");
        addButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Items are removed by their text, and the moved strings are appended to the end
				// of rightList in selection order.
				String[] leftField = leftList.getSelection();
                if(leftField.length>0){
                	for(int i=0;i<leftField.length;i++){
                		leftList.remove(leftField[i]);
                        rightList.add(leftField[i]);
                	}
                    // Reselects the first items so the next button press has a selection to act
                    // on.
                    if(leftList.getItemCount()>0){
                        leftList.setSelection(0);
                    }
                    if(rightList.getItemCount()>0){
                        rightList.setSelection(0);
                    }
                    //更新已选字段
        			String[] rightFields = rightList.getItems();
        			fieldsList.clear();
        			for(int i=0;i<rightFields.length;i++){
        				fieldsList.add(rightFields[i]);
        			}
                } else
                	MessageDialog.openWarning(leftList.getShell(), "警告", "请选择要添加的字段！");				
				super.widgetSelected(e);
			}
		});
        Button deleteButton = new Button(buttonComp, SWT.NONE);
        deleteButton.setText("删除");
        deleteButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				String[] rightField = rightList.getSelection();
				if(rightField.length>0){
                    for(int i=0;i<rightField.length;i++){
                        rightList.remove(rightField[i]);
                        
                    }
                    // Instead of moving items back, this rebuilds the left list from the model
                    // with every Field not still on the right. Returned fields therefore take
                    // their model position again, not the end of the list.
                    leftList.removeAll();
                    
                    Vector fieldNodeVector = modelNode.getChilds();
                    for (int i = 0; i < fieldNodeVector.size(); i++) {
                        XMLNode fieldNode = (XMLNode) fieldNodeVector.get(i);
                        if (fieldNode.getNodeName().equals("Field")) {
                            String id=fieldNode.getAttrValue("id");
                            boolean undo = false;
                            String[] select=rightList.getItems();
                            for(int j=0;j<select.length;j++){
                                // Right-hand items carry the cnname suffix, so cutting at the
                                // first "(" recovers the id: "age( Age )" becomes "age". There is
                                // no space before "(", so the result compares equal to the raw id.
                                int x=select[j].indexOf("(");
                                if(x!=-1){
                                    select[j]=select[j].substring(0,x);
                                }
                                if(select[j].equals(id)){
                                    undo = true;
                                    break;
                                }
                            }
                            
                            if(!undo){
                                String cnname=fieldNode.getAttrValue("cnname");
                                if(id != null){
                                    if(cnname!=null&&cnname.length()>0){
                                        id=id+"( "+cnname+" )";
                                    }
                                    leftList.add(id);
                                }
                            }                            
                        }
                    }
                    // Restores a selection in both lists after the rebuild.
                    if(rightList.getItemCount()>0){
                        rightList.setSelection(0);
                    }
                    if(leftList.getItemCount()>0){
                        leftList.setSelection(0);
                    }
                    //刷新
        			String[] rightFields = rightList.getItems();
        			fieldsList.clear();
        			for(int i=0;i<rightFields.length;i++){
        				fieldsList.add(rightFields[i]);
        			}
				} else
                	MessageDialog.openWarning(rightList.getShell(), "警告", "请选择要移除的字段");				
				super.widgetSelected(e);
			}
		});
        Button upButton = new Button(buttonComp, SWT.NONE);
        upButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
			}
		});
        upButton.setText("上移");
        // Moves a single item, the one getSelectionIndex reports, up by one place. For example,
        // the item at index 2 is removed and reinserted at 1, and then selected there. At index 0
        // the method returns without any warning.
        upButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int index = rightList.getSelectionIndex();
				if (index != -1)
				{
					if (index == 0)
					{
						return;
					}
					String select = rightList.getItem(index);
					rightList.remove(index);
					rightList.add(select, index - 1);
					rightList.setSelection(index-1);
				}
				else
					MessageDialog.openWarning(rightList.getShell(), "警告", "请选择要移动的字段");
				super.widgetSelected(e);
			}
		});
        // This is a separate listener that SWT calls after the move listener above, so it syncs
        // fieldsList even when the move returned early or showed a warning.
        upButton.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		String[] rightFields=rightList.getItems();
        		fieldsList.clear();
        		for(int i=0;i<rightFields.length;i++){
        			fieldsList.add(rightFields[i]);
	        	}
        		super.widgetSelected(e);
        	}
        });
        
        Button downButton = new Button(buttonComp, SWT.NONE);
        downButton.setText("下移");
        downButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int index = rightList.getSelectionIndex();
				if (index != -1)
				{
					// The last item cannot move down; returning here also skips the warning.
					if (index == (rightList.getItemCount() - 1))
					{
						return;
					}
					String select = rightList.getItem(index);
					rightList.remove(index);
					rightList.add(select, index + 1);
					rightList.setSelection(index+1);
				}
				else
					MessageDialog.openWarning(rightList.getShell(), "警告", "请选择要移动的字段");
				super.widgetSelected(e);
			}
		});
        // Syncs fieldsList after the move, for the same reason as the up button.
        downButton.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		String[] rightFields=rightList.getItems();
        		fieldsList.clear();
        		for(int i=0;i<rightFields.length;i++){
        			fieldsList.add(rightFields[i]);
	        	}
        		super.widgetSelected(e);
        	}
        });
        
        // Gives each list an initial selection so the buttons work without a click first.
        if(leftList.getItemCount()>0){
            leftList.setSelection(0);
        }
        if(rightList.getItemCount()>0){
            rightList.setSelection(0);
        }
        return area;
    }
    // overriding this methods allows you to set the
    // label of the buttons
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // OK is created as the default button, so pressing Enter accepts the dialog.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Fixed initial size of 600 by 375 pixels.
     */
    protected Point getInitialSize() {
        return new Point(600, 375);
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("字段选择");
    }

    /**
     * Returns the live list. Its entries are display strings such as "age( Age )", not bare ids.
     */
    public java.util.List getFieldsList() {
        return fieldsList;
    }

    /**
     * A list set before the dialog area is built is cleared and refilled from the right list's
     * contents at that point.
     */
    public void setFieldsList(java.util.List fieldsList) {
        this.fieldsList = fieldsList;
    }
}

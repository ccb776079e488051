/*
 * Shows a table of data-type definitions read from the project's setting node, and returns the id
 * of the row picked when OK is pressed. createDialogArea adds one row for each child node that has
 * an id attribute, with columns for the id, the name attribute and the child's node name.
 * doWhileOkPressed then reads column 0 of the selected row into the inherited returnValue, so the
 * table built first is the only source of the result.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DataTypeSelectDialog extends ExtendPropEditDialog {
	private Table table;
	
	private IProject project;
	
	public DataTypeSelectDialog(Shell shell, IProject prj){
		super(shell,prj);
		this.project = prj;
	}
	  
	protected Control createDialogArea(Composite parent) {
		Composite area=(Composite) super.createDialogArea(parent);
		
		Composite container=new Composite(area,SWT.NONE);
		container.setLayout(new GridLayout(1,true));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// There is no SWT.MULTI style, so at most one row can be selected, and full-row selection
		// lets a click anywhere on the row pick it.
		table=new Table(container,SWT.FULL_SELECTION|SWT.BORDER);
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn idColumn = new TableColumn(table,SWT.NONE);
		idColumn.setText("格式ID");
		idColumn.setWidth(150);
		
		TableColumn nameColumn = new TableColumn(table,SWT.NONE);
		nameColumn.setText("格式名称");
		nameColumn.setWidth(150);
		
		TableColumn typeColumn = new TableColumn(table,SWT.NONE);
		typeColumn.setText("格式类型");
		typeColumn.setWidth(150);
		
		try{
			// 数据类型定义的配置节点
			XMLNode dataTypeDefNode = IDEContent.getSettingNode(project,IDEConstance.DATA_TYPE_DEF_FILE);
			if(dataTypeDefNode != null){
				Vector dTNodeList = dataTypeDefNode.getChilds();
				for ( int i = 0; i < dTNodeList.size(); i++) {
					XMLNode node = (XMLNode)dTNodeList.get(i);
					
					String id = node.getAttrValue("id");
					
					// Children without an id are skipped because the id is the value handed back;
					// a missing name or node name becomes an empty cell instead.
					if(id != null){
						String name = node.getAttrValue("name");
						String type = node.getNodeName();
						
						idColumn.setData(id);
						TableItem item = new TableItem(table,SWT.NONE);
						if(name == null){
							name = "";
						}
						if(type == null){
							type = "";
						}
						String[] itemStr = {id,name,type};
						item.setText(itemStr);
					 }
				  }
				}
		}catch(Exception ex){
			
		}
		return area;
	}
	
	protected void doWhileOkPressed() {

		TableItem[] selects = table.getSelection();
		// With no selection, for example when the setting node was absent and the table is empty,
		// the result is an empty string.
		if(selects.length > 0){
			TableItem item = selects[0];
			String id = item.getText(0);
			
			if (id == null) {
				returnValue = "";
			} else {
				returnValue = id;
			}
		}else{
				returnValue = "";
		}
	}
	/**
	 * Fixed starting size, wide enough for the three 150-pixel columns.
	 */
	protected Point getInitialSize() {
		return new Point(500, 375);
	}
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("数据类型定义");
	}
	
}

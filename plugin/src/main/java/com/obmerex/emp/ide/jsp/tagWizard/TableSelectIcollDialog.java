/*
 * Shows a modal dialog that lists DataCollection entries from a caller-supplied map of id to
 * XMLNode and lets the user pick one. The caller constructs it with the map and calls open(),
 * which builds the table, fills it and then blocks in its own event loop until the shell is
 * disposed. Afterwards the caller reads getICollId() and getICollNode(). OK stores the first
 * selected row's id and node before closing, while Cancel closes and leaves the defaults of an
 * empty id and a null node.
 */
package com.obmerex.emp.ide.jsp.tagWizard;

import com.obmerex.ide.editor.XMLNode;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

//选择集合对话框
public class TableSelectIcollDialog extends Dialog {
	private Shell shell;
	Table table ;
	/**
	 * Result fields; they keep these defaults unless OK is pressed while a row is selected.
	 */
	String iCollId = "";
	XMLNode iCollNode = null;
	/**
	 * Keys must be Strings and values XMLNodes, since initTable casts both; the constructor
	 * replaces this empty default with the caller's map.
	 */
	private HashMap allDataCollection = new HashMap();
		
	public TableSelectIcollDialog(HashMap allDataCollection,Shell parent, int style){
		super(parent,style);
		this.allDataCollection = allDataCollection;
	}
	
	public void open(){
		
		Shell parent = super.getParent();
		shell = new Shell(parent,SWT.APPLICATION_MODAL |SWT.DIALOG_TRIM | SWT.RESIZE);	
		shell.setLayout(new GridLayout());
		shell.setText("选择DataCollection");
		
		// Centres a 400-wide window horizontally and places it a third of the way down; on a
		// 1920x1080 display x = (1920-400)/2 = 760 and y = (1080-250)/3 = 276, and the height is
		// then set to 300.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 400) / 2;
		rect.y = (rect.height - 250) / 3;
		rect.width = 400;
		rect.height = 300;
		shell.setBounds(rect);
		
		table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData inputdata = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(inputdata);
		
		TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);	
		newColumnTableColumn.setWidth(100);
		newColumnTableColumn.setText("集合ID");
		
		TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_1.setWidth(100);
		newColumnTableColumn_1.setText("集合名称");
		
		TableColumn newColumnTableColumn_2 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_2.setWidth(100);
		newColumnTableColumn_2.setText("访问类型");
		
		TableColumn newColumnTableColumn_3 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_3.setWidth(100);
		newColumnTableColumn_3.setText("集合描述");
		
		Group group = new Group(shell, SWT.NONE);
		group.setLayoutData(new GridData(480, 41));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		group.setLayout(gridLayout);
		
		Button button = new Button(group, SWT.NONE);
		button.setLayoutData(new GridData());
		button.setText("确定");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//取得用户选择的DataCollection
				TableItem[] items = table.getSelection();
				// Pressing OK with no row selected keeps the dialog open.
				if(items.length < 1)
					return;
				TableItem aItem = items[0];
				// Column 0 holds the map key, and the row's data holds the XMLNode attached in
				// initTable.
				iCollId = aItem.getText(0);
				iCollNode = (XMLNode) aItem.getData();
				dispose();
			}
		});

		Button button_1 = new Button(group, SWT.NONE);
		button_1.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		button_1.setText("取消");
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dispose();
			}
		});
		
		// Must run after the table and its columns exist, since it adds rows to the table.
		initTable();
		
		shell.open();
		Display display = parent.getDisplay();
		// Blocks the caller until OK or Cancel disposes the shell, so the getters give the final
		// choice once open() returns.
		while(!shell.isDisposed()){
			if(!display.readAndDispatch())
				display.sleep();
		}
		
	}
	
	private void initTable(){
		table.removeAll();
		// Rows follow the HashMap's iteration order, not any order in the source document.
		for(Iterator it = allDataCollection.keySet().iterator();it.hasNext();){
			String key = (String)it.next();
			XMLNode coll = (XMLNode)allDataCollection.get(key);
			TableItem item = new TableItem(table, SWT.NONE);
			String [] attrs = new String[4];
			attrs[0] = key;
			attrs[1] = coll.getAttrValue("name");
			attrs[2] = coll.getAttrValue("access");
			attrs[3] = coll.getAttrValue("desc");
			item.setText(attrs);
			item.setData(coll);
		}
	}
	
	/**
	 * Works only after open() has created the shell.
	 */
	public void dispose(){
		shell.dispose();
	}
	public String getICollId(){
		return iCollId;
	}
	public XMLNode getICollNode(){
		return iCollNode;
	}
}

/*
 * Shows the Field children of the given model node as checkable table rows, with their id and
 * cnname values, and lets the user tick the fields to sort by and pick a mode for each row. The
 * incoming orderFields string holds entries like "id[mode]" or "id" separated by ';', and initData
 * uses it to preselect rows. okPressed rebuilds the string from the checked rows in table order
 * and stores it, so the caller reads getOrderFields after the dialog returns OK. On cancel the
 * stored string stays the value passed to the constructor. The fourth column is edited through a
 * combo, and the cell modifier maps its indexes to and from the column text.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SortFieldSelectDialog extends TitleAreaDialog {
	private Table table;
	private TableViewer tableViewer;
	private XMLNode modelNode = null;
	/**
	 * Holds the input string until OK is pressed, and the rebuilt string afterwards.
	 */
	private String orderFields = null;
	
	public SortFieldSelectDialog(Shell parentShell, XMLNode xmlNode, String orderFields) {
		super(parentShell);
		this.modelNode = xmlNode;
		this.orderFields = orderFields;
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle("排序字段选择");
		setMessage("选择需要的排序字段，设定排序方式，默认为排序方式为降序");
		Composite container = new Composite(area, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginLeft = 10;layout.marginRight = 10;layout.marginTop = 10;layout.marginBottom = 10;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(container,SWT.NONE);
		label.setText("排序字段");
		
		// SWT.CHECK gives each row the checkbox that okPressed reads to decide which fields take
		// part; the first column carries no text of its own.
		table = new Table(container, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn tableColumn_0 = new TableColumn(table, SWT.NONE);
		tableColumn_0.setWidth(70);
		tableColumn_0.setText("参与排序");
		
		TableColumn tableColumn_1 = new TableColumn(table, SWT.NONE);
		tableColumn_1.setWidth(100);
		tableColumn_1.setText("字段名称");
		
		TableColumn tableColumn_2 = new TableColumn(table, SWT.NONE);
		tableColumn_2.setWidth(200);
		tableColumn_2.setText("字段描述");
		
		TableColumn tableColumn_3 = new TableColumn(table, SWT.NONE);
		tableColumn_3.setWidth(100);
		tableColumn_3.setText("排序方式");
		GridData gd_leftList = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(gd_leftList);
		
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		tableViewer = new TableViewer(table);
		// Combo index 0, 1 and 2 stand for no mode, "asc" and "desc", and both getValue and modify
		// below rely on this order.
		CellEditor modeEditor = new ComboBoxCellEditor(table,
			new String[] {"","asc","desc"},SWT.READ_ONLY);
		tableViewer.setCellEditors(new CellEditor[] {null,null,null,modeEditor});
		// Only the fourth column has a property name and a cell editor, so it is the only column
		// that can be edited even though canModify allows every property.
		tableViewer.setColumnProperties(new String[]{"","","","sort"});
		tableViewer.setCellModifier(new ICellModifier(){

			public boolean canModify(Object element, String property) {
				return true;
			}

			// Turns the row's mode text into the combo index; any text other than "asc" or "desc"
			// shows as the empty choice.
			public Object getValue(Object element, String property) {
				String text = null;
				if(element instanceof TableItem){
					text = ((TableItem) element).getText(3);
				}
				if(text != null){
					if(text.equals("")){
						return new Integer(0);
					}else if(text.equals("asc")){
						return new Integer(1);
					}else if(text.equals("desc")){
						return new Integer(2);
					}
				}
				return new Integer(0);
			}

			// Writes the chosen combo index back as text in the fourth column, which okPressed
			// later reads.
			public void modify(Object element, String property, Object value) {
				TableItem item = (TableItem) element;
				if(value != null){
					if(value.equals(new Integer(0))){
						item.setText(3,"");
					}else if(value.equals(new Integer(1))){
						item.setText(3,"asc");
					}else if(value.equals(new Integer(2))){
						item.setText(3,"desc");
					}
				}
			} 
		});
		initData(table);
		return area;
	}
	
    protected void initData(Table table) {
        // Only children named Field become rows; other child nodes are skipped.
        Vector fieldNodeVector = modelNode.getChilds();
        for (int i = 0; i < fieldNodeVector.size(); i++) {
            XMLNode fieldNode = (XMLNode) fieldNodeVector.get(i);
            if (fieldNode.getNodeName().equals("Field")) {
                TableItem item = new TableItem(table, SWT.NONE);
                // The viewer passes the item's data to the cell modifier as the row element.
                item.setData(item);
                String id = fieldNode.getAttrValue("id");
                String name = fieldNode.getAttrValue("cnname");
                String[] rolData = {"",id,name,""};
                item.setText(rolData);
                // entries look like "id[mode]" or "id", separated by ';'
            	String[] orderField = orderFields.split(";");
            	for(int j = 0;j<orderField.length;j++){
            		String fvalue = orderField[j];
            		String svalue = "";
            		if(fvalue.indexOf("[")>0){
            			svalue = fvalue.substring(fvalue.indexOf("[")+1,fvalue.indexOf("]"));
            			fvalue = fvalue.substring(0,fvalue.indexOf("["));
            		}
            		// An entry without brackets keeps the whole entry as the id and sets an empty
            		// mode.
            		if(fvalue.equals(id)){
            			item.setChecked(true);
            			item.setText(3,svalue);
            			break;
            		}
                }
            }
        }
    }
    
	protected void createButtonsForButtonBar(Composite parent){
		this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		this.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	protected void okPressed() {
		// Example: rows code (checked, asc), name (unchecked) and age (checked, empty mode) give
		// "code[asc];age;". Every entry ends with ';', and no checked row gives an empty string.
		String orderString = "";
		TableItem[] items = table.getItems();
		for(int i = 0;i<items.length;i++){
			if(items[i].getChecked()){
				orderString += items[i].getText(1);
				if(items[i].getText(3) != null && items[i].getText(3).length()>0){
					orderString += "["+items[i].getText(3)+"]";
				}
				orderString += ";";
			}
		}
		this.setOrderFields(orderString);
		super.okPressed();
	}

	protected Point getInitialSize() {
		return new Point(600, 375);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("排序字段");
	}

	public String getOrderFields() {
		return orderFields;
	}

	public void setOrderFields(String orderFields) {
		this.orderFields = orderFields;
	}
}

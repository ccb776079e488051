/*
 * Lets the user pick one column of an XML table node as that table's related column. The
 * constructor stores the table node and the current related-column id, then createContents builds
 * the form. It fills the read-only id and name fields, lists the node's column children in a
 * six-column viewer and preselects the row whose id matches. Picking a row copies its id into the
 * related-column field. Submit saves that text into relatedColumn and disposes the shell, cancel
 * only disposes it, and callers read the outcome through getRelatedColumn.
 */
package com.obmerex.emp.ide.table;

import com.obmerex.ide.editor.XMLNode;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class RelatedColumnShell extends Shell{
	/**
	 * Attribute names for each table column, indexed by the column's position: 0 id, 1 name, 2
	 * isPK, 3 type, 4 length, 5 canBeNull; the label provider looks values up by this index, so
	 * the TableColumn creation order below must keep matching it.
	 */
	private String[] columnsProperty = new String[] { "id", "name", "isPK","type","length", "canBeNull"};
	
	private TableViewer tableViewer = null;
	private Table table = null;
	private Text tableIdText =null;
	private Text tableDescText =null;
	/**
	 * Shows the id that submit will store; it is not editable, so only the initial value or a row
	 * selection can change it.
	 */
	Text relatedColumnText =null;
	
	
	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private XMLNode tableNode = null;
	/**
	 * Holds the incoming related-column id, possibly null, until submit overwrites it with the
	 * field text.
	 */
	String relatedColumn = null;
	
	/**
	 * Create the shell.
	 * @param display
	 * @param style
	 */
	public RelatedColumnShell(Display display, int style, XMLNode tableNode, String relatedColumn) {
		super(display, style);
		this.tableNode = tableNode;
		this.relatedColumn = relatedColumn;
		// Must run after both fields are set, because createContents reads tableNode and
		// relatedColumn to fill the form.
		createContents();
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("设置关联字段");
		setSize(362, 499);
		setLayout(new FillLayout());
		
		final Form scrolledForm = toolkit.createForm(this);
		final Composite body = scrolledForm.getBody();
		body.setLayout(new FillLayout());
		toolkit.paintBordersFor(body);
		
		Section section = toolkit.createSection(body, Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE | Section.FOCUS_TITLE);
		section.setText("设置关联字段");

		Composite composite = toolkit.createComposite(section, SWT.NONE);
		// Four equal-width cells per row: each label takes one and its text spans three, while the
		// related-column text spans only two, leaving that row's last cell empty before the table
		// wraps to a new row.
		GridLayout gridLayout = new GridLayout(4, true);
		gridLayout.horizontalSpacing = 20;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginHeight = 20;
		gridLayout.marginWidth = 20;
		composite.setLayout(gridLayout);
		section.setClient(composite);
		toolkit.paintBordersFor(composite);
		
		Label tempLabel = toolkit.createLabel(composite, "TableModel:", SWT.NONE);
		tempLabel.setForeground(new Color(null, new RGB(60, 120, 210)));
		tableIdText = toolkit.createText(composite, null, SWT.NONE);
		//设置不可编辑，主要用于显示
		tableIdText.setEditable(false);
		tableIdText.setBackground(
				Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		tableIdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 3, 1));
		
		tempLabel = toolkit.createLabel(composite, "", SWT.NONE);
		tableDescText = toolkit.createText(composite, null, SWT.NONE);
		//设置不可编辑，主要用于显示
		tableDescText.setEditable(false);
		tableDescText.setBackground(
				Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		tableDescText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,false, 3, 1));
		
		
		tempLabel = toolkit.createLabel(composite, "关联字段：", SWT.NONE);
		tempLabel.setForeground(new Color(null, new RGB(60, 120, 210)));
		
		relatedColumnText = toolkit.createText(composite, null, SWT.NONE);
		relatedColumnText.setEditable(false);
		relatedColumnText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
	
		
		tableViewer = new TableViewer(composite, SWT.FULL_SELECTION|SWT.BORDER);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				// Uses the first selected row's XMLNode; appending an empty string keeps setText
				// from receiving null if getAttrValue returns null, showing "null" instead.
				IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
				XMLNode sColumn = (XMLNode)selection.getFirstElement();
				relatedColumnText.setText(sColumn.getAttrValue("id")+"");
				
			}
			
		});
		tableViewer.setLabelProvider(new TableLabelProvider(this));
		tableViewer.setContentProvider(new ContentProvider());
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Spans all four grid columns and eight rows and grabs spare space both ways, so the table
		// takes whatever the fields and buttons leave.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 8));

		toolkit.adapt(table, true, true);

		TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
		newColumnTableColumn.setWidth(80);
		newColumnTableColumn.setText("ID");

		TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.CENTER);
		newColumnTableColumn_1.setWidth(80);
		newColumnTableColumn_1.setText("列名");
		tableViewer.setColumnProperties(columnsProperty);

		TableColumn newColumnTableColumn_2 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_2.setWidth(40);
		newColumnTableColumn_2.setText("主键");

		TableColumn newColumnTableColumn_3 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_3.setWidth(60);
		newColumnTableColumn_3.setText("类型");

		TableColumn newColumnTableColumn_4 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_4.setWidth(50);
		newColumnTableColumn_4.setText("长度");
		
		TableColumn newColumnTableColumn_5 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_5.setWidth(40);
		newColumnTableColumn_5.setText("可空");
		
		Composite buttonComp = new Composite(composite, SWT.NONE);
		buttonComp.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 4, 1));
		RowLayout rltemp = new RowLayout();
		buttonComp.setLayout(rltemp);

		toolkit.adapt(buttonComp);

		final Button submitButton = toolkit.createButton(buttonComp, "确定", SWT.NONE);
		submitButton.setLayoutData(new RowData(70, SWT.DEFAULT));
		submitButton.addSelectionListener(new SelectionAdapter() { // submit
			public void widgetSelected(SelectionEvent e) {
				// Copying from the text field makes the result either the initial value (empty if
				// there was none) or the id of the last selected row. Cancel never touches
				// relatedColumn, so the constructor value survives.
				relatedColumn = relatedColumnText.getText();
				dispose();
			}
		});

		final Button cancelButton = toolkit.createButton(buttonComp, "取消", SWT.NONE);
		cancelButton.setLayoutData(new RowData(70, SWT.DEFAULT));
		cancelButton.addSelectionListener(new SelectionAdapter() { // cancel
			public void widgetSelected(SelectionEvent e) {
				dispose();
			}
		});
		
		
		//填写界面数据
		String id = tableNode.getAttrValue("id");
		tableIdText.setText(id);
		String desc = tableNode.getAttrValue("name");
		// Concatenation turns a null name into the text "null", since Text.setText does not accept
		// null.
		tableDescText.setText(desc + "");
		// The field starts with the current value, so submitting without picking a row keeps it. A
		// null value shows as an empty field.
		relatedColumnText.setText(relatedColumn == null ? "" : relatedColumn);

		Vector columns = new Vector();
		//填写列表的内容
		for (int i=0;i<tableNode.getChilds().size();i++){
			XMLNode aColumn = (XMLNode)tableNode.getChilds().elementAt(i);
			if ("column".equals(aColumn.getNodeName()))
				columns.add(aColumn);
		}
		// The input must be a Vector because ContentProvider casts it to one.
		tableViewer.setInput(columns);
		//选中当前的列为关联字段的行
		for (int i=0;i<columns.size();i++){
			XMLNode aColumn = (XMLNode)tableViewer.getElementAt(i);
			if (aColumn.getAttrValue("id").equalsIgnoreCase(relatedColumn))
					table.setSelection(i);
		}
	}

	/*
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of
		// SWT components
	}
	
	/**
	 * Supplies the viewer's rows by converting the Vector input to an array; any other input type
	 * fails the cast.
	 */
	class ContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			Vector columns = (Vector) inputElement;
			return columns.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			int w = 0;
			w++;
		}

	}
	
	/**
	 * Renders each row: columns 2 and 5 (isPK, canBeNull) show only an icon, while the other
	 * columns show the attribute named in columnsProperty for that index.
	 */
	static class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		final RelatedColumnShell shell;
		TableLabelProvider(RelatedColumnShell shell){
			super();
			this.shell=shell;
		}
		
		public String getColumnText(Object element, int columnIndex) {
			// These columns get null text so only the icon from getColumnImage appears in the
			// cell.
			if ((columnIndex == 2) || (columnIndex == 5) ||(columnIndex == 6)) {

			}else{
				XMLNode node = (XMLNode) element;
				try {
					return node.getAttrValue(shell.columnsProperty[columnIndex]);
				} catch (Exception e) {
					// If reading the attribute throws, the cell falls back to the node's toString.
					return element.toString();
				}
			}
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			// Column 0 shows a column icon beside the id text.
			if (columnIndex == 0) {
				return ResourceManager.getImage(
						com.obmerex.emp.ide.table.SingleTablePanel.class,
				"/images/table_column.gif");
			} else
			// 布尔值列（主键、可空）显示图标
			if ((columnIndex == 2) || (columnIndex == 5) ||(columnIndex == 6)) {
				XMLNode node = (XMLNode) element;
				// Only the exact lowercase string "true" selects the enabled icon; any other
				// value, including "TRUE" or null, selects the disabled one.
				if ("true".equals(node
						.getAttrValue(shell.columnsProperty[columnIndex])))
					
					return ResourceManager.getImage(
							com.obmerex.emp.ide.table.SingleTablePanel.class,
					"/icons/publish_enabled.gif");
				else{
					return ResourceManager.getImage(
							com.obmerex.emp.ide.table.SingleTablePanel.class,
					"/icons/publish_disabled.gif");
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns the constructor value unless submit was pressed, in which case it is the field text
	 * at that moment; being a plain field, it stays readable after the shell is disposed.
	 */
	public String getRelatedColumn(){
		return relatedColumn;
	}

}

/*
 * Shows and edits a table definition loaded from the editor's input file as an XML node tree. It
 * lists the tree's "column" children in a four-column viewer and checks each column's dataName
 * against the project's data dictionary. getTableNode loads the tree once and caches it in
 * tableNode, which the content provider, the add, delete and modify actions, and the dictionary
 * injection all read and change in place. Each of those changes ends in updateTable, which
 * rebuilds the rows, paints in red the fieldName of columns the dictionary lacks, and enables the
 * injection button only while something is missing. addToDataDict writes the missing data elements
 * and the table's collection into the dictionary and saves it.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * 表定义编辑Panel
 * 
 */
public class TableDefinePanel extends Composite {

	/**
	 * Root of the table definition; null until getTableNode first loads it, after which the same
	 * instance is edited in place and handed out to callers.
	 */
	private XMLNode tableNode; // 表定义节点

	private TableViewer tableViewer;

	private IEditorInput input;

	private IDEEditorListener listener;

	private IProject project;

	private Text iCollNameText;

	private Text tableNameText;

	private Table table;

	/**
	 * Enabled by updateTable only when some column's dataName or the table's iCollName is absent
	 * from the dictionary.
	 */
	private Button addToDictBtn;

	/**
	 * TableDefinePanel 的构造方法
	 * 
	 * @param parent
	 *            IN Composite - Panel的parent控件
	 * @param style
	 *            IN int - Panel的style
	 * @param project
	 *            IN IProject - 相关的工程
	 * @param listener
	 *            IN IDEEditorListener - 编辑器的监听器
	 * @param input
	 *            IN IEditorInput - 编辑器的输入源
	 */
	public TableDefinePanel(Composite parent, int style, IProject project,
			IDEEditorListener listener, IEditorInput input) {
		super(parent, style);
		this.project = project;
		this.listener = listener;
		this.input = input;
		setLayout(new GridLayout());
		// 基本信息
		Group group = new Group(this, SWT.NONE);
		// Two grid columns pair each label with its text field.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		group.setLayout(gridLayout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		group.setText("基本信息");
		Label label;
		label = new Label(group, SWT.NONE);
		label.setText("表名");
		tableNameText = new Text(group, SWT.BORDER);
		tableNameText.setEditable(false);
		tableNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		label = new Label(group, SWT.NONE);
		label.setText("对应集合名称");
		iCollNameText = new Text(group, SWT.BORDER);
		iCollNameText.setEnabled(false);
		iCollNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gDlayout2 = new GridLayout();
		// Seven grid columns: the table spans all seven, and the six buttons created below share
		// the next row.
		gDlayout2.numColumns = 7;
		composite.setLayout(gDlayout2);

		Composite tableComposite = new Composite(composite, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		tableComposite.setLayout(new GridLayout());
		tableViewer = new TableViewer(tableComposite, SWT.FULL_SELECTION
				| SWT.BORDER);

		// Double-clicking a row edits it, the same as the modify button.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				modifyColumn();
			}

		});
		table = tableViewer.getTable();

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});

		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableColumn column;
		column = new TableColumn(table, SWT.NONE);
		column.setWidth(100);
		column.setText("ColumnName");
		column = new TableColumn(table, SWT.NONE);
		column.setWidth(100);
		column.setText("fieldName");
		column = new TableColumn(table, SWT.NONE);
		column.setWidth(100);
		column.setText("ColumnType");

		column = new TableColumn(table, SWT.NONE);
		column.setWidth(100);
		column.setText("isSequence");

		Button btn = new Button(composite, SWT.NONE);
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addColumn();
			}
		});
		btn.setText("添加");

		btn = new Button(composite, SWT.NONE);
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteColumn();
			}
		});
		btn.setText("删除");

		btn = new Button(composite, SWT.NONE);
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				modifyColumn();
			}
		});
		btn.setText("修改");

		btn = new Button(composite, SWT.NONE);
		// The move-up and move-down buttons are created but kept hidden.
		btn.setVisible(false);
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				upColumn();
			}
		});
		btn.setText("上移");

		btn = new Button(composite, SWT.NONE);
		btn.setVisible(false);
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				downColumn();
			}
		});
		btn.setText("下移");

		addToDictBtn = new Button(composite, SWT.NONE);
		addToDictBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addToDataDict();
			}
		});
		addToDictBtn.setText("自动注入数据字典");

		// Runs last because init fills the text fields and the viewer created above.
		init();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
	}

	/**
	 * 完成对编辑器的初始化工作
	 * 
	 */
	public void init() {

		// Loads and caches the node before its attributes are read.
		getTableNode();
		try {
			String s = tableNode.getAttrValue("tableName");
			// If an attribute is missing, setText receives null and SWT throws, so the catch
			// leaves the field empty and carries on.
			tableNameText.setText(s);
			s = tableNode.getAttrValue("iCollName");
			iCollNameText.setText(s);
			
		} catch (Exception e) {
		}

		try {
			// The providers must be in place before updateTable sets the viewer input.
			tableViewer.setContentProvider(new ContentProvider());
			tableViewer.setLabelProvider(new TableLabelProvider(this));
			getTableNode();

		} catch (Exception e) {
			e.printStackTrace();
		}
		updateTable();
	}

	/**
	 * 根据表定义节点，更新table
	 * 
	 */
	private void updateTable() {
		try {
			int j = 0;
			boolean hasMissing = false;
			// Clearing the input first drops the existing rows, so the rows rebuilt from the same
			// node start with default colors.
			tableViewer.setInput(null);
			tableViewer.setInput(getTableNode());
			XMLNode dataDictNode = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			// j counts only column children, in the same order getElements returns them, so table
			// item j is the row for this node; for a non-column child followed by two columns, the
			// columns map to rows 0 and 1.
			for (int i = 0; i < tableNode.getChilds().size(); i++) {
				XMLNode node = (XMLNode) tableNode.getChilds().elementAt(i);
				if (!"column".equals(node.getNodeName())) {
					continue;
				}
				String refId = node.getAttrValue("dataName");
				XMLNode elementNode = dataDictNode.findChildNodeWithAttrValue("dataElement", "id", refId);
				XMLNode collectionNode = dataDictNode.findChildNodeWithAttrValue("dataCollection", "id", refId);
				// 数据字典中不存在的数据项以红色显示
				if (elementNode == null && collectionNode == null) {
					TableItem item = table.getItem(j);
					Color color = this.getDisplay().getSystemColor(
							SWT.COLOR_RED);
					// Index 1 is the fieldName column, which shows the dataName looked up here.
					item.setForeground(1, color);
					hasMissing = true;
				}
			
				j++;
			}
			// A collection missing from the dictionary also enables injection, even when every
			// column is found.
			String iCollName = tableNode.getAttrValue("iCollName");
			XMLNode iCollNode = dataDictNode.findChildNodeWithAttrValue("dataCollection", "id", iCollName);
			if (iCollNode == null) {
				hasMissing = true;
			}
			addToDictBtn.setEnabled(hasMissing);
		} catch (Exception exception) {
		}
	}

	/**
	 * 表的提供器
	 * 
	 */
	class ContentProvider implements IStructuredContentProvider {

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
		 *      java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			// Returns the column children in document order; any other input, including the null
			// set while refreshing, gives no rows.
			if (inputElement instanceof XMLNode) {
				XMLNode node = (XMLNode) inputElement;
				ArrayList nodeList = new ArrayList();
				for (int i = 0; i < node.getChilds().size(); i++) {
					XMLNode node2 = (XMLNode) node.getChilds().elementAt(i);
					if ("column".equals(node2.getNodeName())) {
						nodeList.add(node2);
					}
				}
				return nodeList.toArray();
			}
			return new Object[0];
		}
	}

	/**
	 * 表定义 Table 标题提供器
	 * 
	 */
	static class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		final TableDefinePanel panel;

		/**
		 * TableLabelProvider 的构造方法
		 * 
		 * @param panel
		 *            IN TableDefinePanel
		 */
		TableLabelProvider(TableDefinePanel panel) {
			this.panel = panel;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
		 *      int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			XMLNode node = (XMLNode) element;
			// Maps viewer columns 0 to 3 onto columnName, dataName, columnType and isSequence; an
			// absent isSequence shows as "false".
			if (columnIndex == 0) {
				return node.getAttrValue("columnName");
			} else if (columnIndex == 1) {
				return node.getAttrValue("dataName");
			} else if (columnIndex == 2) {
				return node.getAttrValue("columnType");
			} else if (columnIndex == 3) {
				String s = node.getAttrValue("isSequence");
				if (s == null) {
					s = "false";
				}
				return s;
			}

			return "";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
		 *      int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * 添加列
	 * 
	 */
	public void addColumn() {
		// Passing a null node asks the dialog for a new column; a null columnNode afterwards means
		// there is nothing to add.
		TableColumnDefineDiaglog dialog = new TableColumnDefineDiaglog(
				getShell(), SWT.PRIMARY_MODAL, null);
		dialog.open();
		XMLNode newNode = dialog.columnNode;
		if (newNode == null) {
			return;
		}
		// Appended at the end of the definition, so it appears as the last row.
		this.tableNode.add(newNode);
		updateTable();
	}

	/**
	 * 删除选中的列
	 * 
	 */
	public void deleteColumn() {
		TableItem[] selection = table.getSelection();
		if (selection.length == 0) {
			return;
		}
		// Only the first selected row is used; its data is the column node the viewer bound to it.
		XMLNode node = (XMLNode) selection[0].getData();
		if (node == null) {
			return;
		}
		boolean result = MessageDialog.openConfirm(null, "确认", new StringBuffer(
				"确认删除该列").append(node.getAttrValue("columnName")).append("?").toString());
		if (!result)
			return;
		// The node is removed from the definition tree itself, not only from the viewer.
		tableNode.remove(node);
		updateTable();
	}

	/**
	 * 修改当前节点属性
	 * 
	 */
	public void modifyColumn() {

		TableItem[] selection = table.getSelection();
		if (selection.length == 0) {
			return;
		}
		XMLNode node = (XMLNode) selection[0].getData();
		if (node == null) {
			return;
		}
		// The dialog edits a clone, so cancelling leaves the live node untouched; accepted values
		// are copied back one attribute at a time.
		TableColumnDefineDiaglog dialog = new TableColumnDefineDiaglog(
				getShell(), SWT.PRIMARY_MODAL, (XMLNode) node.clone());
		dialog.open();
		XMLNode newNode = dialog.columnNode;
		if (newNode == null) {
			return;
		}
		node.setAttrValue("columnType", newNode.getAttrValue("columnType"));
		node.setAttrValue("dataName", newNode.getAttrValue("dataName"));
		node.setAttrValue("columnName", newNode.getAttrValue("columnName"));
		// Uses the same default as the label provider, so a missing flag is stored explicitly as
		// "false".
		String s = newNode.getAttrValue("isSequence");
		if (s == null) {
			s = "false";
		}
		node.setAttrValue("isSequence", s);
		updateTable();
	}

	public void upColumn() {

	}

	public void downColumn() {

	}

	/**
	 * 将表定义中的所有数据项注入数据字典
	 * 
	 */
	public void addToDataDict() {

		// Injection is refused while an EMPPrjEditor for this same project is open. Editors of
		// other projects do not block it, nor one not restored yet (a tab not shown since start),
		// which holds no copy of the dictionary.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorReference[] ert = page.getEditorReferences();
		// 数据字典正在本工程的编辑器中打开时不能注入
		for (int i = 0; i < ert.length; i++) {
			if ("com.obmerex.ide.plugin.editors.EMPPrjEditor".equals(ert[i].getId())) {
				// getPart(false) avoids restoring an editor just to inspect it.
				EMPPrjEditor editor  = (EMPPrjEditor)ert[i].getPart(false);
				if (editor != null && project.equals(editor.project)) {
					MessageDialog.openError(getShell(), "错误", "数据字典文件正在编辑");
					return;
				}
				
				
			}
		}
		
		boolean result = MessageDialog.openConfirm(getShell(), "确认", "确认将这些数据导入数据字典?");
		if (!result)
			return;
		try {
			XMLNode dataDictNode = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			// New data elements and any new collection go into a dataGroup named after the table,
			// which is created and appended to the dictionary root if absent.
			XMLNode dataGroup = dataDictNode.findChildNodeNamed("dataGroup", tableNameText.getText());
			if (dataGroup == null) {
				dataGroup = new XMLNode("dataGroup");
				dataGroup.setAttrValue("name", tableNameText.getText());
				dataDictNode.add(dataGroup);
			}
			for (int i = 0; i < tableNode.getChilds().size(); i++) {
				XMLNode node = (XMLNode) tableNode.getChilds().elementAt(i);
				if (!"column".equals(node.getNodeName())) {
					continue;
				}
				String refId = node.getAttrValue("dataName");
				XMLNode elementNode = dataDictNode.findChildNodeWithAttrValue("dataElement", "id", refId);
				XMLNode collectionNode = dataDictNode.findChildNodeWithAttrValue("dataCollection", "id", refId);
				// A dataName already defined as an element or a collection is left alone;
				// otherwise an element is added with id and label both set to the dataName, so
				// dataName custId gives dataElement id custId, label custId.
				if (elementNode == null && collectionNode == null) {
					XMLNode newElementNode = new XMLNode("dataElement");
					newElementNode.setAttrValue("id", refId);
					newElementNode.setAttrValue("label", refId);
					dataGroup.add(newElementNode);
				}
			}
			
			String iCollName = tableNode.getAttrValue("iCollName");
			XMLNode iCollNode = dataDictNode.findChildNodeWithAttrValue("dataCollection", "id", iCollName);
			if (iCollNode != null) {
				boolean replace = MessageDialog.openQuestion(getShell(), "数据集合注入", "数据集合" + iCollName + "已存在，是否更新？");
				// Declining returns before saveSettingNode, so the elements added above are not
				// saved here.
				if (!replace) {
					return;
				}
				// An existing collection is emptied and refilled, so its refData list ends up
				// matching the current columns; a new collection goes into the table's dataGroup.
				iCollNode.removeAllChilds();
			} else {
				iCollNode = new XMLNode("dataCollection");
				iCollNode.setAttrValue("id", iCollName);
				iCollNode.setAttrValue("label", iCollName);
				dataGroup.add(iCollNode);
			}
			// Adds one refData per column, in column order; columns custId and custName give refId
			// custId, then refId custName.
			for (int i = 0; i < tableNode.getChilds().size(); i++) {
				XMLNode node = (XMLNode) tableNode.getChilds().elementAt(i);
				if (!"column".equals(node.getNodeName())) {
					continue;
				}
				String refId = node.getAttrValue("dataName");
				XMLNode dataNode = new XMLNode("refData");
				dataNode.setAttrValue("refId", refId);
				iCollNode.add(dataNode);
			}
			IDEContent.saveSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			// Recolors the rows and re-evaluates the button against the saved dictionary.
			updateTable();
		} catch (Exception e) {
		}

	}

	public XMLNode getTableNode() {

		// Loads only on the first call, and later calls return the cached tree, so changes made to
		// the file after loading are not reread. If loading fails, the field stays null and the
		// next call tries again.
		if (tableNode == null) {
			try {
				XMLLoader xmlLoader = new XMLLoader();
				xmlLoader.addObjectMaker(new XMLElementObjectMaker());
				FileEditorInput iFile = (FileEditorInput) this.input;
				iFile.getFile().getContents().close();
				tableNode = (XMLNode) xmlLoader.loadXMLContent(iFile.getFile().getContents());
			} catch (Exception e) {
			}
		}
		return tableNode;
	}

}

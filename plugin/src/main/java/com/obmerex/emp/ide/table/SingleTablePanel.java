/*
 * Builds an Eclipse Forms editor for one table-model XMLNode. It shows read-only id, name and
 * physical-table fields, and editable business-component, extension-class and workflow fields. It
 * also shows a tree of operations loaded from the referenced business file, a grid of column
 * children and a grid of relatedCondition children. Only the four-argument constructor builds
 * widgets, and setTableNode must follow it because the listeners and refreshInputs read the
 * tableNode field. Edits go straight into the XMLNode: listeners and the two cell modifiers set
 * attributes, Up/Dw reorder children, and refreshInputs re-splits the children into new viewer
 * inputs.
 */
package com.obmerex.emp.ide.table;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.SearchClass;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.editors.IDEEditorListener;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.dialogs.TableTextCellEditor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class SingleTablePanel extends Composite {
	protected Table columnTable;
	private Tree opTree;
	Text classNameField;
	Text bizIdField;
	private Text tableNameField;
	private Text CNNameField;
	private Text logicTableNameField;
	/**
	 * Checkbox mirroring the WFFlag attribute; setTableNode only ever sets it checked.
	 */
	Button WFFlagBtn;

	/**
	 * Labels operation-tree nodes by their id attribute and picks the icon by node name: the biz
	 * icon for EMPBusinessLogic, the editor icon for operation, and no icon otherwise.
	 */
	static class TreeLabelProvider extends LabelProvider {
		final SingleTablePanel panel;

		TreeLabelProvider(SingleTablePanel panel) {
			this.panel = panel;
		}

		public String getText(Object element) {
			if (element instanceof XMLNode) {
				return ((XMLNode) element).getAttrValue("id");
			}
			return super.getText(element);
		}

		public Image getImage(Object element) {
			if (element instanceof XMLNode) {
				XMLNode node = (XMLNode) element;
				if ("EMPBusinessLogic".equals(node.getNodeName())) {
					return ResourceManager.getImage(SingleTablePanel.class, "/icons/biz.gif");
				} else if ("operation".equals(node.getNodeName())) {
					return ResourceManager.getImage(SingleTablePanel.class, "/images/chaeditor.gif");
				}
			}
			return null;
		}
	}

	/**
	 * Feeds the operation tree. A node named SelfDefinedOp.xml yields its single EMPBusinessLogic
	 * child, an EMPBusinessLogic node yields only its operation children in document order, and
	 * any other element returns null.
	 */
	class TreeContentProvider implements IStructuredContentProvider, ITreeContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * The input root itself is never shown; its children, found under the same rules, become
		 * the top-level items.
		 */
		public Object[] getElements(Object parent) {
			return getChildren(parent);
		}

		public Object[] getChildren(Object parent) {
			if (parent instanceof XMLNode) {
				XMLNode bizNode = (XMLNode) parent;
				if ("EMPBusinessLogic".equals(bizNode.getNodeName())) {
					Vector result = new Vector();
					for (int i = 0; i < bizNode.getChilds().size(); i++) {
						XMLNode child = (XMLNode) bizNode.getChilds().elementAt(i);
						if ("operation".equals(child.getNodeName()))
							result.add(child);
					}
					return result.toArray();
				} else if ("SelfDefinedOp.xml".equals(bizNode.getNodeName())) {
					return new Object[] { bizNode.getChild("EMPBusinessLogic") };
				}
			}
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Only EMPBusinessLogic nodes get an expand arrow, so operation nodes always show as
		 * leaves.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof XMLNode) {
				if ("EMPBusinessLogic".equals(((XMLNode) element).getNodeName())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 修改标准表信息的类
	 * 
	 * 
	 */
	class CellModifier implements ICellModifier {
		/**
		 * 判断Cell是否可以回编别的类
		 * 
		 * @param element
		 *            the element of a property to modify
		 * @param property
		 *            the property to modify
		 * @return boolean
		 */
		public boolean canModify(Object element, String property) {
			// The id column is read-only, which matches the null cell editor at index 0 in the
			// constructor.
			if ("id".equals(property))
				return false;
			return true;
		}

		/**
		 * 获取XMLNODE中的相关信息并返回
		 * 
		 * @param element
		 *            the element
		 * @param property
		 *            the property
		 */
		public Object getValue(Object element, String property) {
			/*
			 * 先判断这个元素是什么类型，然后根据属性，调用响应的get方法返回相应的值
			 */
			try {
				// The row element is the column XMLNode; any other object edits as an empty
				// string.
				if (!(element instanceof XMLNode)) {
					return "";
				}
				XMLNode node = (XMLNode) element;
				String result = node.getAttrValue(property);
				if (result == null)
					result = "";
				// Columns 2, 5, 6 and 7 (isPK, canBeNull, isClassify, autoAssigned) use
				// CheckboxCellEditor, which needs a Boolean. "true" maps to TRUE, and any other
				// text, including the empty default, maps to FALSE.
				if (columnsProperty[2].equals(property) || columnsProperty[5].equals(property) || columnsProperty[6].equals(property) || columnsProperty[7].equals(property)) {
					try {
						return Boolean.valueOf(result);
					} catch (Exception e_r) {
						return Boolean.FALSE;
					}
				} else if (columnsProperty[11].equals(property)) {
					// JSPTag uses ComboBoxCellEditor, which needs the item index. JSPTagMap turns
					// "combo" into 2, and an unknown or empty tag falls back to 0, the "text"
					// entry.
					Object idx = JSPTagMap.get(result);
					if (idx == null)
						return new Integer(0);
					return idx;
				}
				return result;
			} catch (Exception e) {
				return "";
			}
		}

		/**
		 * 修改XMLNODE中的相关信息并返回
		 * 
		 * @param element
		 *            the element
		 * @param property
		 *            the property
		 * @param value
		 *            the value
		 */
		public void modify(Object element, String property, Object value) {
			// Only the JSPTag combo hands back an Integer. A negative index means no list entry
			// was chosen, so the edit is dropped. Otherwise the index is turned back into its
			// name, e.g. 3 becomes "calendar", so the XML stores the tag name rather than the
			// index.
			if (value instanceof Integer) {
				if (((Integer) value).intValue() < 0)
					return;
				value = JSPTagTypes[((Integer) value).intValue()];
			}
			// For edits the row arrives as the TableItem, so the XMLNode is taken from the item
			// data that the viewer or the add button attached.
			if (element instanceof TableItem) {
				TableItem item = (TableItem) element;
				XMLNode node = (XMLNode) item.getData();
				// A Boolean from a checkbox never equals the stored String, so checkbox edits
				// always write. Text edits write only when the value differs from the attribute.
				if (!value.equals(node.getAttrValue(property))) {
					node.setAttrValue(property, value.toString());
					// Checkbox columns display their state as an enabled or disabled icon rather
					// than text, matching TableLabelProvider. After swapping the icon the method
					// returns without touching the cell text.
					int idx[] = new int[] { 2, 5, 6, 7 };
					for (int i = 0; i < idx.length; i++) {
						if (columnsProperty[idx[i]].equals(property)) {
							if ("true".equals(value.toString()))
								item.setImage(idx[i], ResourceManager.getImage(SingleTablePanel.class, "/icons/publish_enabled.gif"));
							else
								item.setImage(idx[i], ResourceManager.getImage(SingleTablePanel.class, "/icons/publish_disabled.gif"));
							return;
						}
					}
					// For the other columns, only the cell at the index whose property matches is
					// updated, with no full viewer refresh.
					for (int i = 0; i < columnsProperty.length; i++) {
						if (property.equals(columnsProperty[i])) {
							item.setText(i, value.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Renders one column XMLNode per row. Cell text is the attribute named by columnsProperty at
	 * the same index, so that array's order must match the order in which the TableColumns are
	 * created.
	 */
	static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		final SingleTablePanel panel;

		TableLabelProvider(SingleTablePanel panel) {
			this.panel = panel;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Checkbox columns show no text; getColumnImage shows their state instead.
			if (columnIndex == 2 || columnIndex == 5 || columnIndex == 6 || columnIndex == 7) {
				return null;
			}
			XMLNode node = (XMLNode) element;
			try {
				return node.getAttrValue(panel.columnsProperty[columnIndex]);
			} catch (Exception e) {
				return element.toString();
			}
		}

		public Image getColumnImage(Object element, int columnIndex) {
			// The ID column always gets the column icon. A checkbox column shows the enabled icon
			// only for the exact, case-sensitive value "true", so "TRUE" shows as disabled.
			if (columnIndex == 0) {
				return ResourceManager.getImage(SingleTablePanel.class, "/images/table_column.gif");
			} else if (columnIndex == 2 || columnIndex == 5 || columnIndex == 6 || columnIndex == 7) {
				XMLNode node = (XMLNode) element;
				if ("true".equals(node.getAttrValue(panel.columnsProperty[columnIndex]))) {
					return ResourceManager.getImage(SingleTablePanel.class, "/icons/publish_enabled.gif");
				} else {
					return ResourceManager.getImage(SingleTablePanel.class, "/icons/publish_disabled.gif");
				}
			}
			return null;
		}
	}

	/**
	 * The input must be a Vector, as built by refreshInputs; its items become the rows in order.
	 */
	class ContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			Vector columns = (Vector) inputElement;
			return columns.toArray();
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}
	}

	/**
	 * Cell text comes from rltProperty by column index: 0 reads refId and 1 reads condition.
	 */
	static class RltTableLabelProvider extends LabelProvider implements ITableLabelProvider {
		final SingleTablePanel panel;

		RltTableLabelProvider(SingleTablePanel panel) {
			this.panel = panel;
		}

		public String getColumnText(Object element, int columnIndex) {
			XMLNode node = (XMLNode) element;
			try {
				return node.getAttrValue(panel.rltProperty[columnIndex]);
			} catch (Exception e) {
				return element.toString();
			}
		}

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				return ResourceManager.getImage(SingleTablePanel.class, "/images/table_column.gif");
			}
			return null;
		}
	}

	/**
	 * Same Vector contract as ContentProvider, fed with the relatedCondition list.
	 */
	class RltContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			Vector columns = (Vector) inputElement;
			return columns.toArray();
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}
	}

	class RltCellModifier implements ICellModifier {
		/**
		 * 判断Cell是否可以回编别的类
		 * 
		 * @param element
		 *            the element of a property to modify
		 * @param property
		 *            the property to modify
		 * @return boolean
		 */
		public boolean canModify(Object element, String property) {
			// refId is read-only, matching the null editor at index 0; only condition can be
			// edited.
			if (rltProperty[0].equals(property))
				return false;
			return true;
		}

		/**
		 * 获取XMLNODE中的相关信息并返回
		 * 
		 * @param element
		 *            the element
		 * @param property
		 *            the property
		 */
		public Object getValue(Object element, String property) {
			/*
			 * 先判断这个元素是什么类型，然后根据属性，调用响应的get方法返回相应的值
			 */
			try {
				if (!(element instanceof XMLNode)) {
					return "";
				}
				XMLNode node = (XMLNode) element;
				// Values stay plain strings for TableTextCellEditor, and a missing attribute edits
				// as empty text.
				String result = node.getAttrValue(property);
				if (result == null)
					result = "";
				return result;
			} catch (Exception e) {
				return "";
			}
		}

		/**
		 * 修改XMLNODE中的相关信息并返回
		 * 
		 * @param element
		 *            the element
		 * @param property
		 *            the property
		 * @param value
		 *            the value
		 */
		public void modify(Object element, String property, Object value) {
			// Works like CellModifier.modify, but all values are strings, so only changed values
			// are written, followed by the text of the matching column.
			if (element instanceof TableItem) {
				TableItem item = (TableItem) element;
				XMLNode node = (XMLNode) item.getData();
				if (!value.equals(node.getAttrValue(property))) {
					node.setAttrValue(property, value.toString());
					for (int i = 0; i < rltProperty.length; i++) {
						if (property.equals(rltProperty[i])) {
							item.setText(i, value.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Display.getCurrent() is null off the UI thread, so the panel must be created on the UI
	 * thread; the toolkit is disposed by the listener added in the four-argument constructor.
	 */
	private FormToolkit toolkit = new FormToolkit(Display.getCurrent());

	/**
	 * The model being edited; it stays null until setTableNode. Only the text and checkbox
	 * listeners check it for null.
	 */
	XMLNode tableNode;
	private IDEEditorListener listener;
	protected IProject project;
	private TableViewer columnTableViewer;
	TreeViewer opTreeViewer;
	/**
	 * Index-to-attribute map for the column grid. Indices 2, 5, 6 and 7 are hard-coded as checkbox
	 * columns in CellModifier and TableLabelProvider, and 11 as the JSPTag combo.
	 */
	private String[] columnsProperty = new String[] { "id", "name", "isPK", "type", "length", "canBeNull", "isClassify", "autoAssigned", "renderColumn", "renderIColl", "dataType", "JSPTag" };
	/**
	 * Combo items; the position of a name is the index ComboBoxCellEditor reports.
	 */
	private String[] JSPTagTypes = new String[] { "text", "link", "combo", "calendar" };
	/**
	 * Reverse of JSPTagTypes, name to Integer index, filled by both constructors.
	 */
	private HashMap JSPTagMap = new HashMap();
	/**
	 * The refBiz value read by the last getBizNode call. It is the baseline the business field's
	 * focus listener compares against, and stays null until the first load.
	 */
	String bizId;
	private TableViewer rltTableViewer;
	private Table rltTable;
	private String rltProperty[];

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public SingleTablePanel(Composite parent, int style) {
		super(parent, style);
		// Fills the tag map ("text" to 0, up to "calendar" to 3). This constructor creates no
		// child widgets, so setTableNode and refreshInputs need the four-argument constructor.
		for (int i = 0; i < JSPTagTypes.length; i++) {
			JSPTagMap.put(JSPTagTypes[i], new Integer(i));
		}
		rltProperty = new String[] { "refId", "condition" };
	}

	public SingleTablePanel(Composite parent, int style, IProject project, IDEEditorListener listener) {
		super(parent, style);
		for (int i = 0; i < JSPTagTypes.length; i++) {
			JSPTagMap.put(JSPTagTypes[i], new Integer(i));
		}
		rltProperty = new String[] { "refId", "condition" };
		this.project = project;
		this.listener = listener;
		// The toolkit belongs to this panel and is released with it.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		setLayout(new FillLayout());
		final ScrolledForm tableForm = toolkit.createScrolledForm(this);

		// The toolbar action only shows an information dialog pointing to the context menu.
		Action jspAction = new Action() {
			public void run() {
				MessageDialog.openInformation(tableForm.getShell(), "提示信息", "该功能尚不支持，请使用右键菜单触发。");
			}
		};
		jspAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor(ECCIDEPlugin.getDefault(), "icons/jsp.gif"));
		jspAction.setText("生成jsp页面");

		tableForm.getToolBarManager().add(jspAction);
		tableForm.getToolBarManager().update(true);

		Composite body = tableForm.getBody();
		// Four equal grid columns: the left part spans 1 and the right part spans 3, giving about
		// a 1:3 split.
		body.setLayout(new GridLayout(4, true));
		toolkit.paintBordersFor(body);

		Composite leftComp = toolkit.createComposite(body, SWT.NONE);
		leftComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 10));
		leftComp.setLayout(new GridLayout(1, true));

		Section infoSection = toolkit.createSection(leftComp, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.COMPACT | Section.TWISTIE);
		infoSection.setDescription("定义本表模型中的操作功能");
		infoSection.setText("基本信息");
		infoSection.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));

		Composite infoComp = toolkit.createComposite(infoSection, SWT.NONE);
		// Three grid columns per row: a label with a field spanning two, or a label, a field and a
		// ">>" button.
		GridLayout infoCompLayout = new GridLayout(3, false);
		infoCompLayout.verticalSpacing = 10;
		infoComp.setLayout(infoCompLayout);
		infoSection.setClient(infoComp);
		toolkit.paintBordersFor(infoComp);

		// Blue label colour, created through the toolkit's colour table under a fixed key.
		final Color labelColor = toolkit.getColors().createColor("SingleTablePanel.labelColor", new RGB(60, 120, 210));
		Label tempLabel = toolkit.createLabel(infoComp, "逻辑表ID：", SWT.NONE);
		tempLabel.setForeground(labelColor);
		// The id, name and physical-table fields are read-only and gray; only setTableNode fills
		// them.
		logicTableNameField = toolkit.createText(infoComp, null, SWT.NONE);
		logicTableNameField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		logicTableNameField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		logicTableNameField.setEditable(false);

		// An empty label fills the first cell so the name field sits under the logic id field.
		toolkit.createLabel(infoComp, "", SWT.NONE);
		CNNameField = toolkit.createText(infoComp, null, SWT.NONE);
		CNNameField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		CNNameField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		CNNameField.setEditable(false);

		tempLabel = toolkit.createLabel(infoComp, "物理表名：", SWT.NONE);
		tempLabel.setForeground(labelColor);
		tableNameField = toolkit.createText(infoComp, null, SWT.NONE);
		tableNameField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		tableNameField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		tableNameField.setEditable(false);

		tempLabel = toolkit.createLabel(infoComp, "业务构件：", SWT.NONE);
		tempLabel.setForeground(labelColor);
		bizIdField = toolkit.createText(infoComp, null, SWT.NONE);
		// Runs on leaving the business field. The modify listener below has already written each
		// keystroke into refBiz, so the comparison with bizId detects a change. A null bizId means
		// no business file has been looked up yet, so nothing is checked.
		bizIdField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (bizId == null)
					return;
				if (bizId.equals(bizIdField.getText()))
					return;
				// On confirm every op child of tableNode is removed, as the dialog warns. Stepping
				// i back after each removal keeps the following child from being skipped when the
				// list shortens.
				boolean result = MessageDialog.openConfirm(null, "确认", "确认要修改本表模型关联的业务构件么？如确认，已定义操作将被删除？");
				if (result) {
					for (int i = 0; i < tableNode.getChilds().size(); i++) {
						XMLNode aChild = (XMLNode) tableNode.getChilds().elementAt(i);
						if ("op".equals(aChild.getNodeName())) {
							tableNode.remove(aChild);
							i--;
						}
					}
					// getBizNode reads the new refBiz and updates bizId, so the next focus loss
					// compares against the new value. A null result empties the tree.
					XMLNode bizNode = getBizNode();
					opTreeViewer.setInput(bizNode == null ? null : bizNode.clone());
					opTreeViewer.expandToLevel(2);
				} else {
					// On cancel the old id is restored; this setText fires the modify listener,
					// which writes the old id back into refBiz.
					bizIdField.setText(bizId);
				}
			}
		});
		bizIdField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Mirrors the text into refBiz on every change, writing only when it differs, so the
		// setText in setTableNode does not rewrite the attribute.
		bizIdField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (tableNode != null) {
					try {
						String refBiz = tableNode.getAttrValue("refBiz");
						if (!bizIdField.getText().equals(refBiz)) {
							tableNode.setAttrValue("refBiz", bizIdField.getText());
						}
					} catch (Exception ex) {
					}
				}
			}
		});
		bizIdField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));

		Button bizSelectBtn = toolkit.createButton(infoComp, ">>", SWT.NONE);
		bizSelectBtn.setEnabled(false);
		bizSelectBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});

		tempLabel = toolkit.createLabel(infoComp, "扩展处理类：", SWT.NONE);
		tempLabel.setForeground(labelColor);
		classNameField = toolkit.createText(infoComp, null, SWT.NONE);
		// Same mirroring into extendedClass as for refBiz.
		classNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (tableNode != null) {
					try {
						String extendClass = tableNode.getAttrValue("extendedClass");
						if (!classNameField.getText().equals(extendClass)) {
							tableNode.setAttrValue("extendedClass", classNameField.getText());
						}
					} catch (Exception ex) {
					}
				}
			}
		});
		classNameField.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));

		Button classSelectBtn = toolkit.createButton(infoComp, ">>", SWT.NONE);
		classSelectBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A cancelled or empty choice leaves the field as it is. A chosen name goes
				// through setText, whose modify listener stores it in extendedClass.
				String className = SearchClass.selectClass(getShell());
				if (className != null && className.length() > 0) {
					classNameField.setText(className);
				}
			}
		});
		WFFlagBtn = toolkit.createButton(infoComp, "是否应用于工作流程应用", SWT.CHECK);
		WFFlagBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tableNode != null) {
					try {
						String WFFlag = tableNode.getAttrValue("WFFlag");
						// Writes unless the box is checked and the attribute already reads true,
						// ignoring case. Checking over "false" writes "true", and unchecking
						// always writes "false".
						if (!WFFlagBtn.getSelection() || !("true".equalsIgnoreCase(WFFlag))) {
							tableNode.setAttrValue("WFFlag", new Boolean(WFFlagBtn.getSelection()).toString());
						}
					} catch (Exception ex) {
					}
				}
			}
		});
		WFFlagBtn.setForeground(labelColor);
		WFFlagBtn.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

		Section opSection = toolkit.createSection(leftComp, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.COMPACT | Section.TWISTIE);
		opSection.setDescription("定义本表模型中的操作功能");
		opSection.setText("操作定义");
		opSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite opComp = toolkit.createComposite(opSection, SWT.NONE);
		opComp.setLayout(new FillLayout());
		opSection.setClient(opComp);

		toolkit.paintBordersFor(opComp);

		opTreeViewer = new TreeViewer(opComp, SWT.NONE);
		opTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Uses the first selected tree item. The EMPBusinessLogic node is ignored, so only
				// operation nodes open the dialog.
				XMLNode opNode = (XMLNode) (opTree.getSelection()[0].getData());
				if ("EMPBusinessLogic".equals(opNode.getNodeName())) {
					return;
				}
				String opName = opNode.getAttrValue("id");
				XMLNode tableOpNode = null;
				Vector childs = tableNode.getChilds();
				// Looks for an op child whose id equals the operation id. The loop does not stop,
				// so with duplicates the last match wins.
				for (int i = 0; i < childs.size(); i++) {
					XMLNode node = (XMLNode) childs.elementAt(i);
					if ("op".equalsIgnoreCase(node.getNodeName()) && node.getAttrValue("id").equals(opName)) {
						tableOpNode = node;
					}
				}
				// If there is no match, a new op child with that id is appended to tableNode
				// before the dialog opens, so it stays even if nothing is edited.
				if (tableOpNode == null) {
					tableOpNode = new XMLNode("op");
					tableOpNode.setAttrValue("id", opName);
					tableNode.add(tableOpNode);
				}
				// The modal dialog edits tableOpNode, placed at (300,200) with size 400x500.
				OPDefineShell shell = new OPDefineShell(getDisplay(), SWT.APPLICATION_MODAL, tableOpNode);
				shell.setBounds(300, 200, 400, 500);
				shell.open();
			}
		});
		opTreeViewer.setLabelProvider(new TreeLabelProvider(SingleTablePanel.this));
		opTreeViewer.setContentProvider(new TreeContentProvider());
		opTree = opTreeViewer.getTree();
		toolkit.adapt(opTree, true, true);
		toolkit.adapt(leftComp, true, true);

		Composite rightComp = toolkit.createComposite(body, SWT.NONE);
		rightComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 10));
		rightComp.setLayout(new GridLayout(1, true));

		Section columnSection = toolkit.createSection(rightComp, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.COMPACT);
		columnSection.setDescription("定义单表模型的字段信息");
		columnSection.setText("字段定义");
		columnSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 10));

		Composite columnComp = toolkit.createComposite(columnSection, SWT.NONE);
		columnComp.setLayout(new GridLayout(2, false));
		toolkit.paintBordersFor(columnComp);
		columnSection.setClient(columnComp);

		columnTableViewer = new TableViewer(columnComp, SWT.BORDER | SWT.FULL_SELECTION);
		columnTableViewer.setLabelProvider(new TableLabelProvider(SingleTablePanel.this));
		columnTableViewer.setContentProvider(new ContentProvider());
		columnTable = columnTableViewer.getTable();
		columnTable.setHeaderVisible(true);
		columnTable.setLinesVisible(true);
		toolkit.adapt(columnTable, true, true);
		columnTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Columns must be created in columnsProperty order. The twelve columns run ID, name, isPK,
		// type, length, canBeNull, isClassify, autoAssigned, renderColumn, renderIColl, dataType,
		// JSPTag.
		final TableColumn newColumnTableColumn = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn.setWidth(100);
		newColumnTableColumn.setText("ID");

		final TableColumn newColumnTableColumn_1 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_1.setWidth(100);
		newColumnTableColumn_1.setText("列名");

		// The column properties give CellModifier the attribute name for each column index.
		columnTableViewer.setColumnProperties(columnsProperty);
		// Editors are indexed like columnsProperty. The null editor at 0 keeps id uneditable,
		// checkboxes sit at 2, 5, 6 and 7, and the combo at 11 lists JSPTagTypes.
		CellEditor[] cellEditors = new CellEditor[columnsProperty.length];
		cellEditors[0] = null;
		cellEditors[1] = new TableTextCellEditor(columnTableViewer, 1);
		cellEditors[2] = new CheckboxCellEditor(columnTable);
		cellEditors[3] = new TableTextCellEditor(columnTableViewer, 3);
		cellEditors[4] = new TableTextCellEditor(columnTableViewer, 4);
		cellEditors[5] = new CheckboxCellEditor(columnTable);
		cellEditors[6] = new CheckboxCellEditor(columnTable);
		cellEditors[7] = new CheckboxCellEditor(columnTable);
		cellEditors[8] = new TableTextCellEditor(columnTableViewer, 8);
		cellEditors[9] = new TableTextCellEditor(columnTableViewer, 9);
		cellEditors[10] = new TableTextCellEditor(columnTableViewer, 10);
		cellEditors[11] = new ComboBoxCellEditor(columnTable, JSPTagTypes);
		final TableColumn newColumnTableColumn_2 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_2.setWidth(40);
		newColumnTableColumn_2.setText("主键");

		final TableColumn newColumnTableColumn_3 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_3.setWidth(70);
		newColumnTableColumn_3.setText("类型");

		final TableColumn newColumnTableColumn_4 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_4.setWidth(50);
		newColumnTableColumn_4.setText("长度");

		final TableColumn newColumnTableColumn_5 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_5.setWidth(40);
		newColumnTableColumn_5.setText("可空");

		final TableColumn newColumnTableColumn_6 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_6.setWidth(40);
		newColumnTableColumn_6.setText("分类");

		final TableColumn newColumnTableColumn_7 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_7.setWidth(40);
		newColumnTableColumn_7.setText("赋值");

		final TableColumn newColumnTableColumn_8 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_8.setWidth(70);
		newColumnTableColumn_8.setText("描述字段");

		final TableColumn newColumnTableColumn_9 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_9.setWidth(70);
		newColumnTableColumn_9.setText("字典数据");

		final TableColumn newColumnTableColumn_10 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_10.setWidth(70);
		newColumnTableColumn_10.setText("数据类型");

		final TableColumn newColumnTableColumn_11 = new TableColumn(columnTable, SWT.NONE);
		newColumnTableColumn_11.setWidth(70);
		newColumnTableColumn_11.setText("JSPTag");

		// Editors and the modifier are attached only after all twelve columns exist.
		columnTableViewer.setCellEditors(cellEditors);
		columnTableViewer.setCellModifier(new CellModifier());

		Composite composite_3 = toolkit.createComposite(columnComp, SWT.NONE);
		composite_3.setLayout(new GridLayout());
		toolkit.paintBordersFor(composite_3);

		Button button = toolkit.createButton(composite_3, "Up", SWT.NONE);
		button.setLayoutData(new GridData(SWT.DEFAULT, 30));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = columnTable.getSelectionIndex();
				// The first row cannot move up. With no selection the index is -1, and the
				// empty-selection check below returns.
				if (index == 0)
					return;
				TableItem[] selects = columnTable.getSelection();
				if (selects.length == 0)
					return;
				TableItem deleteItem = selects[0];
				XMLNode node = (XMLNode) deleteItem.getData();
				Vector childs = tableNode.getChilds();
				boolean flag = false;
				boolean flag2 = false;
				Vector temp = new Vector();
				// Moves the selected column in front of the nearest earlier column child. It pulls
				// out that column and every child after it, appends the selected node, then
				// re-appends the pulled children. For example, children [c1, x, c2, c3] with c2
				// selected become [c2, c1, x, c3].
				int tempidx = childs.indexOf(node);
				childs.remove(node);
				for (int i = tempidx - 1; i >= 0; i--) {
					XMLNode node1 = (XMLNode) childs.elementAt(i);
					if ("column".equals(node1.getNodeName())) {
						tempidx = i;
						tableNode.remove(node1);
						temp.add(node1);
						break;
					}
				}
				for (int i = tempidx; i < childs.size(); i++) {
					XMLNode node1 = (XMLNode) childs.elementAt(i);
					temp.add(node1);
					tableNode.remove(node1);
					i--;
				}
				tableNode.add(node);
				for (int i = 0; i < temp.size(); i++) {
					XMLNode child = (XMLNode) temp.elementAt(i);
					tableNode.add(child);
				}
				// Rows are rebuilt from the new XML order, and the selection follows the moved row
				// to index minus one.
				columnTable.removeAll();
				refreshInputs();
				columnTable.redraw();
				if (index == 0)
					columnTable.setSelection(index);
				else
					columnTable.setSelection(--index);
			}
		});

		Button button_2 = toolkit.createButton(composite_3, "Dw", SWT.NONE);
		button_2.setLayoutData(new GridData(SWT.DEFAULT, 30));
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = columnTable.getSelectionIndex();
				TableItem[] selects = columnTable.getSelection();
				if (selects.length == 0)
					return;
				TableItem deleteItem = selects[0];
				XMLNode node = (XMLNode) deleteItem.getData();
				Vector childs = tableNode.getChilds();
				boolean nodeRemoved = false;
				boolean nextColumnPassed = false;
				Vector temp = new Vector();
				// Removes the selected node and leaves the next column child in place. Every child
				// after that column goes into temp, then the node is appended, followed by temp.
				// For example, [c1, c2, x, c3] with c1 selected becomes [c2, c1, x, c3].
				for (int i = 0; i < childs.size(); i++) {
					XMLNode node1 = (XMLNode) childs.elementAt(i);
					if (node1.equals(node)) {
						nodeRemoved = true;
						tableNode.remove(node);
						i--;
						continue;
					} else if ("column".equals(node1.getNodeName()) && nodeRemoved && !nextColumnPassed) {
						nextColumnPassed = true;
					} else if (nextColumnPassed) {
						temp.add(node1);
						tableNode.remove(node1);
						i--;
						continue;
					}
				}
				tableNode.add(node);
				for (int i = 0; i < temp.size(); i++) {
					XMLNode child = (XMLNode) temp.elementAt(i);
					tableNode.add(child);
				}
				columnTable.removeAll();
				refreshInputs();
				columnTable.redraw();
				// The selection follows the row to index plus one, unless it was already the last
				// row.
				if (index >= columnTable.getItemCount() - 1)
					columnTable.setSelection(index);
				else
					columnTable.setSelection(++index);
			}
		});

		Composite buttonComp = toolkit.createComposite(columnComp, SWT.NONE);
		GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.numColumns = 3;
		buttonComp.setLayout(gridLayout_3);
		buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toolkit.paintBordersFor(buttonComp);

		Button addColumnBtn = toolkit.createButton(buttonComp, "新增字段", SWT.NONE);
		addColumnBtn.setLayoutData(new GridData(80, 25));
		addColumnBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The row is added by hand with the node as its item data, which is what the cell
				// modifier reads. The node is appended as the last child of tableNode with the id
				// "noname".
				TableItem newItem = new TableItem(columnTable, SWT.NONE);
				XMLNode node = new XMLNode("column");
				node.setAttrValue("id", "noname");
				newItem.setData(node);
				newItem.setText(0, "noname");

				tableNode.add(node);
				columnTable.redraw();
			}
		});

		Button deleteColumnBtn = toolkit.createButton(buttonComp, "删除字段", SWT.NONE);
		deleteColumnBtn.setLayoutData(new GridData(80, 25));
		deleteColumnBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selects = columnTable.getSelection();
				if (selects.length == 0)
					return;
				TableItem deleteItem = selects[0];
				XMLNode node = (XMLNode) deleteItem.getData();
				// Asks for confirmation by column id. On confirm the row is removed from the table
				// and the node is detached from its own parent.
				boolean result = MessageDialog.openConfirm(null, "确认", new StringBuffer("确认删除").append(node.getAttrValue("id")).append("列?").toString());
				if (result == false)
					return;
				columnTable.remove(columnTable.getSelectionIndex());
				node.getParent().remove(node);

			}
		});

		Button modifyColumnBtn = toolkit.createButton(buttonComp, "修改", SWT.NONE);
		modifyColumnBtn.setVisible(false);

		// 增加字段条件相关的信息来约束记录的含义
		Section rltConditionSection = toolkit.createSection(rightComp, Section.TITLE_BAR | Section.DESCRIPTION | Section.COMPACT | Section.TWISTIE);
		// The section is created without the EXPANDED flag, so it starts collapsed.
		rltConditionSection.setDescription("联合表组关联条件定义");
		rltConditionSection.setText("关联条件定义");
		rltConditionSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		rltConditionSection.addExpansionListener(new IExpansionListener() {

			public void expansionStateChanged(ExpansionEvent e) {

			}

			public void expansionStateChanging(ExpansionEvent e) {
				// e.data carries the state being entered. When collapsing, the section stops
				// taking spare height; when expanding, it takes spare height beside the column
				// section.
				if (Boolean.FALSE.equals(e.data)) {
					rltConditionSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				} else {
					rltConditionSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				}
				rightComp.update();
			}
		});

		Composite rltConditionComp = toolkit.createComposite(rltConditionSection, SWT.NONE);
		rltConditionComp.setLayout(new FillLayout());

		toolkit.paintBordersFor(rltConditionComp);
		rltConditionSection.setClient(rltConditionComp);

		rltTableViewer = new TableViewer(rltConditionComp, SWT.BORDER | SWT.FULL_SELECTION);
		rltTableViewer.setLabelProvider(new RltTableLabelProvider(SingleTablePanel.this));
		rltTableViewer.setContentProvider(new RltContentProvider());
		rltTable = rltTableViewer.getTable();
		rltTable.setHeaderVisible(true);
		rltTable.setLinesVisible(true);
		toolkit.adapt(rltTable, true, true);
		// Properties refId and condition tie the two columns to RltCellModifier and the label
		// provider.
		rltTableViewer.setColumnProperties(rltProperty);
		final TableColumn rltTableColumn = new TableColumn(rltTable, SWT.NONE);
		rltTableColumn.setWidth(200);
		rltTableColumn.setText("联合表ID");

		final TableColumn rltTableColumn_1 = new TableColumn(rltTable, SWT.NONE);
		rltTableColumn_1.setWidth(300);
		rltTableColumn_1.setText("关联条件");
		CellEditor[] rltCellEditors = new CellEditor[rltProperty.length];
		// refId has no editor; only the condition column can be edited.
		rltCellEditors[0] = null;
		rltCellEditors[1] = new TableTextCellEditor(rltTableViewer, 1);
		rltTableViewer.setCellEditors(rltCellEditors);

		rltTableViewer.setCellModifier(new RltCellModifier());

		tableForm.setText("单表模型");
	}

	/**
	 * Only calls super; the toolkit is released by the dispose listener.
	 */
	public void dispose() {
		super.dispose();
	}

	/**
	 * Check subclass.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Binds the panel to a table-model node and fills every widget from its attributes, showing
	 * missing ones as empty. setText fires the modify listeners, which write only when the text
	 * differs. The WFFlag check is set but never cleared here, so a node without the flag keeps
	 * the box's previous state.
	 */
	public void setTableNode(XMLNode tableNode) {
		this.tableNode = tableNode;
		try {
			String logicId = tableNode.getAttrValue("id");
			if (logicId == null)
				logicId = "";
			logicTableNameField.setText(logicId);

			String descName = tableNode.getAttrValue("name");
			if (descName == null)
				descName = "";
			CNNameField.setText(descName);

			String tableName = tableNode.getAttrValue("tableName");
			if (tableName == null)
				tableName = "";
			tableNameField.setText(tableName);

			String WFFlag = tableNode.getAttrValue("WFFlag");
			if ("true".equalsIgnoreCase(WFFlag)) {
				WFFlagBtn.setSelection(true);
			}

			String className = tableNode.getAttrValue("extendedClass");
			if (className == null)
				className = "";
			classNameField.setText(className);

			String refBiz = tableNode.getAttrValue("refBiz");
			if (refBiz == null)
				refBiz = "";
			bizIdField.setText(refBiz);

			// Column and condition grids are filled first. The tree then gets a clone of the
			// loaded business node, expanded two levels so the operations are visible. Any
			// exception is printed and the remaining steps are skipped.
			refreshInputs();
			// 装载Tree
			XMLNode bizNode = getBizNode();
			opTreeViewer.setInput(bizNode.clone());
			opTreeViewer.expandToLevel(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits tableNode's children into column and relatedCondition lists, matching names without
	 * regard to case and keeping document order. Each list goes to its viewer as a new Vector;
	 * other children such as op are not shown. Called by setTableNode and after each reorder.
	 */
	final void refreshInputs() {
		Vector childs = tableNode.getChilds();
		Vector columns = new Vector();
		Vector conditions = new Vector();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode node = (XMLNode) childs.elementAt(i);
			if ("column".equalsIgnoreCase(node.getNodeName())) {
				columns.add(node);
			}
			if ("relatedCondition".equalsIgnoreCase(node.getNodeName())) {
				conditions.add(node);
			}
		}
		columnTableViewer.setInput(columns);
		rltTableViewer.setInput(conditions);
	}

	/**
	 * Locates and parses the operations file of the referenced business component. It also records
	 * refBiz in bizId, which the business field's focus listener uses as its baseline.
	 */
	public XMLNode getBizNode() {
		try {
			String refBiz = tableNode.getAttrValue("refBiz");
			this.bizId = refBiz;
			XMLNode prjSettingsNode = IDEContent.getSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE);
			IDEProjectSettings prjSettings = new IDEProjectSettings(prjSettingsNode);
			// The search starts at the settings' web content path plus /WEB-INF/bizs and enters
			// only the first member that is a folder. If there is none, operations is looked for
			// directly under bizs. For example, refBiz "acct" resolves to bizs/<first
			// subfolder>/operations/acct.xml.
			IFolder folder = project.getFolder(prjSettings.getWebContentPath() + "/WEB-INF/bizs");
			for (int i = 0; i < folder.members().length; i++) {
				if (folder.members()[i] instanceof IFolder) {
					folder = (IFolder) folder.members()[i];
					break;
				}
			}
			folder = folder.getFolder("operations");
			// String.valueOf turns a missing refBiz into "null", so the lookup then targets
			// null.xml.
			IFile file = folder.getFile(new StringBuffer(String.valueOf(refBiz)).append(".xml").toString());
			XMLLoader xmlLoader2 = new XMLLoader();
			// Registering XMLElementObjectMaker makes the loader build XMLNode elements, which the
			// cast below relies on.
			xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
			XMLNode bizNode = (XMLNode) xmlLoader2.loadXMLContent(file.getContents());
			return bizNode;
		} catch (Exception e1) {
			return null;
		}
	}

}

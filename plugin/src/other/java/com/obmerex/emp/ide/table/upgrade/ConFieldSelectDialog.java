/*
 * Lets the user pick and order the condition fields of a model node by moving them between a left
 * list of candidates and a right checkbox table of chosen fields. Chosen fields live in fieldsList
 * as strings of the form "[*]id( cnname )", where a leading * marks a ticked row in the first
 * column. The constructor seeds this list from the semicolon-separated conditionFields through
 * initialData, and the buttons and check listener edit it and then refresh the viewer. The label
 * provider parses each string back into cells and a check state, and callers read the final list
 * with getFieldsList.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLNode;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ConFieldSelectDialog extends TitleAreaDialog {

	Table rightTable;

	List leftList;

	TableViewer tableViewer;
	
	private CheckboxTableViewer checkViewer;

	class RightTableLabelProvider implements ITableLabelProvider {

		/**
		 * 解析"[*]id( 名称 )"格式的字段串，第一列按前缀*设置勾选状态，第二、三列返回ID和名称
		 */
		
		public String getColumnText(Object element, int columnIndex) {
			String fieldStr = (String) element;
			boolean flag = false;
			if (fieldStr.startsWith("*")) {
				flag = true;
			}
			// Worked case: for "*acct( Account )", flag is true and x is 5. id becomes "acct" once
			// the star is dropped. name is " Account " with its spaces kept, since it is the text
			// between the first "(" and the last ")".
			int x = fieldStr.indexOf("(");
			String id = "";
			String name = "";
			if (x != -1) {
				id = fieldStr.substring(0, x);
				if (flag) {
					id = id.substring(1);
				}
				name = fieldStr.substring((x + 1), fieldStr.lastIndexOf(")"));
			} else {
				if (flag) {
					id = fieldStr.substring(1);
				} else {
					id = fieldStr;
				}
			}
			// 第一列根据前缀*设置勾选状态
			if (columnIndex == 0) {
				// The check mark is set as a side effect of rendering, so each refresh re-derives
				// the tick from the * prefix; this cell itself gets the empty string returned
				// below.
				if (flag) {
					checkViewer.setChecked(fieldStr, true);
				} else {
					checkViewer.setChecked(fieldStr, false);
				}
			} else if (columnIndex == 1) {
				return id;
			} else if (columnIndex == 2) {
				return name;
			}
			return "";
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	}

	class TableContentProvider implements IStructuredContentProvider {

		public void dispose() {
		}

		/**
		 * Only a java.util.List input yields rows, and its order is the row order, so reordering
		 * fieldsList reorders the table.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof java.util.List) {
				java.util.List propsList = (java.util.List) inputElement;
				return propsList.toArray();
			}
			return null;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * Chosen fields in display order, shared by initialData, the button listeners, the check
	 * listener and the viewer, which is given this same list as input.
	 */
	java.util.List fieldsList = new ArrayList();

	// 包含Field子节点的模型XMLNode
	XMLNode modelNode = null;
	
	/**
	 * Semicolon-separated field ids, each optionally starting with *; it must be non-null because
	 * both initialData and createDialogArea split it.
	 */
	private String conFields = null;

	/**
	 * 数据初始化
	 */
	private void initialData() {
		// Each non-empty token is matched against Field children whose id equals the token with
		// every / and * removed, and a match is added in token order with its cnname appended when
		// present. Token "*acct" with Field id "acct" and cnname "Account" gives "*acct( Account
		// )"; tokens with no matching Field are dropped.
		String[] conField = conFields.split(";");
		for (int i = 0; i < conField.length; i++) {
			if (conField[i] != null && conField[i].length() > 0) {
				Vector fieldsVector = modelNode.getChilds();
				for (int j = 0; j < fieldsVector.size(); j++) {
					XMLNode fieldNode = (XMLNode) fieldsVector.get(j);
					if (fieldNode != null && "Field".equals(fieldNode.getNodeName())) {
						String id = fieldNode.getAttrValue("id");
						if (id.equals(conField[i].replaceAll("[/*]", ""))) {
							if (fieldNode.getAttrValue("cnname") != null) {
								conField[i] = new StringBuffer(conField[i]).append("( ").append(fieldNode.getAttrValue("cnname")).append(" )").toString();
							}
							fieldsList.add(conField[i]);
						}
					}
				}
			}
		}
	}

	public ConFieldSelectDialog(Shell parentShell, XMLNode xmlNode, String conditionFields) {
		super(parentShell);
		this.modelNode = xmlNode;
		this.conFields = conditionFields;
		// Runs before any widget exists, so fieldsList is ready when createDialogArea sets it as
		// the viewer input.
		initialData();
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle("选择字段");
		setMessage("从左边选择需要的字段到右边");

		Composite container = new Composite(area, SWT.NONE);
		// Four columns: the first row holds the two captions with two spacer labels between them,
		// and the second row holds the left list spanning two cells, the button column and the
		// table.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// 创建左边标题面板
		Label label = new Label(container, SWT.NONE);
		label.setText("备选字段               ");
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		Label label_1 = new Label(container, SWT.NONE);
		label_1.setText("已选字段");
		label_1.setLayoutData(new GridData());

		leftList = new List(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gd_leftList = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		gd_leftList.widthHint = 10;
		leftList.setLayoutData(gd_leftList);
		Vector fieldNodeVector = modelNode.getChilds();
		for (int i = 0; i < fieldNodeVector.size(); i++) {
			XMLNode fieldNode = (XMLNode) fieldNodeVector.get(i);
			if (fieldNode.getNodeName().equals("Field")) {
				String id = fieldNode.getAttrValue("id");
				//将已经选中的去除
				boolean undo = false;
				// Fields already named in conditionFields are left out of the candidates, matched
				// by id with / and * stripped.
				String[] conField = conFields.split(";");
				for (int j = 0; j < conField.length; j++) {
					if (id.equals(conField[j].replaceAll("[/*]", ""))) {
						undo = true;
						break;
					}
				}
				if (!undo) {
					String cnname = fieldNode.getAttrValue("cnname");
					if (id != null) {
						// Unlike initialData, an empty cnname adds no "( )" suffix here, so such
						// an entry shows as the plain id.
						if (cnname != null && cnname.length() > 0) {
							id = new StringBuffer(id).append("( ").append(cnname).append(" )").toString();
						}
						leftList.add(id);
					}

				}
			}
		}

		// 创建中间按钮面板
		Composite buttonComp = new Composite(container, SWT.NONE);
		GridData gd_buttonComp = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		buttonComp.setLayoutData(gd_buttonComp);
		buttonComp.setLayout(new GridLayout());
		Button addButton = new Button(buttonComp, SWT.NONE);
		GridData gd_addButton = new GridData();
		addButton.setLayoutData(gd_addButton);
		addButton.setText("添加");
		addButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Each selected candidate moves to the end of fieldsList without a * prefix, so
				// new rows start unticked.
				String[] leftField = leftList.getSelection();
				if (leftField.length > 0) {
					for (int i = 0; i < leftField.length; i++) {
						leftList.remove(leftField[i]);
						fieldsList.add(leftField[i]);
					}
					if (leftList.getItemCount() > 0) {
						leftList.setSelection(0);
					}

				} else {
					MessageDialog.openWarning(leftList.getShell(), "警告", "请选择要添加的字段！");
				}
				tableViewer.refresh();
				super.widgetSelected(e);
			}
		});

		// 创建移除按钮
		Button deleteButton = new Button(buttonComp, SWT.NONE);
		deleteButton.setText("删除");
		deleteButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Each selected row is removed from fieldsList, and the left list is then rebuilt
				// from all Field children no longer in fieldsList, so a removed field reappears in
				// model order rather than at the end.
				IStructuredSelection selections = (IStructuredSelection) tableViewer.getSelection();
				java.util.List fieldStrList = selections.toList();
				for (int k = 0; k < fieldStrList.size(); k++) {
					String fieldStr = (String) fieldStrList.get(k);
					if (fieldStr != null) {
						fieldsList.remove(fieldStr);
						leftList.removeAll();
						Vector fieldNodeVector = modelNode.getChilds();
						for (int i = 0; i < fieldNodeVector.size(); i++) {
							XMLNode fieldNode = (XMLNode) fieldNodeVector.get(i);
							if (fieldNode.getNodeName().equals("Field")) {
								String id = fieldNode.getAttrValue("id");
								boolean undo = false;
								for (int j = 0; j < fieldsList.size(); j++) {
									String field = (String) fieldsList.get(j);
									// Entries are compared by the text before "(" with * and /
									// stripped: "*acct( Account )" gives "acct", because the
									// suffix is appended directly after the id.
									int x = field.indexOf("(");
									if (x != -1) {
										field = field.substring(0, x);
									}
									if (id.equals(field.replaceAll("[/*]", ""))) {
										undo = true;
										break;
									}
								}
								if (!undo) {
									String cnname = fieldNode.getAttrValue("cnname");
									if (id != null) {
										if (cnname != null && cnname.length() > 0) {
											id = new StringBuffer(id).append("( ").append(cnname).append(" )").toString();
										}
										leftList.add(id);
									}
								}
							}
						}
						if (leftList.getItemCount() > 0) {
							leftList.setSelection(0);
						}
					} else {
						MessageDialog.openWarning(rightTable.getShell(), "警告", "请选择要移除的字段");
					}
				}
				tableViewer.refresh();
				super.widgetSelected(e);
			}
		});
		
		// 创建上移按钮
		Button upButton = new Button(buttonComp, SWT.NONE);
		upButton.setText("上移");
		upButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selections = (IStructuredSelection) tableViewer.getSelection();
				// Only the first selected row moves, by removing it and reinserting it at index -
				// 1; the top row stays where it is.
				String fieldStr = (String) selections.getFirstElement();
				if (fieldStr != null) {
					int index = fieldsList.indexOf(fieldStr);
					if (index == 0) {
						return;
					}
					fieldsList.remove(index);
					fieldsList.add(index - 1, fieldStr);
					tableViewer.refresh();
				} else {
					MessageDialog.openWarning(rightTable.getShell(), "警告", "请选择要移动的字段");
				}

				super.widgetSelected(e);
			}
		});

		// 创建移下按钮
		Button downButton = new Button(buttonComp, SWT.NONE);
		downButton.setText("下移");
		downButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selections = (IStructuredSelection) tableViewer.getSelection();
				String fieldStr = (String) selections.getFirstElement();
				if (fieldStr != null) {
					int index = fieldsList.indexOf(fieldStr);
					// Mirrors the up button: the last row cannot move further down.
					if (index == (fieldsList.size() - 1)) {
						return;
					}
					fieldsList.remove(index);
					fieldsList.add(index + 1, fieldStr);
					tableViewer.refresh();
				} else {
					MessageDialog.openWarning(rightTable.getShell(), "警告", "请选择要移动的字段");
				}
				super.widgetSelected(e);
			}
		});

		// 默认选中左边列表第一项
		if (leftList.getItemCount() > 0) {
			leftList.setSelection(0);
		}

		// 右边展示面板
		tableViewer = new TableViewer(container, SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		tableViewer.setLabelProvider(new RightTableLabelProvider());
		tableViewer.setContentProvider(new TableContentProvider());
		rightTable = tableViewer.getTable();
		// A second viewer wraps the same table for check marks; the label provider sets ticks
		// through it, and its listener below edits fieldsList when the user toggles a box.
		checkViewer = new CheckboxTableViewer(rightTable);
		rightTable.setHeaderVisible(true);
		rightTable.setLinesVisible(true);
		rightTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		rightTable.removeAll();
		checkViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				String fieldStr = (String) event.getElement();
				if (fieldStr == null) {
					return;
				}
				// The toggled string is replaced at the same index. Ticking prepends * and
				// unticking drops the first character, so "acct( Account )" becomes "*acct(
				// Account )" and back without the row moving.
				int index = fieldsList.indexOf(fieldStr);
				fieldsList.remove(index);
				if (event.getChecked()) {
					fieldStr = new StringBuffer("*").append(fieldStr).toString();
				} else {
					fieldStr = fieldStr.substring(1);
				}
				fieldsList.add(index, fieldStr);
				tableViewer.refresh();
			}
		});

		// 创建右边的表头
		TableColumn fieldCol = new TableColumn(rightTable, SWT.NONE);
		fieldCol.setText("区间查询");
		fieldCol.setWidth(80);

		TableColumn nameCol = new TableColumn(rightTable, SWT.NONE);
		nameCol.setText("字段名称");
		nameCol.setWidth(80);

		TableColumn interzonCol = new TableColumn(rightTable, SWT.NONE);
		interzonCol.setText("字段描述");
		interzonCol.setWidth(80);

		// Input is set after the three columns exist, so the label provider has every column index
		// to fill.
		tableViewer.setInput(fieldsList);
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Point getInitialSize() {
		return new Point(600, 375);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("字段选择");
	}

	/**
	 * Returns the list the dialog edits, not a copy; entries keep their * prefix and cnname
	 * suffix.
	 */
	public java.util.List getFieldsList() {
		return fieldsList;
	}

	/**
	 * Replaces only the reference; a viewer already given the earlier list as input keeps showing
	 * that list.
	 */
	public void setFieldsList(java.util.List fieldsList) {
		this.fieldsList = fieldsList;
	}
}

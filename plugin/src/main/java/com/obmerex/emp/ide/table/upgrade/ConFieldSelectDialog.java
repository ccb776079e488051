/*
 * Shows a dialog for choosing which Field children of an XML model node serve as query conditions,
 * and how each one is matched. The left list holds fields not yet chosen. The right table shows
 * fieldsList, whose strings hold an id that may carry '*' or '%' markers, optionally followed by a
 * "( cnname )" description. The constructor fills fieldsList from a semicolon-separated condition
 * string. createDialogArea builds both panes, the add, remove, up and down buttons that move
 * strings between them, and a combo editor that rewrites an entry's markers; callers then read the
 * edited list through getFieldsList.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLNode;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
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
import org.eclipse.swt.widgets.TableItem;

/**
 * 条件字段选择对话框
 */

public class ConFieldSelectDialog extends TitleAreaDialog {
    /**
     * Table widget behind tableViewer, assigned in createDialogArea; the button handlers use only
     * its shell, as the parent for warning boxes.
     */
    Table rightTable;

    /**
     * Splits each fieldsList string into an id (the text before the first '(') and a description
     * (the text between the first '(' and the last ')'). For "%age%( Age )" the id is "%age%" and
     * the description is " Age "; the first column then shows the both-ends fuzzy label, the
     * second "age" and the third " Age ".
     */
    class RightTableLabelProvider implements ITableLabelProvider {
        @Override
        public String getColumnText(Object element, int columnIndex) {
            String fieldStr = (String) element;
            String id = "";
            String name = "";
            int x = fieldStr.indexOf("(");
            if (x != -1) {
                name = fieldStr.substring(x + 1, fieldStr.lastIndexOf(")"));
                id = fieldStr.substring(0, x);
            } else
                id = fieldStr;

            // The checks run in this order on purpose: a leading '*' gives the range label
            // whatever follows, and "%x%" must be tested before the one-sided '%' cases or it
            // would show only the first-character label.
            if (columnIndex == 0) {
                if (id.startsWith("*"))
                    return "区间查询";
                else if (id.startsWith("%") && id.endsWith("%"))
                    return "模糊查询(首尾匹配)";
                else if (id.startsWith("%"))
                    return "模糊查询(首字匹配)";
                else if (id.endsWith("%"))
                    return "模糊查询(尾字匹配)";
                else
                    return "";
            } else if (columnIndex == 1)
                return id.replaceAll("[/*/%]", "");
            else if (columnIndex == 2)
                return name;
            else
                return "";
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * The listener hooks and dispose do nothing, because each label is computed afresh from
         * the string and no images are created.
         */
        @Override
        public void addListener(ILabelProviderListener listener) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
        }
    }

    /**
     * The viewer's input is fieldsList itself, so every refresh takes a new array snapshot of the
     * list's current order.
     */
    class TableContentProvider implements IStructuredContentProvider {
        public void dispose() {
        }

        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof java.util.List) {
                @SuppressWarnings("rawtypes")
                java.util.List tableItemList = (java.util.List) inputElement;
                return tableItemList.toArray();
            }
            return null;
        }

        @Override
        public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
        }
    }

    TableViewer tableViewer;

    /**
     * Chosen field strings, in table order; the same list object is the viewer input and the value
     * getFieldsList returns.
     */
    java.util.List fieldsList = new ArrayList();
    /**
     * Candidate fields, shown as the bare id or as "id( cnname )".
     */
    List leftList;
    /**
     * Node whose "Field" children, with their id and cnname attributes, supply every candidate.
     */
    XMLNode modelNode = null;
    /**
     * Semicolon-separated condition ids as passed in, each possibly marked, for example
     * "*age;%name".
     */
    private String conFields = null;
    /**
     * Row string recorded by the cell modifier's getValue and read back when the combo editor
     * applies a value.
     */
    private Object editedElement = null;

    /**
     * Create the dialog.
     */
    public ConFieldSelectDialog(Shell parentShell, XMLNode xmlNode, String conditionFields) {
        super(parentShell);
        this.modelNode = xmlNode;
        this.conFields = conditionFields;
        initialData();
    }

    /**
     * 初始化已选字段
     */
    private void initialData() {
        // conditionFields must be non-null, since split is called on it directly. Empty tokens,
        // such as those produced by ";;", are skipped, and a token with no matching Field child is
        // dropped. For "*age" and a Field with id "age" and cnname "Age", the entry becomes "*age(
        // Age )".
        String conField[] = conFields.split(";");
        for (int i = 0; i < conField.length; i++) {
            if (null != conField[i] && conField[i].length() > 0) {
                Vector fieldsVector = modelNode.getChilds();
                for (int j = 0; j < fieldsVector.size(); j++) {
                    XMLNode fieldNode = (XMLNode) fieldsVector.get(j);
                    if (null != fieldNode && "Field".equals(fieldNode.getNodeName())) {
                        String id = fieldNode.getAttrValue("id");
                        // Markers are removed only for this comparison, so "*age" and "%age%" both
                        // match id "age" while the stored string keeps them.
                        if (id.equals(conField[i].replaceAll("[/*/%]", ""))) {
                            if (fieldNode.getAttrValue("cnname") != null) {
                                conField[i] += "( " + fieldNode.getAttrValue("cnname") + " )";
                            }
                            fieldsList.add(conField[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Create contents of the dialog.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        setTitle("选择字段");
        setMessage("从左边选择需要的字段到右边");

        final Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(4, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final Label label = new Label(container, SWT.NONE);
        label.setText("备选字段               ");

        // Two empty labels fill columns two and three, so the selected-fields heading lands in
        // column four above the table; the next row holds the list across two columns, then the
        // buttons, then the table.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        final Label label_1 = new Label(container, SWT.NONE);
        label_1.setText("已选字段");
        label_1.setLayoutData(new GridData());

        leftList = new List(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
        final GridData gd_leftList = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // The small width hint keeps the list's width from following its longest item; its width
        // comes from the extra space it grabs.
        gd_leftList.widthHint = 10;
        leftList.setLayoutData(gd_leftList);
        Vector fieldNodeVector = this.modelNode.getChilds();
        for (int i = 0; i < fieldNodeVector.size(); i++) {
            XMLNode fieldNode = (XMLNode) fieldNodeVector.get(i);
            if (fieldNode.getNodeName().equals("Field")) {

                String id = fieldNode.getAttrValue("id");
                boolean undo = false;
                // Any Field whose id matches a condition token, after removing markers, is left
                // out, so no field starts in both panes.
                String[] conField = conFields.split(";");
                for (int j = 0; j < conField.length; j++) {
                    if (id.equals(conField[j].replaceAll("[/*/%]", ""))) {
                        undo = true;
                        break;
                    }
                }
                if (!undo) {
                    String cnname = fieldNode.getAttrValue("cnname");
                    if (id != null) {
                        // The "( cnname )" suffix uses the same shape the label provider parses,
                        // and is added only when cnname is non-empty.
                        if (cnname != null && cnname.length() > 0) {
                            id = id + "( " + cnname + " )";
                        }
                        this.leftList.add(id);
                    }
                }
            }
        }

        final Composite buttonComp = new Composite(container, SWT.NONE);
        final GridData gd_buttonComp = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        buttonComp.setLayoutData(gd_buttonComp);
        buttonComp.setLayout(new GridLayout());

        final Button addButton = new Button(buttonComp, SWT.NONE);
        final GridData gd_addButton = new GridData();
        addButton.setLayoutData(gd_addButton);
        addButton.setText("添加");
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String[] items = leftList.getSelection();
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    if (item != null) {
                        // Items are appended to the end of fieldsList with no markers, so a newly
                        // added field starts with the empty strategy.
                        fieldsList.add(item);
                        leftList.remove(items[i]);
                    } else {
                        MessageDialog.openWarning(rightTable.getShell(), "警告", "请选择要添加的字段");
                    }
                }
                tableViewer.refresh();
                super.widgetSelected(e);
            }
        });

        final Button deleteButton = new Button(buttonComp, SWT.NONE);
        deleteButton.setText("删除");
        deleteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each selected row is removed by equality, and then the whole left list is
                // rebuilt in model order rather than the row being appended. The rebuild repeats
                // for each row, and the last rebuild gives the final result.
                IStructuredSelection selections = (IStructuredSelection) tableViewer.getSelection();
                java.util.List fieldStrList = selections.toList();
                for (int k = 0; k < fieldStrList.size(); k++) {

                    String fieldStr = (String) fieldStrList.get(k);
                    if (null != fieldStr) {
                        fieldsList.remove(fieldStr);
                        leftList.removeAll();

                        Vector fieldNodeVector = modelNode.getChilds();
                        for (int i = 0; i < fieldNodeVector.size(); i++) {
                            XMLNode fieldNode = (XMLNode) fieldNodeVector.get(i);
                            if (fieldNode.getNodeName().equals("Field")) {

                                String id = fieldNode.getAttrValue("id");
                                boolean undo = false;

                                // Entries are compared by their id part only: the description is
                                // cut off at the first '(' and the markers are removed, so a
                                // marked entry still hides its field from the left list.
                                for (int j = 0; j < fieldsList.size(); j++) {
                                    String field = (String) fieldsList.get(j);
                                    int x = field.indexOf("(");
                                    if (x != -1)
                                        field = field.substring(0, x);
                                    if (id.equals(field.replaceAll("[/*/%]", ""))) {
                                        undo = true;
                                        break;
                                    }
                                }
                                if (!undo) {
                                    String cnname = fieldNode.getAttrValue("cnname");
                                    if (id != null) {
                                        if (cnname != null && cnname.length() > 0) {
                                            id = id + "( " + cnname + " )";
                                        }
                                        leftList.add(id);
                                    }
                                }
                            }
                        }
                        // Selecting the first candidate after the rebuild gives the list a
                        // selection again.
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

        final Button upButton = new Button(buttonComp, SWT.NONE);
        upButton.setText("上移");
        upButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Rows move up one place in the order the selection lists them. A row stays put
                // when it is already first or when the row above it is also selected, so a
                // selected block never swaps with itself. Example: [a,b,c] with b and c selected
                // becomes [b,a,c] and then [b,c,a].
                IStructuredSelection selections = (IStructuredSelection) tableViewer.getSelection();
                java.util.List fieldStrList = selections.toList();
                for (int i = 0; i < fieldStrList.size(); i++) {
                    String fieldStr = (String) fieldStrList.get(i);
                    int selection = fieldsList.indexOf(fieldStr);
                    if (selection != 0 && !fieldStrList.contains(fieldsList.get(selection - 1))) {
                        fieldsList.remove(selection);
                        fieldsList.add(selection - 1, fieldStr);
                    }
                }
                // The same strings are reselected, so the moved rows stay highlighted for repeated
                // clicks.
                tableViewer.setSelection(selections, true);
                tableViewer.refresh();
                super.widgetSelected(e);
            }
        });

        final Button downButton = new Button(buttonComp, SWT.NONE);
        downButton.setText("下移");
        downButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                IStructuredSelection selects = (IStructuredSelection) tableViewer.getSelection();
                java.util.List fieldStrList = selects.toList();
                // The loop runs backwards so the lowest selected row moves first. Example: [a,b,c]
                // with a and b selected becomes [a,c,b] and then [c,a,b].
                for (int i = fieldStrList.size() - 1; i >= 0; i--) {
                    String fieldStr = (String) fieldStrList.get(i);
                    int selection = fieldsList.indexOf(fieldStr);
                    if (selection != fieldsList.size() - 1 && !fieldStrList.contains(fieldsList.get(selection + 1))) {
                        fieldsList.remove(selection);
                        fieldsList.add(selection + 1, fieldStr);
                    }
                }
                tableViewer.setSelection(selects, true);
                tableViewer.refresh();
                super.widgetSelected(e);
            }
        });

        if (leftList.getItemCount() > 0) {
            leftList.setSelection(0);
        }

        // tableViewer is created after the button handlers, which is only possible because those
        // handlers read it at click time, after this method has finished.
        tableViewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        tableViewer.setLabelProvider(new RightTableLabelProvider());
        tableViewer.setContentProvider(new TableContentProvider());
        rightTable = tableViewer.getTable();
        rightTable.setHeaderVisible(true);
        rightTable.setLinesVisible(true);
        rightTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        rightTable.removeAll();

        final TableColumn tableColumn = new TableColumn(rightTable, SWT.NONE);
        tableColumn.setWidth(120);
        tableColumn.setText("查询策略");

        final TableColumn tableColumn1 = new TableColumn(rightTable, SWT.NONE);
        tableColumn1.setWidth(120);
        tableColumn1.setText("字段名称");

        final TableColumn interzonColumn = new TableColumn(rightTable, SWT.NONE);
        interzonColumn.setText("字段描述");
        interzonColumn.setWidth(120);

        final CellEditor cellEditor;
        // The combo item positions 0 to 4 are the index values that getValue returns and that
        // applyEditorValue and modify test: none, range, fuzzy first-character, fuzzy
        // last-character, and fuzzy both-ends.
        cellEditor =
                     new ComboBoxCellEditor(rightTable, new String[] { "", "区间查询", "模糊查询(首字匹配)", "模糊查询(尾字匹配)",
                             "模糊查询(首尾匹配)" }, SWT.READ_ONLY);

        // Only the first column gets an editor; the other columns have null editors, so canModify
        // returning true lets only the strategy cell be edited.
        tableViewer.setCellEditors(new CellEditor[] { cellEditor, null, null });
        tableViewer.setColumnProperties(new String[] { "query", "", "" });
        tableViewer.setCellModifier(new ICellModifier() {
            @Override
            public boolean canModify(Object element, String property) {
                return true;
            }

            @Override
            public Object getValue(Object element, String property) {
                // Besides giving the combo its starting index, this call records which row string
                // is being edited for applyEditorValue.
                editedElement = element;
                if (null != element) {
                    String fieldStr = (String) element;
                    if (fieldStr.indexOf("(") != -1) {
                        fieldStr = fieldStr.substring(0, fieldStr.indexOf("("));
                    }
                    // Markers are read from the id part only, with the both-ends test before the
                    // one-sided ones: "%name%" gives 4, "%name" gives 2 and "name%" gives 3.
                    if (fieldStr.startsWith("*"))
                        return new Integer(1);
                    else if (fieldStr.startsWith("%") && fieldStr.endsWith("%"))
                        return new Integer(4);
                    else if (fieldStr.startsWith("%"))
                        return new Integer(2);
                    else if (fieldStr.endsWith("%"))
                        return new Integer(3);
                    else
                        return new Integer(0);
                }

                return new Integer(0);
            }

            @Override
            public void modify(Object element, String property, Object value) {
                // This only changes the visible cell text; fieldsList is changed only by the
                // applyEditorValue listener below.
                final TableItem item = (TableItem) element;
                if (null == value)
                    return;
                if (value.equals(new Integer(0)))
                    item.setText(0, "");
                else if (value.equals(new Integer(1)))
                    item.setText(0, "区间查询");
                else if (value.equals(new Integer(2)))
                    item.setText(0, "模糊查询(首字匹配)");
                else if (value.equals(new Integer(3)))
                    item.setText(0, "模糊查询(尾字匹配)");
                else if (value.equals(new Integer(4)))
                    item.setText(0, "模糊查询(首尾匹配)");
            }
        });
        // Rebuilds the edited entry's markers from the chosen index and writes it back at the same
        // position, so the row keeps its place in the order.
        cellEditor.addListener(new ICellEditorListener() {
            @Override
            public void applyEditorValue() {
                Integer i = (Integer) cellEditor.getValue();
                // Uses the row whose value was read when the editor was activated.
                String fieldStr = (String) editedElement;
                int index = fieldsList.indexOf(fieldStr);
                // This removes every '/', '*' and '%' in the whole string, description included,
                // before the chosen markers are added back; index 0 therefore leaves the entry
                // unmarked.
                fieldStr = fieldStr.replaceAll("[/*/%]", "");
                if (i.equals(new Integer(1)))
                    fieldStr = "*" + fieldStr;
                else if (i.equals(new Integer(2)))
                    fieldStr = "%" + fieldStr;
                else if (i.equals(new Integer(3))) {
                    // A trailing marker must sit before the description: "age( Age )" becomes
                    // "age%( Age )", and a bare "age" becomes "age%".
                    int x = fieldStr.indexOf("(");
                    if (x == -1)
                        fieldStr += "%";
                    else
                        fieldStr = fieldStr.substring(0, x) + "%" + fieldStr.substring(x);
                } else if (i.equals(new Integer(4))) {
                    // For "age( Age )" the leading marker gives "%age( Age )", and the trailing
                    // one is inserted before '(' to give "%age%( Age )".
                    fieldStr = "%" + fieldStr;
                    int x = fieldStr.indexOf("(");
                    if (x == -1)
                        fieldStr += "%";
                    else
                        fieldStr = fieldStr.substring(0, x) + "%" + fieldStr.substring(x);
                }
                // The entry is replaced at the index found before rewriting, so the row's position
                // is kept; the refresh then redraws the table from fieldsList.
                fieldsList.remove(index);
                fieldsList.add(index, fieldStr);
                tableViewer.refresh();
            }

            @Override
            public void cancelEditor() {
            }

            @Override
            public void editorValueChanged(boolean arg0, boolean arg1) {
            }
        });

        // The viewer keeps a reference to this list object, so the button handlers only need to
        // change it and call refresh.
        tableViewer.setInput(fieldsList);

        return area;
    }

    /**
     * Create contents of the button bar.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        // Fixed starting size of the dialog in pixels (width 600, height 375).
        return new Point(600, 375);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("字段选择");
    }

    /**
     * Returns the list the dialog edits, not a copy; its entries keep their markers and any "(
     * cnname )" suffix.
     */
    public java.util.List getFieldsList() {
        return fieldsList;
    }

    /**
     * Replaces the field only; the viewer keeps whatever list it was given as input when the
     * dialog area was built.
     */
    public void setFieldsList(java.util.List fieldsList) {
        this.fieldsList = fieldsList;
    }

}

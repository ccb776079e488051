/*
 * Composite that edits the field mappings kept under a "modelUpdater" child of a view node. Each
 * "field" element pairs a page data name ("id") with a Context data name ("dstDataName"). init has
 * to run before any button is used, because it binds that child as the tree input. Add picks data
 * items from the business component's "datas" and appends one field per new item. Delete removes
 * the selected rows. Modify, or a double-click, opens MapDialog on the first selected row. Every
 * action edits the XMLNode in place and then refreshes the tree.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.transaction.DataSelectDialog;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * <p>
 * Title: ModelUpdaterPanel.java
 * </p>
 * <p>
 * Description: 双向绑定定义
 * </p>
 */
public class ModelUpdaterPanel extends Composite {

    // 业务构件的数据定义
    private XMLNode bizDatas;
    // 选择的项目
    private IProject project;
    // 编辑的XMLNode
    private XMLNode viewNode;
    // modelUpdater 节点，保存映射项
    private XMLNode modelDatas;
    /**
     * Its input is modelDatas, set in init; NodeContentProvider lists the rows and
     * NodeLabelProvider fills the two columns.
     */
    private TreeViewer treeViewer;
    private Tree tree;

    /**
     * Create the composite.
     * 
     * @param parent
     * @param style
     */
    public ModelUpdaterPanel(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new GridLayout());

        // MULTI selection lets Delete remove several rows at once; Modify uses only the first.
        treeViewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        tree = treeViewer.getTree();
        tree.addSelectionListener(new SelectionAdapter() {

            // Default selection (double-click or Enter) does the same as the Modify button.
            public void widgetDefaultSelected(SelectionEvent e) {
                // 修改
                updateMapData();
            }
        });
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        TreeColumn newColumnTreeColumn = new TreeColumn(tree, SWT.NONE);
        newColumnTreeColumn.setWidth(100);
        newColumnTreeColumn.setText("页面数据名");

        TreeColumn newColumnTreeColumn_1 = new TreeColumn(tree, SWT.NONE);
        newColumnTreeColumn_1.setWidth(100);
        newColumnTreeColumn_1.setText("Context数据名");

        treeViewer.setContentProvider(new NodeContentProvider());

        treeViewer.setLabelProvider(new NodeLabelProvider(this));

        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayout(new RowLayout());

        Button button = new Button(composite, SWT.NONE);
        button.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // 添加
                addMapData();
            }
        });
        button.setText("添加");

        Button button_1 = new Button(composite, SWT.NONE);
        button_1.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // 删除
                deleteMapData();
            }
        });
        button_1.setText("删除");

        Button button_2 = new Button(composite, SWT.NONE);
        button_2.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                updateMapData();
            }
        });
        button_2.setText("修改");
    }

    /**
     * 增加映射项
     * 
     * @wbp.parser.entryPoint
     */
    public void addMapData() {
        try {
            // Needs init to have run and bizDatas to have a "datas" child; any failure here is
            // swallowed and nothing changes.
            DataSelectDialog dlg = new DataSelectDialog(this.getShell(), SWT.NONE);
            dlg.setDatas(bizDatas.getChild("datas").getChilds());
            XMLNode dict = IDEContent.getSettingNode(project, 0);
            dlg.setDataDictionary(dict);
            dlg.setChannelSettings(null);
            // 显示选择的数据列表
            @SuppressWarnings("unchecked")
            Vector<XMLNode> result = (Vector<XMLNode>) dlg.open();
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    XMLNode child = result.elementAt(i);
                    // Each picked item becomes a field with both names set to its refId, for
                    // example refId "amount" gives id="amount" and dstDataName="amount"; MapDialog
                    // can change the Context name later.
                    XMLNode mapNode = new XMLNode("field");
                    mapNode.setAttrValue("id", child.getAttrValue("refId"));
                    mapNode.setAttrValue("dstDataName", child.getAttrValue("refId"));
                    // An item is skipped when findChildNode already finds a node for the same
                    // refId, so adding the same data twice does not create a second row.
                    if (modelDatas.findChildNode(child.getAttrValue("refId")) != null) {
                        continue;
                    }
                    modelDatas.add(mapNode);
                }
                // One refresh after the loop covers all the fields just added.
                treeViewer.refresh();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 删除选中的映射项
     */
    public void deleteMapData() {
        TreeItem[] items = tree.getSelection();
        for (int i = 0; i < items.length; i++) {
            // Each row's data is the field XMLNode that NodeContentProvider returned, so removing
            // it edits the model directly.
            XMLNode node = (XMLNode) items[i].getData();
            modelDatas.remove(node);
        }
        // With nothing selected, nothing was removed and no refresh is needed.
        if (items.length > 0) {
            treeViewer.refresh();
        }
    }

    public void updateMapData() {
        try {
            // Edits only the first selected row. With no selection, the array access throws, the
            // catch ignores it, and nothing happens.
            MapDialog dialog = new MapDialog(this.getShell(), 0, (XMLNode) tree.getSelection()[0].getData());
            dialog.open();
            // MapDialog writes the node itself when OK is pressed, so this refresh shows the new
            // names; after Cancel it redraws the same values.
            treeViewer.refresh();
        } catch (Exception e) {
        }
    }

    /**
     * <p>
     * Title: ModelUpdaterPanel.java
     * </p>
     * <p>
     * Description: XMLNode内容提取器
     * </p>
     */
    class NodeContentProvider implements ITreeContentProvider {

        /**
         * hasChildren is false, so rows never expand and the tree behaves as a flat two-column
         * table.
         */
        public Object[] getChildren(Object obj) {

            return getElements(obj);
        }

        public Object getParent(Object element) {
            return null;
        }

        public boolean hasChildren(Object element) {
            return false;
        }

        /**
         * Keeps only the input node's direct children named "field", in order; other child
         * elements are not shown.
         */
        public Object[] getElements(Object inputElement) {
            Vector<Object> result = new Vector<Object>();
            XMLNode node = (XMLNode) inputElement;
            for (int i = 0; i < node.getChilds().size(); i++) {
                XMLNode child = (XMLNode) node.getChilds().elementAt(i);
                if ("field".equals(child.getNodeName())) {

                    result.add(child);
                }
            }
            return result.toArray();
        }

        public void dispose() {

        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }

    }

    /**
     * Holds the panel passed in by the constructor, and keeps one shared icon that is used for the
     * first column of every row.
     */
    static class NodeLabelProvider extends LabelProvider implements ITableLabelProvider {

        final ModelUpdaterPanel panel;

        private Image icon;

        NodeLabelProvider(final ModelUpdaterPanel panel) {
            this.panel = panel;
        }

        /**
         * Column 0 shows "id", column 1 shows "dstDataName", and any other column is blank.
         */
        public String getColumnText(Object element, int columnIndex) {
            if (columnIndex == 0) {
                return ((XMLNode) element).getAttrValue("id");
            }
            else if (columnIndex == 1) {
                return ((XMLNode) element).getAttrValue("dstDataName");
            }
            else {
                return "";
            }
        }

        public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
            if (columnIndex == 0) {
                // The icon is loaded on first use and reused for every row until dispose.
                if (icon == null) {
                    icon = new Image(null, ECCIDEPlugin.getFile("/icons/page_white_gear.png"));
                }
                return icon;
            }
            else {
                return null;
            }
        }

        /**
         * Disposes the icon's operating-system resource and clears the field, so a later call
         * would load a fresh one.
         */
        public void dispose() {
            if (icon != null) {
                icon.dispose();
                icon = null;
            }
            super.dispose();
        }
    }

    /**
     * 初始化 Panel
     * 
     * @param project
     * @param bizDatas
     * @param viewNode
     */
    public void init(IProject project, XMLNode bizDatas, XMLNode viewNode) {
        this.bizDatas = bizDatas;
        this.project = project;
        this.viewNode = viewNode;
        // A missing "modelUpdater" element is created and added to the view node at once. The view
        // node therefore gains an empty element even if no mapping is added.
        modelDatas = viewNode.getChild("modelUpdater");
        if (modelDatas == null) {
            modelDatas = new XMLNode("modelUpdater");
            viewNode.add(modelDatas);
        }
        // Set last, after modelDatas is known to exist, so the tree always has a node to show.
        treeViewer.setInput(modelDatas);
    }

}

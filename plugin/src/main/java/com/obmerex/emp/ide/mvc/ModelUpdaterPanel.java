/*
 * Editor for a view's "modelUpdater" node. That node holds "field" entries that map a page data
 * name (id) to a context data name (dstDataName), shown in a flat two-column tree. init binds the
 * viewer to that node, creating it under the view when absent. The add, delete and modify buttons
 * change it in place and refresh the viewer. Adding draws candidates from the business node's
 * "datas" children and from the parent panel's channel settings, so init and parent_1 must both be
 * set first.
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

public class ModelUpdaterPanel extends Composite {

	/**
	 * Business definition root loaded by the parent panel; its "datas" children feed the selection
	 * dialog.
	 */
	private XMLNode bizDatas;
	private IProject project;
	private XMLNode viewNode;
	/**
	 * Edited in place, so every change lands directly in the view node held by the MVC definition.
	 */
	private XMLNode modelDatas;
	private TreeViewer treeViewer;
	private Tree tree;
	/**
	 * Set by MVCOverviewPanel; used only to fetch channel settings in addMapData.
	 */
	public MVCOverviewPanel parent_1;

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public ModelUpdaterPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());

		treeViewer = new TreeViewer(this, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		tree = treeViewer.getTree();
		tree.addSelectionListener(new SelectionAdapter() {

			// Double-click or Enter on a row opens the same edit dialog as the modify button.
			public void widgetDefaultSelected(SelectionEvent e) {
				updateMapData();
			}

		});
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TreeColumn nodeColumn = new TreeColumn(tree, SWT.NONE);
		nodeColumn.setWidth(100);
		nodeColumn.setText("页面数据名");

		TreeColumn dataNameColumn = new TreeColumn(tree, SWT.NONE);
		dataNameColumn.setWidth(100);
		dataNameColumn.setText("Context数据名");
		
		treeViewer.setContentProvider(new NodeContentProvider());
		treeViewer.setLabelProvider(new NodeLabelProvider(this));

		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayout(new RowLayout());

		Button button = new Button(composite_1, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addMapData();
			}
		});
		button.setText("添加");

		Button button_1 = new Button(composite_1, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				deleteMapData();
			}
		});
		button_1.setText("删除");

		Button button_2 = new Button(composite_1, SWT.NONE);
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				updateMapData();
			}
		});
		button_2.setText("修改");
	}

	/**
	 * Each selected "refData" becomes a "field" whose id and dstDataName both start as its refId.
	 * For example, refId "acctNo" gives id="acctNo" and dstDataName="acctNo", which the user can
	 * then change. It is skipped when findChildNode already finds that refId. A null or empty
	 * result changes nothing. Any exception, such as bizDatas not set yet, is swallowed.
	 */
	public void addMapData() {
		try {
			DataSelectDialog dialog = new DataSelectDialog(getShell(), 0);
			dialog.setDatas(this.bizDatas.getChild("datas").getChilds());
			XMLNode dict = IDEContent.getSettingNode(project, 0);
			dialog.setDataDictionary(dict);
			dialog.setChannelSettings(this.parent_1.getChannel());

			Vector result = (Vector) dialog.open();
			if (result == null || result.size() <= 0) {
				return;
			}
			for (int i = 0; i < result.size(); i++) {
				XMLNode child = (XMLNode) result.elementAt(i);
				if ("refData".equals(child.getNodeName())) {
					XMLNode mapNode = new XMLNode("field");
					mapNode.setAttrValue("id", child.getAttrValue("refId"));
					mapNode
							.setAttrValue("dstDataName", child
									.getAttrValue("refId"));
					if (modelDatas.findChildNode(child.getAttrValue("refId")) == null) {
						modelDatas.add(mapNode);
					}
				}
			}
			treeViewer.refresh();
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the node behind each selected row, and refreshes only if something was selected.
	 */
	public void deleteMapData() {
		TreeItem[] items = this.tree.getSelection();
		for (int i = 0; i < items.length; i++) {
			XMLNode node = (XMLNode) items[i].getData();
			modelDatas.remove(node);
		}
		if (items.length > 0) {
			this.treeViewer.refresh();
		}
	}

	/**
	 * Edits the first selected field through MapDialog, then refreshes to show the changed values.
	 * With no selection, the index fails and the exception is swallowed.
	 */
	public void updateMapData() {
		try {
			MapDialog dialog = new MapDialog(getShell(), SWT.NONE, (XMLNode) tree
					.getSelection()[0].getData());
			dialog.open();
			treeViewer.refresh();
		} catch (Exception e) {
		}
	}

	/**
	 * Flat list: only "field" children are returned, and hasChildren is false, so rows never
	 * expand.
	 */
	class NodeContentProvider implements ITreeContentProvider {
		public Object[] getChildren(Object obj) {
			return getElements(obj);
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return false;
		}

		public Object[] getElements(Object inputElement) {
			Vector result = new Vector();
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

	static class NodeLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		final ModelUpdaterPanel panel;

		NodeLabelProvider(final ModelUpdaterPanel panel) {
			this.panel = panel;
		}

		/**
		 * Column 0 shows the page data name, column 1 the context data name, and any other column
		 * an empty string.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				XMLNode node = (XMLNode) element;
				return node.getAttrValue("id");
			}
			if (columnIndex == 1) {
				XMLNode node = (XMLNode) element;
				return node.getAttrValue("dstDataName");
			}
			return "";
		}

		/**
		 * Loaded once, on first request, and shared by every row's first column; released in
		 * dispose.
		 */
		private Image gearImage = null;

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (gearImage == null) {
					gearImage = new Image(null, ECCIDEPlugin
							.getFile("/icons/page_white_gear.png"));
				}
				return gearImage;
			}

			return null;
		}

		public void dispose() {
			if (gearImage != null) {
				gearImage.dispose();
				gearImage = null;
			}
			super.dispose();
		}
	}

	/**
	 * When the view has no "modelUpdater" child, an empty one is created and attached. Merely
	 * selecting a view therefore adds that element to the view node.
	 */
	public void init(IProject project, XMLNode bizDatas, XMLNode viewNode) {
		this.bizDatas = bizDatas;
		this.project = project;
		this.viewNode = viewNode;
		this.modelDatas = viewNode.getChild("modelUpdater");
		if (modelDatas == null) {
			this.modelDatas = new XMLNode("modelUpdater");
			viewNode.add(modelDatas);
		}
		this.treeViewer.setInput(modelDatas);
	}

}

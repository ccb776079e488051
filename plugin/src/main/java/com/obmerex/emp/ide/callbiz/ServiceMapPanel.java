package com.obmerex.emp.ide.callbiz;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 服务映射Panel
 * <p>
 * Lists and edits which local service the called component uses in place of one of its own
 * services. The mappings are kept in editNode's "serviceMap" child, one "service" child per
 * mapping, written in the same form as the data mappings of MapDataPanel:
 * <pre>
 * &lt;serviceMap&gt;
 *   &lt;service id="本地服务ID" destName="对方服务ID"/&gt;
 * &lt;/serviceMap&gt;
 * </pre>
 * Changes go straight into editNode; the "serviceMap" child is created with the first mapping.
 * A service of the called component is mapped at most once: a new mapping for it replaces the old
 * one. Both ids are entered in ServiceDialogPanel; an empty id adds or changes nothing.
 */
public class ServiceMapPanel extends Composite {

	private XMLNode editNode;

	private Table serviceTable;

	private Button editButton;

	private Button deleteButton;

	public ServiceMapPanel(Composite parent, int style, XMLNode editNode) {
		super(parent, style);
		this.editNode = editNode;

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		serviceTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		serviceTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		serviceTable.setHeaderVisible(true);
		serviceTable.setLinesVisible(true);
		serviceTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}

			// 双击修改映射
			public void widgetDefaultSelected(SelectionEvent e) {
				editMap();
			}
		});

		TableColumn serviceColumn = new TableColumn(serviceTable, SWT.NONE);
		serviceColumn.setWidth(200);
		serviceColumn.setText("本地服务ID");

		TableColumn destServiceColumn = new TableColumn(serviceTable, SWT.NONE);
		destServiceColumn.setWidth(200);
		destServiceColumn.setText("对方服务ID");

		Composite buttonComposite = new Composite(this, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonComposite.setLayout(buttonLayout);

		Button addButton = new Button(buttonComposite, SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addButton.setText("增加服务映射");
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addMap();
			}
		});

		editButton = new Button(buttonComposite, SWT.NONE);
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		editButton.setText("修改服务映射");
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editMap();
			}
		});

		deleteButton = new Button(buttonComposite, SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		deleteButton.setText("删除服务映射");
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteMap();
			}
		});

		refresh(null);
	}

	/**
	 * 新增服务映射
	 */
	final void addMap() {
		ServiceDialogPanel dialog = new ServiceDialogPanel(getShell(), SWT.NONE, "", "");
		dialog.open();
		if (!dialog.getConfirm()) {
			return;
		}
		setMap(null, dialog.getServiceId(), dialog.getDestServiceId());
	}

	/**
	 * 修改选中的服务映射
	 */
	final void editMap() {
		XMLNode serviceNode = getSelectedNode();
		if (serviceNode == null) {
			return;
		}
		ServiceDialogPanel dialog = new ServiceDialogPanel(getShell(), SWT.NONE, serviceNode
				.getStrAttrValue("id"), serviceNode.getStrAttrValue("destName"));
		dialog.open();
		if (!dialog.getConfirm()) {
			return;
		}
		setMap(serviceNode, dialog.getServiceId(), dialog.getDestServiceId());
	}

	/**
	 * 删除选中的服务映射
	 */
	final void deleteMap() {
		XMLNode serviceNode = getSelectedNode();
		if (serviceNode == null) {
			return;
		}
		getServiceMapNode(true).remove(serviceNode);
		refresh(null);
	}

	/**
	 * Writes one mapping. serviceNode null adds a new "service" child, otherwise that child is
	 * changed; attributes are set only when they differ, so confirming an unchanged dialog leaves
	 * the node untouched. Another mapping of the same called service is removed.
	 */
	private void setMap(XMLNode serviceNode, String serviceId, String destServiceId) {
		serviceId = (serviceId == null) ? "" : serviceId.trim();
		destServiceId = (destServiceId == null) ? "" : destServiceId.trim();
		if (serviceId.length() == 0 || destServiceId.length() == 0) {
			return;
		}
		XMLNode serviceMapNode = getServiceMapNode(true);

		// 对方服务只能映射一次
		for (int i = serviceMapNode.getChilds().size() - 1; i >= 0; i--) {
			XMLNode child = (XMLNode) serviceMapNode.getChilds().elementAt(i);
			if (child != serviceNode && "service".equals(child.getNodeName())
					&& destServiceId.equals(child.getAttrValue("destName"))) {
				serviceMapNode.remove(child);
			}
		}

		if (serviceNode == null) {
			serviceNode = new XMLNode("service");
			serviceNode.setAttrValue("id", serviceId);
			serviceNode.setAttrValue("destName", destServiceId);
			serviceMapNode.add(serviceNode);
		} else {
			if (!serviceId.equals(serviceNode.getAttrValue("id"))) {
				serviceNode.setAttrValue("id", serviceId);
			}
			if (!destServiceId.equals(serviceNode.getAttrValue("destName"))) {
				serviceNode.setAttrValue("destName", destServiceId);
			}
		}
		refresh(serviceNode);
	}

	/**
	 * The "serviceMap" child of editNode; with create, a missing one is added first.
	 */
	private XMLNode getServiceMapNode(boolean create) {
		XMLNode serviceMapNode = editNode.getChild("serviceMap");
		if (serviceMapNode == null && create) {
			serviceMapNode = new XMLNode("serviceMap");
			editNode.add(serviceMapNode);
		}
		return serviceMapNode;
	}

	private XMLNode getSelectedNode() {
		TableItem[] items = serviceTable.getSelection();
		if (items.length != 1) {
			return null;
		}
		return (XMLNode) items[0].getData();
	}

	/**
	 * Refills the table from the "serviceMap" child, in document order, and selects the row of
	 * selectNode if it is given.
	 */
	private void refresh(XMLNode selectNode) {
		serviceTable.removeAll();
		XMLNode serviceMapNode = getServiceMapNode(false);
		if (serviceMapNode != null) {
			for (int i = 0; i < serviceMapNode.getChilds().size(); i++) {
				XMLNode child = (XMLNode) serviceMapNode.getChilds().elementAt(i);
				if (!"service".equals(child.getNodeName())) {
					continue;
				}
				TableItem item = new TableItem(serviceTable, SWT.NONE);
				item.setText(new String[] { child.getStrAttrValue("id"),
						child.getStrAttrValue("destName") });
				item.setData(child);
				if (child == selectNode) {
					serviceTable.setSelection(item);
				}
			}
		}
		updateButtons();
	}

	/**
	 * 修改、删除按钮只在选中一条映射时可用
	 */
	final void updateButtons() {
		boolean selected = getSelectedNode() != null;
		editButton.setEnabled(selected);
		deleteButton.setEnabled(selected);
	}
}

/*
 * Wizard page that lists services from two XML sources in a table and records the user's
 * selection. Setters for the source nodes, filter and multi-select flag must be called before
 * createControl, because the table style and its rows are fixed when the control is built. Each
 * selection event recomputes the parallel id and node arrays and refreshes the wizard buttons
 * through canFlipToNextPage, and the getters read those arrays.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 服务选择向导页
 */
public class ServiceSelectPage extends WizardPage {
	private Table serviceListTable;

	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;

	private XMLNode commonServiceNode;

	private XMLNode selfDefineNode;

	/**
	 * A node is listed when its name occurs anywhere in this string; null lists every node. With
	 * filter "sqlService,procService", a node named "procService" passes, but so does a node named
	 * "Service".
	 */
	private String filterStr;

	/**
	 * Parallel to serviceNodes: index i holds the id of node i; both are null until a row is
	 * selected.
	 */
	private String[] serviceIds;// 当前选择的服务id列表

	private XMLNode[] serviceNodes;// 当前选择的服务xml节点列表

	// 是否OK选择
	private boolean isOk = false;

	/**
	 * Read only in createControl, so changing it afterwards has no effect on the existing table.
	 */
	private boolean isMulti = false;// 是否可以多选
	
	/**
	 * 构造函数
	 */
	public ServiceSelectPage(String pageName) {
		super(pageName);
	}

	public ServiceSelectPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * 创建控件
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		container.setLayout(layout);
		layout.verticalSpacing = 9;
		Label listLabel = new Label(container, SWT.NONE);
		GridData listLabelData = new GridData();
		listLabelData.horizontalSpan = 4;
		listLabel.setLayoutData(listLabelData);
		listLabel
				.setText(Messages.getString("ServiceSelectPage.Service_list_1")); //$NON-NLS-1$
		// Without SWT.MULTI the table allows one selected row, so the id and node arrays hold at
		// most one entry.
		if (isMulti) {
			serviceListTable = new Table(container, SWT.MULTI | SWT.BORDER
					| SWT.FULL_SELECTION);
		} else {
			serviceListTable = new Table(container, SWT.BORDER
					| SWT.FULL_SELECTION);
		}
		serviceListTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
			}
		});
		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.horizontalSpan = 4;
		serviceListTable.setLayoutData(tableData);
		serviceListTable.setLinesVisible(true);
		serviceListTable.setHeaderVisible(true);
		TableColumn tableColumn_2 = new TableColumn(serviceListTable, SWT.NONE);
		tableColumn_2.setWidth(108);
		tableColumn_2
				.setText(Messages
						.getString("ServiceSelectPage.Service_Type_2")); //$NON-NLS-1$
		TableColumn tableColumn_4 = new TableColumn(serviceListTable, SWT.NONE);
		tableColumn_4.setWidth(213);
		tableColumn_4
				.setText(Messages.getString("ServiceSelectPage.Service_ID_3")); //$NON-NLS-1$
		TableColumn tableColumn_5 = new TableColumn(serviceListTable, SWT.NONE);
		tableColumn_5.setWidth(250);
		tableColumn_5
				.setText(Messages.getString("ServiceSelectPage.Document_4")); //$NON-NLS-1$
		// Rows are loaded once here; setting nodes or the filter later does not reload the table.
		setControl(container);
		initializeTable();
	}

	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
	}

	public void setDataEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
	}

	public void setFilter(String filterStr) {
		this.filterStr = filterStr;
	}

	public void setCommonServiceNode(XMLNode node) {
		commonServiceNode = node;
	}

	public void setSelfDefineNode(XMLNode node) {
		selfDefineNode = node;
	}

	public void setIsMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	/**
	 * 初始化
	 */
	private void initializeTable() {
		// Direct children of the common node become rows showing element name as type, the id
		// attribute, and the desc attribute when present; "#text" children are skipped.
		if (commonServiceNode != null) {
			Vector services = commonServiceNode.getChilds();
			XMLNode aNode;
			for (int i = 0; services != null && i < services.size(); i++) {
				aNode = (XMLNode) services.elementAt(i);
				if (!"#text".equals(aNode.getNodeName()) //$NON-NLS-1$
						&& (filterStr == null || filterStr.indexOf(aNode
								.getNodeName()) != -1)) {
					TableItem item = new TableItem(serviceListTable, SWT.NONE);
					item.setText(aNode.getNodeName());
					item.setText(1, aNode.getAttrValue("id")); //$NON-NLS-1$
					if (aNode.getAttrValue("desc") != null) { //$NON-NLS-1$
						item.setText(2, aNode.getAttrValue("desc")); //$NON-NLS-1$
					}
					item.setData(aNode);
				}
			}
		}
		// Without a self-defined node only the common services are listed.
		if (selfDefineNode == null) {
			return;
		}
		// services 加一层
		XMLNode servicesNode = selfDefineNode.getChild("services");
		Vector services = servicesNode.getChilds();
		if (services == null) {
			return;
		}
		XMLNode aNode;
		for (int i = 0; services != null && i < services.size(); i++) {
			aNode = (XMLNode) services.elementAt(i);
			if (!"#text".equals(aNode.getNodeName()) //$NON-NLS-1$
					&& (filterStr == null || filterStr.indexOf(aNode
							.getNodeName()) != -1)) {
				TableItem item = new TableItem(serviceListTable, SWT.NONE);
				item.setText(aNode.getNodeName());
				item.setText(1, aNode.getAttrValue("id")); //$NON-NLS-1$
				if (aNode.getAttrValue("desc") != null) { //$NON-NLS-1$
					item.setText(2, aNode.getAttrValue("desc")); //$NON-NLS-1$
				}
				item.setData(aNode);
			}
		}
	}

	/**
	 * 更新button状态
	 */
	final void updateButtons() {
		// Rebuilds both arrays from the current selection, in the order getSelection returns;
		// selecting two rows gives arrays of length 2.
		TableItem[] items = serviceListTable.getSelection();
		if (items.length > 0) {
			List svcIdList = new ArrayList();
			List svcNodeList = new ArrayList();
			for (int i = 0; i < items.length; i++) {
				XMLNode node = (XMLNode) items[i].getData();
				svcIdList.add(node.getAttrValue("id"));
				svcNodeList.add(node);
			}
			isOk = true;
			serviceIds = (String[]) svcIdList.toArray(new String[0]);
			serviceNodes = (XMLNode[]) svcNodeList.toArray(new XMLNode[0]);
		} else {
			isOk = false;
			serviceIds = null;
			serviceNodes = null;
		}
		// Asks the wizard container to re-query canFlipToNextPage so the Next button follows the
		// selection.
		getContainer().updateButtons();
	}

	/**
	 * Next stays disabled until at least one row has been selected.
	 */
	public boolean canFlipToNextPage() {
		return isOk;
	}

	/**
	 * 取服务ID,单选
	 * 
	 * @return
	 */
	public String getServiceID() {
		if (serviceIds == null || serviceIds.length <= 0) {
			return null;
		} else {
			return serviceIds[0];
		}
	}

	/**
	 * 取服务Node,单选
	 * 
	 * @return
	 */
	public XMLNode getServiceNode() {
		if (serviceNodes == null || serviceNodes.length <= 0) {
			return null;
		} else {
			return serviceNodes[0];
		}
	}

	/**
	 * Returns the page's own array, null when nothing is selected.
	 */
	public String[] getServiceIDs() {
		return serviceIds;
	}

	public XMLNode[] getServiceNodes() {
		return serviceNodes;
	}

}

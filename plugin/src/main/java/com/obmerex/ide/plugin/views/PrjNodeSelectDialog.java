/*
 * Lets the user pick nodes from a project tree and, for biz files, one operation id from a side
 * list. setSelectTypes must be called before open, because building the area and the OK check both
 * read its first entry. Selecting a tree node refills the list from that node's file. OK stores
 * the chosen node, or a holder of all chosen nodes, for getResult, and the dialog closes only if
 * the single-node type checks pass.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * 项目,节点选择器
 */

public class PrjNodeSelectDialog extends Dialog {
	public static final String TYPE_BIZGRP = "bizgrp";

	public static final String TYPE_BIZ = "biz";

	public static final String TYPE_MTX = "mtx";

	public static final String TYPE_JSP = "jsp";

	public static final String TYPE_GRD = "grd";

	public static final String TYPE_HTM = "htm";

	public static final String TYPE_HTML = "html";

	//  根对象
	private Object rootObject = null;

	//  过虑的类型
	private String[] selectTypes = null;

	//  选择树面板
	private PrjViewTreePanel treePanel = null;

	//  列表对象
	private List operationList = null;

	// 选择的结果
	private PrjViewXMLNode result = null;

	//  标题信息
	private String title = "";

	//  单一项标志
	private boolean singleFlag = true;

	public PrjNodeSelectDialog(Shell parentShell, Object root) {
		super(parentShell);
		rootObject = root;
	}

	public PrjNodeSelectDialog(Shell parentShell, Object root, String title) {
		super(parentShell);
		rootObject = root;
		this.title = title;

	}

	/**
	 * When singleFlag is false, several nodes can be chosen, and they come back together under one
	 * holder node.
	 */
	public PrjNodeSelectDialog(Shell parentShell, Object root, String title,
			boolean singleFlag) {
		super(parentShell);
		rootObject = root;
		this.title = title;
		this.singleFlag = singleFlag;

	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());

		SashForm sashForm = new SashForm(container, SWT.NONE);
		sashForm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL));
		sashForm.setLayout(new GridLayout(2, true));

		treePanel = new PrjViewTreePanel(sashForm, SWT.NONE, singleFlag);

		// A null root falls back to the workspace, which the tree then shows as its starting
		// point.
		if (rootObject == null) {
			rootObject = ResourcesPlugin.getWorkspace();
		}
		if (this.selectTypes != null) {
			treePanel.addNodeFilter(selectTypes);
		}
		treePanel.setInput(rootObject);

		treePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL));

		//  创建list
		operationList = new List(sashForm, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		operationList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL));
		// The casts assume that every tree element is a PrjViewXMLNode whose obj is an IResource.
		treePanel.getTreeViewer().getTree().addSelectionListener(
				new SelectionListener() {

					// 监听器,修改分类信息区内容
					public void widgetDefaultSelected(SelectionEvent e) {

					}

					public void widgetSelected(SelectionEvent e) {

						IStructuredSelection selection = (IStructuredSelection) treePanel
								.getTreeViewer().getSelection();
						PrjViewXMLNode selectNode = (PrjViewXMLNode) selection
								.getFirstElement();

						IResource resource = (IResource) selectNode.obj;
						// The list is cleared first, so a non-biz selection, which yields null or
						// an empty array, leaves it empty.
						operationList.removeAll();

						String[] ops = getOperationList(resource);
						if (ops != null) {
							operationList.setItems(ops);
						}
						// Picks the first operation by default; on an empty list the out-of-range
						// index selects nothing.
						operationList.setSelection(0);

					}

				});

		// The operation list gets half the width only when the first filter type is biz; otherwise
		// its weight of 0 hides it.
		if ("biz".equalsIgnoreCase(selectTypes[0])) {
			sashForm.setWeights(new int[] { 1, 1 });
		} else {
			sashForm.setWeights(new int[] { 1, 0 });
		}

		getShell().setText(title);

		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	protected Point getInitialSize() {
		return new Point(500, 375);
	}

	/**
	 * An early return below leaves the dialog open, so an invalid choice is ignored until the user
	 * picks again or cancels.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			IStructuredSelection selection = (IStructuredSelection) treePanel
					.getTreeViewer().getSelection();

			if (singleFlag == false) {
				Object[] nodes = selection.toArray();

				// Multi-select puts every selected node into a fresh, empty holder with no type
				// check; an empty selection still closes the dialog and returns an empty holder.
				result = new PrjViewXMLNode("", "", null);

				for (int i = 0; i < nodes.length; i++) {
					result.add((PrjViewXMLNode) nodes[i]);
				}

			} else {
				result = (PrjViewXMLNode) selection.getFirstElement();
				if (result == null) {
					return;
				}
				// For a biz node, the chosen operation id is stored on the node itself, so picking
				// "save" sets selectBizOp to "save".
				if ("biz".equals(result.getNodeName())) {

					String[] selectOp = operationList.getSelection();
					if (selectOp != null && selectOp.length != 0) {

						result.selectBizOp = selectOp[0];
					}

				}

				// A bizgrp filter checks the descriptor node's name, not the node's own name, and
				// it rejects a node that has no descriptor.
				if ("bizgrp".equals(selectTypes[0])) {
					XMLNode descNode = result.descNode;
					if (descNode == null
							|| !descNode.getNodeName()
									.equals(selectTypes[0])) {
						return;
					}
				} else {
					// Other filters accept the node if its name matches any listed type, so {jsp,
					// htm} accepts a node named htm.
					boolean typeMatches = false;
					for (int i = 0; i < selectTypes.length; i++) {
						if (result.getNodeName().equals(selectTypes[i])) {
							typeMatches = true;
						}
					}
					if (!typeMatches) {
						return;
					}
				}
			}
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * 取得选择的结果
	 * 
	 * @return 选择的结果PrjViewXMLNode根节点列表
	 */
	public PrjViewXMLNode getResult() {
		return result;
	}

	/**
	 * 得到操作列表
	 * 
	 * @param resource
	 *            IResource 分类的信息
	 */
	public String[] getOperationList(IResource resource) {
		// Returns the id of each direct child named operation, in file order. A non-file resource
		// gives an empty array; a non-biz file or any load failure gives null.
		ArrayList opList = new ArrayList();
		if (resource instanceof IFile) {
			IFile file = (IFile) resource;

			if (!"biz".equals(file.getFileExtension())) {
				return null;
			}
			try {
				XMLLoader xmlLoader = new XMLLoader();
				xmlLoader.addObjectMaker(new XMLElementObjectMaker());
				// The file is parsed from its local filesystem path, so a resource that has no
				// location fails here and yields null.
				XMLNode bizNode = (XMLNode) xmlLoader.loadXMLFile(file
						.getLocation().toOSString());
				for (int i = 0; i < bizNode.getChilds().size(); i++) {
					XMLNode opNode = (XMLNode) bizNode.getChilds()
							.elementAt(i);
					if ("operation".equals(opNode.getNodeName())) {
						opList.add(opNode.getAttrValue("id"));
					}
				}
			} catch (Exception e) {
				return null;
			}
		}
		return (String[]) opList.toArray(new String[0]);
	}

	/**
	 * 设置显示的节点过虑信息
	 * 
	 * @param types
	 */
	public void setSelectTypes(final String[] types) {
		selectTypes = types;
	}

}

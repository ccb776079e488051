/*
 * Builds a property editor for an MVC diagram node that lets the user pick a file from the current
 * group's folder, and for flow nodes also pick an operation inside a biz file. getCustomEditor
 * reads the edited node and its MVCVisualPanel owner, chooses the root folder and tree filter from
 * the node name, and wires tree selection to refill the operation list through getOperationList.
 * getValue reads both widgets, so getCustomEditor must have run first. For flow nodes, getValue
 * also writes fileName and id back into the edited node.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.views.PrjViewTreePanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * 定制编辑器，用来在当前组的目录中选择文件或交易操作</BR>
 * Title : PrjNodeSelectPropertyEditor.java</BR>
 */
public class PrjNodeSelectPropertyEditor extends PropertyEditorSuport {

	/** 流程节点 */
	public static final String TYPE_FLOW = "flow";

	/** 页面 */
	public static final String TYPE_VIEW = "view";

	/** 交易 */
	public static final String TYPE_BIZ = "biz";

	/** jsp以及类似于jsp的文件类型 */
	public static final String TYPE_JSP = "jsp";

	/** grd文件 */
	public static final String TYPE_GRD = "grd";
	
	public static final String TYPE_HTM = "htm";
	
	public static final String TYPE_HTML = "html";

	private PrjViewTreePanel treePanel = null;

	private List operationList = null;
	
	/**
	 * Name of the edited node: "flow" in any case switches to biz mode, and every other name
	 * switches to page-file mode.
	 */
	private String selectType = null;

	private String grpId = null;

	/**
	 * Tree input folder, whose project-relative path getValue strips from the chosen file's path.
	 */
	private IFolder rootObject = null;

	private XMLNode editingNode = null;

	public boolean isCustomEditor() {
		return true;
	}

	/**
	 * @see com.obmerex.ide.editor.PropertyEditorSuport#getCustomEditor(org.eclipse.swt.widgets.Composite)
	 */
	public Composite getCustomEditor(Composite parent) {
		Wrapper wrapper = getEditingWrapper();
		// Without a wrapper and its owner there is no panel to read the project and MVC file name
		// from, so no editor is built.
		if (wrapper == null || wrapper.getWrapperOwner() == null) {
			return null;
		}
		this.editingNode = (XMLNode) wrapper.getWrappedObject();
		selectType = editingNode.getNodeName();
		MVCVisualPanel mvcPanel = (MVCVisualPanel) wrapper.getWrapperOwner();

		// 当前工程的引用
		IProject project = mvcPanel.getProject();

		// 布局设置
		SashForm sashForm = new SashForm(parent, SWT.NONE);
		sashForm.setLayout(new GridLayout(2, true));

		// 左边一半放目录树TreeViewer
		this.treePanel = new PrjViewTreePanel(sashForm, SWT.NONE, false);
		this.treePanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 设置对象类型过滤器，和IFolder输入，不显示IProject，如果是business group ， 找到其对应的交易组
		if (TYPE_FLOW.equalsIgnoreCase(selectType)) {
			grpId = IDEContent.getBizGroupIdFromMVCFile(project,mvcPanel.mvcFileName);
			rootObject = project.getFolder("designFiles/bizs/" + this.grpId);
			this.treePanel.addNodeFilter(new String[] { TYPE_BIZ });
		} else {
			//获取当前mvc组的id
			grpId = IDEContent.getGroupId(mvcPanel.mvcFileName);
			rootObject = project.getFolder("designFiles/mvcs/" + this.grpId);
			this.treePanel.addNodeFilter(new String[] { TYPE_JSP, TYPE_GRD, TYPE_HTM, TYPE_HTML });
		}
		this.treePanel.setInput(this.rootObject);

		// 建立交易节点的列表
		this.operationList = new List(sashForm, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		this.operationList.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.treePanel.getTreeViewer().getTree().addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) PrjNodeSelectPropertyEditor.this.treePanel.getTreeViewer().getSelection();
				PrjViewXMLNode selectNode = (PrjViewXMLNode) selection.getFirstElement();
				IResource resource = (IResource) selectNode.obj;
				//获取当前的操作列表
				try {
					// The list is cleared first, so if filling it throws a RuntimeException the
					// right side stays empty instead of keeping the previous file's operations.
					PrjNodeSelectPropertyEditor.this.operationList.removeAll();
					PrjNodeSelectPropertyEditor.this.operationList.setItems(getOperationList(resource));
					PrjNodeSelectPropertyEditor.this.operationList.setSelection(0);
				} catch (RuntimeException ex) {

				}

			}
		});
		if(TYPE_FLOW.equalsIgnoreCase(selectType)){
			sashForm.setWeights(new int[]{1,1});
			
		}else{
			sashForm.setWeights(new int[] { 1, 1 });
		}
		return sashForm;
	}

	/**
	 * Returns an empty array for a folder, and null when the file fails the extension check or
	 * cannot be loaded or walked. Otherwise it returns the id of each direct child named
	 * operation, compared without case, in document order.
	 */
	private String[] getOperationList(IResource resource) {
		ArrayList opList = new ArrayList();
		if (resource instanceof IFile) {
			IFile file = (IFile) resource;
			if (!TYPE_BIZ.endsWith(file.getFileExtension())) {
				return null;
			}
			try {
				XMLNode bizNode = loadXMLFile(file);
				for (int i = 0; i < bizNode.getChilds().size(); i++) {
					XMLNode opNode = (XMLNode) bizNode.getChilds().elementAt(i);
					if (! "operation".equalsIgnoreCase(opNode.getNodeName())){
						continue;
					}
					opList.add(opNode.getAttrValue("id"));
				}
			} catch (Exception e) {
				return null;
			}
		}
		return (String[]) opList.toArray(new String[0]);
	}

	/**
	 * Any failure to get a file and its relative path, such as no selection or a folder, falls
	 * back to the inherited value.
	 */
	public Object getValue() {
		IStructuredSelection selection = (IStructuredSelection) this.treePanel.getTreeViewer().getSelection();
		PrjViewXMLNode result = (PrjViewXMLNode) selection.getFirstElement();
		IFile file = null;
		String filePath = null;
		try {
			file = (IFile) result.obj;
			filePath = file.getProjectRelativePath().toString();
			// Example: file designFiles/mvcs/g1/pages/a.jsp under root designFiles/mvcs/g1 (19
			// characters) gives substring(20), that is pages/a.jsp; the +1 drops the separator.
			filePath = filePath.substring(this.rootObject.getProjectRelativePath().toString().length() + 1);
		} catch (Exception e) {
			return super.getValue();
		}

		if (TYPE_BIZ.equalsIgnoreCase(result.getNodeName())) {
			String[] selectOp = this.operationList.getSelection();
			// A biz file needs a chosen operation and is accepted only when the edited node is a
			// flow node.
			if (selectOp == null || selectOp.length == 0) {
				return super.getValue();
			}
			if (!TYPE_FLOW.equalsIgnoreCase(this.editingNode.getNodeName())) {
				// 只有流程节点才能选择交易
				return super.getValue();
			}

			// Side effect on the edited node: it gets the biz file path and, when the file loads,
			// the file's trxCode as its id. The returned value is the operation id.
			this.editingNode.setAttrValue("fileName", filePath);
			XMLNode bizNode = loadXMLFile(file);
			if (bizNode != null) {
				editingNode.setAttrValue("id", bizNode.getAttrValue("trxCode"));
			}
			return  selectOp[0];
		} else if (TYPE_JSP.equalsIgnoreCase(result.getNodeName())
				|| TYPE_GRD.equalsIgnoreCase(result.getNodeName())
				|| TYPE_HTM.equalsIgnoreCase(result.getNodeName())
				||TYPE_HTML.equalsIgnoreCase(result.getNodeName())) {
			// Page-like files resolve to their path relative to the group folder.
			return filePath;
		}
		return super.getValue();
	}

	/**
	 * Parses the file at its local path into an XMLNode tree and returns null when loading throws.
	 */
	private XMLNode loadXMLFile(IFile file) {
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		XMLNode node = null;
		try {
			node = (XMLNode) xmlLoader.loadXMLFile(file.getLocation().toOSString());
		} catch (Exception e) {
		}
		return node;
	}
}

/*
 * A modal SWT dialog that collects an operation id, a name, an optional reference to a common flow
 * and a document text, and turns them into a new "operation" XMLNode. The caller sets the
 * transaction node, the common flow node and the profile, then calls open(), which blocks in its
 * own event loop until the shell is disposed. The OK handler builds the node through
 * createNewOpNode, which checks the id and then has mergeCommonFlow attach a "flow" child. open()
 * returns that node, or null on cancel.
 */
package com.obmerex.ide.editor.flow;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** 
 * 选择公共应用规则对话框
 */
public class NewOperationDialog extends Dialog {

	/**
	 * Value returned by open(): the new operation node after OK, or null after Cancel or if the
	 * shell is closed before OK succeeds.
	 */
	Object result;

	private Shell shell;

	private Text opIdText;

	private Text opNameText;

	private Combo refOpIdText;

	private Text documentText;

	//公共应用规则定义
	private EditorProfile flowProfile;

	//公共应用规则
	private XMLNode commonFlowNode;

	/**
	 * Transaction node that existing operations are searched under for duplicate ids; it must be
	 * set before OK is pressed, because createNewOpNode dereferences it unchecked.
	 */
	private XMLNode trxNode;

	public NewOperationDialog(Shell parent) {
		super(parent, 0);
	}
	
	public NewOperationDialog(Shell parent,int style){
		super(parent,style);
	}

	/**
	 * Builds the widgets, then spins the display loop until a button handler or the window close
	 * disposes the shell, so the return happens only after the user finishes.
	 */
	public Object open() {
		Shell parent = getParent();
		shell = new Shell(parent,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setLayout(new GridLayout());
		shell.setText(com.obmerex.ide.editor.business.Messages.getString("BusinessFlowPanel.operationLabel"));

		Composite mainComp = new Composite(shell, SWT.NONE);
		mainComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));
		// Three columns: each label takes one cell and its text field spans the other two, while
		// the combo and the ">>" button share the third row.
		mainComp.setLayout(new GridLayout(3, false));
		//完善业务操作流程id
		Label operationidLabel = new Label(mainComp, SWT.NONE);
		operationidLabel.setText(com.obmerex.ide.editor.business.Messages
				.getString("BusinessFlowPanel.OperationId"));
		opIdText = new Text(mainComp, SWT.BORDER);
		GridData textGridData = new GridData(SWT.BEGINNING, GridData.CENTER, true,
				false, 2, 1);
		textGridData.widthHint = 220;
		opIdText.setLayoutData(textGridData);
		//完善流程名称
		Label operationnameLabel = new Label(mainComp, SWT.NONE);
		operationnameLabel.setText(com.obmerex.ide.editor.business.Messages
				.getString("BusinessFlowPanel.OperationName"));
		opNameText = new Text(mainComp, SWT.BORDER);
		GridData nameGridData = new GridData(SWT.BEGINNING, GridData.CENTER, true,
				false, 2, 1);
		nameGridData.widthHint = 220;
		opNameText.setLayoutData(nameGridData);
		//公共应用流程id
		Label templateLabel = new Label(mainComp, SWT.NONE);
		templateLabel.setText(com.obmerex.ide.editor.business.Messages
				.getString("BusinessFlowPanel.refToCommonFlow"));
		// Read-only, so the reference can only be one of the listed ids or the empty first entry;
		// the list is filled only if setCommonFlowNode was called before open().
		refOpIdText = new Combo(mainComp, SWT.READ_ONLY | SWT.BORDER);
		refOpIdText.setLayoutData(new GridData(200, SWT.DEFAULT));
		//添加下拉列表内容
		addTemplatCombo();
		 
		//选择公共应用流程
		Button refFlowButton = new Button(mainComp, SWT.NONE);
		refFlowButton.setVisible(true);
		refFlowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectCommonFlow();
			}
		});
		refFlowButton.setText(">>");
		
		Label documentLabel = new Label(mainComp, SWT.NONE);
		documentLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
				false, 3, 1));
		documentLabel.setText(com.obmerex.ide.editor.business.Messages.getString("BusinessFlowPanel.Document"));

		int textAttr = SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP;
		documentText = new Text(mainComp, textAttr);
		// The document area spans all three columns and four rows and takes the extra space when
		// the dialog is resized.
		documentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				3, 4));

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		composite.setLayout(buttonLayout);

		//确定
		Button okButton = new Button(composite, SWT.NONE);
		GridData okGridData = new GridData();
		okGridData.widthHint = 79;
		okButton.setLayoutData(okGridData);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = createNewOpNode();
				// A null result means validation failed and an error was shown; the dialog stays
				// open so the user can correct the input.
				if(result == null){
					return;
				}
				dispose();
			}
		});
		okButton.setText(com.obmerex.ide.editor.business.Messages
				.getString("FlowSelectDialog.OK_2"));

		//取消
		Button cancelButton = new Button(composite, SWT.NONE);
		GridData cancelGridData = new GridData();
		cancelGridData.widthHint = 71;
		cancelButton.setLayoutData(cancelGridData);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				dispose();
			}
		});
		cancelButton.setText(com.obmerex.ide.editor.business.Messages
				.getString("FlowSelectDialog.Cancel_3"));

		Rectangle rect = shell.getDisplay().getBounds();
		// The position comes from a nominal 1000x600 box, e.g. on a 1920x1080 display x = 460 and
		// y = 160, while the actual size is 512x384.
		rect.x = (rect.width - 1000) / 2;
		rect.y = (rect.height - 600) / 3;
		rect.width = 512;
		rect.height = 384;
		shell.setBounds(rect);
		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return result;
	}

	public void dispose() {
		shell.dispose();
	}
	
	/**
	 * 选择公共逻辑编辑模板
	 *
	 */
	final void selectCommonFlow(){
		OpFlowSelectDialog dlg = new OpFlowSelectDialog(shell);
		dlg.setProfile(this.flowProfile);
		dlg.setFlowNode(this.commonFlowNode);
		// A null result from the selection dialog leaves the current combo choice unchanged.
		OpFlowWrapper flow = (OpFlowWrapper) dlg.open();
		if (flow != null) {
			XMLNode node = (XMLNode) ((XMLNode) flow.getWrappedObject()).clone();
			// The combo is refilled first so the chosen id is among its items; setting text on a
			// read-only combo only selects an existing item.
			addTemplatCombo();
			refOpIdText.setText(node.getAttrValue("id"));
		}
	}
	
	/**
	 * 添加下拉框内容
	 *
	 */
	private void addTemplatCombo(){
		// With no common flow node the combo is left as it is, i.e. empty.
		if(commonFlowNode!=null){
			refOpIdText.removeAll();
			// The blank first entry lets the user choose no common flow, which makes
			// mergeCommonFlow create default start and end actions.
			refOpIdText.add("");
			// Only children named "flow" are offered; other child nodes are skipped.
			for (int i = 0; i < commonFlowNode.getChilds().size(); i++) {
				XMLNode child = (XMLNode) commonFlowNode.getChilds().elementAt(i);
				if("flow".equals(child.getNodeName())){
					refOpIdText.add(child.getAttrValue("id"));
				}
			}
		}
	}
	
	
	final XMLNode createNewOpNode() {
		String flowId = opIdText.getText();
		String flowName = opNameText.getText();
		String document = documentText.getText();
		String commonFlow = refOpIdText.getText();
		
		// An empty id is rejected before the duplicate check, so a blank id is never searched for.
		if (flowId == null || flowId.length() == 0) {
			MessageDialog.openError(shell, "error", com.obmerex.ide.editor.business.Messages
					.getString("BusinessFlowPanel.properId"));
			return null;
		}
		// Any existing "operation" child of trxNode with the same id blocks creation.
		if (trxNode.findChildNode("operation", flowId) != null) {
			MessageDialog.openError(shell, "error", com.obmerex.ide.editor.business.Messages
					.getString("BusinessFlowPanel.duplicateId"));
			return null;
		}
		XMLNode opNode = new XMLNode("operation");
		opNode.setAttrValue("id", flowId);
		opNode.setAttrValue("name", flowName);
		// refFlowId is stored even when empty, so the attribute is present on every new operation.
		opNode.setAttrValue("refFlowId", commonFlow);
		opNode.setDocument(document);
		//合并公共应用规则
		mergeCommonFlow(opNode, commonFlow);
		return opNode;
	}
	
	/**
	 * Adds a "flow" child at 10,10 sized 500x400; with no reference it gets StartAction0 at
	 * (100,50) and EndAction0 at (100,350), otherwise copies of the referenced flow's
	 * ExtendedAction children.
	 */
	private void mergeCommonFlow(XMLNode opNode, String commonFlowId){
		XMLNode flowNode = new XMLNode("flow");
		flowNode.setAttrValue("x", "10");
		flowNode.setAttrValue("y", "10");
		flowNode.setAttrValue("width", "500");
		flowNode.setAttrValue("height","400");
		opNode.add(flowNode);
		
		// Checks raw length, so a whitespace-only id gets no start or end node here, and the
		// trimmed check below then returns, leaving the flow empty.
		if(commonFlowId==null||commonFlowId.length()<=0){
			XMLNode startNode = new XMLNode("StartAction");
			startNode.setAttrValue("name", "StartAction"+0);
			startNode.setAttrValue("height","40");
			startNode.setAttrValue("width", "100");
			startNode.setAttrValue("x", "100");
			startNode.setAttrValue("y", "50");
			XMLNode endNode = new XMLNode("EndAction");
			endNode.setAttrValue("name", "EndAction"+0);
			endNode.setAttrValue("height","40");
			endNode.setAttrValue("width", "100");
			endNode.setAttrValue("x", "100");
			endNode.setAttrValue("y", "350");
			flowNode.add(startNode);
			flowNode.add(endNode);
		}
		
		if(commonFlowId==null||commonFlowId.trim().length()==0){
			return;
		}
		
		// A reference id that no longer exists under commonFlowNode leaves the flow with no
		// actions rather than raising an error.
		XMLNode refFlow = commonFlowNode.findChildNode(commonFlowId);
		if(refFlow==null){
			return;
		}
		for (int i = 0; i < refFlow.getChilds().size(); i++) {
			XMLNode extendedAction = (XMLNode) refFlow.getChilds().elementAt(i);
			if ("ExtendedAction".equals(extendedAction.getNodeName())) {
				// Each ExtendedAction is cloned and its own child nodes are removed, so only the
				// top-level action elements are added to the new flow.
				extendedAction = (XMLNode) extendedAction.clone();
				//删除一级子节点
				extendedAction.removeAllChilds();
				flowNode.add(extendedAction);
			}
		}
	
	}

	
	/**
	 * 设置公共应用规则属性
	 * @param commonFlowNode
	 */
	public void setCommonFlowNode(XMLNode commonFlowNode) {
		this.commonFlowNode = commonFlowNode;
	}
	/**
	 * 设置公共应用规则定义
	 * @param flowProfile
	 */
	public void setFlowProfile(EditorProfile flowProfile) {
		this.flowProfile = flowProfile;
	}

	/**
	 * Also used as the scope of the duplicate id check in createNewOpNode.
	 */
	public void setTrxNode(XMLNode trxNode) {
		this.trxNode = trxNode;
	}

	
	
	
}

/*
 * Edits the "operation" children of a transaction XML node: a tree lists them, and the selected
 * one is shown in a tab folder. One tab holds a form for id, name, referenced common flow and
 * description, plus two stacked input/output data panels; the other holds the visual flow canvas.
 * Selecting a tree item calls showActiveFlow, which fills the widgets while fillingForm is set and
 * gives the canvas either the operation's own flow or a merged copy of the referenced common flow.
 * Form edits return through updateTheOperation, which validates them and writes them into the
 * selected node. setTrxNode has to run before adding, deleting or editing, because those use
 * trxNode and the tree's root item, and the other setters pass shared resources on to the child
 * panels.
 */
package com.obmerex.ide.editor.business;

import com.obmerex.emp.ide.biz.operation.AddOperationWizard;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editor.visualflow.VisualFlowFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.Messages;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 交易流程定义面板，包含交易流程编辑器、数据
 */
public class BusinessFlowPanel extends Composite {

	private Text documentText;

	private Text opNameText;

	private Text opIdText;

	// 模式流程ID
	private Combo refFlowIdCombo; 

	/**
	 * Holds one root item whose children each carry their operation node under the data key
	 * "operation" and, once merged, the merged common flow under "refFlow"; the root carries no
	 * "operation" data.
	 */
	Tree operationTree;

	/**
	 * Tab 0 is the general-info form and tab 1 the flow canvas; the whole folder is hidden when no
	 * operation is shown.
	 */
	CTabFolder tabFolder;

	private VisualFlowFramePanel visualFlowFramePanel;

	// 交易流程数据定义
	DataDefPanel inDataPanel;
	/**
	 * Both data panels share one StackLayout composite, and the input/output radio buttons decide
	 * which one is on top.
	 */
	DataDefPanel outDataPanel;
	private Composite opInfoPanel;

	// fillingForm用于显示交易流程时，设置编辑控件的内容而不引发修改事件
	private boolean fillingForm = false;
	// trxNode是正在显示的交易节点
	XMLNode trxNode;
	/**
	 * These are kept as given to the public setters and are also passed on to the child panels
	 * there.
	 */
	private XMLNode commonSvcNode;
	private XMLNode selfDefNode;
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;
	private EditorProfile flowProfile;
	// 统一公共流程
	private XMLNode commonFlowNode;
	private XMLNode channelSettings;
	
	
	/**
	 * Constructor for BusinessFlowPanel.
	 * 
	 * @param parent
	 * @param style
	 */
	public BusinessFlowPanel(Composite parent, int style) {
		// Builds a title label, a sash with the tree on the left and the tab folder on the right,
		// and a row with the add and delete buttons underneath.
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		this.setLayout(gridLayout);
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label.setText("业务逻辑定义");
		SashForm sashForm = new SashForm(this, SWT.NONE);
		sashForm
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite operationTreeComp = new Composite(sashForm, SWT.NONE);
		operationTreeComp.setLayout(new FillLayout());
		Composite treeComp = new Composite(operationTreeComp, SWT.NONE);
		GridLayout opTreeGridLayout = new GridLayout();
		opTreeGridLayout.verticalSpacing = 0;
		opTreeGridLayout.horizontalSpacing = 0;
		opTreeGridLayout.marginHeight = 0;
		opTreeGridLayout.marginWidth = 0;
		treeComp.setLayout(opTreeGridLayout);
		operationTree = new Tree(treeComp, SWT.BORDER);
		operationTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 4));
		operationTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Only the first selected item counts; selecting the root passes a null node, so
				// showActiveFlow hides the tab folder.
				TreeItem[] sitems = operationTree.getSelection();
				if (sitems != null && sitems.length >= 1) {
					XMLNode node = (XMLNode) sitems[0].getData("operation");
					showActiveFlow(node, sitems[0]);
				}
			}
		});

		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 1;
		gridLayout2.verticalSpacing = 5;

		Composite operationPart = new Composite(sashForm, SWT.NONE);
		
		operationPart.setLayout(new FillLayout());
		// The folder has to exist before createOpInfoPanel runs, because that method makes
		// opInfoPanel a child of tabFolder.
		tabFolder = new CTabFolder(operationPart, SWT.BOTTOM | SWT.BORDER);
		
		// 以下创建操作设置标签
		CTabItem operationItem = new CTabItem(tabFolder, SWT.NONE);
		operationItem.setText(Messages
				.getString("BusinessFlowPanel.GeneralInfo")); //$NON-NLS-1$
		operationItem.setImage(ResourceManager.getImage(BusinessFlowPanel.class,
				"/images/data_view.gif")); //$NON-NLS-1$
		// 以下创建操作信息面板
		createOpInfoPanel();
		operationItem.setControl(opInfoPanel);
		
		// 以下加入流程画布
		CTabItem flowItem = new CTabItem(tabFolder,  SWT.NONE);
		flowItem.setText(Messages.getString("BusinessFlowPanel.flow")); //$NON-NLS-1$
		flowItem.setImage(ResourceManager.getImage(BusinessFlowPanel.class,
				"/images/operation.gif")); //$NON-NLS-1$
		visualFlowFramePanel = new VisualFlowFramePanel(tabFolder, SWT.NONE);
		visualFlowFramePanel.addMaximizedItem();
		flowItem.setControl(visualFlowFramePanel);
		
		// Index 1 is the flow tab, so the canvas is shown first rather than the form.
		tabFolder.setSelection(1);
		
		// 以下为添加及删除按扭
		final Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Two equal-width columns, one each for the add and delete buttons.
		GridLayout composite1GridLayout = new GridLayout(2, true);
		composite1GridLayout.verticalSpacing = 0;
		composite1GridLayout.marginHeight = 0;
		composite.setLayout(composite1GridLayout);
		final Button button = new Button(composite, SWT.FLAT);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				createNewOperation();
			}
		});
		button.setText("添加"); //$NON-NLS-1$
		button.setLayoutData(new GridData());

		final Button button_1 = new Button(composite, SWT.NONE);
		
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				deleteTheOperation();
			}
		});
		button_1.setText("删除"); //$NON-NLS-1$
		button_1.setLayoutData(new GridData());
		
		// Gives the tree one fifth of the sash width and the tab folder four fifths.
		sashForm.setWeights(new int[] { 1, 4 });
	}

	/**
	 * 创建操作基本信息及数据接口面板
	 */
	private void createOpInfoPanel() {

		opInfoPanel = new Composite(tabFolder, SWT.NONE); //将操作面板对象传入
		opInfoPanel.setLayout(new GridLayout(1, true)); //将操作面板布局设置为单列水平均匀布局
		Group group = new Group(opInfoPanel, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(Messages.getString("BusinessFlowPanel.GeneralInfo")); //$NON-NLS-1$
		group.setLayout(new GridLayout(2, false));
		
		Label label_2 = new Label(group, SWT.NONE);
		// Spans both columns of the group and is right-aligned above the description box.
		label_2.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 2,
				1));
		label_2.setText(Messages.getString("BusinessFlowPanel.Document")); //$NON-NLS-1$
		
		final Composite composite = new Composite(group, SWT.NONE);
		// The left column of the group holds the id, name and common-flow rows in a two-column
		// grid, while documentText fills the right column beside it.
		composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true, 1,
				4));
		composite.setLayout(new GridLayout(2, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("BusinessFlowPanel.OperationId")); //$NON-NLS-1$
		
		opIdText = new Text(composite, SWT.BORDER);
		opIdText.setLayoutData(new GridData(150, SWT.DEFAULT));
		// Fires on every keystroke, so each character typed into the id is checked and written at
		// once; clearing the field entirely brings up the invalid-id error.
		opIdText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent arg0) {
				updateTheOperation();
			}
		});// 流程编号

		
		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText(Messages.getString("BusinessFlowPanel.OperationName")); //$NON-NLS-1$
		opNameText = new Text(composite, SWT.BORDER);
		opNameText.setLayoutData(new GridData(150, SWT.DEFAULT));
		opNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent arg0) {
				updateTheOperation();
			}
		});// 流程名称

		final Label label_fs = new Label(composite, SWT.NONE);
		label_fs.setText(Messages.getString("BusinessFlowPanel.refToCommonFlow")); //$NON-NLS-1$
		refFlowIdCombo = new Combo(composite, SWT.BORDER);
		refFlowIdCombo.setLayoutData(new GridData(150, SWT.DEFAULT));
		// At construction commonFlowNode is still null, so this fills nothing; the entries arrive
		// when setCommonFlowNode calls it again.
		addTemplatCombo();
		// A flow picked from the list, or a typed id ended with Enter, is applied; typing alone
		// asks nothing, so no confirmation comes per keystroke.
		refFlowIdCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				updateTheOperation();
			}
			@Override
			public void widgetDefaultSelected(final SelectionEvent arg0) {
				updateTheOperation();
			}
		});// 引用的公共流程
		documentText = new Text(group, SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP
				| SWT.MULTI | SWT.BORDER);
		documentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 4));
		documentText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent arg0) {
				updateTheOperation();
			}
		});//流程描述
		
		
		// 创建数据界面
		Group group_1 = new Group(opInfoPanel, SWT.NONE);
		group_1.setLayoutData(new GridData(GridData.FILL_BOTH));
		group_1.setText("业务逻辑访问接口"); //$NON-NLS-1$
		// The two radio buttons take the first two of four columns, and the stacked composite
		// below spans all four.
		group_1.setLayout(new GridLayout(4, false));
		
		final Button button_input = new Button(group_1, SWT.RADIO);
		button_input.setText(Messages.getString("BusinessFlowPanel.input")); //$NON-NLS-1$
		button_input.setSelection(true);
		
		final Button button_output = new Button(group_1, SWT.RADIO);
		button_output.setText(Messages.getString("BusinessFlowPanel.output")); //$NON-NLS-1$
		
		final Composite composite_1 = new Composite(group_1, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4,4));
		final StackLayout stackLayout = new StackLayout();
		composite_1.setLayout(stackLayout);

		inDataPanel = new DataDefPanel(composite_1, SWT.NONE);
		outDataPanel = new DataDefPanel(composite_1, SWT.NONE);
		
		stackLayout.topControl = inDataPanel;
		// Calling layout is what makes a new topControl appear; setting the field alone does not
		// redraw.
		composite_1.layout();

		button_input.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				stackLayout.topControl = inDataPanel;
				composite_1.layout();
			}
		});
		
		button_output.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				stackLayout.topControl = outDataPanel;
				composite_1.layout();
			}
		});
	}

	/**
	 * 在界面中显示当前激活流程
	 * 
	 * @param curNode
	 */
	@SuppressWarnings("unchecked")
	final void showActiveFlow(XMLNode curNode, TreeItem curItem) {
		// fillingForm stays true while the form is filled, so the setText calls below do not make the
		// modify listeners write the values back into the node.
		fillingForm = true;
		// A null node only hides the tab folder; the form keeps its previous contents.
		if (curNode == null) {
			tabFolder.setVisible(false);
			return;
		} else {
			tabFolder.setVisible(true);
			opIdText.setText(curNode.getAttrValue("id"));
			if (curNode.getDocument() != null) {
				documentText.setText(curNode.getDocument());
			} else {
				documentText.setText("");
			}
			if (curNode.getAttrValue("name") != null){
				opNameText.setText(curNode.getAttrValue("name"));
			}else{
				opNameText.setText("");
			}
			// A non-null refFlowId puts the canvas in non-main-flow mode, and a missing one puts
			// it in main-flow mode.
			if (curNode.getAttrValue("refFlowId") != null){
				refFlowIdCombo.setText(curNode.getAttrValue("refFlowId"));
				visualFlowFramePanel.setMainFlow(false);
			}else{
				refFlowIdCombo.setText("");
				visualFlowFramePanel.setMainFlow(true);
			}
			try {
				XMLNode flowNode = curNode.getChild("flow");
				// A missing flow child is created with default geometry (x 10, y 10, 500 by 400)
				// and added to the operation, so it becomes part of the document.
				if (flowNode == null) {
					flowNode = new XMLNode("flow");
					flowNode.setAttrValue("x", "10");
					flowNode.setAttrValue("y", "10");
					flowNode.setAttrValue("width", "500");
					flowNode.setAttrValue("height", "400");
					curNode.add(flowNode);
				}
				
				// 合并公共逻辑到操作流程
				flowNode = mergeCommonFlow(curNode,curItem);
				
				// The node passed here is the merged common flow when the operation references
				// one, otherwise the operation's own flow child.
				visualFlowFramePanel.setXMLContent(flowNode);
				
				// 设置界面输入数据
				XMLNode inputNode = curNode.getChild("input");
				// Missing input and output children are created and attached the same way, so each
				// data panel always has a node to edit.
				if (inputNode == null) {
					inputNode = new XMLNode("input");
					curNode.add(inputNode);
				}
				inDataPanel.setHostAccessDataNode(inputNode);
				
				XMLNode outputNode = curNode.getChild("output");
				if (outputNode == null) {
					outputNode = new XMLNode("output");
					curNode.add(outputNode);
				}
				outDataPanel.setHostAccessDataNode(outputNode);
			} catch (Exception ea) {
				// Any failure while loading is reported in a dialog, and fillingForm is still
				// reset afterwards.
				MessageDialog.openError(this.getShell(), "error", ea.toString());
			}
		}
		fillingForm = false;
	}

	/**
	 * 设置引用的公共流程，如果没有引用相应的公共流程则返回操作流程
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private XMLNode mergeCommonFlow(XMLNode opNode, TreeItem curItem) {
		// Returns the operation's own flow when no common flow applies, otherwise a merged copy of
		// the referenced common flow that is cached on the tree item.
		XMLNode opFlowNode = opNode.getChild("flow");
		
		String refFlowId = opNode.getAttrValue("refFlowId");
		// A null or whitespace-only refFlowId means there is no reference to merge.
		if(refFlowId==null || refFlowId.trim().length()==0){
			return opFlowNode;
		}else{
			// A cached merge is reused on later selections, so edits made on the canvas stay on
			// that same object; updateTheOperation clears the cache when the reference changes.
			XMLNode refFlow = (XMLNode) curItem.getData("refFlow");
			if(refFlow!=null){
				return refFlow;
			}
			XMLNode commonRef = commonFlowNode.findChildNode(refFlowId);
			// Merging works on the object returned by clone, not on the node held in
			// commonFlowNode; an id that is not found falls back to the operation's own flow.
			refFlow = commonRef == null ? null : (XMLNode)commonRef.clone();

			if(refFlow==null){
				return opFlowNode;
			}
			// 如果操作流程与公共流程有相同的扩展点，用操作流程中的设置替换公共流程中的内容
			for(int i=0;i<refFlow.getChilds().size();i++){
				XMLNode child = (XMLNode)refFlow.getChilds().elementAt(i);
				if("ExtendedAction".equals(child.getNodeName())){
					XMLNode eAction = opFlowNode.findChildNodeWithAttrValue("ExtendedAction", "extendId", child.getAttrValue("extendId"));
					if(eAction!=null){
						// 将操作流程扩展点中的transition替换为公共流程相应扩展点的transition
						XMLNode curP = eAction.getParent();
						for(int j=0;j<eAction.getChilds().size();j++){
							XMLNode myNode = (XMLNode)eAction.getChilds().elementAt(j);
							if("transition".equals(myNode.getNodeName())){
								// Stepping j back after a removal makes the loop examine the
								// element that shifted into slot j.
								eAction.getChilds().remove(myNode);
								j--;
							}
						}
						for(int j=0;j<child.getChilds().size();j++){
							XMLNode myNode = (XMLNode)child.getChilds().elementAt(j);
							if("transition".equals(myNode.getNodeName())){
								myNode.setParent(eAction);
								eAction.getChilds().addElement(myNode);
							}
						}
						// After the swap, eAction's parent is set back to the operation's flow,
						// the parent it had before the replacement.
						refFlow.replaceNode(child, eAction);
						eAction.setParent(curP);
					}else{
						// A common extension point with no counterpart is added to the operation's
						// flow, so both flows list it.
						opFlowNode.add(child);
					}
				}
			}
			// 调整显示顺序, 将ExtendedAction节点移到公共流程子节点末尾
			XMLNode tempNode = new XMLNode("tempNode");
			// i advances only when nothing is removed, because a removal shifts the next child
			// into slot i.
			for(int i=0;i<refFlow.getChilds().size();){
				XMLNode child = (XMLNode)refFlow.getChilds().elementAt(i);
				if("ExtendedAction".equals(child.getNodeName())){
					refFlow.getChilds().remove(child);
					tempNode.getChilds().add(child);
				} else {
					i++;
				}
			}
			for(int i=0;i<tempNode.getChilds().size();i++){
				XMLNode child = (XMLNode)tempNode.getChilds().elementAt(i);
				refFlow.getChilds().add(child);
			}
			// Removes from the operation's flow any ExtendedAction whose extendId the merged flow
			// lacks, stepping i back after each removal.
			for(int i=0;i<opFlowNode.getChilds().size();i++){
				XMLNode child = (XMLNode)opFlowNode.getChilds().elementAt(i);
				if("ExtendedAction".equals(child.getNodeName())){
					XMLNode eAction = refFlow.findChildNodeWithAttrValue("ExtendedAction", "extendId", child.getAttrValue("extendId"));
					if(eAction==null){
						opFlowNode.remove(child);
						i--;
					}
				}
			}
			
			curItem.setData("refFlow", refFlow);
			
			return refFlow;
		}
	}

	/**
	 * 在界面上创建新的操作对象
	 */
	final void createNewOperation() {
		AddOperationWizard wizard = new AddOperationWizard();
		// A null result from the wizard leaves the tree and the transaction node unchanged.
		XMLNode flowNode = wizard.getXMLNode(IDEContent.getCurrentProject(), trxNode, commonFlowNode);
		if (flowNode == null) {
			return;
		}
		// Labels the item as id[name], for example "op1[Query]", or just "op1" when the name is
		// absent.
		String trxDesc = flowNode.getAttrValue("id");
		if(flowNode.getAttrValue("name")!=null){
			trxDesc += "["+flowNode.getAttrValue("name")+"]";
		}
		// New items go under the root item, which exists only after setTrxNode has built the tree.
		TreeItem treeItem = new TreeItem(operationTree.getItem(0),
				SWT.NONE);
		treeItem.setText(trxDesc);
		treeItem.setData("operation", flowNode);
		treeItem.setImage(ResourceManager.getImage(BusinessFlowPanel.class,
				"/images/operation.gif")); //$NON-NLS-1$
		operationTree.setSelection(new TreeItem[] { treeItem });
		// The node is attached to the transaction before it is shown, so the flow, input and
		// output children that showActiveFlow adds are stored in the document.
		trxNode.add(flowNode);

		showActiveFlow(flowNode,treeItem);
	}

	final void deleteTheOperation() {
		TreeItem[] sItems = operationTree.getSelection();
		if (sItems == null || sItems.length < 1) {
			return;
		}
		XMLNode curNode = (XMLNode) sItems[0].getData("operation");
		// Selecting the root gives a null node, so the root can never be deleted.
		if (curNode == null) {
			return;
		}
		if (!MessageDialog.openConfirm(this.getShell(), "提示", "确定删除所选定的业务逻辑?")) {
			return;
		}
		// The model node is removed first, and then the tree item is disposed.
		trxNode.remove(curNode);
		sItems[0].dispose();
	}

	private void updateTheOperation() {

		if(fillingForm){//如果在显式激活流程中则不更新信息，只有在手动修改选项的时候才更新
			return;
		}
		TreeItem[] sItems = operationTree.getSelection();
		if (sItems == null || sItems.length < 1) {
			return;
		}
		XMLNode curNode = (XMLNode) sItems[0].getData("operation");
		if (curNode == null) {
			return;
		}
		String flowId = opIdText.getText();
		String flowName = opNameText.getText();
		String refFlowId = refFlowIdCombo.getText();
		String desc = documentText.getText();
		// Returns when nothing differs; an empty combo counts as equal to a missing refFlowId
		// attribute.
		if (flowId.equals(curNode.getAttrValue("id"))
				&& flowName.equals(curNode.getAttrValue("name"))
				&& desc.equals(curNode.getDocument())
				&& (refFlowId.equals(curNode.getAttrValue("refFlowId")) 
						|| ( refFlowId.length()==0 && curNode.getAttrValue("refFlowId")==null ))){
			return;
		}
		boolean refFlowChanged = false;
		// Confirmation is requested only when switching to a different non-empty reference;
		// clearing the reference asks nothing.
		if(!refFlowId.equals(curNode.getAttrValue("refFlowId")) && refFlowId.length()>0){
			boolean result = MessageDialog.openConfirm(this.getShell(), "替换", "确认修改所引用的公共流程?");
			if(!result){
				return;
			}
			refFlowChanged=true;
		}
		if (flowId == null || flowId.length() == 0) {
			MessageDialog.openError(this.getShell(), "error", Messages.getString("BusinessFlowPanel.properId")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// Rejects an id that already belongs to another operation of this transaction; finding the
		// current node itself is allowed.
		XMLNode aFlowNode = trxNode.findChildNode("operation", flowId);
		
		if (aFlowNode != null && aFlowNode != curNode) {
			MessageDialog.openError(this.getShell(), "error", Messages.getString("BusinessFlowPanel.duplicateId")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		curNode.setAttrValue("id", flowId);
		curNode.setAttrValue("name", flowName);
		curNode.setAttrValue("refFlowId", refFlowId);
		curNode.setDocument(documentText.getText());
		
		// getText never returns null, so the label always has brackets, for example "op1[]" when
		// the name is empty.
		String trxDesc = flowId;
		if(flowName!=null){
			trxDesc += "["+flowName+"]";
		}
		sItems[0].setText(trxDesc);
			// After a reference change, the cached merge is dropped and the operation is shown
			// again so that it merges with the new common flow.
			if(refFlowChanged){
				operationTree.setSelection(new TreeItem[]{operationTree.getSelection()[0]});
				TreeItem[] items = operationTree.getSelection();
				if (items.length==0)
					return;
				TreeItem item = items[0];
				curNode = (XMLNode) item.getData("operation");
				if (curNode == null){
					tabFolder.setVisible(false);
					return;
				}else {
					item.setData("refFlow", null);
					showActiveFlow(curNode, item);
				}
			}
	}

	//**************************************************//
	// 以下方法为该编辑器的公有方法，用于设置编辑器的资源和资源树的显示
	//**************************************************//

	// 设置交易节点信息
	public void setTrxNode(XMLNode node) {
		// A null node only clears the field and leaves the existing tree items in place.
		trxNode = node;
		if (trxNode == null) {
			return;
		}
		operationTree.removeAll();
		TreeItem root = new TreeItem(operationTree, SWT.NONE);
		root.setText("业务逻辑列表");
		root.setImage(ResourceManager.getImage(BusinessFlowPanel.class,
				"/images/folder.png"));
		for (int i = 0; i < trxNode.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) trxNode.getChilds().elementAt(i);
			if ("operation".equals(aNode.getNodeName())) {
				TreeItem opItem = new TreeItem(root, SWT.NONE);
				opItem.setData("operation", aNode);
				// This label always includes the brackets, even when the name attribute is
				// missing.
				opItem.setText(aNode.getAttrValue("id")+"["+aNode.getAttrValue("name")+"]");
				opItem.setImage(ResourceManager.getImage(BusinessFlowPanel.class,
						"/images/operation.gif"));
			}
		}
		//展开根节点
		root.setExpanded(true);
		// 设置选择
		if (root.getItemCount() > 0) {
			// Opens the first operation right away; with no operations, showActiveFlow(null, null)
			// hides the tab folder.
			operationTree.setSelection(new TreeItem[] { root.getItem(0) });
			this.showActiveFlow((XMLNode) root.getItem(0).getData("operation"),root.getItem(0));
		} else {
			showActiveFlow(null,null);
		}
	}
	// 设置公共流程节点信息
	public void setCommonFlowNode(XMLNode flowNode) {
		// Refills the common-flow combo from the new node.
		commonFlowNode = flowNode;
		addTemplatCombo();
	}
	// 设置流程编辑配置
	public void setFlowEditorProfile(EditorProfile profile) {
		flowProfile = profile;
		visualFlowFramePanel.setEditorProfile(profile);
	}
	public EditorProfile getEditorProfile() {
		return flowProfile;
	}
	//设置内部服务描述
	public void setCommonServiceNode(XMLNode node) {
		commonSvcNode = node;
		visualFlowFramePanel.setCommonServiceNode(commonSvcNode);
	}
	//设置渠道信息
	public void setChannelSettings(XMLNode node) {
		channelSettings = node;
		visualFlowFramePanel.setChannelSettings(channelSettings);
		inDataPanel.setChannelSettings(channelSettings);
		outDataPanel.setChannelSettings(channelSettings);
	}
	//设置自定义流程信息
	public void setSelfDefineNode(XMLNode node) {
		selfDefNode = node;
		visualFlowFramePanel.setSelfDefineNode(selfDefNode);
	}
	//设置数据字典
	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
		visualFlowFramePanel.setDataDictionary(dataDictionary);
		inDataPanel.setDataDictionary(dataDictionary);
		outDataPanel.setDataDictionary(dataDictionary);
	}
	// 设置外部资源
	public void setExternResource(XMLNode value) {
		visualFlowFramePanel.setExternResource(value);
	}

	public void setFunctionProfile(EditorProfile profile) {
		visualFlowFramePanel.setFunctionProfile(profile);
	}

	public void setFunctionNode(XMLNode node) {
		visualFlowFramePanel.setFunctionNode(node);
	}
	//设置数据编辑配置
	public void setDataEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
		visualFlowFramePanel.setDataEditorProfile(profile);
		inDataPanel.setDataEditorProfile(dataEditorProfile);
		outDataPanel.setDataEditorProfile(dataEditorProfile);
	}

	public void setDataProvider(DataProvider provider) {
		inDataPanel.setDataProvider(provider);
		outDataPanel.setDataProvider(provider);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setOp(String opId) {
		// Requires the root item from setTrxNode; searches only its children by id, and when
		// several match, the last one stays selected and shown.
		TreeItem[] gItems = operationTree.getItems()[0].getItems();
		if (gItems.length == 0)
			return;

		for (int i = 0; i < gItems.length; i++) {
			TreeItem treeItem = gItems[i];
			XMLNode curNode = (XMLNode) treeItem.getData("operation");
			if (curNode != null && curNode.getAttrValue("id").equals(opId)) {
				this.operationTree.setSelection(new TreeItem[] { treeItem });
				showActiveFlow(curNode,treeItem);
			}
		}
	}

	private void addTemplatCombo(){
		if(commonFlowNode!=null){
			refFlowIdCombo.removeAll();
			// The leading empty entry lets the user pick no common flow; only the ids of "flow"
			// children follow it.
			refFlowIdCombo.add("");
			for(int i=0;i<commonFlowNode.getChilds().size();i++){
				XMLNode child = (XMLNode) commonFlowNode.getChilds().elementAt(i);
				if("flow".equals(child.getNodeName())){
					refFlowIdCombo.add(child.getAttrValue("id"));
				}
			}
		}
	}
	
}

/*
 * Builds an SWT editor panel that lists the "operation" children of a transaction XML node in a
 * tree and edits the selected one in two tabs: a general-info form (id, name, referenced common
 * flow, document text, input and output definitions) and a visual flow editor. Selecting a tree
 * item runs showActiveFlow, which fills the form while the flag guard is set, adds any missing
 * flow, input and output children, and, when the operation references a common flow, merges that
 * flow through mergeCommonFlow and caches the result on the tree item under "refFlow". Form edits
 * call updateTheOperation, which validates them and writes them back to the node. setTrxNode
 * populates the tree, setCommonFlowNode supplies the flows that references are resolved against,
 * and the other setters pass shared resources on to the child panels.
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
 * <p>业务逻辑定义面板</p>
 */
public class BusinessFlowPanel extends Composite {
	//操作的文档说明
	private Text documentText;
	//名称输入框
	private Text opNameText;
	private Text opIdText;
	/**
	 * Editable combo holding the id of the referenced common flow; addTemplatCombo fills its list
	 * from commonFlowNode, with an empty first entry meaning no reference.
	 */
	private Combo refFlowIdText;
	//操作树
	Tree operationTree;
	/**
	 * Holds the general-info tab at index 0 and the flow tab at index 1; it is hidden whenever no
	 * operation is selected.
	 */
	CTabFolder tabFolder;
	private VisualFlowFramePanel visualFlowFramePanel;
	//输入定义面板
	DataDefPanel inDataPanel;
	//输出定义面板
	DataDefPanel outDataPanel;
	private Composite opInfoPanel;
	/**
	 * True while showActiveFlow writes into the form fields, so the modify listeners' calls to
	 * updateTheOperation return at once instead of writing a half-filled form back to the node.
	 */
	private boolean flag = false;
	/**
	 * Transaction node whose "operation" children the tree lists; createNewOperation adds to it
	 * and deleteTheOperation removes from it.
	 */
	XMLNode trxNode;
	//提供公用服务
	private XMLNode commonSvcNode;
	//提供自定义类服务
	private XMLNode selfDefNode;
	//数据字典
	private XMLNode dataDictionary;
	//数据编辑器的工程
	private EditorProfile dataEditorProfile;
	//流程编辑器的工程
	private EditorProfile flowProfile;
	//公共流程
	private XMLNode commonFlowNode;
	//渠道设置
	private XMLNode channelSettings;
	/**
	 * <p>构造业务逻辑定义面板
	 * 
	 * @param parent 父组件
	 * @param style 风格
	 */
	public BusinessFlowPanel(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);
		Label operationLabel = new Label(this, SWT.NONE);
		operationLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		operationLabel.setText("业务逻辑定义");
		
		// Left pane holds the operation tree, right pane the tab folder; the weights {1, 4} set at
		// the end give the tree one fifth of the width.
		SashForm sashForm = new SashForm(this, SWT.NONE);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite	 composite = new Composite(sashForm, SWT.NONE);
		composite.setLayout(new FillLayout());
		Composite treeComp = new Composite(composite, SWT.NONE);
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.verticalSpacing = 0;
		gridLayout_2.horizontalSpacing = 0;
		gridLayout_2.marginHeight = 0;
		gridLayout_2.marginWidth = 0;
		treeComp.setLayout(gridLayout_2);
		//添加一个操作的树形面板
		operationTree = new Tree(treeComp, SWT.BORDER);
		operationTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
		// Only operation items carry "operation" data; selecting the root list item finds none and
		// hides the tabs.
		operationTree.addSelectionListener(new SelectionAdapter() {
			/** (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e){
				TreeItem[] items = operationTree.getSelection();
				if(items.length == 0){
					return;
				}
				TreeItem item = items[0];
				XMLNode curNode  = (XMLNode)item.getData("operation");
				if(curNode == null){
					tabFolder.setVisible(false);
					return;
				}
				showActiveFlow(curNode, item);
			}
		});
		GridLayout treeLayout = new GridLayout();
		treeLayout.numColumns = 1;
		treeLayout.verticalSpacing = 5;
		
		Composite opComp = new Composite(sashForm, SWT.NONE);
		opComp.setLayout(new FillLayout());
		//生成一个流程TAB框
		tabFolder = new CTabFolder(opComp, SWT.BORDER | SWT.BOTTOM);
		CTabItem item1 = new CTabItem(tabFolder, SWT.NONE);
		item1.setText(Messages.getString("BusinessFlowPanel.GeneralInfo"));
		item1.setImage(ResourceManager.getImage(BusinessFlowPanel.class, "/images/data_view.gif"));
		//创建基本信息面板
		createOpInfoPanel();
		item1.setControl(opInfoPanel);
		
		CTabItem item2 = new CTabItem(tabFolder, SWT.NONE);
		item2.setText(Messages.getString("BusinessFlowPanel.flow"));
		item2.setImage(ResourceManager.getImage(BusinessFlowPanel.class, "/images/operation.gif"));
		//创建流程编辑示意面板
		visualFlowFramePanel = new VisualFlowFramePanel(tabFolder, SWT.NONE);
		visualFlowFramePanel.addMaximizedItem();
		item2.setControl(visualFlowFramePanel);
		//设置显示的TAB
		tabFolder.setSelection(1);
	
		// Bottom row with the add and delete buttons in two equal columns.
		Composite comp = new Composite(this, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout_1 = new GridLayout(2, true);
		gridLayout_1.verticalSpacing = 0;
		gridLayout_1.marginHeight = 0;
		comp.setLayout(gridLayout_1);
		Button addButton = new Button(comp, SWT.FLAT);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewOperation();
			}
		});
		addButton.setText("添加");
		addButton.setLayoutData(new GridData());
		Button deleteButton = new Button(comp, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteTheOperation();
			}
		});
		deleteButton.setText("删除");
		deleteButton.setLayoutData(new GridData());
		sashForm.setWeights(new int[] {1, 4});
	}
	//创建基本信息面板
	private void createOpInfoPanel(){
		opInfoPanel = new Composite(tabFolder, SWT.NONE);
		opInfoPanel.setLayout(new GridLayout(1, true));
		
		Group infoGroup = new Group(opInfoPanel, SWT.NONE);
		infoGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		infoGroup.setText(Messages.getString("BusinessFlowPanel.GeneralInfo"));
		infoGroup.setLayout(new GridLayout(2, false));
		
		Label documentLabel = new Label(infoGroup, SWT.NONE);
		documentLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 2, 1));
		documentLabel.setText(Messages.getString("BusinessFlowPanel.Document"));
		
		// The general-info group has two columns: this composite holds id, name and reference in
		// the left cell across four rows, and the document text fills the right cell.
		Composite comp = new Composite(infoGroup, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true, 1, 4));
		comp.setLayout(new GridLayout(2, false));
		
		
		Label operationidLabel = new Label(comp, SWT.NONE);
		operationidLabel.setText(Messages.getString("BusinessFlowPanel.OperationId"));
		
		opIdText = new Text(comp, SWT.BORDER);
		opIdText.setLayoutData(new GridData(150, SWT.DEFAULT));
		// Every keystroke writes back through updateTheOperation, so clearing the id or typing one
		// already used by another operation raises an error dialog and leaves the node unchanged.
		opIdText.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateTheOperation();
			}
		});
		
		Label operationnameLabel = new Label(comp, SWT.NONE);
		operationnameLabel.setText(Messages.getString("BusinessFlowPanel.OperationName"));
		
		opNameText = new Text(comp, SWT.BORDER);
		opNameText.setLayoutData(new GridData(150, SWT.DEFAULT));
		opNameText.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateTheOperation();
			}
		});
		
		Label refFlowLabel = new Label(comp, SWT.NONE);
		refFlowLabel.setText(Messages.getString("BusinessFlowPanel.refToCommonFlow"));
		
		refFlowIdText = new Combo(comp, SWT.BORDER);
		refFlowIdText.setLayoutData(new GridData(150, SWT.DEFAULT));
		// At construction commonFlowNode is still null, so this leaves the list empty;
		// setCommonFlowNode fills it later.
		addTemplatCombo();
		// A flow picked from the list, or a typed id ended with Enter, is applied; typing alone
		// asks nothing, so no confirmation comes per keystroke.
		refFlowIdText.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateTheOperation();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				updateTheOperation();
			}
		});
		
		documentText = new Text(infoGroup, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		documentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
		documentText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateTheOperation();
			}
		});
		
		Group dataGroup = new Group(opInfoPanel, SWT.NONE);
		dataGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		dataGroup.setText("业务逻辑访问接口");
		dataGroup.setLayout(new GridLayout(4, false));
		Button inButton = new Button(dataGroup, SWT.RADIO);
		inButton.setText(Messages.getString("BusinessFlowPanel.input"));
		inButton.setSelection(true);
		Button outButton = new Button(dataGroup, SWT.RADIO);
		outButton.setText(Messages.getString("BusinessFlowPanel.output"));
		
	  	// StackLayout shows one DataDefPanel at a time; the radio buttons swap topControl and must
	  	// call layout() for the swap to appear.
	  	final Composite dataPanel = new Composite(dataGroup, SWT.NONE);
		dataPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 4));
		final StackLayout dataLayout = new StackLayout();
		dataPanel.setLayout(dataLayout);
		
		inDataPanel = new DataDefPanel(dataPanel, SWT.NONE);
	    outDataPanel = new DataDefPanel(dataPanel, SWT.NONE);
	    dataLayout.topControl = inDataPanel;
	    dataPanel.layout();
	    
		inButton.addSelectionListener(new SelectionAdapter() {
			
			/** (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				dataLayout.topControl = inDataPanel;
			    dataPanel.layout();
			}
		
		});
		outButton.addSelectionListener(new SelectionAdapter() {
			
			/** (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				dataLayout.topControl = outDataPanel;
			    dataPanel.layout();
			}
		});
	}
	/**
	 * Loads an operation node into the form and the flow editor, or hides the tabs when it is
	 * null; item is where the merged common flow is cached.
	 */
	final void showActiveFlow(XMLNode curNode, TreeItem item){
		flag = true;
		if(curNode == null){
			tabFolder.setVisible(false);
			return;
		}
		tabFolder.setVisible(true);
		
		opIdText.setText(curNode.getAttrValue("id"));
		if(curNode.getDocument() != null){
			documentText.setText(curNode.getDocument());
		}else{
			documentText.setText("");
		}
		
		if(curNode.getAttrValue("name") != null){
			opNameText.setText(curNode.getAttrValue("name"));
		}else{
			opNameText.setText("");
		}
		// A present refFlowId marks the flow as not the main flow; an absent one clears the combo
		// and marks it as the main flow.
		if(curNode.getAttrValue("refFlowId") != null){
			refFlowIdText.setText(curNode.getAttrValue("refFlowId"));
			visualFlowFramePanel.setMainFlow(false);
		}else{
			refFlowIdText.setText("");
			visualFlowFramePanel.setMainFlow(true);
		}
		//先判断是否有可视化流程节点
		try{
			// An operation without a flow child gets one with default geometry: position 10,10 and
			// size 500 by 400.
			XMLNode flowNode = curNode.getChild("flow");
			if(flowNode == null){
				flowNode = new XMLNode("flow");
				flowNode.setAttrValue("x", "10");
				flowNode.setAttrValue("y", "10");
				flowNode.setAttrValue("width", "500");
				flowNode.setAttrValue("height", "400");
				curNode.add(flowNode);
			}
			//合并共用流程
			flowNode = mergeCommonFlow(curNode, item);
			//设置到view中
			visualFlowFramePanel.setXMLContent(flowNode);
			//先判断是否有输入定义节点
			XMLNode inDataNode = curNode.getChild("input");
			// Input and output children are created on first display, so merely selecting an
			// operation can add empty "input" and "output" children to its node.
			if(inDataNode == null){
				inDataNode = new XMLNode("input");
				curNode.add(inDataNode);
			}
			inDataPanel.setHostAccessDataNode(inDataNode);
			//先判断是否有输出定义节点
			XMLNode outDataNode = curNode.getChild("output");
			if(outDataNode == null){
				outDataNode = new XMLNode("output");
				curNode.add(outDataNode);
			}
			outDataPanel.setHostAccessDataNode(outDataNode);
		}catch(Exception ex){
			MessageDialog.openError(getShell(), "error", ex.toString());
		}
		flag = false;
	}
	/**
	 * <p>作用: 根据给定的元素, 在共用节点区域查找合适的共用流程节点
	 */
	private XMLNode mergeCommonFlow(XMLNode opNode, TreeItem item){
		XMLNode flowNode =opNode.getChild("flow");;
		String refFlowId = opNode.getAttrValue("refFlowId");
		if(refFlowId == null || refFlowId.trim().length() == 0){
			return flowNode;
		}
		// A cached copy is reused, so edits made on the merged flow survive reselection;
		// updateTheOperation clears the cache when the reference changes.
		XMLNode refFlow = (XMLNode)item.getData("refFlow");
		if(refFlow!=null){
			return refFlow;
		}else{
			// The common flow is cloned so merging never alters the shared common flow node.
			XMLNode commonFlow = commonFlowNode.findChildNode(refFlowId);
			refFlow = commonFlow == null ? null : (XMLNode)commonFlow.clone();
		}
		if(refFlow == null){
			return flowNode;
		}
		//把引用公用流程图的扩展活动即旧流程图的连接关系全设置到公用流程图中的相关扩展活动中
		for(int i=0;i<refFlow.getChilds().size();i++){
			XMLNode extendedAction = (XMLNode) refFlow.getChilds().elementAt(i);
			//只考虑ExtendedAction节点
			if(!"ExtendedAction".equals(extendedAction.getNodeName())){
				continue;
			}else{
				XMLNode eAction = flowNode.findChildNodeWithAttrValue("ExtendedAction","extendId",extendedAction.getAttrValue("extendId"));
				//不存在则在旧流程节点加入这个扩展活动节点
				if(eAction==null){
					flowNode.add(extendedAction);
				}else{
					XMLNode parent = eAction.getParent();
					
					//把旧节点中的连接关系先删除
					for(int j=0;j<eAction.getChilds().size();j++){
						XMLNode node = (XMLNode) eAction.getChilds().elementAt(j);
						if("transition".equals(node.getNodeName())){
							eAction.getChilds().remove(node);
							j--;
						}
					}
					//处理新节点中的连接关系。
					for(int j=0;j<extendedAction.getChilds().size();j++){
						XMLNode node = (XMLNode) extendedAction.getChilds().elementAt(j);
						if("transition".equals(node.getNodeName())){
							node.setParent(eAction);
							eAction.getChilds().addElement(node);
						}
					}
					
					refFlow.replaceNode(extendedAction,eAction);
					// The parent captured before the replace is set again, so eAction stays
					// attached to the operation's own flow node.
					eAction.setParent(parent);
				}
			}
		}
		
		// Second pass moves every ExtendedAction to the end while keeping their relative order;
		// children [A, E1, B, E2] become [A, B, E1, E2].
		XMLNode tempNode  = new XMLNode("tempNode");
		//把公用流程图中的扩展活动节点移到末尾
		for(int i=0;i < refFlow.getChilds().size();){
			XMLNode extendedAction = (XMLNode) refFlow.getChilds().elementAt(i);
			//非ExtendedAction节点则不参与
			if(!"ExtendedAction".equals(extendedAction.getNodeName())){
				i++;
				continue;
			}
			refFlow.getChilds().remove(extendedAction);	
			tempNode.getChilds().add(extendedAction);
		}
		
		for(int i=0;i<tempNode.getChilds().size();i++){
			XMLNode extendedAction = (XMLNode) tempNode.getChilds().elementAt(i);
			refFlow.getChilds().add(extendedAction);
		}

		//针对新旧流程间的扩展活动节点做处理
		for(int i=0;i<flowNode.getChilds().size();i++){
			XMLNode extendedAction = (XMLNode) flowNode.getChilds().elementAt(i);
			//只考虑ExtendedAction节点
			if(!"ExtendedAction".equals(extendedAction.getNodeName())){
				continue;
			}else{
				XMLNode eAction = refFlow.findChildNodeWithAttrValue("ExtendedAction","extendId",extendedAction.getAttrValue("extendId"));
				//公用流程中不存在则从旧流程节点删除
				if(eAction==null){
					flowNode.remove(extendedAction);
					i--;
				}
			}
		}
		// Cached on the tree item so the next selection returns this copy without merging again.
		item.setData("refFlow", refFlow);
		return refFlow;
	}
	/**
	 * <p>根据向导创建一个新的操作
	 *
	 */
	final void createNewOperation(){
		AddOperationWizard wizard = new AddOperationWizard();
		XMLNode flowNode = wizard.getXMLNode(IDEContent.getCurrentProject(), trxNode, commonFlowNode);
		// A null result from the wizard ends the call without changing the tree or trxNode.
		if(flowNode == null){
			return;
		}
		// Label format is id followed by the name in brackets, e.g. "op1[Query]"; with no name
		// only "op1" is shown.
		String displayLabel = flowNode.getAttrValue("id");
		if(flowNode.getAttrValue("name") != null){
			displayLabel +=  "[" + flowNode.getAttrValue("name") + "]";
		}
		// getItem(0) is the root list item made by setTrxNode, so setTrxNode must have run first.
		TreeItem item = new TreeItem(operationTree.getItem(0), SWT.NULL);
		item.setText(displayLabel);
		item.setData("operation", flowNode);
		item.setImage(ResourceManager.getImage(BusinessFlowPanel.class, "/images/operation.gif"));
		operationTree.setSelection(new TreeItem[]{item});
		// The node is added to trxNode before showActiveFlow, so the flow, input and output
		// children created there land in the transaction too.
		trxNode.add(flowNode);
		showActiveFlow(flowNode, item);
	}
	/**
	 * <p>删除一个操作节点
	 *
	 */
	final void deleteTheOperation(){
		TreeItem[] sItems = operationTree.getSelection();
		if(sItems == null || sItems.length < 1){
			return;
		}
		XMLNode curNode  = (XMLNode)sItems[0].getData("operation");
		if(curNode == null){
			return;
		}
		if(!MessageDialog.openConfirm(this.getShell(), "提示", "确定删除所选定的业务逻辑?")){
			return;
		}
		trxNode.remove(curNode);
		sItems[0].dispose();
	}
	/**
	 * <p>根据界面上的输入更新当前的操作节点属性
	 */
	private void updateTheOperation(){
		if(flag){
			return;
		}
		TreeItem[] sItems = operationTree.getSelection();
		if(sItems == null || sItems.length < 1){
			return;
		}
		XMLNode curNode  = (XMLNode)sItems[0].getData("operation");
		if(curNode == null){
			return;
		}
		String flowId = opIdText.getText();
		String flowName = opNameText.getText();
		String refFlowId = refFlowIdText.getText();
		String desc =  documentText.getText();
		// Nothing is written when all fields match the node; an empty combo text counts as equal
		// to an absent refFlowId.
		if(flowId.equals(curNode.getAttrValue("id")) && flowName.equals(curNode.getAttrValue("name")) && desc.equals(curNode.getDocument()) && 
				(refFlowId.equals(curNode.getAttrValue("refFlowId")) ||(refFlowId.length() == 0 && curNode.getAttrValue("refFlowId") == null))) {
			return;
		}
		boolean tempflag = false;
		// Confirmation is asked only for a new non-empty reference; declining returns before
		// anything is written, while the combo keeps the typed text.
		if(!refFlowId.equals(curNode.getAttrValue("refFlowId"))&&refFlowId.length()>0){
			boolean result = MessageDialog.openConfirm(getShell(),"替换","确认修改所引用的公共流程?");
			if(!result){return;}
			tempflag=true;
		}
		if(flowId == null || flowId.length() == 0){
			MessageDialog.openError(getShell(), "error", Messages.getString("BusinessFlowPanel.properId"));
			return;
		}
		// An id already used by another operation is refused; finding the current node itself is
		// allowed, since its id has not changed.
		XMLNode aFlowNode = trxNode.findChildNode("operation", flowId);
		if(aFlowNode != null && aFlowNode != curNode){
			MessageDialog.openError(getShell(), "error", Messages.getString("BusinessFlowPanel.duplicateId"));
			return;
		}else{
			curNode.setAttrValue("id", flowId);
			curNode.setAttrValue("name", flowName);
			// The attribute is written even when the combo is empty, so clearing a reference
			// stores an empty refFlowId.
			curNode.setAttrValue("refFlowId", refFlowId);
			curNode.setDocument(documentText.getText());
			//重新设置显示名
			String displayLabel = flowId +  "[" + flowName + "]";
			sItems[0].setText(displayLabel);
			//如果改变了引用流程即表示对原来的图进行了修改，则必须重新显示。
			if(tempflag){
				operationTree.setSelection(new TreeItem[] {operationTree.getSelection()[0]});
				TreeItem[] items = operationTree.getSelection();
				if(items.length == 0){
					return;
				}
				TreeItem item = items[0];
				curNode  = (XMLNode)item.getData("operation");
				if(curNode == null){
					tabFolder.setVisible(false);
					return;
				}
				item.setData("refFlow", null);
				showActiveFlow(curNode, item);
			}
		}
	}
	/**
	 * <p>根据给定的节点显示配置信息
	 * 
	 * @param node
	 */
	public void setTrxNode(XMLNode node){
		trxNode = node;
		if(trxNode == null){
			return;
		}
		operationTree.removeAll();
		//生成根节点
		TreeItem pItem = new TreeItem(operationTree, SWT.NULL);
		pItem.setText("业务逻辑列表");
		pItem.setImage(ResourceManager.getImage(BusinessFlowPanel.class, "/images/folder.png"));
		for(int i=0; i<trxNode.getChilds().size(); i++){
			XMLNode aNode = (XMLNode)trxNode.getChilds().elementAt(i);
			if(("operation").equals(aNode.getNodeName())){
				TreeItem item = new TreeItem(pItem, SWT.NULL);
				item.setData("operation", aNode);
				//通过id, name来设置显示
				item.setText("" + aNode.getAttrValue("id") + "[" + aNode.getAttrValue("name") + "]");
				item.setImage(ResourceManager.getImage(BusinessFlowPanel.class, "/images/operation.gif"));
			}
		}
		pItem.setExpanded(true);
		// With no operations, showActiveFlow(null, null) hides the tab folder.
		if(pItem.getItemCount() > 0){
			operationTree.setSelection(new TreeItem[]{(TreeItem)pItem.getItem(0)});
			showActiveFlow((XMLNode)((TreeItem)pItem.getItem(0)).getData("operation"), (TreeItem)pItem.getItem(0));
		}else{
			showActiveFlow(null, null);
		}
	}
	/**
	 * <p>把公共流程的节点传递过来
	 * 	
	 * @param flowNode
	 */
	public void setCommonFlowNode(XMLNode flowNode){
		commonFlowNode = flowNode;
		addTemplatCombo();
	}
	/**
	 * <p>设置流程编辑器的配置
	 * 
	 * @param profile
	 */
	public void setFlowEditorProfile(EditorProfile profile){
		// The flow profile is kept for getEditorProfile and also handed to the visual flow panel.
		flowProfile = profile;
		visualFlowFramePanel.setEditorProfile(profile);
	}
	public EditorProfile getEditorProfile() {
		return flowProfile;
	}
	/**
	 * <p>设置公共服务节点
	 * 
	 * @param node
	 */
	public void setCommonServiceNode(XMLNode node){
		// The node is kept in a field and forwarded to the visual flow panel.
		commonSvcNode = node;
		visualFlowFramePanel.setCommonServiceNode(node);
	}
	/**
	 * <p>设置渠道配置
	 * 
	 * @param node
	 */
	public void setChannelSettings(XMLNode node){
		channelSettings = node;
		visualFlowFramePanel.setChannelSettings(node);
	}
	/**
	 * <p>传递自定义结点
	 * 
	 * @param node
	 */
	public void setSelfDefineNode(XMLNode node){
		selfDefNode = node;
		visualFlowFramePanel.setSelfDefineNode(node);
	}
	/**
	 * <p>设置数据字典信息
	 * 	
	 * @param node
	 */
	public void setDataDictionary(XMLNode node){
		// The dictionary goes to the flow panel and to both input and output definition panels.
		dataDictionary = node;
		visualFlowFramePanel.setDataDictionary(dataDictionary);
		inDataPanel.setDataDictionary(dataDictionary);
		outDataPanel.setDataDictionary(dataDictionary);
	}
	/**
	 * <p>设置外部资源
	 * 
	 * @param value
	 */
	public void setExternResource(XMLNode value){
		visualFlowFramePanel.setExternResource(value);
	}
	/**
	 * <p>设置功能描述配置
	 * 
	 * @param profile
	 */
	public void setFunctionProfile(EditorProfile profile){
		visualFlowFramePanel.setFunctionProfile(profile);
	}
	/**
	 * <p>把需要描述动作的节点传过来
	 * 
	 * @param node
	 */
	public void setFunctionNode(XMLNode node){
		visualFlowFramePanel.setFunctionNode(node);
	}
	
	/**
	 * 设置数据编辑器的工程
	 * 
	 * @param profile
	 */
	public void setDataEditorProfile(EditorProfile profile){
		// The profile goes to the flow panel and to both data definition panels.
		dataEditorProfile = profile;
		visualFlowFramePanel.setDataEditorProfile(dataEditorProfile);
		inDataPanel.setDataEditorProfile(dataEditorProfile);
		outDataPanel.setDataEditorProfile(dataEditorProfile);
	}
	/**
	 * <p>设置输入输出定义面板的数据提供者
	 * 
	 * @param provider
	 */
	public void setDataProvider(DataProvider provider){
		// Only the input and output panels receive the provider.
		inDataPanel.setDataProvider(provider);
		outDataPanel.setDataProvider(provider);
	}
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Empty override of SWT's subclass check, which otherwise rejects subclasses of SWT widgets.
	 */
	protected void checkSubclass() {
	}
	/**
	 * Selects and shows every operation under the root item whose id equals opId; the loop does
	 * not stop at the first match.
	 */
	public void setOp(String opId){
		TreeItem[] items = operationTree.getItems()[0].getItems();
		if(items.length == 0){
			return;
		}
		for(int i = 0; i < items.length; i++){
			TreeItem item = items[i];
			XMLNode curNode  = (XMLNode)item.getData("operation");
			if (curNode != null && curNode.getAttrValue("id").equals(opId)) {
				operationTree.setSelection(new TreeItem[]{ item });
				showActiveFlow(curNode, item );
			}
		}
	}
	/**
	 * Refills the combo only when commonFlowNode is set: an empty first entry, then the id of each
	 * "flow" child in order.
	 */
	private void addTemplatCombo(){
		if(commonFlowNode!=null){
			refFlowIdText.removeAll();
			refFlowIdText.add("");
			for(int i=0;i<commonFlowNode.getChilds().size();i++){
				XMLNode child = (XMLNode)commonFlowNode.getChilds().elementAt(i);
				if("flow".equals(child.getNodeName())){
					refFlowIdText.add(child.getAttrValue("id"));
				}
			}
		}
	}
}

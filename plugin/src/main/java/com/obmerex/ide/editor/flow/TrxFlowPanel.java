/*
 * Builds the transaction flow page. Two radio buttons choose between an operation flow panel and a
 * state machine panel, which are stacked in one bordered area so only one shows at a time. The
 * choice is stored on the transaction node as "useStateMachine", and setTrxNode reads it back to
 * pick the panel. The other setters pass shared resources, profiles and nodes on to one or both
 * child panels. setTrxNode must run before the user touches the radio buttons, since switching
 * panels writes to the transaction node.
 */
package com.obmerex.ide.editor.flow;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.statemachine.TrxStateMachinePanel;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 
 *交易流程Editor页面的具体实现
 */

public class TrxFlowPanel extends Composite  {

	//	使用操作流程
	Button opFlowButton;
	//	使用状态机
	private Button stateMachineButton;
	
    //	状态机资料
	private EditorProfile stateMachineProfile;
	//	状态资料
	private EditorProfile stateProfile;
	
	// 公用状态
	private XMLNode commonStates;
	// 公用状态机
	private XMLNode commonStateMachineNode;
	
	private XMLNode trxNode;
    //	栈布局
    private StackLayout stackLayout;
    private TrxOpFlowPanel opFlowPanel;
	private TrxStateMachinePanel stateMachinePanel;
    
	/**
	 * 设置当前处理的节点
	 * @param node
	 */
	
	public void setTrxNode(XMLNode node) {
		// Assigned first because setActivateComposite below writes useStateMachine into it.
		trxNode = node;
		opFlowPanel.setTrxNode(node);
		stateMachinePanel.setTrxNode(node);;
		String useStateMachine = node.getAttrValue("useStateMachine");
		// 如果使用状态机，那么显示状态机面板
		if ("true".equals(useStateMachine)){
			setActivateComposite(false);
			stateMachineButton.setSelection(true);
			opFlowButton.setSelection(false);
		}
		// The transaction node itself is handed to both panels as their self-defined node.
		setSelfDefineNode(node);
	}
	
	public TrxFlowPanel(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout= new GridLayout();
		gridLayout.verticalSpacing = 10;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 2;
		// Two columns put both radio buttons on the first row; the stacked area below spans both.
		gridLayout.numColumns = 2;
		
		setLayout(gridLayout);
			
		//操作流程选择按钮
		opFlowButton = new Button( this, SWT.RADIO );
		opFlowButton.addSelectionListener(new SelectionAdapter(){
			// SWT also sends this event when a radio button is deselected, so choosing the
			// state-machine button arrives here with false; that button needs no listener of its
			// own.
			public void widgetSelected(SelectionEvent e){
				setActivateComposite(opFlowButton.getSelection());
			}
		});
        // Setting the selection in code fires no event, so setActivateComposite does not run here
        // while trxNode is still null.
        opFlowButton.setSelection(true);
        opFlowButton.setText(Messages.getString("TrxFlowPanel.Use_Operation_Flow_3")); //$NON-NLS-1$
        
        //	使用状态机选择按钮
		stateMachineButton = new Button(this, SWT.RADIO);
        stateMachineButton.setText(Messages.getString("TrxFlowPanel.Use_StateMachine_4")); //$NON-NLS-1$
       
        //	容纳操作流程面板和状态机面板的复合组件
		
		Composite stackComposite = new Composite(this, SWT.BORDER);
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		
		stackComposite.setLayoutData(gridData);
		
		opFlowPanel = new TrxOpFlowPanel(stackComposite, SWT.NULL); 
		stateMachinePanel = new TrxStateMachinePanel(stackComposite, SWT.NULL);		
        //	使其缺省先显示操作流程
		stateMachinePanel.setVisible(false);
        opFlowPanel.setVisible(true);
        // Visibility is set along with topControl, and the same pairing is kept in
        // setActivateComposite.
        stackLayout.topControl = opFlowPanel;
	}
	//	组件销毁时候的处理
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}

	//	设置当前激活的组件
    final void setActivateComposite(boolean showRefComposite) {
    	// True shows the operation flow panel and stores the inverse, so true writes "false" to
    	// useStateMachine.
    	if (showRefComposite) {
    		opFlowPanel.setVisible(true);
    		stateMachinePanel.setVisible(false);
    		stackLayout.topControl = opFlowPanel;
    	} else {
    		opFlowPanel.setVisible(false);
    		stateMachinePanel.setVisible(true);
    		stackLayout.topControl = stateMachinePanel;
    	}
    	// 设置当前的流程标志
    	trxNode.setAttrValue("useStateMachine",String.valueOf(!showRefComposite));
    }
    
    public void setCommonServiceNode(XMLNode node) {
    	this.opFlowPanel.setCommonServiceNode(node);    	
    	this.stateMachinePanel.setCommonServiceNode(node);
    }
    
    public void setSelfDefineNode(XMLNode node) {
    	this.opFlowPanel.setSelfDefineNode(node);    	
    	this.stateMachinePanel.setSelfDefineNode(node);
    }
    
    public void setDataDictionary(XMLNode node) {
    	this.opFlowPanel.setDataDictionary( node );
    	this.stateMachinePanel.setDataDictionary(node);
    }
    
    public void setExternResource(XMLNode value) {
    	this.stateMachinePanel.setExternResource(value);
    	this.opFlowPanel.setExternResource(value);
    }
    
    public void setDataEditorProfile(EditorProfile profile) {
    	this.opFlowPanel.setDataEditorProfile(profile);
    	this.stateMachinePanel.setDataEditorProfile(profile);
    }
    public void setStateEditorProfile(EditorProfile profile) {
    	this.stateProfile = profile;
    	this.stateMachinePanel.setStateEditorProfile(profile);
    }
    public void setCommonStates(XMLNode states) {
    	this.commonStates = states;
    	this.stateMachinePanel.setCommonStates(states);
    }
    
    public void setCommonStateMachine(XMLNode node) {
    	this.commonStateMachineNode = node;    	
    	this.stateMachinePanel.setCommonStateMachine(node);
    }

	public void setStateMachineEditorProfile(EditorProfile profile) {
		this.stateMachineProfile = profile;
        this.stateMachinePanel.setStateMachineEditorProfile(profile);
	}
	/**
	 * These flow and function settings reach only the operation flow panel.
	 */
	public void setCommonFlowNode( XMLNode flowNode) {
		opFlowPanel.setCommonFlowNode( flowNode );
	}
	public void setFlowEditorProfile( EditorProfile profile ) {
		opFlowPanel.setEditorProfile( profile );
	}
	
	public void setFunctionProfile( EditorProfile profile ) {
		opFlowPanel.setFunctionProfile( profile );
	}
	public void setFunctionNode( XMLNode node ) {
		opFlowPanel.setFunctionNode( node );
	}
    
	public void editorFocusGained(){
		// Focus is passed only to the state machine panel.
		stateMachinePanel.editorFocusGained();
	}
}

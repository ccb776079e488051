/*
 * Builds a panel around a TrxDataPanel table tree, with a row for setting an initial value and
 * adding or removing data, and a row for creating data groups. Each button reads the text fields
 * and forwards to the inner panel, often with an access string that getAccess derives from the
 * name of the datas node. The dictionary, profile, datas node and group node are passed on to the
 * inner panel by the setters, and getAccess fails until setDataXMLNode has been given a node. The
 * inner panel calls itemActivated back, which refills and enables the fields for the chosen node.
 * creatDictDropTarget must be called after construction for dropped dictionary ids to be added as
 * references.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.Messages;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DataDicSelectPanel3 extends Composite implements TrxDataPanelActivityListener {
	
	private DropTarget dropTarget;
	
	private Text initialValueText;
	private Text groupNameText, groupIdText; 
	Button updateGrpButton;
	Button isIcollBt;
	
	Button newGrpButton;
	private Button setButton;
	
	//打开的交易文件dataDictionary节点
	private XMLNode dataDictionary;
	//打开的交易文件dataGrop节点
	public XMLNode dgNode;
	//打开的交易文件datas/sessionDatas节点．
	private XMLNode datasNode;
	
	Vector datas = new Vector();
	
	//当前的选中节点
	private XMLNode curNode;
	//当前的选中项
	private TableTreeItem curItem;
	//数据定义面板
	private TrxDataPanel dataPanel;
	
	
	/**
	 * Set once from the constructor; itemActivated checks it before re-enabling the initial value
	 * field and its set button.
	 */
	private boolean editable = false;
	
	//是否使用外部定义，true 使用， false 不使用。
	private boolean access = true;
	//交易数据编辑器模型。
	private EditorProfile dataEditorProfile;
	
	/**
	 * This setter and the next two forward to dataPanel, which the constructor creates, so they
	 * can run any time after construction.
	 */
	public void setDataDictionaryEditorProfile(EditorProfile prof){
		dataEditorProfile = prof;
		dataPanel.setDataDictionaryEditorProfile(prof);
	}
	
	public void setDataDictionary(XMLNode dataDic) {
		dataDictionary = dataDic;
		dataPanel.setDataDictionary(dataDic);
	}
	
	public void setDataXMLNode(XMLNode node) {
		datasNode = node;
		dataPanel.setDataXMLNode(node);
	}
	
	/**
	 * When edit is false, every action button except the iColl check box is disabled for good. The
	 * access flag goes to the inner panel, and here it decides whether added references carry an
	 * access string.
	 */
	public DataDicSelectPanel3(Composite parent, boolean edit, boolean access, int style) {
		super(parent, style);
		
		this.editable = edit;
		
		this.access = access;
		
		GridLayout gridLayout = new GridLayout();
		this.setLayout(gridLayout);
		
		Label titleLabel = new Label(this, SWT.NONE);
		GridData gridData= new GridData();
		titleLabel.setLayoutData(gridData);
		titleLabel.setText("数据定义");
		
		dataPanel = new TrxDataPanel(this, SWT.NONE, access);
		GridData dataPanelGridData = new GridData(GridData.FILL_BOTH);
		dataPanel.setLayoutData(dataPanelGridData);
		dataPanel.setItemActivityListener(this);
		
		Composite initialValueComposite = new Composite(this, SWT.NONE);
		initialValueComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout initialValueLayout = new GridLayout();
		initialValueLayout.numColumns = 6;
		initialValueComposite.setLayout(initialValueLayout);
		
		Label initialValueLabel = new Label(initialValueComposite, SWT.NONE);
		initialValueLabel.setText(Messages.getString("DataDicSelectPanel.Initial_Value__4")); //$NON-NLS-1$
		initialValueText = new Text(initialValueComposite, SWT.BORDER);
		GridData initialValueGridData = new GridData();
		initialValueGridData.widthHint = 60;
		initialValueText.setLayoutData(initialValueGridData);
		
		setButton = new Button(initialValueComposite, SWT.NONE);
		setButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setInitialValue();
			}
		});
		setButton.setText(" 设  置 ");
		
		Button removeDataButton = new Button(initialValueComposite, SWT.NONE);
		removeDataButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				removeDataElement();
			}
		});
		removeDataButton.setText(" 删  除 ");
		// SWT buttons start enabled, so only the read-only case needs a call.
		if(!edit){
			removeDataButton.setEnabled(edit);
			setButton.setEnabled(edit);
		}
		
		Button addButton = new Button(initialValueComposite, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				addDataElement();
			}
		});
		
		addButton.setText("从数据字典添加");
		if(!edit) addButton.setEnabled(edit);
		
		Composite groupComposite = new Composite(this, SWT.NONE);
		groupComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 7;
		groupComposite.setLayout(groupLayout);
		
		Label grpIdLabel = new Label(groupComposite, SWT.NONE);
		grpIdLabel.setText(Messages.getString("DataDicSelectPanel.GroupIDLabel")); //$NON-NLS-1$
		groupIdText = new Text(groupComposite, SWT.BORDER);
		GridData gridDataGrpTxt = new GridData();
		gridDataGrpTxt.widthHint = 60;
		groupIdText.setLayoutData(gridDataGrpTxt);
		
		// Mirrors the id into the name, so typing an id overwrites any name typed earlier, and any
		// programmatic setText on the id also resets the name.
		groupIdText.addModifyListener(new ModifyListener(){
		public void modifyText(ModifyEvent e){
			groupNameText.setText(groupIdText.getText());
		}
			
		});
		
		Label grpNameLabel = new Label(groupComposite, SWT.NONE);
		grpNameLabel.setText(Messages.getString("DataDicSelectPanel.GroupNameLabel") + ":"); //$NON-NLS-1$
		groupNameText = new Text(groupComposite, SWT.BORDER);
		GridData groupNameGridData = new GridData();
		groupNameGridData.widthHint = 60;
		groupNameText.setLayoutData(groupNameGridData);

		isIcollBt = new Button(groupComposite,SWT.CHECK);
		isIcollBt.setText("iColl");
		
		newGrpButton = new Button(groupComposite, SWT.NONE);
		newGrpButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				createNewDataGroup();
			}
		});
		
		newGrpButton.setText("新建分组");
		if(!edit) newGrpButton.setEnabled(edit);
		
		Button groupSelectDataButton = new Button(groupComposite, SWT.NONE);
		groupSelectDataButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				groupSelectedData();
			}
		});
		groupSelectDataButton.setText("分组选定数据");
		if(!edit) groupSelectDataButton.setEnabled(edit);

	}

	public void dispose() {
		super.dispose();
	}
	
	protected void checkSubclass() {
	}
	
	/**
	 * The argument is ignored: a datas node named "datas" gives "common" and any other name, such
	 * as "sessionDatas", gives "session". A null datasNode throws NullPointerException.
	 */
	public String getAccess(XMLNode cc){
		String nodeName = datasNode.getNodeName();
		if("datas".equals(nodeName)) return "common";
		return "session";
	}
	/**
	 * The dialog returns null when nothing is chosen. Otherwise the chosen nodes go to the inner
	 * panel, with an access string only when access is true.
	 */
	final void addDataElement(){
		if(datasNode == null) return;
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(getShell(), SWT.NONE);
		dialog.setDataDictionary(dataDictionary);
		dialog.setProfile(dataEditorProfile);
		Vector selectDatas = (Vector)dialog.open();
		if(selectDatas != null){
			if(access)
				dataPanel.addDataRefElement(selectDatas, getAccess(null));
			else
				dataPanel.addDataRefElement(selectDatas, null);
		}
		
	}
	/**
	 * dgNode must be set through setGNode first, since its "CommonData" child is read without a
	 * null check. The chosen data is added only when open returns 0.
	 */
	public void addDataElementg(){

		CommonDataSelectDialog dialog = new CommonDataSelectDialog(getShell());
		dialog.setDataDictionary(dataDictionary);
		dialog.setDataProfile(dataEditorProfile);
		dialog.setCommonDataNode(dgNode.findChild("CommonData"));
		if(dialog.open()==0){
			Vector selectDatas = dialog.getSelectDatas();
			if(selectDatas != null){
				dataPanel.addCommonDataRef(selectDatas);
			}
		}			

	}
	/**
	 * Drop path: a null or empty vector, as getDragDatas returns for empty text, adds nothing.
	 */
	final void addDataElement(Vector dragDatas){
		if(dragDatas == null || dragDatas.size() == 0) return;
		if(access)
			dataPanel.addDataRefElement(dragDatas, getAccess(null));
		else
			dataPanel.addDataRefElement(dragDatas, null);
	}
	
	final void removeDataElement() {
		dataPanel.removeDataElement();
	}
	/**
	 * The access string is computed here whatever the access flag holds, so datasNode must be set.
	 */
	final void setInitialValue() {
		String value = initialValueText.getText();
		String access = getAccess(null);
		dataPanel.setInitialValue(value, access);
	}
	
	/**
	 * Every activation first clears all three fields and disables the initial value controls. A
	 * "refCommData" node leaves them so, and a "dataGroup" node fills only the group fields. A
	 * direct child of datas or sessionDatas gets its defaultValue shown and, if editable, the
	 * controls are re-enabled.
	 */
	public void itemActivated(XMLNode node) {
		// Clearing the id fires the mirror listener, and the id is later set before the name, so
		// the stored group name wins over the mirrored id.
		initialValueText.setText("");
		groupIdText.setText("");
		groupNameText.setText("");
		String nodeName = node.getNodeName();
		initialValueText.setEnabled(false);
		setButton.setEnabled(false);
		if("refCommData".equals(nodeName)){
			return;
		}
		if("dataGroup".equals(nodeName)){
			String groupId = node.getAttrValue("id");
			String groupName = node.getAttrValue("name");
			if(groupId == null) groupId = "";
			if(groupName == null) groupName = "";
			groupIdText.setText(groupId);
			groupNameText.setText(groupName);
			
			// Only the exact string "true" checks the box; a missing attribute unchecks it.
			if("true".equals(node.getAttrValue("icoll"))){
				isIcollBt.setSelection(true);
			}else{
				isIcollBt.setSelection(false);
			}
			return;	
		}

		// Nodes without a parent, or whose parent is not a datas node, keep the cleared, disabled
		// state.
		XMLNode pNode = node.getParent();
		if(pNode == null) return;
		String pNodeName = pNode.getNodeName();
		if(pNode != null && ("datas".equals(pNodeName) || "sessionDatas".equals(pNodeName))){
			
			// Looks up the dictionary entry named by refId; a "collection" entry has no initial
			// value, so the controls stay disabled.
			XMLNode dataDefNode = dataDictionary.findChildNode(node.getAttrValue("refId"));
			
			if(dataDefNode != null && dataDefNode.getNodeName().equals("collection"))
				return;
			if(node.getAttrValue("defaultValue") != null)
				initialValueText.setText(node.getAttrValue("defaultValue"));
			if(editable) {
				setButton.setEnabled(true);
				initialValueText.setEnabled(true);
			}
			return;	
		}

	}
	
	private void setActivateItem() {
	}
	
	public void setAccessMode(String[] accessModes) {

	}
	
	public void setAccess(boolean access){
		this.access = access;
	}
	
	/**
	 * An empty id only shows a warning. The check box state becomes the string "true" or "false",
	 * and getAccess is passed even when access is false.
	 */
	final void createNewDataGroup(){
		String groupId = groupIdText.getText();
		String groupName = groupNameText.getText();
		if(groupId.length() == 0){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel")); //$NON-NLS-1$
			return;
		}
		if(isIcollBt.getSelection()){
			dataPanel.createNewDataGroup(groupId, groupName, getAccess(null),"true");
		}else{
			dataPanel.createNewDataGroup(groupId, groupName, getAccess(null),"false");
		}
	}
	
	/**
	 * Same empty-id warning as group creation, but only the id and name are forwarded; the iColl
	 * flag and access are not.
	 */
	private void updateDataGroup(){
		String groupId = groupIdText.getText();
		String groupName = groupNameText.getText();
		if(groupId.length() == 0){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel")); //$NON-NLS-1$
			return;
		}
		dataPanel.updateDataGroup(groupId, groupName);
	}
	
	public Vector getDatas() {
		return datas;
	}
	
	/**
	 * Unlike createNewDataGroup, the access string is passed only when access is true, and null
	 * otherwise.
	 */
	final void groupSelectedData(){
		String groupId = groupIdText.getText();
		String groupName = groupNameText.getText();
		if(groupId.length() == 0){
			MessageDialog.openWarning(getShell(), 
					Messages.getString("HostDataPanel.Warning_1"), Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel")); //$NON-NLS-1$
			return;
		}
		dataPanel.groupSelectedData(groupId, groupName, access ? getAccess(null) : null,isIcollBt.getSelection() ? "true":"false");
	}
	
	/**
	 * Stored for addDataElementg and also handed to the inner panel as its channel settings.
	 */
	public void setGNode(XMLNode gnode){
		dgNode = gnode;
		dataPanel.setChannelSettings(gnode);
	}

	public Vector getSelectedDatas(){
		return dataPanel.getSelectedDatas();
	}
	
	/**
	 * Attaches to the inner panel's table tree and accepts text only; calling it twice would
	 * create a second target on the same control.
	 */
	public void creatDictDropTarget(){
		dropTarget = new DropTarget(dataPanel.getTrxDataTableTree(), DND.DROP_COPY | DND.DROP_MOVE);
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		dropTarget.setTransfer(types);
		
		dropTarget.addDropListener(new DropTargetAdapter() {
		public void dragEnter(DropTargetEvent event) {
		}
			
		public void dragOver(DropTargetEvent event) {
			// Every drag over the tree is shown as a copy, whatever operation the source offers.
			event.detail = DND.DROP_COPY;
		}
		
		public void drop(DropTargetEvent event) {	
			TextTransfer transfer = TextTransfer.getInstance();
			if (transfer.isSupportedType(event.currentDataType)) {
				// Example: "dict:a;b" becomes "a;b"; text without a colon is kept whole.
				String source = (String) event.data;
				// drop the prefix before the first ':'
				int idx = source.indexOf(":");
				if(idx >= 0)
					source = source.substring(idx+1);
				
				Vector dragDatas = getDragDatas(source);
				addDataElement(dragDatas);
			}
		}
		});
		
	}
	
	// source holds data ids, each terminated by ';'
	final Vector getDragDatas(String source){
		Vector dragDatas = new Vector();
		// Returns null rather than an empty vector here, which addDataElement(Vector) treats the
		// same as no matches.
		if(source == null || source.length() == 0) return null;
		// Adding the final ';' guarantees every pass of the loop finds one, so idx is never -1.
		if(!source.endsWith(";")) source += ";";
		int idx = 0;
		while(source.length() != 0){
			idx = source.indexOf(";");
			String dataId = source.substring(0,idx);
			source = source.substring(idx + 1);
			// Example: "a;b" becomes "a;b;", giving ids "a" then "b". An id with no dictionary
			// entry is skipped silently, so the result can be empty.
			XMLNode dragData = dataDictionary.findChildNode(dataId);

			if(dragData != null)
				dragDatas.add(dragData);		
			}
		return dragDatas;
	}
}

/*
 * Wraps a TrxDataPanel, the data-definition table, in controls for the initial value and access
 * mode, group id and name, and add and remove; nearly every action delegates to that panel. The
 * panel registers itself as the table's activity listener, so itemActivated refills the fields and
 * enables or disables buttons for each activated node. editable is fixed at construction and
 * controls which buttons can ever be enabled. access controls whether the access-mode controls are
 * visible and whether an access mode is passed on. Drops of text starting with '*' are turned into
 * dictionary nodes and added as references.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DataDicSelectPanel extends Composite implements TrxDataPanelActivityListener {
	private DropTarget dropTarget;
	private Combo accessModeCombo;
	private Text initialValueText;
	
	private Text groupNameText;
	private Text groupIdText;
	/**
	 * Final, assigned once in the constructor; itemActivated enables it only for dataGroup nodes
	 * on an editable panel.
	 */
	final Button updateGrpButton;
	private Button setButton;

	private XMLNode dataDictionary;

	private XMLNode datasNode;
	
	Vector datas = new Vector();

	private XMLNode curNode;

	private TableTreeItem curItem;
	
	private TrxDataPanel dataPanel;	
	
	private boolean editable=false;

	/**
	 * Unlike editable, this can change after construction through setAccess.
	 */
	private boolean access=true;
	
	private EditorProfile dataEditorProfile;
	
	/**
	 * The profile is also kept here because addDataElement hands it to the selection dialog.
	 */
	public void setDataDictionaryEditorProfile(EditorProfile profile){
		dataEditorProfile = profile;
		dataPanel.setDataDictionaryEditorProfile(profile);
	}
	
	/**
	 * Kept here as well, because itemActivated and getDragDatas look ids up in it; it must be set
	 * before either runs.
	 */
	public void setDataDictionary(XMLNode node){
		dataDictionary = node;
		dataPanel.setDataDictionary(node);
	}
	/**
	 * addDataElement does nothing while this node is null, and its node name decides whether
	 * common data is added too.
	 */
	public void setDataXMLNode(XMLNode datasNode){
		this.datasNode = datasNode;
		dataPanel.setDataXMLNode(datasNode);
	}	
	
	public DataDicSelectPanel(Composite parent,boolean editable,boolean access,int style) {
		super(parent, style);
		this.editable=editable;
		this.access=access;
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);
		
		Label dataLabel = new Label(this, SWT.NONE);
		GridData dataLabelData = new GridData();
		dataLabel.setLayoutData(dataLabelData);
		dataLabel.setText("数据定义");

		
		
		// The table receives the same access flag and reports activations back to this panel
		// through itemActivated.
		dataPanel=new TrxDataPanel(this, SWT.NONE,access);
		GridData dataPanelData = new GridData(GridData.FILL_BOTH);
		dataPanel.setLayoutData(dataPanelData);
		dataPanel.setItemActivityListener(this);	
		
		Composite valueComposite = new Composite(this, SWT.NONE);
		GridData gridData_3 = new GridData(GridData.FILL_HORIZONTAL);
		valueComposite.setLayoutData(gridData_3);
		GridLayout valueLayout=new GridLayout();
		// Six columns hold the label, text, label, combo and the Set button, which spans the last
		// two.
		valueLayout.numColumns = 6;
		valueComposite.setLayout(valueLayout);

		Label initialValueLabel = new Label(valueComposite, SWT.NONE);
		initialValueLabel.setText(Messages.getString("DataDicSelectPanel.Initial_Value__4"));
		
		initialValueText = new Text(valueComposite, SWT.BORDER);
		GridData initialValueData = new GridData();
		initialValueData.widthHint = 60;
		initialValueText.setLayoutData(initialValueData);
		
		Label accessModeLabel = new Label(valueComposite, SWT.NONE);
		accessModeLabel.setText(Messages.getString("DataDictionaryPanel.Access_Mode_3") + ":");
		// Only hidden, not excluded, so the label and combo still take up their grid cells.
		accessModeLabel.setVisible(access);
		
		accessModeCombo = new Combo(valueComposite, SWT.NONE);
		accessModeCombo.setVisible(access);
		setButton = new Button(valueComposite, SWT.NONE);
		setButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				setInitialValue();
			}	
		});
		setButton.setText(Messages.getString("DataDicSelectPanel.Set_5"));
		GridData setButtonData = new GridData();
		setButtonData.horizontalSpan = 2;
		setButton.setLayoutData(setButtonData);
		
		
		Composite groupComposite = new Composite(this, SWT.NONE);
		GridData gridData_5 = new GridData(GridData.FILL_HORIZONTAL);
		groupComposite.setLayoutData(gridData_5);
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 7;
		groupComposite.setLayout(groupLayout);
		Label grpIdLabel = new Label(groupComposite, SWT.NONE);
		grpIdLabel.setText(Messages.getString("DataDicSelectPanel.GroupIDLabel"));

		groupIdText = new Text(groupComposite, SWT.BORDER);
		GridData gridDataGrpTxt=new GridData();
		gridDataGrpTxt.widthHint=60;
		groupIdText.setLayoutData(gridDataGrpTxt);
		
		Label grpNameLabel = new Label(groupComposite, SWT.NONE);
		grpNameLabel.setText(Messages.getString("DataDicSelectPanel.GroupNameLabel") + ":");
		
		groupNameText = new Text(groupComposite, SWT.BORDER);
		GridData groupNameData=new GridData();
		groupNameData.widthHint=60;
		groupNameText.setLayoutData(groupNameData);
		
		Button newGrpButton = new Button(groupComposite, SWT.NONE);
		newGrpButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				createNewDataGroup();
			}	
		});
		newGrpButton.setText(Messages.getString("DataDicSelectPanel.AddGroupLabel"));
		// Buttons start enabled and are only switched off here. updateGrpButton and setButton are
		// also toggled per item in itemActivated().
		if(!editable)
			newGrpButton.setEnabled(editable);
		
		
		
		updateGrpButton = new Button(groupComposite, SWT.NONE);
		updateGrpButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				updateDataGroup();
			}	
		});
		updateGrpButton.setText(Messages.getString("DataDicSelectPanel.updateGroupLabel"));
		if(!editable){
			setButton.setEnabled(false);
			updateGrpButton.setEnabled(false);
		}
		
		Button groupSelectDataButton = new Button(groupComposite, SWT.NONE);
		groupSelectDataButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				groupSelectedData();
			}			
		});
		groupSelectDataButton.setText("分组选定数据");
		if(!editable)
			groupSelectDataButton.setEnabled(editable);

		
		Composite buttonComposite = new Composite(this, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout buttonLayout=new GridLayout();
		buttonLayout.numColumns = 3;
		buttonComposite.setLayout(buttonLayout);	
		
		
		Button addButton = new Button(buttonComposite, SWT.NONE);
		GridData addButtonData=new GridData();
		addButtonData.widthHint=90;
		addButton.setLayoutData(addButtonData);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addDataElement();
			}
		});	
		addButton.setText("从数据字典添加");
		if(!editable)
			addButton.setEnabled(editable);

		
		Button removeDataButton = new Button(buttonComposite, SWT.NONE);
		GridData removeButtonData=new GridData();
		removeButtonData.widthHint=90;
		removeDataButton.setLayoutData(removeButtonData);
		removeDataButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeDataElement();
			}
		});	
		removeDataButton.setText(Messages.getString("DataDicSelectPanel.Remove_14"));
		if(!editable)
			removeDataButton.setEnabled(editable);
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}
	
	/**
	 * Opens the dictionary selection dialog and adds the chosen data. When access is on, the first
	 * access-mode item is the default, so setAccessMode must already have supplied at least one
	 * mode.
	 */
	final void addDataElement(){
		if(datasNode==null) return;
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(getShell(),SWT.NONE);
		dialog.setDataDictionary(dataDictionary);
		dialog.setProfile(dataEditorProfile);
		Vector selectDatas = (Vector)dialog.open();
		if (selectDatas != null){
			if(access)
				dataPanel.addDataRefElement(selectDatas,accessModeCombo.getItems()[0]);
			else
				dataPanel.addDataRefElement(selectDatas,null);
			// Nodes other than CommonData also receive the common data chosen in the dialog; a
			// null common-data result stops here once the elements are added.
			if(!datasNode.getNodeName().equals("CommonData")){
				Vector commonDatas=dialog.getSelectedCommonDatas();
				if(commonDatas==null) return;
				dataPanel.addCommonDataRef(commonDatas);			
			}
		}
	}
	
	/**
	 * Used for drops: no dialog and no common-data step, and a null or empty list is ignored.
	 */
	final void addDataElement(Vector dragDatas){
		if (dragDatas == null || dragDatas.size()==0) return;
		if(access)
			dataPanel.addDataRefElement(dragDatas,accessModeCombo.getItems()[0]);
		else
			dataPanel.addDataRefElement(dragDatas,null);
		
	}
	
	final void removeDataElement(){
		dataPanel.removeDataElement();
	}
	
	final void setInitialValue(){
		String value=initialValueText.getText();
		// This local shadows the access field and holds the combo text only while the combo is
		// visible, otherwise an empty string.
		String access="";
		if(accessModeCombo.isVisible())
			access=accessModeCombo.getText();
		dataPanel.setInitialValue(value,access);
	}

	/**
	 * Clears every field and disables both buttons first, so nothing from the previously activated
	 * node remains. A refCommData node stops right there.
	 */
	public void itemActivated(XMLNode node) {
		setButton.setEnabled(false);
		updateGrpButton.setEnabled(false);
		initialValueText.setText("");
		accessModeCombo.setText("");
		groupIdText.setText("");
		groupNameText.setText("");

		String nodeName = node.getNodeName();
		if("refCommData".equals(nodeName)) return;//Common不显示
		
		if ("dataGroup".equals(nodeName)){
    		String groupId=node.getAttrValue("id");
			String groupName = node.getAttrValue("name");
			// Missing attributes show as empty fields instead of being passed as null to setText.
			if (groupId == null) groupId = "";
			if (groupName == null) groupName = "";
			groupIdText.setText(groupId);
			groupNameText.setText(groupName);
			if(node.getAttrValue("access") != null&&access)
				accessModeCombo.setText(node.getAttrValue("access"));
			if(editable){
				updateGrpButton.setEnabled(true);
				setButton.setEnabled(true);
			}
    		return;
    	}
		
		// only direct children of datas or sessionDatas can be edited here
		XMLNode pNode=node.getParent();
		if(pNode==null) return;
		String pNodeName=pNode.getNodeName();

		// Only references directly under datas or sessionDatas are editable; one whose refId
		// resolves to a collection definition keeps blank fields and disabled buttons.
		if(pNode != null&& ("datas".equals(pNodeName)||"sessionDatas".equals(pNodeName))){
			XMLNode dataDefNode=dataDictionary.findChildNode(node.getAttrValue("refId"));
			if(dataDefNode != null && dataDefNode.getNodeName().equals("collection"))
				return;
			if(node.getAttrValue("defaultValue") != null){
				initialValueText.setText(node.getAttrValue("defaultValue"));
			}
				
			if(node.getAttrValue("access") != null&&access)
				accessModeCombo.setText(node.getAttrValue("access"));
			if(editable)
				setButton.setEnabled(true);
		}
	
	}

	private void setActivateItem() {
	}

	/**
	 * Replaces all modes. The order matters, because item 0 serves as the default mode when adding
	 * or grouping data.
	 */
	public void setAccessMode(String[] accessModes) {
		accessModeCombo.removeAll();
		for(int i=0;i<accessModes.length;i++)
			accessModeCombo.add(accessModes[i]);
	}

	/**
	 * Affects only this panel's combo and its later calls; dataPanel keeps the access flag it was
	 * built with.
	 */
	public void setAccess(boolean access) {
		this.access=access;
		accessModeCombo.setEnabled(access);
		accessModeCombo.setVisible(access);
		accessModeCombo.setText("");
	}

	/**
	 * An empty group id shows a warning and nothing is created; an empty name is allowed.
	 */
	final void createNewDataGroup(){
		String groupId=groupIdText.getText();
		String groupName=groupNameText.getText();
		if(groupId.length()==0){
			MessageDialog.openWarning(getShell(),Messages.getString("HostDataPanel.Warning_1"),Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
			return;
		}
		dataPanel.createNewDataGroup(groupId,groupName);
	}
	
	final void updateDataGroup(){
		String groupId=groupIdText.getText();
		String groupName=groupNameText.getText();
		if(groupId.length()==0){
			MessageDialog.openWarning(getShell(),Messages.getString("HostDataPanel.Warning_1"),Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
			return;
		}
		dataPanel.updateDataGroup(groupId,groupName);
	}
	
	public Vector getDatas() {
		return datas;
	}
	
	/**
	 * With access on, the first access mode and a null fourth argument go to the four-argument
	 * form; otherwise the two-argument form is used.
	 */
	final void groupSelectedData(){
		String groupId=groupIdText.getText();
		String groupName=groupNameText.getText();
		if(groupId.length()==0){
			MessageDialog.openWarning(getShell(),Messages.getString("HostDataPanel.Warning_1"),Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
			return ;
		}
		if(access)
			dataPanel.groupSelectedData(groupId,groupName,accessModeCombo.getItems()[0],null);
		else
			dataPanel.groupSelectedData(groupId,groupName);
		
	}

	public Vector getSelectedDatas() {
		return dataPanel.getSelectedDatas();
	}
	
	/**
	 * Each call attaches a new text-only drop target to the table tree, so call it once, after
	 * construction.
	 */
	public void creatDictDropTarget(){
		dropTarget = new DropTarget(dataPanel.getTrxDataTableTree(), DND.DROP_MOVE | DND.DROP_COPY);
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
		dropTarget.setTransfer(types);
		dropTarget.addDropListener(new DropTargetAdapter() {
			public void dragEnter(final DropTargetEvent event) {
				// A payload must start with '*' to be accepted on entry; null or any other text is
				// refused.
				String source = (String)event.data;	
				if(source == null)
					event.detail = DND.DROP_NONE;
				else if (source.startsWith("*")) {
					event.detail = DND.FEEDBACK_SELECT;		
				}else
					event.detail = DND.DROP_NONE;
			}

			public void dragOver(final DropTargetEvent event) {
				// While hovering or changing operation the drop stays accepted whatever the data
				// is; acceptance is checked again in dropAccept and drop.
				event.detail = DND.FEEDBACK_SELECT;
			}
			public void dragOperationChanged(final DropTargetEvent event) {
				event.detail = DND.FEEDBACK_SELECT;
			}

			public void dropAccept(final DropTargetEvent event) {
				String source = (String)event.data;					
				if(source == null){
					event.detail = DND.FEEDBACK_SELECT;
				}else if(source.startsWith("*")){
					event.detail = DND.FEEDBACK_SELECT;
				}else {
					event.detail = DND.DROP_NONE;
				}
			}

			public void drop(final DropTargetEvent event) {
				String source = (String)event.data;
				if(source == null){
					event.detail = DND.DROP_NONE;
				}else if(source.startsWith("*")){
					event.detail = DND.FEEDBACK_SELECT;
					// The leading '*' is stripped before parsing, so "*A;B" becomes "A;B".
					addDataElement(getDragDatas(source.substring(1)));
				}else {
					event.detail = DND.DROP_NONE;
				}
			}

		});
	}
	
	/**
	 * Turns ';'-separated ids into dictionary nodes. For example, "A;B" becomes "A;B;"; the first
	 * pass takes "A" and leaves "B;", the second takes "B" and leaves "". Ids not found in the
	 * dictionary are skipped, and null or empty input returns null, which the drop path ignores.
	 */
	final Vector getDragDatas(String source){
		Vector dragDatas = new Vector();
		if(source == null || source.length() == 0)
			return null;
		// The trailing ';' makes every remaining chunk end in a separator, so indexOf inside the
		// loop always finds one.
		if(!source.endsWith(";"))
			source += ";";
		int i = 0;
		// source is a list of data ids, each followed by ';'
		while (!(source.length() == 0)) {
			i = source.indexOf(";");
			String dataId = source.substring(0, i);
			source = source.substring(i + 1);
			XMLNode dragData = dataDictionary.findChildNode(dataId);
			if(dragData != null)
				dragDatas.add(dragData);
		}	
		return dragDatas;
	}	
	
	

}

/*
 * Builds an SWT editor for the data definitions of a business logic component. A TrxDataPanel tree
 * on the left shows the definitions, with a legend group below it, and a scrolled column of
 * buttons on the right. The buttons open dialogs that add references from the data dictionary,
 * from channel settings or from common data, set initial values, and create or edit data groups.
 * Callers inject the dictionary, datas node, channel settings, profile and type-definition node
 * through the setters. Each tree selection calls itemActivated, which re-enables only the buttons
 * that fit the selected node, and creatDictDropTarget lets dictionary ids be dropped as text onto
 * the tree.
 */
package com.obmerex.ide.editor.business;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.CommonDataSelectDialog;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editor.data.NewDataGroupDialog;
import com.obmerex.ide.editor.data.TrxDataPanel;
import com.obmerex.ide.editor.data.TrxDataPanelActivityListener;
import com.obmerex.ide.editor.project.ChannelsDataSelectDialog;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.editors.EMPPrjEditor;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class BusinessDataPanel extends Composite implements TrxDataPanelActivityListener  {	

	/**
	 * Set by DictListener while the dictionary dialog is open; addDataFromDict reads it to decide
	 * whether to save the dictionary file, then resets it to false.
	 */
	private boolean dictModeifyFlag = false;
	
	/**
	 * Stays null until creatDictDropTarget is called.
	 */
	private DropTarget dropTarget;

	private Text initialValueText;	
	
	private Button addDictButton ;
	private Button addCtxButton ;
	private Button addTempButton ;
	private Button removeDataButton ;
	
	private Button setValueButton;
	
	private Button newGrpButton ;
	private Button updateGrpButton ;	
	private Button	groupSelectDataButton;
	private Button insertDataToGrpButton;
	
	/**
	 * addDataFromTemplet reads its "CommonData" child, while addDataFromCtxNode hands the whole
	 * node to the channel dialog.
	 */
	private XMLNode channelSettings ;
	private XMLNode dataDictionary ;
	private EditorProfile dataEditorProfile;
	/**
	 * The datas root being edited; the three add actions return at once while it is null.
	 */
	private XMLNode datasNode ;
	
	/**
	 * Nothing in this class adds to it; getDatas returns this same instance.
	 */
	Vector datas = new Vector();
	
	private TrxDataPanel dataPanel ;
	
	/**
	 * Fixed at construction; every enabling call in the constructor and in both selection handlers
	 * is gated by it.
	 */
	private boolean editable = false;
	
	/**
	 * Only passed on to the dictionary dialog; unlike the other injected nodes it is not forwarded
	 * to dataPanel.
	 */
	private XMLNode dataTypeDefNode;
		
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public BusinessDataPanel(Composite parent,boolean editable, int style) {
		super(parent, style);
		
		// The left column holds the tree and legend and the right column holds the button
		// scroller, while the header label spans both columns.
		setLayout(new GridLayout(2,false));
		
		this.editable = editable;
		
		Label label_1 = new Label(this, SWT.NONE);		
		label_1.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true,false,2,1));
		label_1.setFont(new Font(null,"Tahoma",10,SWT.BOLD));
		label_1.setForeground(new Color(null,0,0,0));
		label_1.setText("\u4E1A\u52A1\u903B\u8F91\u6784\u4EF6\u6570\u636E\u5B9A\u4E49\uFF1A");
		
		Composite mainComp = new Composite(this,SWT.NONE);
		// A vertical span of 8 matches the scroller's span of 8, so both columns cover the same
		// grid rows.
		mainComp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,8));
		mainComp.setLayout(new GridLayout(1,false));
	
	
		dataPanel = new TrxDataPanel(mainComp,SWT.NONE,true);		
		dataPanel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,6));
		// Registers this panel so selections in the tree reach itemActivated.
		dataPanel.setItemActivityListener(this);
		
		Group noteComp = new Group(mainComp, SWT.NONE);
		GridData noteGridData = new GridData(SWT.FILL,GridData.BEGINNING,true, false,1,2);
		noteComp.setLayoutData(noteGridData);
		noteComp.setFont(new Font(null,"Tahoma",10,SWT.BOLD));
		noteComp.setText("Note:");
		creatNoteComp(noteComp);
		
	
		ScrolledComposite sc = new ScrolledComposite(this,SWT.BORDER|SWT.V_SCROLL);
		// END alignment without horizontal grab keeps the button column at its own width, so the
		// tree takes all extra space.
		GridData data = new GridData(GridData.END,SWT.FILL,false,true,1,8);
		sc.setLayoutData(data);
		
		sc.setExpandVertical(true);
		sc.setAlwaysShowScrollBars(true);	
		
		Composite buttonGrp = new Composite(sc, SWT.NULL);
		GridLayout grpLayout = new GridLayout (1, true);
		grpLayout.marginHeight = 10;
		grpLayout.marginWidth = 10;
		grpLayout.verticalSpacing = 10;
		buttonGrp.setLayout(grpLayout);		
		
		addDictButton = new Button (buttonGrp, SWT.NONE);
		// A 120 by 30 pixel size hint applied to every button below.
		GridData buttonGridData = new GridData (120, 30);		
		addDictButton.setLayoutData(buttonGridData);	
		addDictButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				addDataFromDict();
			}		
		});	
		
		addDictButton.setText("\u4ECE\u6570\u636E\u5B57\u5178\u6DFB\u52A0");
		addDictButton.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/private.gif"));
		// Buttons are created enabled and are disabled right away on a read-only panel; later
		// re-enabling in itemActivated passes editable, so they stay off there too.
		if (!editable){
			addDictButton.setEnabled(editable);
		}		
		
		addCtxButton = new Button (buttonGrp, SWT.NONE);
		addCtxButton.setLayoutData(buttonGridData);
		addCtxButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				addDataFromCtxNode();
			}		
		});
		addCtxButton.setText("\u4ECE\u8282\u70B9\u5B9A\u4E49\u5F15\u7528");
		addCtxButton.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/session.gif"));
		if (!editable){
			addCtxButton.setEnabled(editable);
		}
		
		addTempButton = new Button (buttonGrp, SWT.NONE);
		addTempButton.setLayoutData(buttonGridData);
		addTempButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				addDataFromTemplet();
			}		
		});
		addTempButton.setText("\u4ECE\u6570\u636E\u6A21\u7248\u5F15\u7528");
		addTempButton.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/templet.gif"));
		if (!editable){
			addTempButton.setEnabled(editable);
		}		
		
		Label line = new Label(buttonGrp, SWT.SEPARATOR | SWT.HORIZONTAL);
		line.setLayoutData(new GridData(120, 1));	
		
		removeDataButton = new Button (buttonGrp, SWT.NONE);
		removeDataButton.setLayoutData(buttonGridData);		
		removeDataButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				removeDataElement();
			}		
		});
		removeDataButton.setText("\u5220\u9664\u6570\u636E\u5B9A\u4E49");	
		
		if (!editable){
			removeDataButton.setEnabled(editable);
		}
		
		Label line_1 = new Label(buttonGrp, SWT.SEPARATOR | SWT.HORIZONTAL);
		line_1.setLayoutData(new GridData(120, 1));		
		
		// Holds the value that setInitialValue sends to the selected item; itemActivated fills it
		// from the item's defaultValue attribute.
		initialValueText = new Text(buttonGrp,SWT.BORDER);		
		initialValueText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,1,1));
		
		setValueButton = new Button (buttonGrp, SWT.NONE);
		setValueButton.setLayoutData(buttonGridData);
		setValueButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setInitialValue();
			}		
		});
		setValueButton.setText("\u8BBE\u5B9A\u521D\u59CB\u503C");			
		if (!editable){
			setValueButton.setEnabled(editable);
		}
		
		Label line_2 = new Label(buttonGrp, SWT.SEPARATOR | SWT.HORIZONTAL);
		line_2.setLayoutData(new GridData(120, 1));		
		
		// buttons to manipulate data groups
		
		newGrpButton = new Button (buttonGrp, SWT.NONE);
		newGrpButton.setLayoutData(buttonGridData);
		newGrpButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				createNewDataGroup();
			}		
		});		
		newGrpButton.setText("\u6DFB\u52A0\u6570\u636E\u5206\u7EC4");	
		if (!editable){
			newGrpButton.setEnabled(editable);
		}
		
		updateGrpButton = new Button (buttonGrp, SWT.NONE);
		updateGrpButton.setLayoutData(buttonGridData);
		updateGrpButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				updateDataGroup();
			}		
		});		
		updateGrpButton.setText("\u4FEE\u6539\u5206\u7EC4\u4FE1\u606F");	
		if (!editable){
			updateGrpButton.setEnabled(editable);
		}
		
		groupSelectDataButton = new Button (buttonGrp, SWT.NONE);
		groupSelectDataButton.setLayoutData(buttonGridData);
		groupSelectDataButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				groupSelectedData();
			}		
		});		
		groupSelectDataButton.setText("\u5206\u7EC4\u9009\u5B9A\u7684\u6570\u636E");	
		if (!editable){
			groupSelectDataButton.setEnabled(editable);
		}
		
		insertDataToGrpButton = new Button (buttonGrp, SWT.NONE);
		insertDataToGrpButton.setLayoutData(buttonGridData);
		insertDataToGrpButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
			}		
		});		
		insertDataToGrpButton.setText("\u6DFB\u52A0\u6570\u636E\u5230\u5206\u7EC4");	
		if (!editable){
			insertDataToGrpButton.setEnabled(editable);
		}		
		
		// With setExpandVertical on, the content stretches to the viewport height but never
		// shrinks below the minimum size set next; below that height the vertical bar scrolls it.
		buttonGrp.setBounds(-1, -1, 140, -1);
		sc.setContent(buttonGrp);
		sc.setMinSize(computeSize(-1, -1));		
		
	}

	/**
	 * Lays out three columns: icons for the node kinds dataElement, dataCollection and dataGroup,
	 * then a vertical separator, then icons for the access kinds private, session, common and
	 * templet, each CLabel reusing the image shown in the tree.
	 */
	private void creatNoteComp(Composite noteComp) {
		noteComp.setLayout(new GridLayout(3,false));
		Composite left = new Composite(noteComp,SWT.NONE);
		left.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,2));
		left.setLayout(new GridLayout(1,true));
		CLabel lable_1_1 = new CLabel(left,SWT.NONE);
		
		lable_1_1.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataElement.gif"));		
		lable_1_1.setText("--dataElement(field)\uFF1A\u72EC\u7ACB\u6570\u636E\u9879");
		CLabel lable_1_2 = new CLabel(left,SWT.NONE);
		lable_1_2.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataCollection.gif"));		
		lable_1_2.setText("--dataCollection(icoll)\uFF1A\u6570\u636E\u96C6\u5408");
		CLabel lable_1_3= new CLabel(left,SWT.NONE);
		lable_1_3.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataGroup.gif"));
		lable_1_3.setText("--dataGroup(kcoll)\uFF1A\u6570\u636E\u5206\u7EC4");
		
		Label line = new Label(noteComp, SWT.SEPARATOR);
		line.setLayoutData(new GridData(GridData.CENTER, SWT.FILL, false,true,1,2));
		
		Composite right = new Composite(noteComp,SWT.NONE);
		right.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,2));
		right.setLayout(new GridLayout(1,true));
		CLabel lable_2_1 = new CLabel(right,SWT.NONE);
		
		lable_2_1.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/private.gif"));		
		lable_2_1.setText("--private\uFF1A\u5F53\u524D\u6784\u4EF6\u7684\u79C1\u6709\u6570\u636E");
		CLabel lable_2_2 = new CLabel(right,SWT.NONE);
		
		lable_2_2.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/session.gif"));		
		lable_2_2.setText("--session\uFF1A\u5F15\u7528\u81EA\u5E94\u7528\u8282\u70B9\u7684\u6570\u636E");
		CLabel lable_2_4 = new CLabel(right,SWT.NONE);
		
		lable_2_4.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/common.gif"));		
		lable_2_4.setText("--common \uFF1A\u5F15\u7528\u81EAROOT\u8282\u70B9\u7684\u6570\u636E");
		CLabel lable_2_3= new CLabel(right,SWT.NONE);
		lable_2_3.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/templet.gif"));
		lable_2_3.setText("--templet\uFF1A\u5F15\u7528\u81EA\u6570\u636E\u6A21\u7248\u7684\u6570\u636E");
		
	}

	/**
	 * Method declared on Widget.
	 */
	public void dispose() {
		super.dispose();
	}
	/**
	 * An empty override of SWT's subclass check, so that check never rejects this class.
	 */
	protected void checkSubclass() {
	}
	
	/*
		Operations for data definitions
	*/
	
	
	
	final void addDataFromDict() {
		// Opens the dictionary dialog, which can also edit the dictionary, then adds the chosen
		// nodes as private references. A temporary DictListener notes any edit so the dictionary
		// file is saved afterwards. Returns before opening anything when no datas node is set.
		if (datasNode==null){
			return;
		}
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(getShell(),SWT.NONE);
		dialog.setDataDictionary(dataDictionary);
		dialog.setDataTypeDefNode(dataTypeDefNode);
		dialog.setProfile(dataEditorProfile);
		try {
			IProject project = IDEContent.getCurrentProject();
			DictListener listener = null;
			// A listener is attached only when the dictionary has none yet; otherwise listener
			// stays null, so the save block below is skipped even if the flag is set.
			if (dataDictionary.getContentListeners()==null || dataDictionary.getContentListeners().size()<=0){
				listener = new DictListener();
				dataDictionary.addContentChangedListener(listener,project,0);
			}
			// open blocks until the dialog closes and yields the chosen dictionary nodes, or null
			// when nothing is chosen.
			Vector selectDatas = (Vector)dialog.open();	
			
			// Detached as soon as the dialog closes, so later dictionary changes do not set the
			// flag.
			if (listener!=null){
				dataDictionary.removeContentChangedListener(listener);
			}
			if (dictModeifyFlag && listener!=null ){
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorPart[] editors = page.getEditors();
				
				// Each open EMPPrjEditor on the same project shows its own warning before the
				// save, so two such editors give two warnings.
				for(int i=0;i<editors.length;i++){
					if ((editors[i] instanceof EMPPrjEditor)){
						if (project.equals(((EMPPrjEditor)editors[i]).project)){
							MessageDialog.openWarning(this.getShell(),"警告","数据字典已经被公共编辑器打开，本处对数据字典的修改可能引起定义冲突");								
						}
					}
				}
				// The save follows the warnings whatever the user does with them, and the flag is
				// cleared so the next dialog starts fresh.
				IDEContent.saveSettingNode(project,IDEConstance.DATA_DICTIONARY_FILE);
				dictModeifyFlag = false;
			}
			if (selectDatas!=null){
				// Chosen nodes always enter with access "private".
				dataPanel.addDataRefElement(selectDatas,"private");
			}
		}catch(Exception ex){
			// Any exception from the dialog, the save or the insertion is shown in an error dialog
			// with its toString text.
			MessageDialog.openError(this.getShell(), "error", ex.toString());
		}
	}

	final void addDataFromTemplet() {
		if (datasNode==null){
			return;
		}
		CommonDataSelectDialog dialog = new CommonDataSelectDialog (getShell());
		dialog.setDataDictionary(dataDictionary);
		dialog.setDataProfile(dataEditorProfile);
		// Needs channelSettings to be set; its "CommonData" child is the source the dialog lists.
		dialog.setCommonDataNode(channelSettings.findChild("CommonData"));
		if (dialog.open()==Dialog.OK){
			Vector selectDatas = dialog.getSelectDatas();
			if (selectDatas!=null){
				// Added through addCommonDataRef, which takes no access argument, unlike the other
				// two add actions.
				dataPanel.addCommonDataRef(selectDatas);
			}
		}
	}
	
	final void addDataFromCtxNode() {
		if (datasNode==null){
			return;
		}
		ChannelsDataSelectDialog dialog = new ChannelsDataSelectDialog (getShell());
		dialog.setDataDictionary(dataDictionary);
		dialog.setDataProfile(dataEditorProfile);
		dialog.setChannelsSettingsNode(channelSettings);
		if (dialog.open()==Dialog.OK){
			Vector selectDatas = dialog.getSelectDatas();
			if (selectDatas!=null){
				// Node references are added with access "session".
				dataPanel.addDataRefElementFromNode(selectDatas,"session");
			}
		}
	}	
	
	final void addDataElement(Vector dragDatas,String access) {
		// Returns on null or empty input, which the drop handler produces when the dropped text is
		// empty or no dropped id is found in the dictionary.
		if (dragDatas==null || dragDatas.size() == 0 ){
			return;
		}
		dataPanel.addDataRefElement(dragDatas,access);
	}
	
	final void removeDataElement() {
		dataPanel.removeDataElement();
	}	
	
	final void setInitialValue() {
		String value = initialValueText.getText();
		// Sends the field text with an empty second argument; an empty field sends an empty
		// string.
		dataPanel.setInitialValue(value,"");
	}
	
	/**
	 * Nothing in this class calls it. It disables only the value and group-update buttons and
	 * clears the value field. It stops at refCommData nodes; for a dataGroup it re-enables only
	 * group update. For a child of dataGroup, datas or sessionDatas it looks up the refId in the
	 * dictionary, does nothing more for a "collection" definition, and otherwise loads
	 * defaultValue and enables value setting.
	 */
	public void itemActivated1(XMLNode node) {
		setValueButton.setEnabled(false);
		updateGrpButton.setEnabled(false);
		
		initialValueText.setText("");

		String nodeName = node.getNodeName();
		
		if ("refCommData".equals(nodeName)){
			return;
		}		
		
		if ("dataGroup".equals(nodeName)){
			String groupId = node.getAttrValue("id");
			String groupName = node.getAttrValue("name");
			if (groupId==null){
				groupId = "";
			}
			if (groupName==null){
				groupName = "";
			}
			
			if (editable){
				updateGrpButton.setEnabled(true);
			}
			return;
			
		}		
		XMLNode pNode = node.getParent();
		if (pNode==null){
			return;
		}
		
		String pNodeName = pNode.getNodeName();
		
		if (pNode!=null && ("dataGroup".equals(pNodeName) || "datas".equals(pNodeName) || "sessionDatas".equals(pNodeName))){
			XMLNode dataDefNode = dataDictionary.findChildNode(node.getAttrValue("refId"));
			if (dataDefNode.getNodeName().equals("collection")){
				return;
			}
			if (node.getAttrValue("defaultValue")!=null){
				initialValueText.setText(node.getAttrValue("defaultValue"));
			}
			if (editable){
				setValueButton.setEnabled(true);
			}
			return;
		}
	}
	
	/**
	 * Every button is disabled first and then, on an editable panel, enabled again only for the
	 * role of the selected node, so no state carries over from the previous selection.
	 */
	public void itemActivated(XMLNode node) {
		// Read before any check but first used only after the datas root has been handled, so the
		// root returns before its parent is examined.
		XMLNode pNode = node.getParent();
		addDictButton.setEnabled(false);
		addCtxButton.setEnabled(false);
		addTempButton.setEnabled(false);
		removeDataButton.setEnabled(false);
		
		initialValueText.setText("");
		setValueButton.setEnabled(false);
		
		newGrpButton.setEnabled(false);
		updateGrpButton.setEnabled(false);
		
		groupSelectDataButton.setEnabled(false);
		
		insertDataToGrpButton.setEnabled(false);
		
		// On the datas root itself only the three add buttons and new-group are offered.
		if ("datas".equals(node.getNodeName())){
			addDictButton.setEnabled(editable);
			addCtxButton.setEnabled(editable);
			addTempButton.setEnabled(editable);

			newGrpButton.setEnabled(editable);
			return;
		}
		
		// Direct children of datas: any of them can be removed, but the add and new-group buttons
		// stay off when the child is a group.
		if ("datas".equals(pNode.getNodeName())){
			
			if (!"dataGroup".equals(node.getNodeName())){
				addDictButton.setEnabled(editable);
				addCtxButton.setEnabled(editable);
				addTempButton.setEnabled(editable);	
				
				newGrpButton.setEnabled(editable);
			}

			removeDataButton.setEnabled(editable);							

			// Only private items get value and group actions; session and common references can
			// only be removed.
			if ("private".equals(node.getAttrValue("access"))){
				if ("dataGroup".equals(node.getNodeName())){
					updateGrpButton.setEnabled(editable);
					insertDataToGrpButton.setEnabled(editable);
				}else{
					// Picks actions by the kind of the dictionary definition the item refers to.
					// Example: a private child of datas whose definition is a dataElement with
					// defaultValue "0" shows "0" in the field and enables add, new group, remove,
					// set value and group-selected. A dataCollection gets only remove and
					// group-selected.
					XMLNode dataDefNode = dataDictionary.findChildNode(node.getAttrValue("refId"));
					if ("dataElement".equals(dataDefNode.getNodeName())){
						if (node.getAttrValue("defaultValue")!=null){
							initialValueText.setText(node.getAttrValue("defaultValue"));
						}
						setValueButton.setEnabled(editable);
						groupSelectDataButton.setEnabled(editable);
					}else if ("dataCollection".equals(dataDefNode.getNodeName())){
						groupSelectDataButton.setEnabled(editable);
					}
				}
			}
			return;
		}
		
		// Items inside a private group can be removed, and dataElement items can also have a value
		// set, but no add buttons are offered; any other selection leaves every button disabled.
		if ("private".equals(pNode.getAttrValue("access")) && "dataGroup".equals(pNode.getNodeName())){
			XMLNode dataDefNode = dataDictionary.findChildNode(node.getAttrValue("refId"));
			if ("dataElement".equals(dataDefNode.getNodeName())){
				if (node.getAttrValue("defaultValue")!=null){
					initialValueText.setText(node.getAttrValue("defaultValue"));
				}
				setValueButton.setEnabled(editable);
				
				removeDataButton.setEnabled(editable);
			}else if ("dataCollection".equals(dataDefNode.getNodeName())){
				removeDataButton.setEnabled(editable);
			}
			return;
		}
	}
	
	
	/*
		Operations for data group
	*/
	
	
	final void createNewDataGroup() {
		NewDataGroupDialog dialog = new NewDataGroupDialog (getShell());
		// The dialog receives the datas node, which it can use to check the entered id against
		// existing groups.
		dialog.setDatasNode(datasNode);
		if (dialog.open()==Dialog.OK){
			String groupId = dialog.getGroupId();
			String groupName = dialog.getGroupName();			
			// The dialog's icoll boolean becomes the string "true" or "false", and the new group
			// is always private.
			dataPanel.createNewDataGroup(groupId,groupName,"private",dialog.isIcoll?"true":"false");
		}
	}
	
	final void updateDataGroup() {
		NewDataGroupDialog dialog = new NewDataGroupDialog (getShell());
		dialog.setDatasNode(datasNode);
		// Pre-fills the dialog from the current selection; itemActivated enables this button only
		// when a private group is selected.
		dialog.setSelectedGrp(dataPanel.getSelectedDataNode());		
		if (dialog.open()==Dialog.OK){
			String groupId = dialog.getGroupId();
			String groupName = dialog.getGroupName();
			dataPanel.updateDataGroup(groupId,groupName);
		}
	}
	
	public Vector getDatas(){
		return this.datas;
	}

	final void groupSelectedData() {
		NewDataGroupDialog dialog = new NewDataGroupDialog (getShell());
		dialog.setDatasNode(datasNode);
		if (dialog.open()==Dialog.OK){
			String groupId = dialog.getGroupId();
			String groupName = dialog.getGroupName();
			
			// Groups the tree's current selection as a private group, passing null where
			// createNewDataGroup passes the icoll flag.
			dataPanel.groupSelectedData(groupId,groupName,"private",null);
		}	
	}
	
	public Vector getSelectedDatas(){
		return dataPanel.getSelectedDatas();
	}

	public void creatDictDropTarget(){
		// Drops land on the inner tree; both move and copy are registered, but the handlers below
		// turn a default drop into a copy.
		dropTarget = new DropTarget (dataPanel.getTrxDataTableTree(),DND.DROP_MOVE | DND.DROP_COPY);
		
		// Only plain text is accepted, read as semicolon-separated dictionary ids.
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
		dropTarget.setTransfer(types);
		dropTarget.addDropListener(new DropTargetAdapter(){
			public void dragEnter(DropTargetEvent event){
				// A default operation becomes a copy when the source allows copying; otherwise the
				// drop is refused.
				if (event.detail == DND.DROP_DEFAULT){
					if ((event.operations & DND.DROP_COPY) != 0) {
						event.detail = DND.DROP_COPY;
						event.feedback = DND.FEEDBACK_EXPAND|DND.FEEDBACK_SCROLL;
					}else{
						event.detail = DND.DROP_NONE;
					}
				}
			}

			public void dragLeave(DropTargetEvent event){
			}

			public void dragOperationChanged(DropTargetEvent event){
				if (event.detail == DND.DROP_DEFAULT){
					if ((event.operations & DND.DROP_COPY) != 0) {
						event.detail = DND.DROP_COPY;
					}
					else{
						event.detail = DND.DROP_NONE;
					}
				}
			}

			public void dragOver(DropTargetEvent event){
				// Expand and scroll feedback let the user open collapsed nodes and scroll the tree
				// while hovering.
				event.feedback |= DND.FEEDBACK_EXPAND|DND.FEEDBACK_SCROLL;
			}

			public void dropAccept(DropTargetEvent event){
				if(event.detail == DND.DROP_MOVE)
					event.feedback |= DND.FEEDBACK_EXPAND|DND.FEEDBACK_SCROLL;
				else if(event.detail == DND.DROP_COPY)
					event.feedback |= DND.FEEDBACK_EXPAND|DND.FEEDBACK_SCROLL;
				
			}

			public void drop(DropTargetEvent event){
				// A drop with no text is refused; otherwise it is reported as a copy and the ids
				// are resolved and added as private references.
				if (event.data == null){
					 event.detail = DND.DROP_NONE;
					 return;
				}
				event.detail = DND.DROP_COPY;
				
				
				Vector drops = getDragDatas((String) event.data);
				addDataElement(drops,"private");	
			}
		});
	
	}
	
	/**
	 * Splits the text on ';' and resolves each id in the dictionary. Returns null for null or
	 * empty text.
	 */
	final Vector getDragDatas(String source) {
		Vector dragDatas = new Vector();
		if (source==null || source.length()==0){
			return null;
		}
		// A trailing ';' is added so every id, the last included, ends at a separator.
		if (!source.endsWith(";")){
			source += ";";
		}
		int idx = 0;
		// Example: "A;B" becomes "A;B;"; the first pass takes "A" and leaves "B;", the second
		// takes "B" and leaves "", which ends the loop. Ids with no dictionary node are skipped,
		// so the result can be empty.
		while(source.length()!=0){
			idx = source.indexOf(";");
			String dataId = source.substring(0,idx);
			source = source.substring(idx+1);
			XMLNode dragData = dataDictionary.findChildNode(dataId);
			if (dragData!=null){
				dragDatas.add(dragData);
			}
		}
		return dragDatas;
	}	
		
	/**
	 * Each setter keeps its own copy for the dialogs and forwards the value to dataPanel, so both
	 * sides see the same node.
	 */
	public void setDataDictionaryEditorProfile(EditorProfile profile){
		this.dataEditorProfile = profile;
		dataPanel.setDataDictionaryEditorProfile(profile);
	}	
	
	public void setDataDictionary(XMLNode node){
		this.dataDictionary = node;
		dataPanel.setDataDictionary(node);
	}
	
	public void setDataXMLNode(XMLNode datasNode){
		this.datasNode = datasNode;
		dataPanel.setDataXMLNode(datasNode);
	}	
	public void setChannelSettings(XMLNode node){
		this.channelSettings = node;
		dataPanel.setChannelSettings(node);
	}
	/**
	 * @param dataTypeDefNode The dataTypeDefNode to set.
	 */
	public void setDataTypeDefNode(XMLNode dataTypeDefNode) {
		// Kept only for the dictionary dialog in addDataFromDict.
		this.dataTypeDefNode = dataTypeDefNode;
	}
	/**
	 * An inner class, so it writes the enclosing panel's flag; it records that a change happened,
	 * not what changed.
	 */
	class DictListener implements ContentChangedListener{
		public void contentChanged(ContentChangedEvent event) {
			dictModeifyFlag = true;
		}
	}
	
}

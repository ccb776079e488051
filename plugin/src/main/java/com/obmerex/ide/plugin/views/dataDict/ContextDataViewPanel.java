/*
 * Shows a project's context data in an SWT panel with three sash parts: a classification tree on
 * the left, a multi-column table tree of data elements in the middle, and a hidden search pane.
 * setChannelNode builds the tree from a channel node and fills the table with everything.
 * Selecting a tree item reloads the table through setActivateDataClassify and
 * addDataElementToContent, which look up each refData entry in the node given to
 * setDataDictionary, so that call must come first (and setEditorProfile too, for folder icons).
 * dataClassifies and currentClassifyNode are the state shared by tree building, table filling and
 * searching. Rows can be dragged out as a text list of ids, and setSearchWord or the search pane
 * selects matching rows.
 */
package com.obmerex.ide.plugin.views.dataDict;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataElementWrapper;
import com.obmerex.ide.editor.data.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This is a panel to view context data elements 
 * 
 *
 */
public class ContextDataViewPanel extends Composite {
	private Label projectLabel;
	private Text dataIDText;
	private Text dataNameText;
	private Tree dataTree;
	private TableTree tableTree;
	private Button locateByIDButton, locateByNameButton, forwardButton, backwordButton;
	private EditorProfile profile;
	int[] weights;
	private EditorBeanPropertyPanel editorBeanPropertyPanel;
	/**
	 * Dictionary root where refData refId values are looked up; setSearchWord also indexes it.
	 */
	private XMLNode dataDictionary;
	/**
	 * Type definitions in which setActivateDataItem looks up a dataElement's dataType id.
	 */
	private XMLNode dataTypeDefNode;
	private XMLNode dataTypesNode;
	private boolean sortAscending = false;
	/**
	 * Icon for every tree item; stays null until setEditorProfile receives a profile, so items
	 * created earlier have no image.
	 */
	private Image folderImage = null;
	/**
	 * Node whose contents the table shows now; lets setActivateDataClassify skip a reload when the
	 * same tree item is picked again.
	 */
	private XMLNode currentClassifyNode;
	/**
	 * Only setActivateDataItem reads it; when false, the property panel is never updated.
	 */
	private boolean editable=true;

	/**
	 * Uses the field's initial value true for editable and a multi-select, full-row table, so the
	 * drag source and getSelectedDatas can see several rows.
	 */
	public ContextDataViewPanel(Composite parent,int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		this.setLayout(gridLayout);
		createControls(parent,style,editable,SWT.MULTI | SWT.FULL_SELECTION );
	}

	public ContextDataViewPanel(Composite parent,int style,boolean editable,int tableStyle) {
		super(parent, style);
		this.setLayout(new GridLayout());
		createControls(parent,style,editable,tableStyle);
	}

	/**
	 * Builds, in order, the project label and a three-way sash holding the classification tree,
	 * the data table and the search pane.
	 */
	private void createControls(Composite parent, int style,boolean editable,int tableStyle) {
		this.editable = editable;

		projectLabel = new Label(this, SWT.NONE);
		projectLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
		// SashForm.setWeights needs one weight per child, hidden ones included, so the {1, 3, 1}
		// at the end must change if a sash child is added or removed.
		SashForm sashForm = new SashForm(this,SWT.NONE);
		sashForm.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));	

		Composite composite = new Composite(sashForm,SWT.NONE);
		composite.setLayout(new GridLayout());
		//Tree
		dataTree = new Tree(composite,SWT.BORDER);
		// Each selection rebuilds the table for the chosen classification; picking the item
		// already shown does nothing.
		dataTree.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				setActivateDataClassify();
			}
		});
		dataTree.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));
		
		
		Composite dataComposite= new Composite(sashForm,SWT.NONE);
		dataComposite.setLayout(new GridLayout());
		//Table Tree
		tableTree = new TableTree (dataComposite, SWT.BORDER|tableStyle);
		tableTree.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));
		
		final Table table = tableTree.getTable();
		table.setLinesVisible (true);
		table.setHeaderVisible (true);			

		// Other methods address columns by index: 0 id, 1 name or label, 2 node kind, 3 access, 4
		// data type, 5 description. addDataElementToContent writes these indexes and
		// locateDataDefine reads 0 and 1.
		TableColumn DataIdColumn= new TableColumn (table, SWT.NONE);
		DataIdColumn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
			}
		});			
		DataIdColumn.setWidth(100);
		DataIdColumn.setText(Messages.getString("DataDictionaryPanel.DataID_17")); //$NON-NLS-1$
			
		TableColumn DataLabelColumn= new TableColumn (table, SWT.NONE);
		DataLabelColumn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
			}
		});			
		DataLabelColumn.setWidth(100);
		DataLabelColumn.setText(Messages.getString("DataDictionaryPanel.DataName_18")); //$NON-NLS-1$
			
		TableColumn dataFieldColumn= new TableColumn (table, SWT.NONE);
		dataFieldColumn.setWidth(100);
		dataFieldColumn.setText(Messages.getString("DataDictionaryPanel.DataField/Collection_2")); //$NON-NLS-1$
			
		TableColumn accessModeColumn= new TableColumn (table, SWT.NONE);
		accessModeColumn.setWidth(100);
		accessModeColumn.setText(Messages.getString("DataDictionaryPanel.Access_Mode_3")); //$NON-NLS-1$
			
		TableColumn DataTypeColumn= new TableColumn (table, SWT.NONE);
		DataTypeColumn.setWidth(100);
		DataTypeColumn.setText(Messages.getString("DataDictionaryPanel.DataType_19")); //$NON-NLS-1$
			
		TableColumn documentColumn= new TableColumn (table, SWT.NONE);
		documentColumn.setWidth(100);
		documentColumn.setText(Messages.getString("DataDictionaryPanel.Document_20")); //$NON-NLS-1$
		
		GridData tableData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH );
		tableData.heightHint = 114;
		tableData.horizontalSpan = 4;
		table.setLayoutData(tableData);
		table.setLinesVisible (true);
		table.setHeaderVisible (true);
		
		//Search composite (hidden)
		Composite searchComposite = new Composite(sashForm,SWT.NONE);
		// While hidden it takes no space, but it still counts as a sash child for setWeights.
		searchComposite.setVisible(false);
		GridLayout searchLayout = new GridLayout();
		searchLayout.numColumns = 2;
		searchComposite.setLayout(searchLayout);
		
		//Search the Data Define
		Label findLabel = new Label(searchComposite,SWT.NONE);
		findLabel.setText(Messages.getString("DataDictionaryEditPanel.finding")); //$NON-NLS-1$
		dataIDText = new Text(searchComposite,SWT.BORDER);
		GridData dataIDTextData = new GridData();
		dataIDTextData.widthHint = 80;
		dataIDText.setLayoutData(dataIDTextData);
		// widgetDefaultSelected fires when Enter is pressed in the text box, so Enter and the
		// search button run the same search.
		dataIDText.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				locateDataDefine();
			}
		});
 				
		//Search direction
		Group directionGroup = new Group(searchComposite,SWT.NONE);
		directionGroup.setLayout(new GridLayout());
		
		forwardButton = new Button(directionGroup,SWT.RADIO);
		forwardButton.setText(Messages.getString("DataDictionaryEditPanel.forward")); //$NON-NLS-1$
		// Forward is the default direction; radio buttons sharing a group keep one selected.
		forwardButton.setSelection(true);
		
		backwordButton = new Button(directionGroup,SWT.RADIO);
		backwordButton.setText(Messages.getString("DataDictionaryEditPanel.backward")); //$NON-NLS-1$
		
		//Columns to search in
		Group locateGroup = new Group(searchComposite,SWT.NONE);
		locateGroup.setLayout(new GridLayout());
		
		locateByIDButton = new Button(locateGroup,SWT.CHECK);
		locateByIDButton.setText(Messages.getString("DataDictionaryEditPanel.DataId")); //$NON-NLS-1$
		// By default only the id column is searched; with both boxes cleared, no row can match.
		locateByIDButton.setSelection(true);
		
		locateByNameButton = new Button(locateGroup,SWT.CHECK);
		locateByNameButton.setText(Messages.getString("DataDictionaryEditPanel.DataName")); //$NON-NLS-1$
		
		//Filler cell
		Label blankLabel = new Label(searchComposite,SWT.NONE);
		
		Button searchButton = new Button(searchComposite,SWT.PUSH);
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				locateDataDefine();
			}
		});
		
		searchButton.setText(Messages.getString("DataDictionaryEditPanel.Search_the_Data_Define_3")); //$NON-NLS-1$

		createTableDragSource(tableTree);
		
		sashForm.setWeights(new int[] {1, 3, 1});
	}
	
	
   /**
    * Shared between dragStart and dragSetData; the array is sized to the whole selection, but only
    * the first count slots are filled and the rest stay null.
    */
   TableTreeItem[] dndSelection = null;
   int count = 0;

   /**
    * Lets rows leave the table as plain text. The listener fills dndSelection on start, builds the
    * text when asked, and clears its state when the drag ends.
    */
   private DragSource createTableDragSource(TableTree table ){
       DragSource dragSource = new DragSource(table.getTable(), DND.DROP_COPY | DND.DROP_MOVE);
       Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
       dragSource.setTransfer(types);
       dragSource.addDragListener(new DragSourceListener() {
       	// Stays null until dragSetData builds the text, so dragFinished can tell whether any data
       	// left this table.
       	String sourceNames = null;
       	
           public void dragStart(DragSourceEvent event) {
           	TableTreeItem[] items = table.getSelection();
           	 dndSelection = new  TableTreeItem[items.length];
        	 count = 0;
           	for( int i=0 ; i<items.length ; i++ ){
           		// An item qualifies if it carries a node and is either a top-level row or its
           		// parent carries no node. dataGroup rows never get data, so rows with data
           		// directly under a group qualify.
           		if( items[i].getData()!=null && ( items[i].getParentItem()==null || items[i].getParentItem().getData()==null ) ){
           			dndSelection[count++] = items[i];
           		}
           	}
               sourceNames = null;
               // Setting doit to false cancels the drag. Example: a dataGroup row plus a refData
               // row beneath it gives count 1, because the group row has no data and the refData
               // row's parent has none; a row nested under a refData row never qualifies.
               event.doit = count > 0;
	        }

           public void dragFinished(DragSourceEvent event) {
               dragSourceHandleDragFinished (event,sourceNames);
               dndSelection = null;
               sourceNames = null;
	        }

		    public void dragSetData(DragSourceEvent event) {
		        // Provide the data of the requested type.
		        TextTransfer transfer = TextTransfer.getInstance();
		        // dndSelection is null after a finished drag, so a late request produces nothing.
		        if( dndSelection==null || dndSelection.length==0 ) return;
		        if (!transfer.isSupportedType(event.dataType)) {
		            return;
		        }

		    	// Example: rows with ids acct and name give "session:acct;name;", with a semicolon
		    	// after the last id as well.
		    	sourceNames = "session:";

		        for( int i=0 ; i<count ; i++ ){
		        	XMLNode node=(XMLNode) dndSelection[i].getData();
		        	sourceNames += node.getAttrValue("id")+";";
		        }
		        event.data = sourceNames;
		    }
       });
       return dragSource;
   }

   /**
    * Called from dragFinished with the text built during the drag, or with null when dragSetData
    * never ran.
    */
   private void dragSourceHandleDragFinished (DragSourceEvent event,String sourceNames) {
    	if (sourceNames == null) return;    // Nothing was dragged from here
    	
    	if (event.detail != DND.DROP_MOVE) return;
    }

	public Object getSelectPosition() {
	   return null;
	}

	/**
	 * Only top-level rows are collected. A top-level dataGroup row carries no data, so the vector
	 * can hold null for it; an empty selection gives an empty vector.
	 */
	public Vector getSelectedDatas(){
		   Vector datas = new Vector();
		   TableTreeItem[] selectItems = tableTree.getSelection();
		   if (selectItems.length <= 0) return datas;
		   for (int i=0;i<selectItems.length;i++){
			   TableTreeItem selectedItem = selectItems[i];
			   if (selectedItem.getParentItem() == null){
				   datas.addElement(selectedItem.getData());
			   }
		   }
		   return datas;
	}
	
	/**
	 * Recursively adds one row for each dataGroup or refData child of node, under pItem or at top
	 * level when pItem is null; other child kinds are skipped. Group rows get id, name and kind
	 * but no data, so drag and search treat them as empty. A refData row shows the dictionary node
	 * found by refId, takes only access from the reference itself, stores the dictionary node as
	 * row data, and recurses into that node's children. An exception is printed and ends the loop
	 * at its own level; the calling level continues with its next child.
	 */
	public void addDataElementToContent(TableTreeItem pItem,XMLNode node){
		 try {
			    Vector childs = node.getChilds();
			    for(int i=0;i<childs.size();i++){
			    	XMLNode aNode = (XMLNode)childs.elementAt(i);
			    	if (aNode.getNodeName().equals("dataGroup")){
						  TableTreeItem aItem = null;
						  if (pItem!=null) aItem = new TableTreeItem(pItem,SWT.NONE);
						  else aItem =new TableTreeItem (tableTree, SWT.NONE);
						  aItem.setText(aNode.getAttrValue("id"));
						  if (aNode.getAttrValue("name")!=null) aItem.setText(1,aNode.getAttrValue("name"));
						  aItem.setText(2,aNode.getNodeName());			
			    		  addDataElementToContent(aItem,aNode);		    		
			    	}else if (aNode.getNodeName().equals("refData")){
			    		XMLNode dataNode = dataDictionary.findChildNode(aNode.getAttrValue("refId"));
						  TableTreeItem aItem = null;
						  if (pItem!=null) aItem = new TableTreeItem(pItem,SWT.NONE);
						  else aItem =new TableTreeItem (tableTree, SWT.NONE);
						  aItem.setText(dataNode.getAttrValue("id"));
						  if (dataNode.getAttrValue("label")!=null) aItem.setText(1,dataNode.getAttrValue("label"));
						  // The "[SEC]" suffix appears only for the exact value "true"; calling
						  // equals on the literal also covers a missing attribute.
						  if ("true".equals(dataNode.getAttrValue("isSecureField"))){
						  	aItem.setText(2,dataNode.getNodeName()+"[SEC]");
						  }else{
							 aItem.setText(2,dataNode.getNodeName());							
						  }
						  if (aNode.getAttrValue("access")!=null) aItem.setText(3,aNode.getAttrValue("access"));
						  String dataType = dataNode.getAttrValue("dataType");
						  if (dataType!=null) aItem.setText(4,dataType);
						  if (dataNode.getAttrValue("desc")!=null) aItem.setText(5,dataNode.getAttrValue("desc"));
						  aItem.setData(dataNode);
			    		  addDataElementToContent(aItem,dataNode);		    			    		
			    	}
			    }
		 } catch ( Exception e ) {
			e.printStackTrace();		
		}		
	}

	/**
	 * Must run before setChannelNode for tree icons to appear; a null profile keeps any earlier
	 * icon.
	 */
	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
		if( profile != null ){
			folderImage = profile.getElement("dataDictionary.xml").getImage();
		}
	}
	/**
	 * Adds an empty DataTypes child to the given node when it has none, so the caller's tree is
	 * changed.
	 */
	public void setDataDictionary(XMLNode node)
	{
		dataDictionary = node;
		dataTypesNode = node.getChild("DataTypes");
		if( dataTypesNode==null){
			dataTypesNode = new XMLNode();
			dataTypesNode.setNodeName("DataTypes");
			node.add( dataTypesNode);
		}
	}

	private XMLNode channelNodes = null;
	/**
	 * Nodes that showAllDataElement renders, in order: the channel root first, then the node of
	 * each tree item made by loadDataDefineTree.
	 */
	private Vector dataClassifies = new Vector();
	/**
	 * Adds one tree item for each child of pNode, only one level deep, and records each item's
	 * node in dataClassifies. #text, document, CommonData and MCITransaction children are skipped.
	 * root becomes RootCtx, bound to its datas child. channel becomes its id plus ChannelCtx,
	 * bound to its sessionDatas child; id web gives webChannelCtx. channelSettings gets no item of
	 * its own, and its children go under pItem. Any other child becomes "datas", bound to itself.
	 */
	private void loadDataDefineTree(TreeItem pItem,XMLNode pNode)
	{
		Vector childs = pNode.getChilds();
		if( childs==null ) return;
		for(int i=0; i<childs.size();i++){
			XMLNode node = (XMLNode)childs.elementAt(i);
			String currentNodeName = node.getNodeName();
			String itemLabel = "datas";
			if( currentNodeName.equals("#text")||currentNodeName.equals("document")){
				continue;
			}
			else{
				if( currentNodeName.equals("root")){
					node = node.getChild("datas");
					itemLabel = "RootCtx";
				}else if((currentNodeName.equals("CommonData"))||(currentNodeName.equals("MCITransaction"))){
					continue;
				}else if(currentNodeName.equals("channel")){
					itemLabel = node.getAttrValue("id") + "ChannelCtx";
					node = node.getChild("sessionDatas");
				} else if(currentNodeName.equals("channelSettings")){
					//not generate, and go to child.
					loadDataDefineTree(pItem,node);
					continue;
				}
				TreeItem item = new TreeItem(pItem,SWT.NONE);
				item.setText(itemLabel);
				item.setData(node);
				item.setImage(folderImage);
				dataClassifies.addElement(node);			
			}
		}
	}

	/**
	 * Runs only for a single selected row, and only when editable. For a dataElement it looks up
	 * the row's dataType id in dataTypeDefNode, builds an Element from the attr children under
	 * that type's attributes, and shows it in the property panel. Any other row, or a type id that
	 * isn't found, clears the panel with null.
	 */
	private void setActivateDataItem(){
		TableTreeItem[] selectItems = tableTree.getSelection();
		if (selectItems.length!=1) return;
		if (!editable) return;
		TableTreeItem selectedItem = selectItems[0];
		XMLNode node = (XMLNode)selectItems[0].getData();
		if(node.getNodeName().equals("dataElement")){
			String dataTypeId = node.getAttrValue("dataType");
			XMLNode dataTypeNode = dataTypeDefNode.findChildNode(dataTypeId);
			if(dataTypeNode!=null){
				Element element = new Element();
				ElementAttribute attr = null;
				XMLNode attrsNode = dataTypeNode.getChild("attributes");
				for(int i=0;i<attrsNode.getChilds().size();i++){
					XMLNode attrNode = (XMLNode)attrsNode.getChilds().elementAt(i);
					if("attr".equals(attrNode.getNodeName())){
						attr = new ElementAttribute(attrNode);
						element.addAttribute(attr);					
					}
				}
				DataElementWrapper aWrapper = new DataElementWrapper(node,element);
				editorBeanPropertyPanel.showWrapperProperties(aWrapper);
			}
			else editorBeanPropertyPanel.showWrapperProperties(null);
		}
		else editorBeanPropertyPanel.showWrapperProperties(null);
	}
	
	/**
	 * The top-level tree item stands for all classifications and shows every node in
	 * dataClassifies; any other item shows only its own node.
	 */
	final void setActivateDataClassify(){
		TreeItem[] items = dataTree.getSelection();
		if (items.length!=1) return;
		XMLNode node = (XMLNode)items[0].getData();
		if (currentClassifyNode==node) return;
		// Cleared before the root-item branch, because showAllDataElement only appends.
		tableTree.removeAll();
		currentClassifyNode = node;
		if (items[0].getParentItem()==null){
			showAllDataElement();
			return;
		}
		try {
			String classifyStr = node.getAttrValue("name");
			if (classifyStr==null) classifyStr=""; 
			addDataElementToContent(null,node);
		} catch ( Exception e ) {
			e.printStackTrace();		
		}		
	}
	
	public void setSelectPosition(Object obj) {
	}

	/**
	 * Appends rows without clearing; each caller runs removeAll first, otherwise rows would
	 * repeat.
	 */
	private void showAllDataElement() {
		for(int i=0;i<dataClassifies.size();i++){
			XMLNode node = (XMLNode)(dataClassifies.elementAt(i));			
			addDataElementToContent(null,node);
		}
	}

	/**
	 * Case-sensitive substring search over top-level rows only, starting one row after (forward)
	 * or before (backward) the first selected row. With no selection, forward starts at row 0 and
	 * backward checks only row 0. In each row the id column is tested before the name column, and
	 * the first hit ends the search. The search does not wrap: reaching either end shows the
	 * not-found dialog. Example: rows acct, acctNo and name, with acct selected, text "acct" and
	 * direction forward: the search starts at index 1 and selects acctNo.
	 */
	final void locateDataDefine() {
		String idStr,locateStr;
		int idx = 0;
		
		locateByIDButton.getSelection();
		idStr = dataIDText.getText();
		locateStr = idStr;
		if (locateStr.length()==0) return;
		boolean findId =  locateByIDButton.getSelection();
		boolean findName = locateByNameButton.getSelection();
		TableTreeItem[] items = tableTree.getItems();
		int itemIdx=-1,startIdx=0;
		TableTreeItem[] sItems = tableTree.getSelection();
		if (forwardButton.getSelection()){
			if (sItems!=null&&sItems.length>0) startIdx = tableTree.indexOf(sItems[0])+1;
			for (int i=startIdx;i<items.length;i++){
				if (findId){
					String aItemStr = items[i].getText(0);
					if (aItemStr!=null){
						if (aItemStr.indexOf(locateStr)!=-1){
							itemIdx = i;
							break;
						}
					}
				}
				if (findName){
					String aItemStr = items[i].getText(1);
					if (aItemStr!=null){
						if (aItemStr.indexOf(locateStr)!=-1){
							itemIdx = i;
							break;
						}
					}
				}
			}
		}else{
			if (sItems!=null&&sItems.length>0) startIdx = tableTree.indexOf(sItems[0])-1;
			for (int i=startIdx;i>=0;i--){
				if (findId){
					String aItemStr = items[i].getText(0);
					if (aItemStr!=null){
						if (aItemStr.indexOf(locateStr)!=-1){
							itemIdx=i;
							break;
						}
					}
				}
				if (findName){
					String aItemStr = items[i].getText(1);
					if (aItemStr!=null){
						if (aItemStr.indexOf(locateStr)!=-1){
							itemIdx=i;
							break;
						}
					}
				}
			}

		}
		if (itemIdx!=-1){
			TableTreeItem[] selItems = new TableTreeItem[1];
			selItems[0] = items[itemIdx];
			tableTree.setSelection(selItems);
		}else{
			MessageDialog.openInformation(this.getShell(),"message...",Messages.getString("DataDictionaryEditPanel.No_data_element_was_found_!_5")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}


	public void setDataTypeDefNode(XMLNode node)
	{
		dataTypeDefNode = node;
	}

	public void dispose() {
		super.dispose();
	}
	
	protected void checkSubclass() {
		super.checkSubclass();
	}

	/**
	 * Builds a lowercase id index of the dictionary's dataElement and dataCollection nodes, then
	 * selects a top-level row. An exact id match, ignoring case, selects the row holding that
	 * node, switching to the all-data view if the current view lacks it. Otherwise the first
	 * current row whose id contains the word wins; failing that, the first index key that contains
	 * it, taken in HashMap order, so which key is not fixed. If nothing is found, the selection
	 * stays as it is. Exceptions, such as from a null word or an empty tree, are printed and
	 * swallowed.
	 */
	public void setSearchWord(String searchWord){
		try {
			HashMap dict = new HashMap();
			setupIdx(dataDictionary,dict);
			if (dict.get(searchWord.toLowerCase())!=null){
				Object obj = dict.get(searchWord.toLowerCase());
				TableTreeItem[] items = tableTree.getItems();
				for (int i=0;i<items.length;i++){
					if (obj.equals(items[i].getData())){
						tableTree.setSelection(new TableTreeItem[]{items[i]});
						return;
					}
				}

				// Not in the current view: show all data elements and look again
				dataTree.setSelection(new TreeItem[]{dataTree.getItem(0)});
				setActivateDataClassify();
				items = tableTree.getItems();
				for (int i=0;i<items.length;i++){
					if (obj.equals(items[i].getData())){
						tableTree.setSelection(new TableTreeItem[]{items[i]});
						return;
					}				 
				}
				
			}else{
				TableTreeItem[] items = tableTree.getItems();
				for (int i=0;i<items.length;i++){
					XMLNode node = (XMLNode) items[i].getData();
					if (node!=null && node.getAttrValue("id")!=null){
						 if (node.getAttrValue("id").toLowerCase().indexOf(searchWord.toLowerCase())!=-1){
							 tableTree.setSelection(new TableTreeItem[] {items[i]});
							 return;
						 }
					}
				}
				String key = "";
				Object[] keys = dict.keySet().toArray();
				for (int i=0;i<keys.length;i++){
					if (keys[i].toString().indexOf(searchWord.toLowerCase())!=-1){
						key = keys[i].toString();							
						break;
					}					 
				}
				// No index key contains the word, so nothing is selected.
				if (key.length()==0) return;
				Object obj = dict.get(key);					
				
				dataTree.setSelection(new TreeItem[]{dataTree.getItem(0)});
				setActivateDataClassify();
				items = tableTree.getItems();
				for (int i=0;i<items.length;i++){
					if (obj.equals(items[i].getData())){
						tableTree.setSelection(new TableTreeItem[]{items[i]});
						return;
					}				 
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();		
		}		
	}
	/**
	 * Walks children last to first and recurses only into dataElement and dataCollection nodes, so
	 * nested ones are indexed too. Keys are lowercased ids. Of two siblings whose ids differ only
	 * in case, the one earlier in document order is put last and wins, while a descendant with the
	 * same key overwrites its ancestor. A node of these kinds without an id throws, and
	 * setSearchWord catches it.
	 */
	private void setupIdx(XMLNode rootNode,HashMap dict){
		for(int i=rootNode.getChilds().size()-1;i>=0;i--){
			XMLNode node = (XMLNode)rootNode.getChilds().elementAt(i);
			if ("dataElement".equals(node.getNodeName())){
				String key = node.getAttrValue("id");
				key = key.toLowerCase();
				dict.put(key,node);
				setupIdx(node,dict);
			}				
			if ("dataCollection".equals(node.getNodeName())){
				String key = node.getAttrValue("id");
				key = key.toLowerCase();
				dict.put(key,node);
				setupIdx(node,dict);				
			}
		}		
	}

	public void setProject(IProject project) {
		projectLabel.setText(project.getName());
	}
	
	/**
	 * Rebuilds the tree as one top-level ContextData item for the channel node, with its
	 * classifications beneath, then fills the table with everything. currentClassifyNode is set to
	 * the channel node, so a first click on ContextData does not reload the same rows.
	 */
	public void setChannelNode(XMLNode channelNodes) {
		this.channelNodes = channelNodes;
		dataTree.removeAll();
		TreeItem item = new TreeItem(dataTree,SWT.NONE);
		item.setData(channelNodes);
		item.setText("ContextData");
		item.setImage(folderImage);
		// The channel root goes first so that its own dataGroup and refData children are shown
		// too.
		dataClassifies.removeAllElements();
		dataClassifies.addElement(channelNodes);
		loadDataDefineTree(item, channelNodes);
		this.tableTree.removeAll();
		showAllDataElement();
		this.currentClassifyNode = channelNodes;
		item.setExpanded(true);
	}
	
	/**
	 * Empties both widgets and the classification list, then update() paints the change.
	 * currentClassifyNode keeps its value until setChannelNode runs again.
	 */
	public void clearTable(){
		this.tableTree.removeAll();
		this.dataTree.removeAll();
		this.dataClassifies.removeAllElements();
		this.update();
	}
}

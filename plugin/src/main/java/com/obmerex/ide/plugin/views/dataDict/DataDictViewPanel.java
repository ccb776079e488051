/*
 * Shows a data dictionary held as an XMLNode tree in three panes: a Tree of nested "dataGroup"
 * classifies, a five-column TableTree of the definitions in the chosen classify, and a search pane
 * that is created hidden. setDataDictionary fills both views; it gathers every classify into
 * dataClassifies, which showAllDataElement and sortData later walk. Selecting a tree item refills
 * the table for that classify, and clicking the ID or name header re-sorts the rows. Dragging
 * top-level rows exports their ids as text, and setSearchWord and locateDataDefine find and select
 * rows in the table.
 */
package com.obmerex.ide.plugin.views.dataDict;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataElementWrapper;
import com.obmerex.ide.editor.data.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.zmc.base.algorithm.QSortAlgorithm;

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
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DataDictViewPanel extends Composite
{
	private Label projectLabel;
	private Text dataIDText;
	private Text dataNameText;
	private Tree dataTree;
	private TableTree tableTree;
	private Button locateByIDButton;
	private Button locateByNameButton;
	private Button forwardButton;
	private Button backwordButton;
	private Button newButton;
	private Button deleteButton;
	private Button createToButton;
	private Button refDataButton;
	private Button updateButton;
	private EditorProfile profile;	
	int[] weights;
	
	
	/**
	 * Root of the model and also the root classify; sortData tests identity against it to tell the
	 * root apart from a dataGroup.
	 */
	private XMLNode dataDictionary;
	/**
	 * Type definitions, searched by the dataType attribute in setActivateDataItem; null until
	 * setDataTypeDefNode is called.
	 */
	private XMLNode dataTypeDefNode;
	/**
	 * The dictionary's "DataTypes" child, which setDataDictionary adds to the model when it is
	 * missing.
	 */
	private XMLNode dataTypesNode;
	
	/**
	 * Shared by both sortable columns and flipped on every header click, so the first click sorts
	 * ascending and each later click reverses, whichever column was clicked before.
	 */
	private boolean sortAscending = false;
	private Image folderImage = null;
	/**
	 * Classify whose definitions the table shows, and the parent that doInsertDataElement appends
	 * to; null until setDataDictionary runs.
	 */
	private XMLNode currentClassifyNode;	
	private boolean editable = true;
	/**
	 * Filled by dragStart; only the first count entries are valid, because rows that are not
	 * top-level leave the tail of the array empty.
	 */
	TableTreeItem[] dndSelection = null;
	int count = 0;
	
	MenuItem newMenuItem;
	MenuItem propertyItem;
	/**
	 * When non-null, a top-level row is shown only if its node name is a substring of this string,
	 * so "dataElement" hides dataCollection rows; it applies on the next refill.
	 */
	private String filterStr;
	/**
	 * The editable flag also gates enableButtons and setActivateDataItem, not just these buttons.
	 * This view panel creates none of the buttons, so only the flag is set.
	 */
	public void setEditable(boolean value){
		editable = value;
		if(newButton == null) return;
		this.newButton.setEnabled(value);
		this.deleteButton.setEnabled(value);
		this.createToButton.setEnabled(value);
		this.refDataButton.setEnabled(value);
		this.updateButton.setEnabled(value);		
	}
	public void setFilterStr(String value){
		filterStr = value;
	}
	/**
	 * Uses a multi-select, full-row table; the two constructors take the boolean and the style
	 * ints in a different order.
	 */
	public DataDictViewPanel(Composite parent,boolean editable,int style) {

		super(parent,  style);	
		GridLayout gridLayout = new GridLayout();		
		this.setLayout(gridLayout);		
		createControls(parent, style,editable,SWT.MULTI|SWT.FULL_SELECTION);
	}
	public DataDictViewPanel(Composite parent, int style,boolean editable,int tableStyle) {

		super(parent,  style);	
		this.setLayout(new GridLayout());
		createControls(parent, style,editable,tableStyle);
	}	
	/**
	 * Builds a project label above a horizontal SashForm holding the classify tree, the definition
	 * table and the search pane, split 1:3:1 at the end.
	 */
	private void createControls(Composite parent, int style,boolean editable,int tableStyle) {	
		this.editable = editable;		
		projectLabel = new Label( this, SWT.NONE ) ; 		
		projectLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		SashForm sashForm = new SashForm( this, SWT.NONE ) ; 		
		sashForm.setLayoutData( new GridData(SWT.FILL,SWT.FILL,true,true));
		Composite composite = new Composite(sashForm,SWT.None);
		composite.setLayout(new GridLayout());
			
		dataTree = new Tree( composite, SWT.BORDER ) ;
		dataTree.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				setActivateDataClassify();
			}
		});		
		dataTree.setLayoutData(new GridData(GridData.FILL_BOTH));
				
		Composite dataComposite = new Composite(sashForm,SWT.None);
		dataComposite.setLayout(new GridLayout());
								
		tableTree = new TableTree( dataComposite, SWT.BORDER| tableStyle) ;
		tableTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		Table table = tableTree.getTable() ;
		table.setLinesVisible ( true ) ;
		table.setHeaderVisible ( true );				
		table.addKeyListener(new DataDictViewKeyListener(this));
		// Column order fixes the indices used everywhere with setText: 0 id, 1 label, 2 node name,
		// 3 dataType, 4 desc.
		TableColumn DataIdColumn = new TableColumn( table, SWT.NONE );
		// Only the ID and name headers sort; sortData(0) keys on "id" and sortData(1) on "label".
		DataIdColumn.addSelectionListener(new SelectionAdapter(){		
			public void widgetSelected(SelectionEvent e){
				try{
					sortData(0);
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
		});		
		DataIdColumn.setWidth ( 100 ) ;
		DataIdColumn.setText (Messages.getString("DataDictionaryPanel.DataID_17")) ; //$NON-NLS-1$
		TableColumn DataLabelColumn = new TableColumn( table, SWT.NONE );
		DataLabelColumn.addSelectionListener(new SelectionAdapter(){		
			public void widgetSelected(SelectionEvent e){
				try{
					sortData(1);
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
		});		
		DataLabelColumn.setWidth ( 100 ) ;
		DataLabelColumn.setText (Messages.getString("DataDictionaryPanel.DataName_18")) ; //$NON-NLS-1$
		TableColumn dataFieldColumn = new TableColumn (table,SWT.NONE);
		dataFieldColumn.setWidth ( 100 ) ;
		dataFieldColumn.setText(Messages.getString("DataDictionaryPanel.DataField/Collection_2")) ; //$NON-NLS-1$
		TableColumn DataTypeColumn = new TableColumn( table, SWT.NONE );
		
		DataTypeColumn.setWidth ( 100 ) ;
		DataTypeColumn.setText (Messages.getString("DataDictionaryPanel.DataType_19")) ; //$NON-NLS-1$
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		tableGridData.heightHint = 114;
		tableGridData.horizontalSpan = 4;
		table.setLayoutData(tableGridData);
		table.setLinesVisible (true);
		table.setHeaderVisible (true);
		TableColumn documentColumn = new TableColumn (table, SWT.NONE);
		
		documentColumn.setWidth ( 100) ;
		documentColumn.setText (Messages.getString("DataDictionaryPanel.Document_20")); //$NON-NLS-1$	
		
		
		// The search controls exist but the pane starts invisible; locateDataDefine still reads
		// its text field, radio buttons and check buttons.
		Composite searchComposite = new Composite(sashForm,SWT.NONE);		
		searchComposite.setVisible(false);
		GridLayout searchLayout = new GridLayout();
		searchLayout.numColumns = 2;		
		searchComposite.setLayout(searchLayout);
		Label fdLabel = new Label(searchComposite,SWT.NONE);		
		fdLabel.setText(Messages.getString("DataDictionaryEditPanel.finding"));		 //$NON-NLS-1$
		
		dataIDText = new Text( searchComposite, SWT.BORDER ) ;
		
		GridData dataIDGridData = new GridData();
		dataIDGridData.widthHint = 80;
		dataIDText.setLayoutData(dataIDGridData);		
		// widgetDefaultSelected fires on Enter, so Enter in the field searches just as the button
		// does.
		dataIDText.addSelectionListener(new SelectionAdapter(){
			public void widgetDefaultSelected(SelectionEvent e) {
				locateDataDefine();
			}
		});
				
		Group directionGroup = new Group(searchComposite,SWT.NONE);
		directionGroup.setLayout(new GridLayout());
		forwardButton = new Button(directionGroup,SWT.RADIO);
		forwardButton.setText(Messages.getString("DataDictionaryEditPanel.forward")); //$NON-NLS-1$
		forwardButton.setSelection(true);
		backwordButton = new Button(directionGroup,SWT.RADIO);
		backwordButton.setText(Messages.getString("DataDictionaryEditPanel.backward")); //$NON-NLS-1$
		
		Group locateGroup = new Group(searchComposite,SWT.NONE);
		locateGroup.setLayout(new GridLayout());
		// Both check buttons may be ticked, and then a row matches on either column; with neither
		// ticked no row can match.
		this.locateByIDButton = new Button(locateGroup,SWT.CHECK);
		locateByIDButton.setText(Messages.getString("DataDictionaryEditPanel.DataId"));  //$NON-NLS-1$
		locateByIDButton.setSelection(true);
		this.locateByNameButton = new Button(locateGroup,SWT.CHECK);
		locateByNameButton.setText(Messages.getString("DataDictionaryEditPanel.DataName"));  //$NON-NLS-1$	
		
		// placeholder cell in the two-column grid
		new Label(searchComposite,SWT.None);		
		Button searchButton = new Button(searchComposite, SWT.PUSH );
		searchButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {							
				locateDataDefine();
			}			
		});		
		searchButton.setText(Messages.getString("DataDictionaryEditPanel.Search_the_Data_Define_3"));  //$NON-NLS-1$
		
		createTableDragSource(	this.tableTree);
				
		sashForm.setWeights ( new int[] { 1, 3, 1 } ) ;

	}
	/**
	 * Lets top-level rows be dragged as text, for move or copy, with the selection kept in
	 * dndSelection between dragStart and dragSetData.
	 */
	private DragSource createTableDragSource(
		final 	TableTree table) {
		
		DragSource dragSource = new DragSource(table.getTable(),
				DND.DROP_MOVE|DND.DROP_COPY);
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };

		dragSource.setTransfer(types);

		dragSource.addDragListener(new DragSourceListener() {
			String sourceNames = null;
			// Clearing sourceNames here means a drag that never reached dragSetData ends with null
			// in dragFinished.
			public void dragStart(DragSourceEvent event) {
				TableTreeItem[] items = table.getSelection();
				dndSelection = new TableTreeItem[items.length];
				count = 0;
				// only top-level items can be dragged
				for (int i = 0; i < items.length; i++) {
					if(items[i].getParentItem() == null)
						dndSelection[count++] = items[i];
				}

				sourceNames = null;
				// Setting doit to false cancels the drag when only child rows are selected.
				event.doit = count > 0;				
			}
			
			public void dragFinished(DragSourceEvent event) {
				dragSourceHandleDragFinished(event, sourceNames);
				dndSelection = null;				
				sourceNames = null;
			}

			// Builds "private:" followed by each dragged node's id and ";", so rows with ids A and
			// B give "private:A;B;".
			public void dragSetData(DragSourceEvent event) {

				TextTransfer transfer = TextTransfer.getInstance();
					
					if (dndSelection == null || dndSelection.length == 0)
						return;
					if (!transfer.isSupportedType(event.dataType))
						return;
					sourceNames = "private:";
					for(int i = 0;i < count;i++){
						 XMLNode	node =(XMLNode) dndSelection[i].getData();
						sourceNames += node.getAttrValue("id") +";";
					
					}
					event.data = sourceNames;
				
			}
		});
		
		return dragSource;
	}
	private void dragSourceHandleDragFinished(DragSourceEvent event,
			String sourceNames) {
		if (sourceNames == null)
			return;
		if (event.detail != DND.DROP_MOVE)
			return;		
	}
	public Object getSelectPosition(){
		return null;
	}
	
	/**
	 * Returns the XMLNode of each selected top-level row in selection order; selected child rows
	 * are skipped, and an empty Vector comes back when nothing is selected.
	 */
	public Vector getSelectedDatas(){
		Vector datas = new Vector();
		TableTreeItem[] selectItems = tableTree.getSelection();
		if(selectItems.length <= 0)return datas;
		for(int i =0;i<selectItems.length;i++){			
			TableTreeItem selectedItem = selectItems[i];		
			if(selectedItem.getParentItem() == null){
				datas.addElement(selectedItem.getData());
			}			
		}
		return datas;
	}
	
	/**
	 * With pItem null, node is a classify and its children become top-level rows. Structural
	 * children and names not allowed by filterStr are skipped. Otherwise every non-"#text" child
	 * becomes a sub-row of pItem. Both modes recurse, so a row lists its whole subtree. An
	 * exception is printed and swallowed, which leaves the rest of that level unfilled.
	 */
	public void addDataElementToContent(TableTreeItem pItem,XMLNode node)
	{
		try{
		
			if(pItem == null){
				Vector childs = node.getChilds();
			for(int i = 0;i<childs.size();i++){
				XMLNode aNode = (XMLNode)childs.elementAt(i);
				if(aNode.getNodeName().equals("DataTypes"))continue;
				if(aNode.getNodeName().equals("dataGroup"))continue;
				if(aNode.getNodeName().equals("#text")) continue;
				if(aNode.getNodeName().equals("CommonData")) continue;
				if(filterStr != null && filterStr.indexOf(aNode.getNodeName()) == -1)continue;		
				TableTreeItem aItem = new TableTreeItem(tableTree,SWT.None);
				aItem.setText( aNode.getAttrValue("id"));
				if(aNode.getAttrValue("label") != null)
					aItem.setText(1,aNode.getAttrValue("label"));					
				// The "[SEC]" suffix is added only when isSecureField is exactly "true".
				if("true".equals(aNode.getAttrValue("isSecureField"))){					
					aItem.setText(2,aNode.getNodeName() + "[SEC]"); //$NON-NLS-1$
				}else
					aItem.setText(2,aNode.getNodeName());
				
				String dataType = aNode.getAttrValue("dataType"); //$NON-NLS-1$
				if(dataType != null){			
					aItem.setText (3, dataType);
				}
				
				if(aNode.getAttrValue("desc") != null)
					aItem.setText(4,aNode.getAttrValue("desc")); //$NON-NLS-1$				
				aItem.setData(aNode);
				addDataElementToContent(aItem,aNode);		
			}
			}else{			
			// Sub-rows do not fill column 2 or 3 from their own node; only a refData row whose
			// target is found gets those columns.
			TableTreeItem item = pItem;
			Vector childs = node.getChilds();
			
			for(int i = 0;i<childs.size();i++){
				XMLNode aNode = (XMLNode)childs.elementAt(i);
				if(aNode.getNodeName().equals("#text")) continue;
				TableTreeItem aItem = new TableTreeItem(item,SWT.None);			
				String id = aNode.getAttrValue("id");
				if(id != null)
					aItem.setText( 0,aNode.getAttrValue("id")); //$NON-NLS-1$
				if(aNode.getAttrValue("label") != null) //$NON-NLS-1$
					aItem.setText(1,aNode.getAttrValue("label")); //$NON-NLS-1$
				
				if(aNode.getAttrValue("desc") != null) //$NON-NLS-1$
					aItem.setText(4,aNode.getAttrValue("desc")); //$NON-NLS-1$
				
				if( aNode.getNodeName().equals("refData")){
					// a reference keeps its target in "refId" rather than "id"
					if(id != null){
						// This rewrites the model: after the first display "id" is null, so later
						// refills skip this branch and read "refId" directly.
						aNode.setAttrValue("refId", id);
						aNode.setAttrValue("id", null);
					}
					String refId = aNode.getAttrValue("refId");
					// Columns 1 to 4 come from the referenced definition, while column 0 keeps the
					// reference id even when no target is found.
					XMLNode dataNode = this.dataDictionary.findChildNode(refId);
					aItem.setText(refId);
					if(dataNode != null){
						if(dataNode.getAttrValue("label") != null) //$NON-NLS-1$
							aItem.setText(1,dataNode.getAttrValue("label")); //$NON-NLS-1$
						
						aItem.setText(2,dataNode.getNodeName());
						
						String dataType = dataNode.getAttrValue("dataType"); //$NON-NLS-1$
						if(dataType != null){			
							aItem.setText (3, dataType);
						}
						
						if(dataNode.getAttrValue("desc") != null)
							aItem.setText(4,dataNode.getAttrValue("desc")); //$NON-NLS-1$
					}
				}
				aItem.setData(aNode);
				this.addDataElementToContent(aItem,aNode);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			
		}
		

	}
	/**
	 * Must precede setDataDictionary for the tree items to get the folder image, since the image
	 * is set only when items are created; a null profile keeps the previous image.
	 */
	public void setEditorProfile(EditorProfile profile){
		this.profile = profile;
		if(profile != null)
			folderImage = profile.getElement("dataDictionary.xml").getImage();
	}
	/**
	 * Rebuilds both views from node, which becomes the current classify. dataClassifies is
	 * refilled before showAllDataElement because that method walks it.
	 */
	public void setDataDictionary(XMLNode node){
		dataDictionary = node;		
		
				
		this.dataTypesNode = node.getChild("DataTypes");
		if(this.dataTypesNode == null){			
			dataTypesNode = new XMLNode();
			dataTypesNode.setNodeName("DataTypes");
			node.add(dataTypesNode);			
		}
		dataTree.removeAll();
		TreeItem item = new TreeItem(dataTree,SWT.None);
		item.setData(node);
		
		item.setText(Messages.getString("DataDictionaryEditPanel.Data_Defines_7"));		 //$NON-NLS-1$
		item.setImage( this.folderImage);
		
		dataClassifies.removeAllElements();
		dataClassifies.addElement(node);
		this.loadDataDefineTree(item,node);		
		tableTree.removeAll();
		
		showAllDataElement();
		currentClassifyNode = node;
		item.setExpanded(true);	
	}
	private Vector dataClassifies = new Vector();
	
	/**
	 * Only "dataGroup" children become tree items, labelled by their "name" attribute. Each group
	 * is appended to dataClassifies before its subgroups, giving depth-first pre-order with the
	 * root first.
	 */
	private void loadDataDefineTree(TreeItem pItem, XMLNode pNode){
		
		
		Vector childs = pNode.getChilds();
		if(childs == null)return;
		for(int i=0;i<childs.size();i++){
		XMLNode node = (XMLNode)childs.elementAt(i);
		if(node.getNodeName().equals("dataGroup")){ //$NON-NLS-1$
			String groupId = node.getAttrValue("name"); //$NON-NLS-1$
			if(groupId == null)
				groupId = "unDefined!!"; //$NON-NLS-1$
			TreeItem item = new TreeItem(pItem,SWT.None);
			item.setText(groupId);
			item.setData(node);
			item.setImage( this.folderImage);
			dataClassifies.addElement(node);
			this.loadDataDefineTree(item, node);
		}
		
		}
		

		
	}
	
	/**
	 * Appends node to the current classify in the model and adds a top-level row at the end,
	 * ignoring sort order and filterStr and adding no child rows; a null node is ignored.
	 */
	public void doInsertDataElement(XMLNode node){		
		if(node == null)return;
		
		this.currentClassifyNode.add(node);
		TableTreeItem aItem = new TableTreeItem(tableTree,SWT.None);
		aItem.setText( node.getAttrValue("id")); //$NON-NLS-1$
		if(node.getAttrValue("label") != null)
		aItem.setText(1,node.getAttrValue("label")); //$NON-NLS-1$
		aItem.setText(2,node.getNodeName());
		String dataType = node.getAttrValue("dataType"); //$NON-NLS-1$
		if(dataType != null){			
		    aItem.setText (3, dataType);
		}
		if(node.getAttrValue("desc") != null) //$NON-NLS-1$
				aItem.setText(4,node.getAttrValue("desc")); //$NON-NLS-1$
		aItem.setData(node);
}
	/**
	 * Acts only when exactly one row is selected. For a "dataElement" it finds the type definition
	 * named by its dataType, collects the "attr" children of that definition's "attributes" child
	 * into an Element, and builds a DataElementWrapper from the node and that Element.
	 */
	private void setActivateDataItem(){
		TableTreeItem[] selectItems = tableTree.getSelection();
		if(selectItems.length != 1) return;
		enableButtons();
		if(!this.editable)return;
		TableTreeItem selectedItem = selectItems[0];
		XMLNode node = (XMLNode)selectItems[0].getData();
		if(node.getNodeName().equals("dataElement")){
			String dataTypeId = node.getAttrValue("dataType");
			XMLNode dataTypeNode = this.dataTypeDefNode.findChildNode(dataTypeId);
			if(dataTypeNode != null){		
				Element element = new Element();
				ElementAttribute attr = null;
				XMLNode attrsNode = dataTypeNode.getChild("attributes");
					for(int i = 0;i<attrsNode.getChilds().size();i++){
						XMLNode attrNode = (XMLNode)attrsNode.getChilds().elementAt(i);
						if("attr".equals(attrNode.getNodeName())){
							attr = new ElementAttribute(attrNode);
							element.addAttribute(attr);
							
						}
					}
				new DataElementWrapper(node,element);
			}
		}
	}
	/**
	 * Re-sorts the current classify's definitions by id or label and rebuilds the top-level rows
	 * in the order the sorter returns, applying the same skips as addDataElementToContent.
	 */
	final void sortData(int itemIdx){
		
		if(currentClassifyNode == null)return;
		this.sortAscending = !sortAscending;
		
		Vector childs = null;
		// the root classify shows the children of every classify
		if(this.currentClassifyNode == this.dataDictionary){
			childs = new Vector();
			for(int i = 0;i < dataClassifies.size();i++){
				XMLNode aNode = (XMLNode)dataClassifies.elementAt(i);
				 for(int k = 0;k <aNode.getChilds().size();k++)
				 	childs.addElement(aNode.getChilds().elementAt(k));
			 }
			
		}else
			childs = this.currentClassifyNode.getChilds();
		// The direction has already been flipped here, so a click on a classify with fewer than
		// two children still reverses the next sort.
		if(childs == null || childs.size() < 2)return;
		String[] dataIds = new String[childs.size()];
		for(int i = 0;i<childs.size();i++){
			XMLNode node = (XMLNode)childs.elementAt(i);
			// "#text" children leave null slots in dataIds; they are skipped again when the rows
			// are rebuilt.
			if("#text".equals(node.getNodeName()))continue;
			if(itemIdx == 0)
				dataIds[i] = node.getAttrValue("id");
			else
				dataIds[i] = node.getAttrValue("label");
		}		
		QSortAlgorithm sorter = new QSortAlgorithm();
		try{
			sorter.sort(dataIds,this.sortAscending,true);
		}catch(Exception e){
			e.printStackTrace();
		}
		int[] position = sorter.getFinalPosition();
		tableTree.removeAll();
		
		for(int i = 0;i < position.length;i++){
		
				XMLNode aNode = (XMLNode)childs.elementAt(position[i]);
				if(aNode.getNodeName().equals("DataTypes"))continue;
				if(aNode.getNodeName().equals("dataGroup"))continue;
				if("#text".equals(aNode.getNodeName()))continue;				
				if(aNode.getNodeName().equals("CommonData")) continue;
				if(filterStr != null && filterStr.indexOf(aNode.getNodeName()) == -1)continue;						
				TableTreeItem aItem = new TableTreeItem(tableTree,SWT.None);
				if(aNode.getAttrValue("id") != null)
					aItem.setText( aNode.getAttrValue("id"));
				else
					System.out.println("Error data Define:" + aNode); //$NON-NLS-1$
				if(aNode.getAttrValue("label") != null)
					aItem.setText(1,aNode.getAttrValue("label"));	
				if("true".equals(aNode.getAttrValue("isSecureField"))){
					aItem.setText(2,aNode.getNodeName() + "[SEC]"); //$NON-NLS-1$
				}else
					aItem.setText(2,aNode.getNodeName());
				this.addDataElementToContent(aItem,aNode);				
				aItem.setData(aNode);
				
				String dataType = aNode.getAttrValue("dataType"); //$NON-NLS-1$
				if(dataType != null){			
					aItem.setText (3, dataType);
				}
				if(aNode.getAttrValue("desc") != null) //$NON-NLS-1$
					aItem.setText(4,aNode.getAttrValue("desc")); //$NON-NLS-1$
					
		}
	}
		
	/**
	 * Re-selecting the current classify does nothing, so a sorted order survives the click. The
	 * root item shows every classify's definitions. A group shows only its direct definitions,
	 * because nested groups are skipped as rows.
	 */
	final void setActivateDataClassify(){
		
		TreeItem[] items = dataTree.getSelection();
		
		if(items.length != 1) return;
		
		XMLNode node = (XMLNode)items[0].getData();
		if(currentClassifyNode == node)return;
		
		tableTree.removeAll();	
		
		currentClassifyNode = node;
		 
		
		if(items[0].getParentItem() == null){
			showAllDataElement();			
			return;
		}	
		try{
			String classifyStr =    node.getAttrValue("name"); //$NON-NLS-1$
			if(classifyStr == null)
				classifyStr = ""; //$NON-NLS-1$
			addDataElementToContent(null,node);									
	}catch(Exception e){
		e.printStackTrace();
	}
	}
	public void setSelectPosition(Object obj){
	}
	
	/**
	 * With exactly one row selected and editing on, a "dataCollection" row enables create-to,
	 * ref-data and the new menu item, and a collection or element row enables update and
	 * properties.
	 */
	private void enableButtons(){
		if(!this.editable)return;
		TableTreeItem[] selectItems = tableTree.getSelection();
		if(selectItems.length != 1) return;
		TableTreeItem selectedItem = selectItems[0];
		XMLNode node = (XMLNode)selectItems[0].getData();
		if(node.getNodeName().equals("dataCollection")){
			this.createToButton.setEnabled(true);
			this.refDataButton.setEnabled(true);
			newMenuItem.setEnabled(true);
		}else{
			this.createToButton.setEnabled(false);
			this.refDataButton.setEnabled(false);
			newMenuItem.setEnabled(false);
		}
		
		String nodeType = node.getNodeName();
		if(nodeType.equals("dataCollection") || nodeType.equals("dataElement")){
			this.updateButton.setEnabled(true);
			this.propertyItem.setEnabled(true);
		}else{
			this.updateButton.setEnabled(false);
			this.propertyItem.setEnabled(false);
		}
	}
	
	/**
	 * Lists the root's direct definitions first, then each group's in the depth-first order of
	 * dataClassifies.
	 */
	private void showAllDataElement()
	{
		for(int i = 0;i< this.dataClassifies.size();i++){
			XMLNode node = (XMLNode)dataClassifies.elementAt(i);
			addDataElementToContent(null,node);
			
		}
	}
	/**
	 * Case-sensitive substring search over the top-level rows, starting next to the first selected
	 * row and never wrapping. With row 2 selected, forward scans 3 to the end and backward scans 1
	 * then 0. With no selection, forward starts at 0 and backward checks only row 0. An empty
	 * search text returns at once. A miss opens an information dialog.
	 */
	final void locateDataDefine(){	
		
		locateByIDButton.getSelection();
		String idStr = dataIDText.getText();
	
		String locateStr = idStr; 
		if(locateStr.length() == 0)return;
		
		int idx = 0;		
		boolean findId = this.locateByIDButton.getSelection();
		boolean findName = this.locateByNameButton.getSelection();
		TableTreeItem[] items = tableTree.getItems();
		int itemIdx = -1;
		int startIdx = 0;
		TableTreeItem[] sItems = tableTree.getSelection();
		if(this.forwardButton.getSelection()){
				if(sItems != null && sItems.length > 0)
					startIdx = tableTree.indexOf(sItems[0]) + 1;
					
				for(int i = startIdx;i<items.length;i++){							
				if(findId){
					String aItemStr = items[i].getText(0);				
					if(aItemStr != null && aItemStr.indexOf(locateStr) != -1){
						itemIdx = i;
						break;
					} 
				}	
				if(findName){
				String aItemStr = items[i].getText(1);				
				if(aItemStr != null && aItemStr.indexOf(locateStr) != -1){
					itemIdx = i;
					break;
				}
				}
			}
		}else{
		
				if(sItems != null && sItems.length > 0)
					startIdx = tableTree.indexOf(sItems[0]) - 1;
				
				for(int i = startIdx;i >= 0 ;i--){	
				if(findId){
					String aItemStr = items[i].getText(0);
					if(aItemStr != null && aItemStr.indexOf(locateStr) != -1){
						itemIdx = i;
						break;
					} 
				}
				if(findName){
				
				String aItemStr = items[i].getText(1);				
				if(aItemStr != null && aItemStr.indexOf(locateStr) != -1){
					itemIdx = i;
					break;
				}}
			}
		}	
		if(itemIdx != -1){
			TableTreeItem[] selItems = new TableTreeItem[1];
			selItems[0] = items[itemIdx];
			tableTree.setSelection(selItems);		
		}else
			MessageDialog.openInformation(this.getShell(),"message...",Messages.getString("DataDictionaryEditPanel.No_data_element_was_found_!_5"));//$NON-NLS-1$
	}	
	/**
	 * Must be set before selecting a dataElement row reaches setActivateDataItem.
	 */
	public void setDataTypeDefNode(XMLNode node){
		this.dataTypeDefNode = node;
	}
	public void dispose() {
		super.dispose();
	}
	protected void checkSubclass() {
		super.checkSubclass();
	}

	/**
	 * Case-insensitive lookup. An exact id in the index is selected directly when its row is
	 * already shown, else after switching to the root classify. Failing that, a row whose id
	 * contains the word is sought in the current table, and then the first index key containing
	 * the word. That key's order comes from HashMap, so with several candidates the choice is
	 * unspecified. Any exception, such as an empty tree, is printed and the search ends.
	 */
	public void setSearchWord(String searchWord) {
		try {

			//清空词典索引
			java.util.HashMap dict = new HashMap();
			//准备构建词典索引
			setupIdx(dataDictionary, dict);
			//0.根据字典进行查询
			if (dict.get(searchWord.toLowerCase()) != null) {
				Object obj = dict.get(searchWord.toLowerCase());
				//case A:如果当前对象已经就是目标，则退出
				TableTreeItem[] items = tableTree.getItems();
				for (int i = 0; i < items.length; i++) {
					if (obj.equals(items[i].getData())) {
						tableTree.setSelection(new TableTreeItem[] { items[i]});
						return;
					}
				}
				//     1.定位根目录
				dataTree.setSelection(new TreeItem[] {dataTree.getItem(0)});
				setActivateDataClassify();
				//     2.匹配内容
				items = tableTree.getItems();
				for (int i = 0; i < items.length; i++) {
					if (obj.equals(items[i].getData())) {
						tableTree.setSelection(new TableTreeItem[] { items[i]});
						return;
					}
				}
				return;
			}
			//1.尝试在当前分类搜索
			TableTreeItem[] items = tableTree.getItems();
			for (int i = 0; i < items.length; i++) {
				XMLNode node = (XMLNode) items[i].getData();
				if (node.getAttrValue("id") != null &&
					node.getAttrValue("id").toLowerCase().indexOf(searchWord.toLowerCase())!=-1) {
					tableTree.setSelection(new TableTreeItem[] { items[i]});
					return;
				}
			}
			String key = "";
			Object[] keys = dict.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				if(keys[i].toString().indexOf(searchWord.toLowerCase())!=-1){
					key = keys[i].toString();
					break;
				}
			}
			if(key.length() == 0)
				return;
			else{
				Object obj = dict.get(key);
				
				dataTree.setSelection(new TreeItem[] {dataTree.getItem(0)});
				setActivateDataClassify();
				
				items = tableTree.getItems();
				for (int i = 0; i < items.length; i++) {
					if (obj.equals(items[i].getData())) {
						tableTree.setSelection(new TableTreeItem[] { items[i]});
						return;
					}
				}
				return;	
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	/**
	 * Maps lowercased ids to nodes, adding and descending only into "dataElement" and
	 * "dataCollection" children. A child of either kind without an id throws on toLowerCase and
	 * ends setSearchWord.
	 */
	private void setupIdx(XMLNode rootNode, HashMap dict) {
		// Walking children from last to first makes the earliest of several siblings sharing an id
		// the one kept in the map.
		for(int i = rootNode.getChilds().size()-1;i >=0;i--){
			XMLNode node = (XMLNode)rootNode.getChilds().elementAt(i);
			if("dataElement".equals(node.getNodeName())){
				String key = node.getAttrValue("id");
				key = key.toLowerCase();
				dict.put(key,node);
				setupIdx(node,dict);
			}
			if("dataCollection".equals(node.getNodeName())){
				String key = node.getAttrValue("id");
				key = key.toLowerCase();
				dict.put(key,node);
				setupIdx(node,dict);
			}
		} 
		 
	}
	/**
	 * The label shows the project's name.
	 */
	public void setProject(IProject project){
		projectLabel.setText(project.getName());
		
	}

}

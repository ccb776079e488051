/*
 * Edits the data section of a service node: a combo of package types read from a package-type
 * XMLNode, a TableTree that mirrors the refData, refColl and dataGroup children of the data node,
 * and a property panel for the RefDataWrapper of the selected row. setPkgTypeXMLNode fills the
 * combo, and setHostAccessDataNode rebuilds every row from the XML. Adding data or a group changes
 * the XML and adds rows in place, while grouping and moving change the XML and then rebuild the
 * whole table. The four Element fields are shared by every wrapper of their kind, and a
 * package-type change replaces their attribute lists. setPkgTypeXMLNode must run before
 * setHostAccessDataNode or setPackageType, because getFmtAttributes reads pkgTypeNode without a
 * null check. setDataDictionary must run before data is added, because dictionary lookups are not
 * null-checked either.
 */
package com.obmerex.ide.editor.transaction;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.RefDataWrapper;
import com.obmerex.ide.editor.xml.XMLContentPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.visualeditor.Messages;
import com.swtdesigner.PalletePanel;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * 内容摘要： 服务节点编辑中"数据"属性页面板
 */

public class HostDataPanel extends Composite implements WrapperOwner {

    /**
     * Created only by creatDictDropTarget, so the table accepts no drops until that method is
     * called.
     */
    private DropTarget dropTarget;
    /**
     * True only while a drop is being handled; it makes selectData parse dragSource instead of
     * asking a selector or opening a dialog.
     */
    boolean canDropData=false;
    /**
     * Text of the last drop with everything up to the first ':' removed, read by getDragDatas as a
     * ';'-separated list of data ids.
     */
    String dragSource=null;
	private Text groupNameText;
	private Combo pkgTypeCombo;
	/**
	 * Every row's data is a RefDataWrapper, and the edit methods cast it without checking, so any
	 * new row must be given one.
	 */
	TableTree reqTableTree;
	/**
	 * Sash weights saved when the properties side is collapsed and restored when it is shown
	 * again; they start at 3:1.
	 */
	int[] weights;
	
	/**
	 * Used by selectData only to fill the selection dialog; a non-null dataSelector takes priority
	 * and the dialog is not opened.
	 */
	private DataProvider dataProvider;
	private DataSelector dataSelector;
	
	private Menu popupmenu;
	private EditorBeanPropertyPanel editorBeanPropertyPanel;
	
	/**
	 * Its children are package types, and each one's attributes, dataAttributes, iCollAttributes
	 * and groupAttributes children describe the row attributes.
	 */
	private XMLNode pkgTypeNode;	//数据包属性定义
	private XMLNode channelSettings;	//通道信息
	private XMLNode dataDictionary;		//数据字典节点
	
	/**
	 * Root of the edited XML; rows whose wrapper node is this object are treated as the root row
	 * by the edit methods.
	 */
	private XMLNode dataNode;	//该服务的"数据"节点
	
	//RequestData扩展属性
	private Element element = new Element();
	/**
	 * dataElement goes to refData rows, iCollElement to refColl rows, groupElement to dataGroup
	 * rows and element to the data node itself; the same instances are passed to every wrapper of
	 * that kind, and setAttributes refills their lists in place.
	 */
	private Element dataElement = new Element();
	private Element iCollElement = new Element();

	private Element groupElement = new Element();

	//显示"数据"属性的WrappBean
	private RefDataWrapper refWrapper;
	
	/**
	 * Node to reselect after a rebuild; setHostAccessDataNode compares each node with it by
	 * identity and stores the matching row in activateItem.
	 */
	private XMLNode activateNode;
	private TableTreeItem activateItem;	
	/**
	 * Single top-level row standing for dataNode itself, recreated on every rebuild.
	 */
	private TableTreeItem rootItem;
	
	
	public void setElement(Element element) {
		this.element = element;
	}
	
	public void setDataElement(Element dataElement) {
		this.dataElement = dataElement;
	}
	
	public void setChannelSettings(XMLNode node) {
		this.channelSettings = node;
	}
	
	/**
	 * 设置包类型节点
	 * @param node 包类型节点
	 */
	public void setPkgTypeXMLNode(XMLNode node){
		// Clears the combo first, so repeated calls never duplicate entries, then adds the id
		// attribute of each element child in document order.
		this.pkgTypeNode = node;
		//设置包格式组合框
		pkgTypeCombo.removeAll();
		
        // A package-type node without children leaves the combo empty, but pkgTypeNode is still
        // kept for later lookups.
        if(node.getChilds() == null)
            return;
        
        for (int i=0; i<node.getChilds().size(); i++){
        	XMLNode aNode = (XMLNode)node.getChilds().elementAt(i);
            // Text children such as whitespace between elements also show up in the child list and
            // carry no id.
            if ("#text".equals(aNode.getNodeName()))
            	continue;
            
            pkgTypeCombo.add(aNode.getAttrValue("id"));
           
        }
	}

	/**
	 * Runs only from a combo selection; writes the chosen type and its default attributes into
	 * dataNode, refills the four Element descriptors for that type, then shows the selected row's
	 * properties again.
	 */
	final void setPackageType(){
		String pkgTypeId = pkgTypeCombo.getText();
		// Empty combo text changes nothing, so the node keeps its previous packageType.
		if (pkgTypeId.length() == 0)
			return;
		
		dataNode.setAttrValue("packageType", pkgTypeId);
		
		//设置请求数据包的属性默认值.
		Vector attrs = getFmtAttributes(pkgTypeId, "attributes");
		// Defaults overwrite any value the node already holds for that attribute; attributes
		// without a default keep their current value.
		for (int i=0; i<attrs.size(); i++){
			ElementAttribute attr = (ElementAttribute)attrs.elementAt(i);
			if (attr.getDefaultValue() == null)
				continue;
			
			dataNode.setAttrValue(attr.getAttrID(), attr.getDefaultValue());
		}

		//根据包类型设置元素属性及子元素类型,获得请求数据以及其子节点的属性描述
		element.setAttributes(getFmtAttributes(pkgTypeId, "attributes"));
		// Each getFmtAttributes call builds new ElementAttribute objects, so element gets a
		// different list from the one used for the defaults above.
		dataElement.setAttributes(getFmtAttributes(pkgTypeId, "dataAttributes"));
	
		iCollElement.setAttributes(getFmtAttributes(pkgTypeId, "iCollAttributes"));
		groupElement.setAttributes(getFmtAttributes(pkgTypeId, "groupAttributes"));
		
		// Shows properties only when exactly one row is selected.
		setActivateDataItem();
	}
	
	//设置服务节点编辑中"数据"属性页面板
	//@param dataNode 服务节点"数据"节点对应的XMLNode
	
	public void setHostAccessDataNode(XMLNode node){
		// Rebuilds the whole table from the XML; it is used for the first load and again after
		// grouping or moving, and it needs the constructor's property panel and, when packageType
		// is set, pkgTypeNode.
		this.dataNode = node;
		
		//显示"请求数据"点的扩展属性
        String pkgType = node.getAttrValue("packageType");
        // Without a packageType attribute the Element descriptors keep the lists set for the
        // previous node.
        if (pkgType != null){
        	pkgTypeCombo.setText(pkgType);
			
			//根据包类型设置元素属性及子元素类型
			element.setAttributes(getFmtAttributes(pkgType, "attributes"));
			dataElement.setAttributes(getFmtAttributes(pkgType, "dataAttributes"));

			iCollElement.setAttributes(getFmtAttributes(pkgType, "iCollAttributes"));
			groupElement.setAttributes(getFmtAttributes(pkgType, "groupAttributes"));

			// Runs before removeAll, so it still sees the old selection; the property panel is
			// switched to refWrapper a few lines below.
			setActivateDataItem();
        }else{
        	pkgTypeCombo.setText("");
        }
        
        //清空表格
		reqTableTree.removeAll();
		
		//显示节点属性
		refWrapper = new RefDataWrapper(null, dataNode, element);
		refWrapper.setWrapperOwner(this);
		editorBeanPropertyPanel.showWrapperProperties(refWrapper);
		
		//显示服务"数据"节点的子节点
		rootItem = new TableTreeItem(reqTableTree, SWT.NONE);
		rootItem.setText(Messages.getString("HostDataPanel.packageDefLabel"));
		rootItem.setData(refWrapper);

        // A data node with no children yields just the root row, and the scroll to the first child
        // is skipped.
        Vector childs = node.getChilds();
        if(childs == null)
            return;
        
        for (int i=0; i<childs.size(); i++){
        	XMLNode aNode = (XMLNode)childs.elementAt(i);
            if ("#text".equals(aNode.getNodeName()))
            	continue;

			RefDataWrapper refDataWrapper;

			// A refId marks a data reference whose id goes in column 0; without one the row is a
			// group shown with localized text and its label in column 1.
			String refId = aNode.getAttrValue("refId");

			TableTreeItem item = new TableTreeItem(rootItem, SWT.NONE);
			if (refId != null)
				item.setText(refId);
			else {
				item.setText(Messages.getString("HostDataPanel.DataGroup_1")); //$NON-NLS-1$
				if (aNode.getAttrValue("label") != null)
					item.setText(1, aNode.getAttrValue("label"));
			}
			
			// The dictionary is searched by the last dotted part of refId; an id it cannot resolve
			// shows "Data Not defined!" in the name column, and with no dictionary set columns 1
			// and 2 stay empty.
			if (refId != null && dataDictionary != null){
				XMLNode data = getDataNode(refId);
				if (data != null){
					if (data.getAttrValue("label") != null)
						item.setText(1, data.getAttrValue("label"));
					if (data.getAttrValue("desc") != null)
						item.setText(2, data.getAttrValue("desc"));
				}else{
					item.setText(1, "Data Not defined!");
				}
			}
			
			// The node name picks the descriptor: dataGroup takes groupElement, refColl takes
			// iCollElement, and any other name takes dataElement.
			if ("dataGroup".equals(aNode.getNodeName()))
				refDataWrapper = new RefDataWrapper(null, aNode, groupElement);
			else if ("refColl".equals(aNode.getNodeName())){
				refDataWrapper = new RefDataWrapper(null, aNode, iCollElement);
			}
			else
				refDataWrapper = new RefDataWrapper(null, aNode, dataElement);
			refDataWrapper.setWrapperOwner(this);
			item.setData(refDataWrapper);
			refDataWrapper.setTableTreeItem(item);
			
			// Lets groupSelectedData and the move methods find the rebuilt row for the node they
			// changed.
			if (aNode == activateNode)
				activateItem = item;
			
			addRefData(item, aNode);
        }
        
        // Scrolls to the first child row so the top of the list is visible after a rebuild.
        TableTreeItem items[] = rootItem.getItems();
        if (items.length > 0){
            reqTableTree.showItem(items[0]);
        }
	}
	
	/**
	 * Builds rows for the children of node at any depth in the same way as the top-level loop,
	 * recursing as deep as the XML nests; an empty or missing child list ends the recursion.
	 */
	private void addRefData(TableTreeItem item, XMLNode node){
		Vector childs = node.getChilds();
        if(childs == null || childs.size() == 0)
            return;
        
        for (int i=0; i<childs.size(); i++){
        	XMLNode aNode = (XMLNode)childs.elementAt(i);
            if ("#text".equals(aNode.getNodeName()))
            	continue;

			RefDataWrapper refDataWrapper;
			
			String refId = aNode.getAttrValue("refId");
			
			TableTreeItem aItem = new TableTreeItem(item, SWT.NONE);
			if (refId != null)
				aItem.setText(refId);
			else{
				aItem.setText(Messages.getString("HostDataPanel.DataGroup_4")); //$NON-NLS-1$
				if (aNode.getAttrValue("label") != null)
					aItem.setText(1, aNode.getAttrValue("label"));
			}
			
			if (refId != null && dataDictionary != null){
				XMLNode data = getDataNode(refId);
				if (data != null){
					if (data.getAttrValue("label") != null)
						aItem.setText(1, data.getAttrValue("label"));
					if (data.getAttrValue("desc") != null)
						aItem.setText(2, data.getAttrValue("desc"));
				}else{
					aItem.setText(1, "Data Not defined!");
				}
			}
			
			if ("dataGroup".equals(aNode.getNodeName()))
				refDataWrapper = new RefDataWrapper(null, aNode, groupElement);
			else if ("refColl".equals(aNode.getNodeName()))
				refDataWrapper = new RefDataWrapper(null, aNode, iCollElement);
			else
				refDataWrapper = new RefDataWrapper(null, aNode, dataElement);
			refDataWrapper.setWrapperOwner(this);
			// Unlike the top-level loop, nested wrappers also have setDefaultValue called on them.
			refDataWrapper.setDefaultValue();
			aItem.setData(refDataWrapper);
			refDataWrapper.setTableTreeItem(aItem);

			if (aNode == activateNode)
				activateItem = aItem;

			addRefData(aItem, aNode);
        }
	}
	
	/**
	 * 设置数据字典节点
	 */
	public void setDataDictionary(XMLNode node){
		// getDataNode, addDataElement and getDragDatas use this node without a null check; the
		// table rebuild looks names up only when it is set.
		this.dataDictionary = node;
	}
	
	/**
	 * 设置数据字典节点提供器
	 * @param dataProvider 数据字典节点提供器
	 */
	public void setDataProvider(DataProvider dataProvider){
		this.dataProvider = dataProvider;
	}
	
	/**
	 * 设置数据选择器
	 * @param dataSelector 数据选择器
	 */
	public void setDataSelector(DataSelector dataSelector){
		this.dataSelector = dataSelector;
	}
	

    /**
     * 构造器
     * @param parent 父组成
     * @param style 样式设置
     */
	public HostDataPanel(Composite parent, int style) {
		// A SashForm splits a left editing area, laid out as a four-column grid, from a right
		// properties area whose StackLayout switches between the full panel and a narrow strip.
		super(parent, style);

		setLayout(new FillLayout());
		
		final SashForm sashForm = new SashForm(this, SWT.NONE);

		Composite topComposite = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		topComposite.setLayout(gridLayout);
		
		Label pkgTypeLabel = new Label(topComposite, SWT.NONE);
		pkgTypeLabel.setText(Messages.getString("HostDataPanel.PackageType__15"));
		
		// The combo is editable, but only a selection calls setPackageType; typed text passes the
		// checks in addReqData and createDataGroup without being written to dataNode.
		pkgTypeCombo = new Combo(topComposite, SWT.NONE);
		pkgTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				setPackageType();
			}
		});
		GridData gdPkgTypeCombo = new GridData();
		gdPkgTypeCombo.widthHint = 200;
		pkgTypeCombo.setLayoutData(gdPkgTypeCombo);
		
		Label dataListLable = new Label(topComposite, SWT.NONE);
		GridData gdDataListLabel = new GridData();
		gdDataListLabel.horizontalSpan = 4;
		dataListLable.setLayoutData(gdDataListLabel);
		dataListLable.setText(Messages.getString("HostDataPanel.Data_List__16"));
	
		// MULTI allows the several rows that groupSelectedData and deleteReqData act on.
		reqTableTree = new TableTree(topComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		GridData gdReqTableTree = new GridData(GridData.FILL_BOTH);
		gdReqTableTree.horizontalSpan = 4;
		reqTableTree.setLayoutData(gdReqTableTree);
		
		final Table table = reqTableTree.getTable();
		// A multi-row selection leaves the property panel showing the last single selection.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				setActivateDataItem();
			}
		});
		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// Column order matches the indices passed to setText: 0 id, 1 name, 2 description.
		TableColumn dataIDColumn = new TableColumn(table, SWT.NONE);
		dataIDColumn.setWidth(100);
		dataIDColumn.setText(Messages.getString("HostDataPanel.DataID_17"));
		
		TableColumn dataNameCol = new TableColumn(table, SWT.NONE);
		dataNameCol.setWidth(100);
		dataNameCol.setText(Messages.getString("HostDataPanel.DataName_18"));
		
		TableColumn docCol = new TableColumn(table, SWT.NONE);
		docCol.setWidth(180);
		docCol.setText(Messages.getString("HostDataPanel.Document_19"));
		
		// The popup offers grouping, an Add submenu for references and groups, and delete, calling
		// the same methods as the buttons below.
		popupmenu = new Menu(table);
		final MenuItem menuItem9 = new MenuItem(popupmenu, SWT.NONE);
		menuItem9.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				groupSelectedData();
			}
		});
		menuItem9.setText(Messages.getString("HostDataPanel.group_Selected_data_Label"));
		
		new MenuItem(popupmenu, SWT.SEPARATOR);
		
		final MenuItem addMenuItem = new MenuItem(popupmenu, SWT.CASCADE);
		addMenuItem.setText(Messages.getString("DataDictionaryEditPanel.Add..._2"));
		
		Menu addMenu = new Menu(popupmenu);
		addMenuItem.setMenu(addMenu);
		
		final MenuItem menuItemRef = new MenuItem(addMenu, SWT.NONE);
		menuItemRef.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addReqData();
			}
		});
		menuItemRef.setText(Messages.getString("DataDictionaryEditPanel.Data_reference_3"));
		
		final MenuItem menuItem8 = new MenuItem(addMenu, SWT.NONE);
		menuItem8.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				createDataGroup();
			}
		});
		menuItem8.setText(Messages.getString("HostDataPanel.data_group_Label"));
		
		new MenuItem(popupmenu, SWT.SEPARATOR);
		final MenuItem deleteMenuItem = new MenuItem(popupmenu, SWT.NONE);
		deleteMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				deleteReqData();
			}
		});
		deleteMenuItem.setImage(ResourceManager.getImage(XMLContentPanel.class, "/images/delete_edit.gif"));
		deleteMenuItem.setText(Messages.getString("XMLContentPanel.Delete_8"));
		
		table.setMenu(popupmenu);
		
		// Six columns hold add, delete, up, down, the group-name text and the create-group button
		// in one row.
		Composite composite = new Composite(topComposite, SWT.NONE);
		GridData gdComposite = new GridData();
		gdComposite.horizontalSpan = 4;
		composite.setLayoutData(gdComposite);
		
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 6;
		composite.setLayout(gridLayout1);
		
		Button addButton = new Button(composite, SWT.NONE);
		addButton.setLayoutData(new GridData());
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addReqData();
			}
		});
		addButton.setText(Messages.getString("HostDataPanel.Add_20"));
		
		Button deleteButton = new Button(composite, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				deleteReqData();
			}
		});
		deleteButton.setText(Messages.getString("HostDataPanel.Delete_21"));
		
		final Button upButton = new Button(composite, SWT.NONE);
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				moveUpSelectedData();
			}
		});
		upButton.setText(Messages.getString("HostDataPanel.Up_22"));
		
		Button downButton = new Button(composite, SWT.NONE);
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				moveDownSelectedData();
			}
		});
		downButton.setText(Messages.getString("HostDataPanel.Down_23"));
		

		// Its text becomes the label of groups made by createDataGroup; groupSelectedData does not
		// read it.
		groupNameText = new Text(composite, SWT.BORDER);
		
		Button groupButton = new Button(composite, SWT.NONE);
		groupButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				createDataGroup();
			}
		});
		groupButton.setText(Messages.getString("HostDataPanel.Create_Group_7"));
		
		final Composite stackComposite = new Composite(sashForm, SWT.NONE);
		final StackLayout stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
		
		final Composite beanTreeComposite = new Composite(stackComposite, SWT.NONE);
		final Composite beanTreeToolComposite = new Composite(stackComposite, SWT.NONE);
		beanTreeToolComposite.setLayout(new GridLayout());
		
		// The full properties panel is shown first, and the collapsed strip only after the hide
		// button is pressed.
		stackLayout.topControl = beanTreeComposite;
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 2;
		beanTreeComposite.setLayout(gridLayout2);
		
		final Button hideButton = new Button(beanTreeComposite, SWT.ARROW | SWT.RIGHT | SWT.FLAT);
		hideButton.setToolTipText(Messages.getString("hide"));
		
		final PalletePanel beanTreePanel = new PalletePanel(beanTreeComposite, SWT.NONE);
		beanTreePanel.setTitle(Messages.getString("Properties"));
		beanTreePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		final Button showButton = new Button(beanTreeToolComposite, SWT.ARROW | SWT.LEFT | SWT.FLAT);
		showButton.setToolTipText(Messages.getString("show"));
		
		final PalletePanel beanPropertyTreePanel = new PalletePanel(beanTreeToolComposite, SWT.NONE);
		beanPropertyTreePanel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		beanPropertyTreePanel.setTitle(Messages.getString("Properties"));
		beanPropertyTreePanel.setDirection(1);
		// Saves the current weights before collapsing; because SashForm weights are relative,
		// {size.x-25, 25} leaves about 25 pixels for the strip, e.g. a width of 800 gives {775,
		// 25}.
		hideButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				weights = sashForm.getWeights();
				Point size = sashForm.getSize();	
				
				stackLayout.topControl = beanTreeToolComposite;
				sashForm.setWeights(new int[] {size.x-25,25});
				sashForm.layout(true);
				layout();
			}
		});
		
		showButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				stackLayout.topControl = beanTreeComposite;
				// Restores the weights saved by the hide button, or the initial 3:1 if it was
				// never pressed.
				sashForm.setWeights(weights);
				sashForm.layout(true);
				layout();
			}
		});		
				
		final ScrolledComposite scrolledComposite = new ScrolledComposite(beanTreeComposite, SWT.BORDER | SWT.V_SCROLL);
		GridData beanGridData = new GridData(GridData.FILL_BOTH);
		beanGridData.horizontalSpan = 2;
		scrolledComposite.setLayoutData(beanGridData);
		
		editorBeanPropertyPanel = new EditorBeanPropertyPanel(scrolledComposite, SWT.NONE);
		// ScrolledComposite does not size its content here, so the panel gets a fixed size and
		// scrolls when the area is smaller.
		editorBeanPropertyPanel.setSize(251, 375);
		
		scrolledComposite.setContent(editorBeanPropertyPanel);
		
		// A 3:1 split gives the data list three quarters of the width.
		this.weights = new int[2];
		weights[0] = 3;
		weights[1] = 1;
		sashForm.setWeights(weights);
	}

	/**
	 * Needs a data node and a package type; takes data nodes from selectData, adds a refData or
	 * refColl node with a matching row under the target group for each one, then mirrors that
	 * data's children through addDataElement.
	 */
	final void addReqData(){
		if (dataNode == null)
			return;
		if (pkgTypeCombo.getText().length() == 0){
			MessageDialog.openWarning(getShell(), 
				Messages.getString("HostDataPanel.Warning_1"), Messages.getString("HostDataPanel.Please_set_the_package_type_first_!_2")); //$NON-NLS-1$ //$NON-NLS-2$			
			
			return;
		}
		//show the select dialog
		final Vector selectDatas = selectData();
        // The target is the nearest group or root row of the first selected row; with nothing
        // selected the new nodes go into dataNode and their rows under rootItem.
        TableTreeItem parentItem = getCurrentDataGroupItem();
        XMLNode pNode = dataNode;
        if (parentItem != null){
        	RefDataWrapper wrapper = (RefDataWrapper)parentItem.getData();
            pNode = wrapper.getRefDataNode();
        }
		
		//add the select data to request table
		if(selectDatas == null)
			return;
		for(int i =0; i<selectDatas.size(); i++){
			final XMLNode aNode = (XMLNode)selectDatas.elementAt(i);
			// Text nodes and refCommData entries are never added.
			if ("#text".equals(aNode.getNodeName()))
				continue;

        	if (aNode.getNodeName().equals("refCommData"))
        		continue;
			TableTreeItem item;
			
			// A selected entry is either a reference, resolved through the dictionary, or a
			// dictionary node itself, whose id becomes the new refId; references that do not
			// resolve are skipped.
			String dataId = aNode.getAttrValue("refId");	//$NON-NLS-1$
			XMLNode node = null;

			if (dataId != null){
				node = getDataNode(dataId);
			}else{
				node = aNode;
				dataId = node.getAttrValue("id");	//$NON-NLS-1$
			}			
			if (node == null) {
				continue;
			}
			// rootItem is null only before the first rebuild, in which case the first top-level
			// row is used as the parent.
			if (parentItem != null){
				item = new TableTreeItem(parentItem, SWT.NONE);			
			}else if (rootItem != null){
				item = new TableTreeItem(rootItem, SWT.NONE);
			}else{
				item = new TableTreeItem(reqTableTree.getItem(0), SWT.NONE);
			}
			
			//show the select data to table		
			item.setText(dataId);
			if (node.getAttrValue("label")!= null)	//$NON-NLS-1$
				item.setText(1, node.getAttrValue("label"));	//$NON-NLS-1$
			if (node.getAttrValue("desc") != null)	//$NON-NLS-1$
				item.setText(2, node.getAttrValue("desc"));	//$NON-NLS-1$

			//add a new RefData to host access data node
			XMLNode refNode = new XMLNode();
			Element element;
			// A dataCollection becomes a refColl governed by iCollElement; anything else becomes a
			// refData governed by dataElement; this local element hides the field of the same
			// name.
			if (!node.getNodeName().equals("dataCollection")){
				refNode.setNodeName("refData");
				element = dataElement;
			}else{
				refNode.setNodeName("refColl");
				element = iCollElement;
			}
			
			refNode.setAttrValue("refId", dataId);	//$NON-NLS-1$
	
			// Only attributes with a default are written, so the new node starts with refId plus
			// those defaults.
			Vector attrs = element.getAttributes();
			for (int j=0; j<attrs.size(); j++){
				ElementAttribute attr = (ElementAttribute)attrs.elementAt(j);
				if (attr.getDefaultValue() == null)
					continue;
				
				refNode.setAttrValue(attr.getAttrID(), attr.getDefaultValue());
			}
			
			pNode.add(refNode);
		
			// Unlike a rebuild, which passes null, this wrapper also receives the referenced
			// dictionary node.
			RefDataWrapper refDataWrapper = new RefDataWrapper(node, refNode, element);
			refDataWrapper.setWrapperOwner(this);
			refDataWrapper.setDefaultValue();
			item.setData(refDataWrapper);
			refDataWrapper.setTableTreeItem(item);
			
			addDataElement(item, node, refNode);
		}
	}

	/**
	 * Only the text after the last '.' is looked up, so "a.b.custId" and "custId" both find the
	 * entry custId; dataDictionary must be set.
	 */
	private XMLNode getDataNode(String refId){
		int idx = refId.lastIndexOf('.');
		if (idx != -1)
			return dataDictionary.findChildNode(refId.substring(idx+1));
		else
			return dataDictionary.findChildNode(refId);
	}
	
	/**
	 * Appends an empty dataGroup labelled with the group-name text under the current group, or
	 * under dataNode when nothing is selected, and adds its row without selecting it.
	 */
	final void createDataGroup(){
		if (dataNode == null)
			return;
		if (pkgTypeCombo.getText().length() == 0){
			MessageDialog.openWarning(getShell(), 
				Messages.getString("HostDataPanel.Warning_1"), Messages.getString("HostDataPanel.Please_set_the_package_type_first_!_2")); //$NON-NLS-1$  //$NON-NLS-2$
			
			return;
		}
		
        TableTreeItem parentItem = getCurrentDataGroupItem();
        XMLNode pNode = dataNode;
        if (parentItem != null){
        	RefDataWrapper wrapper = (RefDataWrapper)parentItem.getData();
            pNode = wrapper.getRefDataNode();
        }
        
        // The group is appended after the existing children of pNode.
        XMLNode groupNode = new XMLNode("dataGroup");	//$NON-NLS-1$
        pNode.add(groupNode);
        
        String label = groupNameText.getText();
        groupNode.setAttrValue("label", label);	//$NON-NLS-1$
 
		TableTreeItem item;
		// With no selected group, the node goes into dataNode and its row goes under rootItem.
		if (parentItem != null){
			item = new TableTreeItem(parentItem, SWT.NONE);			
		}else{
			item = new TableTreeItem(rootItem, SWT.NONE);
		}
		item.setText(Messages.getString("HostDataPanel.DataGroup_10")); //$NON-NLS-1$
		item.setText(1, label);
		
		RefDataWrapper refDataWrapper = new RefDataWrapper(null, groupNode, groupElement);
		refDataWrapper.setWrapperOwner(this);
		item.setData(refDataWrapper);
		refDataWrapper.setTableTreeItem(item);
	}
	
	/**
	 * With nothing selected it returns null; otherwise it climbs from the first selected row until
	 * a row's node is dataNode or a dataGroup, so a reference inside group G gives G's row, a
	 * group gives itself and a top-level reference gives rootItem.
	 */
	private TableTreeItem getCurrentDataGroupItem(){
		//walk up from the selection to the nearest data group or the root data node
    	TableTreeItem[] items = reqTableTree.getSelection();
    	if (items.length <= 0)
    		return null;
    	
    	TableTreeItem parentItem = items[0];
    	while (true){
	       	RefDataWrapper wrapper = (RefDataWrapper)parentItem.getData();
    		XMLNode pNode = wrapper.getRefDataNode();
    		
    		if (pNode == dataNode || "dataGroup".equals(pNode.getNodeName()))
    			return parentItem;
    		
    		parentItem = parentItem.getParentItem();    		
    	}
	}
	
	/**
	 * For each element child of the dictionary node, adds a row and a refData or refColl child to
	 * refNode whose refId is the child's id, or its refId when it has no id, then recurses into
	 * that child; every nested wrapper uses dataElement, even for refColl.
	 */
	private void addDataElement(TableTreeItem item, XMLNode node,XMLNode refNode){
		Vector childs = node.getChilds();
        if(childs == null || childs.size() == 0)
            return;

        for (int i=0; i<childs.size(); i++){
        	XMLNode aNode = (XMLNode)childs.elementAt(i);
        	if ("#text".equals(aNode.getNodeName()))   	
        		continue;
        	
			String id =aNode.getAttrValue("id");
			//fall back to the referenced id
			if (id == null)
				id = aNode.getAttrValue("refId");
			// The full id is looked up here without dropping a dotted prefix, and a miss only
			// leaves the name and description columns empty.
			XMLNode dataNode = dataDictionary.findChildNode(id);

			TableTreeItem aItem = new TableTreeItem(item, SWT.NONE);			
			aItem.setText(id);
			if(dataNode != null && dataNode.getAttrValue("label")!= null)	//$NON-NLS-1$
				aItem.setText(1,dataNode.getAttrValue("label"));	//$NON-NLS-1$
			if(dataNode != null && dataNode.getAttrValue("desc")!= null)	//$NON-NLS-1$
				aItem.setText(2,dataNode.getAttrValue("desc"));	//$NON-NLS-1$
			
			//获得各数据节点的refData扩展属性			
			XMLNode aRefNode = new XMLNode();			
			if (!aNode.getNodeName().equals("dataCollection"))
				aRefNode.setNodeName("refData");
			else
				aRefNode.setNodeName("refColl");
			aRefNode.setAttrValue("refId", id);	//$NON-NLS-1$
			refNode.add(aRefNode);
			RefDataWrapper refDataWrapper = new RefDataWrapper(aNode, aRefNode, dataElement);
			refDataWrapper.setWrapperOwner(this);
			refDataWrapper.setDefaultValue();
			aItem.setData(refDataWrapper);
			refDataWrapper.setTableTreeItem(aItem);
			
			addDataElement(aItem, aNode, aRefNode);
		}
	}

	/**
	 * Detaches each selected row's node from its parent row's node, or from dataNode for a
	 * top-level row, then disposes the row; the root row is never deleted.
	 */
	final void deleteReqData(){
		TableTreeItem[] selects = reqTableTree.getSelection();
		if (selects.length == 0)
			return;		
		for (int i=0; i<selects.length; i++){
			TableTreeItem item = selects[i];
			// Disposing a row also disposes its child rows, so a selected child of a row removed
			// earlier in the loop is skipped here.
			if (item.isDisposed())
				continue;
			RefDataWrapper wrapper = (RefDataWrapper)item.getData();
			TableTreeItem parent = item.getParentItem();
			if (parent != null){
				RefDataWrapper aWrapper = (RefDataWrapper)parent.getData();
				aWrapper.getRefDataNode().remove(wrapper.getRefDataNode());				
			}else if (wrapper.getRefDataNode() == dataNode){
				continue;
			}else{
				dataNode.remove(wrapper.getRefDataNode());		
			}
			item.dispose();
		}
	}
	
	/**
	 * Moves the selected nodes into a new dataGroup placed where the first selected node was, then
	 * rebuilds the table and reselects the group; selecting the root row aborts silently, and rows
	 * under different parents abort with a warning.
	 */
	final void groupSelectedData(){
		//得到被选中的所有TableItem
		TableTreeItem[] selects = reqTableTree.getSelection();
		if (selects.length == 0)
			return;
		//判断所有item的父item是否同一，不同一返回
		TableTreeItem parent = selects[0].getParentItem();
		for (int i=0; i<selects.length; i++){
			if (((RefDataWrapper)selects[i].getData()).getRefDataNode() == dataNode)
				return;
			if (selects[i].getParentItem() != parent){
				MessageDialog.openWarning(getShell(),
		        		Messages.getString("HostDataPanel.Warning_1"), "You can only group data within same child node!"); //$NON-NLS-1$//$NON-NLS-2$
				return;
			}
		}

        // A null parent means the selection is the top-level rows themselves, whose XML parent is
        // dataNode.
        XMLNode pNode = dataNode;
        if (parent != null){
        	RefDataWrapper wrapper = (RefDataWrapper)parent.getData();
            pNode = wrapper.getRefDataNode();
        }
        
        //创建新的组节点，将选中节点move到该节点下. 
        XMLNode groupNode = new XMLNode("dataGroup");	//$NON-NLS-1$
		
		RefDataWrapper wrapper = (RefDataWrapper)selects[0].getData();
		XMLNode firstNode = wrapper.getRefDataNode();
		// The index is taken while firstNode is still in pNode; for children [a, b, c] with b and
		// c selected, idx is 1, the group is inserted at 1 and b and c then move into it, leaving
		// [a, G].
		int idx = pNode.getChilds().indexOf(firstNode);
		
        pNode.add(groupNode, idx);
        
		// Nodes go into the group in selection order, so the order inside the group follows the
		// order of the selection.
		for (int i=0; i<selects.length; i++){
			TableTreeItem item = selects[i];
			
			wrapper = (RefDataWrapper)item.getData();
			XMLNode aNode = wrapper.getRefDataNode();
			
			groupNode.add(aNode);
			pNode.remove(aNode);
		}
        
		// activateItem is cleared so that only a row built by the rebuild below can be reselected.
		activateNode = groupNode;
		activateItem = null;
		setHostAccessDataNode(dataNode);
		
        if (activateItem != null){
            TableTreeItem anItems[] = new TableTreeItem[1];
            anItems[0] = activateItem;
            reqTableTree.setSelection(anItems);
            reqTableTree.showItem(activateItem);
        }
        setActivateDataItem();
	}
	
	/**
	 * With zero or several rows selected the property panel keeps what it was showing.
	 */
	final void setActivateDataItem(){
		TableTreeItem[] selects = reqTableTree.getSelection();
		if (selects.length != 1)
			return;
		RefDataWrapper wrapper = (RefDataWrapper)selects[0].getData();
		editorBeanPropertyPanel.showWrapperProperties(wrapper);
	}
	
	private void showHostAccessAttribute(){
		refWrapper.setElement(element);
		editorBeanPropertyPanel.showWrapperProperties(refWrapper);		
	}
	
	//获得用户选择的数据
	private Vector selectData(){
		// Sources are tried in order: dropped text, then the data selector, then a modal dialog;
		// the result may be null, and addReqData then adds nothing.
		if(canDropData)
			return getDragDatas(dragSource);
		else{
			if (dataSelector != null)
				return dataSelector.getSelectedDatas();
			else{
				// The dialog gets the provider's data, the dictionary and the channel settings,
				// and its open result is taken as the selection.
				DataSelectDialog dlg = new DataSelectDialog(getShell(), SWT.NULL);
				if (dataProvider != null){
					dlg.setDatas(dataProvider.getDatas());
				}
				dlg.setDataDictionary(dataDictionary);
				dlg.setChannelSettings(channelSettings);
		
				Vector result = (Vector)dlg.open();
				return result;
			}
		}
	}

	public void dispose() {
		super.dispose();
	}
	
	protected void checkSubclass() {
		//Disable the check that prevents subclassing of 
		//SWT components
	}

	//根据包类型获得其属性列表
	private Vector getFmtAttributes(String pkgTypeId, String attrType){
		// Follows pkgTypeNode to the child found for pkgTypeId, then to its attrType child, and
		// wraps each element child in a new ElementAttribute; a missing step returns an empty
		// Vector, never null, so callers can loop without checking.
		Vector attributes = new Vector();
		
		XMLNode node = pkgTypeNode.findChildNode(pkgTypeId);
		if (node == null)
			return attributes;
		
		node = node.getChild(attrType);
		if (node == null)
			return attributes;
		
		Vector childs = node.getChilds();
        if(childs == null)
            return attributes;
        
        for (int i=0; i<childs.size(); i++){
        	XMLNode aNode = (XMLNode)childs.elementAt(i);
            if("#text".equals(aNode.getNodeName()))
                continue;
            
            ElementAttribute attr = new ElementAttribute(aNode);
            attributes.addElement(attr);
        }
		
		return attributes;
	}

	/**
	 * With one row selected, moves its node above the previous element sibling, skipping text
	 * nodes; e.g. for children [a, #text, b] with b at index 2, index 1 is text so idx becomes 1,
	 * index 0 is a so the loop stops and adjustNodeOrder(b, 0) runs, then the table is rebuilt and
	 * b reselected.
	 */
	final void moveUpSelectedData(){
		try{
			TableTreeItem[] items = reqTableTree.getSelection();
			if (items.length != 1)
				return;
	
			RefDataWrapper refDataWrapper = (RefDataWrapper)items[0].getData();
			XMLNode node = refDataWrapper.getRefDataNode();
			XMLNode pNode = node.getParent();
			
			int idx = pNode.getChilds().indexOf(node);
			// The first child has nowhere to move.
			if (idx == 0)
				return;

			do{
				XMLNode aNode = (XMLNode)pNode.getChilds().elementAt(idx-1);
				if ("#text".equals(aNode.getNodeName()))   	
					idx--;	
				else
					break;
			}while(idx > 0);
	
			pNode.adjustNodeOrder(node, idx-1);
			
			activateNode = node;
			activateItem = null;
			setHostAccessDataNode(dataNode);
			
			if (activateItem != null){
				TableTreeItem anItems[] = new TableTreeItem[1];
				anItems[0] = activateItem;
				reqTableTree.setSelection(anItems);
				reqTableTree.showItem(activateItem);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirror of moveUpSelectedData; for [a, #text, b] with a at 0, index 1 is text so idx becomes
	 * 1, index 2 is b so the loop stops and adjustNodeOrder(a, 2) runs.
	 */
	final void moveDownSelectedData(){
		try{
			TableTreeItem[] items = reqTableTree.getSelection();
			if (items.length != 1)
				return;
	
			RefDataWrapper refDataWrapper = (RefDataWrapper)items[0].getData();
			XMLNode node = refDataWrapper.getRefDataNode();
			XMLNode pNode = node.getParent();
			
			int idx = pNode.getChilds().indexOf(node);
			// The last child has nowhere to move.
			if (idx == pNode.getChilds().size()-1)
				return;
			
			do{
				XMLNode aNode = (XMLNode)pNode.getChilds().elementAt(idx+1);
				if ("#text".equals(aNode.getNodeName()))   	
					idx ++;
				else
					break;
			}while(idx < pNode.getChilds().size()-1);
				
	
			pNode.adjustNodeOrder(node, idx+1);
	
			activateNode = node;
			activateItem = null;
			setHostAccessDataNode(dataNode);
			
			if (activateItem != null){
				TableTreeItem anItems[] = new TableTreeItem[1];
				anItems[0] = activateItem;
				reqTableTree.setSelection(anItems);
				reqTableTree.showItem(activateItem);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public XMLNode getDataDictionary() {
		return dataDictionary;
	}

	public XMLNode getChannelSettings() {
		return channelSettings;
	}

	/**
	 * These WrapperOwner lookups return null because this panel provides no editor profile, common
	 * service, self-defined node, external resource or data type data.
	 */
	public EditorProfile getDataEditorProfile() {
		return null;
	}

	public XMLNode getCommonServiceNode() {
		return null;
	}

	public XMLNode getSelfDefineNode() {
		return null;
	}

	public XMLNode getExternResource() {
		return null;
	}

	public XMLNode getDataType() {
		return null;
	}

	public XMLNode getDataTypeDef() {
		return null;
	}
	
	/**
	 * Until this runs the table accepts no drops; afterwards text dropped on it is added like a
	 * selection from the Add button.
	 */
	public void creatDictDropTarget() {
		dropTarget = new DropTarget(reqTableTree.getTable(), DND.DROP_COPY
				| DND.DROP_MOVE);
		Transfer[] types = new Transfer[] { TextTransfer.getInstance()};
		dropTarget.setTransfer(types);
		dropTarget.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
			}
			public void dragOver(DropTargetEvent event) {
				// Each drag over the table is reported as a copy, whatever operation the source
				// offered.
				event.detail = DND.DROP_COPY;
			}

			public void drop(DropTargetEvent event) {
				TextTransfer transfer = TextTransfer.getInstance();
				
				if (transfer.isSupportedType(event.currentDataType))
				{
					// Everything up to the first ':' is cut off, so "src:a;b" becomes "a;b"; text
					// without ':' is kept whole.
					dragSource= (String) event.data;
					//去除不规范选择
					int idx=dragSource.indexOf(":");
					if(idx>=0)
						dragSource=dragSource.substring(idx+1);
					
					// The flag is set only for this addReqData call, and the finally resets it
					// even if the call throws, so later Add clicks use the selector or dialog
					// again.
					canDropData=true;
					try{
						addReqData();
					}finally{
						canDropData=false;
					}
				}
				
			}

		});
	}
	
	/**
	 * Splits the text at each ';', looks each part up in the dictionary and keeps only found
	 * nodes; null or empty text returns null; e.g. "a;b" takes "a" leaving "b", then takes "b"
	 * leaving "", which ends the loop.
	 */
	private Vector getDragDatas(String source){
		Vector dragDatas = new Vector();
		int idx =0;
		if(source!=null&&source.length()!=0){
			while(source.length()!=0){
				// Each pass takes one id together with its ';', if any, off the front of the string.
				idx = source.indexOf(";");
				if (idx < 0)
					idx = source.length();
				String dataId = source.substring(0,idx);
				// Math.min keeps the cut inside the string when the last id has no ';' after it,
				// so the remainder becomes empty instead of throwing.
				source =source.substring(Math.min(idx+1, source.length()));
				XMLNode dragData = dataDictionary.findChildNode(dataId);
				if(dragData!=null)
					dragDatas.add(dragData);
			}
		}else 
			return null;
		return dragDatas;
	}
}

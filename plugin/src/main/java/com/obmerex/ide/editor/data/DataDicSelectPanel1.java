/*
 * Shows, as a virtual SWT table, the element children of rootNode: data groups, refData references
 * whose refId is looked up in dataDictionary, and refCommData entries. Each row keeps a
 * RefDataWrapper as its item data, and set, add, mod, del and the drop handler all read the row's
 * node back from it. datas is filled by initshow and its index matches the table row index, which
 * show and edit rely on. Buttons and drag-and-drop change the XMLNode tree directly, and refresh
 * rebuilds the rows from that tree. getSelected turns the selected group rows into new refData
 * nodes for the caller.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * JFace和SWT的混合使用.注意MessageDialog使用
 *
 */
public class DataDicSelectPanel1 extends Composite implements TrxDataPanelActivityListener {
	
	private DropTarget dropTarget;
	private Table table;
	private Text txtNm;
	private Text txtId;
	private Combo cmbAcc;
	private Text txtInv;
	protected Shell shell;
    /**
     * Non-text children of rootNode in table order; index i here is table row i.
     */
    Vector datas;
    /**
     * Node whose children become the table rows; it must be set before initshow runs.
     */
    public XMLNode rootNode;
    /**
     * Lookup source for refId values; must be set before refData rows are painted or items are
     * dropped.
     */
    public XMLNode dataDictionary;
    Button btset;
    Button btedit;
    Button btadd;
    Button btmod;
    Button btdel;
	/**
	 * Created in both layouts, so getSelected can read it whether or not the panel is editable.
	 */
	Button ckIc;
	
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public DataDicSelectPanel1(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the composite without a parent
	 */
	public DataDicSelectPanel1() {
        // Builds no child widgets here; open creates its own shell and contents for standalone
        // use.
        super(new Shell(), SWT.NONE);
    }

	/**
	 * editable decides whether the edit fields and group buttons are built; the access argument is
	 * not read.
	 */
	public DataDicSelectPanel1(Composite parent, boolean editable, boolean access, int style) {
		super(parent, style);
		createContents(parent, editable);
	}

	/**
	 * 获得所选择的datas.
	 * @return
	 */
	public Vector getSelectedDatas()
	{
		return getSelected();
	}
	
	/**
	 * 设置数据字典
	 * @param d
	 */
	public void setDataDictionary(XMLNode d)
	{
		dataDictionary = d;
	}
	
    public void setDataDictionaryEditorProfile(EditorProfile profile) {
    }

	public void setAccess(boolean flag)
	{
		
	}
	
	/**
	 * Appends each entry to the access combo rather than replacing earlier entries; does nothing
	 * in read-only mode, where cmbAcc was never created.
	 */
	public void setAccessMode(String[] list)
	{
       if(cmbAcc==null){
    	   return;
       }
       for(int i=0;i<list.length;i++){
    	   cmbAcc.add(list[i]);
       }
	}
	
	/**
	 * Replaces the row source and rebuilds datas and the item count at once, so dataDictionary
	 * should already be set.
	 */
	public void setDataXMLNode (XMLNode datasNode)
	{
		rootNode = datasNode;
		initshow();
	}

	/**
	 * Needs the table to exist, so call it after the contents are created; dropped text is read as
	 * a list of dictionary ids.
	 */
	public void creatDictDropTarget() {
        dropTarget = new DropTarget(table, DND.DROP_MOVE | DND.DROP_COPY);
        Transfer[] types = new Transfer[] { TextTransfer.getInstance()};
        dropTarget.setTransfer(types);
        dropTarget.addDropListener(new DropTargetAdapter() {
            public void dragEnter(DropTargetEvent event) {
            }
            public void dragOver(DropTargetEvent event) {
                // Forcing a copy keeps the drag source from removing its own data after the drop.
                event.detail = DND.DROP_COPY;
            }
            public void drop(DropTargetEvent event) {
                TextTransfer transfer = TextTransfer.getInstance();
                if(transfer.isSupportedType(event.currentDataType)){
                	String source = (String)event.data;
                    // Drops everything up to and including the first colon, e.g. "dict:a;b"
                    // becomes "a;b".
                    int idx = source.indexOf(":");
                    if(idx>=0){
                        source = source.substring(idx+1);
                    }
                	// access is passed as null, so new references get an empty access value.
                	Vector dragDatas= getDragDatas(source);
                	addDataElement(dragDatas, null);
                }
           }
        });
    }

    /**
     * Splits a semicolon list into dictionary nodes; returns null for empty input and silently
     * drops ids the dictionary does not contain.
     */
    final Vector getDragDatas(String source) {
    	Vector dragDatas= new Vector();
    	if(source == null||source.length()==0)
    		return null;
    	// Adding a trailing separator lets the loop treat every id alike: "a;b" becomes "a;b;",
    	// yielding "a" then "b" until the string is empty.
    	if(!source.endsWith(";")){
    		source += ";";
    	}
    	int idx = 0;
    	while(source.length() != 0 ){
    		idx = source.indexOf(";");
            String dataId = source.substring(0,idx);
            source = source.substring(idx+1);
            // An empty segment, as in "a;;b", is looked up as the id "" and normally finds
            // nothing.
            XMLNode dragData = dataDictionary.findChildNode(dataId);
            if(dragData!=null){
            	dragDatas.add(dragData);
            }
    	}
    	return dragDatas;
    }
    
    /**
     * Adds one refData child per dragged node under the single selected row's node, normally a
     * data group; no or multiple selected rows mean nothing is added.
     */
    final void addDataElement(Vector dragDatas,String access){
    	if(dragDatas==null||dragDatas.size()<1){
    		return;
    	}
    	if(access == null){
    		access = "";
    	}
    	// The table is not refreshed here, so new children appear only after a later refresh.
    	TableItem[] items = table.getSelection();
    	if(items.length != 1){
    		return;
    	}
    	RefDataWrapper refWrapper = (RefDataWrapper)items[0].getData();
    	XMLNode aNode = refWrapper.getRefDataNode();
    	XMLNode pNode = aNode;
    	for(int i=0;i<dragDatas.size();i++){
    		XMLNode node = (XMLNode)dragDatas.elementAt(i);
    		// Whitespace text nodes are skipped.
    		if("#text".equals(node.getNodeName()))
    			continue;
    		// A node already referenced by refId under this parent is reported and skipped, while
    		// the rest of the list is still added.
    		if(pNode.getChildNode("refId", node.getAttrValue("id"))!=null)
    		{
    			MessageDialog.openError(getShell(),"错误","数据["+node.getAttrValue("id")+"]已经定义在本构件中.");
    			continue;
    		}
    		XMLNode refNode = new XMLNode();
    		refNode.setNodeName("refData");
    		refNode.setAttrValue("refId", node.getAttrValue("id"));
    		refNode.setAttrValue("access",access);
    		// The reference takes its initial defaultValue from the dictionary entry.
    		refNode.setAttrValue("defaultValue", node.getAttrValue("defaultValue"));
    		pNode.add(refNode);
    	}
    }

	/**
	 * Runs the panel as a standalone window on the default display.
	 */
	public static void main(String[] args) {
		try {
			DataDicSelectPanel1 window = new DataDicSelectPanel1();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Open the window.
	 */
	public void open() {
		// Builds a separate shell and pumps its event loop until that shell is closed.
		final Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// Mirrors the editable layout of createContents(Composite, boolean) but inside a new
		// top-level shell.
		shell = new Shell();
		shell.setLayout(new FillLayout());
		shell.setSize(500, 375);
		shell.setText("SWT Application");

		final Composite cms_ddsp = new Composite(shell, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		cms_ddsp.setLayout(gridLayout);

		final CLabel label_1 = new CLabel(cms_ddsp, SWT.NONE);
		label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label_1.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(), "images/operation.gif"));
		label_1.setText("数据定义");

		// SWT.VIRTUAL makes rows fill lazily through SetData events, handled by show(Event).
		table = new Table(cms_ddsp, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Columns and listeners must be added before any item count is set.
		init();

		ckIc = new Button(cms_ddsp, SWT.CHECK);
		ckIc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		ckIc.setText("引用为iColl");

		final Composite composite_1 = new Composite(cms_ddsp, SWT.NONE);
		final GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 6;
		composite_1.setLayout(gridLayout_1);

		final Label label = new Label(composite_1, SWT.NONE);
		label.setText("初始值");

		txtInv = new Text(composite_1, SWT.BORDER);
		txtInv.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label_2 = new Label(composite_1, SWT.NONE);
		label_2.setText("访问方式");

		cmbAcc = new Combo(composite_1, SWT.NONE);
		cmbAcc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		btset = new Button(composite_1, SWT.NONE);
		btset.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	set();
	        }
		});
		btset.setText("设置");

		btedit = new Button(composite_1, SWT.NONE);
		btedit.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	edit();
	        }
		});
		btedit.setText("编辑选定分组");

		final Composite composite_2 = new Composite(cms_ddsp, SWT.NONE);
		final GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 7;
		composite_2.setLayout(gridLayout_2);

		final Label label_3 = new Label(composite_2, SWT.NONE);
		label_3.setText("分组ID");

		txtId = new Text(composite_2, SWT.BORDER);
		txtId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label_4 = new Label(composite_2, SWT.NONE);
		label_4.setText("分组名称");

		txtNm = new Text(composite_2, SWT.BORDER);
		txtNm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		btadd = new Button(composite_2, SWT.NONE);
		btadd.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	add();
	        }
		});
		btadd.setText("添加分组");

		btmod = new Button(composite_2, SWT.NONE);
		btmod.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	mod();
	        }
		});
		btmod.setText("更新分组");

		btdel = new Button(composite_2, SWT.NONE);
		btdel.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	del();
	        }
		});
		btdel.setText("删除分组");
	}

	/**
	 * Writes the combo's access and the initial-value field into the single selected row's node
	 * and updates its icon (column 2) and value text (column 3) in place.
	 */
	public void set()
	{
		TableItem[] items = table.getSelection();
    	if(items.length != 1){
    		return;
    	}
    	RefDataWrapper refWrapper = (RefDataWrapper)items[0].getData();
    	XMLNode node = refWrapper.getRefDataNode();
    	boolean isCollection = false;
    	// A row counts as a collection when its dictionary node is a dataCollection or the row
    	// itself is a group.
    	if(refWrapper.getDataNode()!=null && refWrapper.getDataNode().getNodeName().equals("dataCollection")){
        	isCollection = true;
    	}
    	if("dataGroup".equals(node.getNodeName())){
        	isCollection = true;
    	}
    	// An empty combo leaves the existing access attribute unchanged.
    	String access = cmbAcc.getText();
    	if(access.length()!=0){
    		node.setAttrValue("access",access);
    		items[0].setImage(2, getDataImages(access));
    	}
    	String value = txtInv.getText();
    	// Collections and groups never receive a defaultValue; the field's text is ignored for
    	// them.
    	if(!isCollection){
    		node.setAttrValue("defaultValue", value);
    		items[0].setText(3, value);
    	}
	}
	
	/**
	 * Appends a new dataGroup with the typed id and name to rootNode, warning and stopping when
	 * the id is empty or getChildNode(groupId) already finds a child.
	 */
	public void add()
	{
		String groupId = txtId.getText();
		String groupName = txtNm.getText();
		if(groupId.length() == 0){
			MessageDialog.openWarning(getShell(),com.obmerex.ide.visualeditor.Messages.getString("HostDataPanel.Warning_1"),com.obmerex.ide.visualeditor.Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
			return ;
		}
		XMLNode pNode = rootNode;
		XMLNode aNode = pNode.getChildNode(groupId);
		if(aNode!=null){
			MessageDialog.openWarning(getShell(),com.obmerex.ide.visualeditor.Messages.getString("HostDataPanel.Warning_1"),com.obmerex.ide.visualeditor.Messages.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));
			return;
		}
		XMLNode groupNode = new XMLNode("dataGroup");
		groupNode.setAttrValue("id", groupId);
		groupNode.setAttrValue("name", groupName);
		pNode.add(groupNode);
		// A non-negative argument keeps the current selection across the rebuild.
		refresh(1);
	}
	
	/**
	 * Rebuilds all rows from rootNode and restores the scroll position; det >= 0 also restores the
	 * selected indices, while a negative det leaves nothing selected.
	 */
	public void refresh(int det){
		int []idx = null;
		int top = table.getTopIndex();
		if(det>=0) {
			idx = table.getSelectionIndices();
			table.removeAll();
			this.initshow();
			table.setTopIndex(top);
			table.setSelection(idx);
		}
		else{
			// Used after deletion, where old selection indices no longer point at the same rows.
			try{
				table.removeAll();
				this.initshow();
				table.setTopIndex(top);
			}	catch(Exception e){
				e.printStackTrace();
			}
		}
    }

	/**
	 * Renames the single selected group to the typed id and name, updating its row text without a
	 * full refresh.
	 */
	public void mod()
	{
	   	String groupId = txtId.getText();
	   	String groupName = txtNm.getText();
	   	if(groupId.length() == 0){
			MessageDialog.openWarning(getShell(),com.obmerex.ide.visualeditor.Messages.getString("HostDataPanel.Warning_1"),com.obmerex.ide.visualeditor.Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
			return ;
	   	}
    	TableItem[] selects = table.getSelection();
    	if(selects.length != 1) return;
    	RefDataWrapper refWrapper = (RefDataWrapper)selects[0].getData();
    	XMLNode node = refWrapper.getRefDataNode();
        // Only group rows can be renamed; other rows are left as they are.
        if(!"dataGroup".equals(node.getNodeName())) return;
        // Finding the group itself is allowed, so saving the same id with a new name is accepted.
        XMLNode aNode = node.getParent().getChildNode(groupId);
        if(aNode!=null&&aNode != node){
			MessageDialog.openWarning(getShell(),com.obmerex.ide.visualeditor.Messages.getString("HostDataPanel.Warning_1"),com.obmerex.ide.visualeditor.Messages.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));
			return ;
        }
    	node.setAttrValue("id", groupId);
    	node.setAttrValue("name", groupName);
    	selects[0].setText(groupId);
    	selects[0].setText(1, groupName);
	}

	/**
	 * Removes every selected row's node from its parent, except nodes whose parent is a refData
	 * node, then rebuilds the table with no selection.
	 */
	public void del()
	{
		TableItem[] selItems = table.getSelection();
		for(int i=0;i<selItems.length;i++){
    		RefDataWrapper refWrapper = (RefDataWrapper)selItems[i].getData();
    		XMLNode refNode = refWrapper.getRefDataNode();
    		XMLNode pNode = refNode.getParent();
    		if(pNode!=null&&!pNode.getNodeName().equals("refData")){
        		pNode.remove(refNode);
    		}
    	}
		refresh(-2);
	}

	/**
	 * Opens an edit window on the node of the single selected row; fired by the edit button and by
	 * the table's default selection, typically a double-click or Enter.
	 */
	public void edit()
	{
		int[] idx = table.getSelectionIndices();
		if (idx.length != 1)
			return;
		// Works because datas index equals the table row index.
		XMLNode n = (XMLNode) datas.get(idx[0]);
		CommonDataEditWindow window = new CommonDataEditWindow();
		window.setVal(n, dataDictionary);
		window.open();
	}
	
	/**
	 * Fills a block of up to 64 rows starting at the requested index, e.g. index 100 with 130 rows
	 * fills rows 100 to 129.
	 */
	public void show(Event event) {
		int end = event.index + 64;
		if (end > datas.size()) end = datas.size();
		for (int i = event.index; i < end; i++) {
			TableItem ti = table.getItem(i);
			show(i, ti);
		}
	}

	/**
	 * Fills one row as column 0 id, 1 name or label, 2 access icon, 3 initial value, 4
	 * description, and attaches the RefDataWrapper that the edit actions read back.
	 */
	public void show(int idx, TableItem item) {
		XMLNode aNode = (XMLNode) datas.get(idx);
		String nn = aNode.getNodeName();
		// Group rows show their own attributes and carry no dictionary node.
		if ("dataGroup".equals(nn)) {
			RefDataWrapper refWrapper = new RefDataWrapper(null, aNode, null);
			if (aNode.getAttrValue("id") != null)
				item.setText(aNode.getAttrValue("id"));
			else
				item.setText("dataGroup");
			if (aNode.getAttrValue("name") != null)
				item.setText(1, aNode.getAttrValue("name"));

			item.setImage(getDataImages("dataGroup"));
			if(aNode.getAttrValue("access") != null){
                item.setImage(2, getDataImages(aNode.getAttrValue("access")));
			}

			if (aNode.getAttrValue("desc") != null)
				item.setText(4, aNode.getAttrValue("desc"));

			item.setData(refWrapper);
		} else if (!"refCommData".equals(nn)) {
			// Reference rows take id, label, type icon and description from the dictionary entry,
			// but access and default value from the reference itself.
			String refId = aNode.getAttrValue("refId");
			XMLNode dataNode = dataDictionary.findChildNode(refId);
			// An unknown refId gets a placeholder node with an empty name, so the row shows the id
			// with no type icon.
			if (dataNode == null) {
				dataNode = new XMLNode("");
				dataNode.setAttrValue("id", refId);
			}
			RefDataWrapper refWrapper = new RefDataWrapper(dataNode, aNode, null);

			item.setText(dataNode.getAttrValue("id"));
			if (dataNode.getAttrValue("label") != null)
				item.setText(1, dataNode.getAttrValue("label"));
			item.setImage(getDataImages(dataNode.getNodeName()));

			String access = aNode.getAttrValue("access");
			if (access != null && access.length() != 0 ){
                item.setImage(2, getDataImages(access));
			}

			String dfValue = aNode.getAttrValue("defaultValue");
			if(dfValue==null) dfValue = "";
            item.setText(3, dfValue);
			if (dataNode.getAttrValue("desc") != null)
				item.setText(4, dataNode.getAttrValue("desc"));
			item.setData(refWrapper);
		} else {
			// refCommData rows get a wrapper but no text, so they appear blank.
			item.setData(new RefDataWrapper(null, aNode, null));
		}

	}

	/**
	 * Builds the five columns from two parallel arrays, which must stay the same length, and
	 * routes both table events through one listener.
	 */
	public void init() {
        String [] colsName = new String [] {
        		"数据ID",
        		"数据名称",
                "",
                "初始值",
                "描述",
        };
        int [] colsWidth = new int [] {
                100,
                100,
                20,
                100,
                100,
        };
		for(int i = 0;i < colsName.length;i++){
			final TableColumn tc = new TableColumn(table,SWT.NONE);
			tc.setText(colsName[i]);
			tc.setWidth(colsWidth[i]);
		}
		// SetData comes from the virtual table; DefaultSelection opens the editor.
		Listener paintListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.DefaultSelection:
				edit();
					break;
				case SWT.SetData:
					show(event);
				break;
				}
			}
		};

		table.addListener(SWT.DefaultSelection, paintListener);
		table.addListener(SWT.SetData, paintListener);
    }

	/**
	 * Rebuilds datas from rootNode's children, reusing the existing vector.
	 */
	public void initshow() {
    	if(datas!=null) datas.clear();
    	else datas = new Vector();
        Vector v = rootNode.getChilds();
        for(int i = 0;i < v.size();i++){
    		XMLNode n = (XMLNode)v.get(i);
    		String nn = n.getNodeName();
    		if("#text".equals(nn))
    			continue;
    		datas.add(n);
    	}
        // Setting the count discards nothing in the tree; the virtual table then asks for rows
        // through SetData.
        table.setItemCount(datas.size());
    }

	/**
	 * Builds the layout directly on this composite; in read-only mode only the title, table and
	 * iColl check box exist, and the edit fields and buttons stay null.
	 */
	protected void createContents(Composite parent, boolean editable) {
		final GridLayout gridLayout = new GridLayout();
		this.setLayout(gridLayout);
		final Composite cms_ddsp = this;

		final CLabel label_1 = new CLabel(cms_ddsp, SWT.NONE);
		label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label_1.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(), "images/operation.gif"));
		label_1.setText("数据定义");

		table = new Table(cms_ddsp, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		init();
		if (!editable) {
			
			ckIc = new Button(cms_ddsp, SWT.CHECK);
			ckIc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			ckIc.setText("引用为iColl");
			return;
		}

		final Composite composite_1 = new Composite(cms_ddsp, SWT.NONE);
		final GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 6;
		composite_1.setLayout(gridLayout_1);

		final Label label = new Label(composite_1, SWT.NONE);
		label.setText("初始值");

		txtInv = new Text(composite_1, SWT.BORDER);
		txtInv.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label_2 = new Label(composite_1, SWT.NONE);
		label_2.setText("访问方式");

		cmbAcc = new Combo(composite_1, SWT.NONE);
		cmbAcc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		btset = new Button(composite_1, SWT.NONE);
		btset.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	set();
	        }
		});
		btset.setText("设置");

		btedit = new Button(composite_1, SWT.NONE);
		btedit.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	edit();
	        }
		});
		btedit.setText("编辑选定分组");

		final Composite composite_2 = new Composite(cms_ddsp, SWT.NONE);
		final GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.numColumns = 7;
		composite_2.setLayout(gridLayout_2);

		final Label label_3 = new Label(composite_2, SWT.NONE);
		label_3.setText("分组ID");

		txtId = new Text(composite_2, SWT.BORDER);
		txtId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label_4 = new Label(composite_2, SWT.NONE);
		label_4.setText("分组名称");

		txtNm = new Text(composite_2, SWT.BORDER);
		txtNm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		btadd = new Button(composite_2, SWT.NONE);
		btadd.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	add();
	        }
		});
		btadd.setText("添加分组");

		btmod = new Button(composite_2, SWT.NONE);
		btmod.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	mod();
	        }
		});
		btmod.setText("更新分组");

		btdel = new Button(composite_2, SWT.NONE);
		btdel.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	        	del();
	        }
		});
		btdel.setText("删除分组");
	}

	/**
	 * Returns one new refData node per selected group row, holding the group id and an icoll flag
	 * of "true" or "false" from the check box; rows that are not groups are ignored.
	 */
	public Vector getSelected() {
		Vector rtd = new Vector();
		String icoll = "false";
		// Without the check box the flag stays "false".
		if (ckIc != null && ckIc.getSelection())
			icoll = "true";
		TableItem[] selectItems = table.getSelection();
		for (int i = 0; i < selectItems.length; i++) {
			TableItem selectedItem = selectItems[i];
			RefDataWrapper refWrapper = (RefDataWrapper)selectedItem.getData();
			XMLNode aNode = refWrapper.getRefDataNode();
			if ("dataGroup".equals(aNode.getNodeName())) {
				XMLNode newNode = new XMLNode("refData");
				newNode.setAttrValue("id", aNode.getAttrValue("id"));
				newNode.setAttrValue("icoll", icoll);
				rtd.addElement(newNode);
			}
		}
		return rtd;
	}

    /**
     * Maps an access mode or node type to its icon, ignoring case; any other value, including null
     * or empty, gives null and so no icon.
     */
    public Image getDataImages(String type){
        if("private".equalsIgnoreCase(type)) {
            return ResourceManager.getImage(TrxDataPanel.class, "/images/data/private.gif");
        }
        if("templet".equalsIgnoreCase(type)) {
            return ResourceManager.getImage(TrxDataPanel.class, "/images/data/templet.gif");
        }    
        if("common".equalsIgnoreCase(type)) {
            return ResourceManager.getImage(TrxDataPanel.class, "/images/data/common.gif");
        }
        if("session".equalsIgnoreCase(type)) {
            return ResourceManager.getImage(TrxDataPanel.class, "/images/data/session.gif");
        }
        if("dataElement".equalsIgnoreCase(type)) {
            return ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataElement.gif");
        }
        if("dataGroup".equalsIgnoreCase(type)) {
            return ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataGroup.gif");
        }
        if("dataCollection".equalsIgnoreCase(type)) {
            return ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataCollection.gif");
        }
        return null;
    }

	/**
	 * Copies a group's id, name, default value and access into the edit fields; activated nodes
	 * that are not groups leave the fields unchanged.
	 */
	public void itemActivated(XMLNode node) {
    	String nodeName = node.getNodeName();
        if("refCommData".equals(nodeName))
            return;
        if("dataGroup".equals(nodeName)){
        	String groupId = node.getAttrValue("id");
        	String groupName = node.getAttrValue("name");
        	// Missing id or name become empty strings, so the fields are cleared rather than
        	// keeping the previous group's text.
        	if(groupId == null)groupId = "";
        	if(groupName == null)groupName = "";
    		txtId.setText(groupId);
    		txtNm.setText(groupName);
    		if(node.getAttrValue("defaultValue")!= null)
    		    txtInv.setText(node.getAttrValue("defaultValue"));
    		if(node.getAttrValue("access")!= null)
        		cmbAcc.setText(node.getAttrValue("access"));
        }
    }
	
	/**
	 * Only delegates to the Composite disposal, which also disposes the child widgets.
	 */
	public void dispose(){
		super.dispose();
	}

	/**
	 * Returns the live vector, which initshow clears and refills on each rebuild.
	 */
	public Vector getDatas() {
		return datas;
	}
}

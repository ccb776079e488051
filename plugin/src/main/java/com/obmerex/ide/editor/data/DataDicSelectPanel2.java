/*
 * Lets the user edit groups of data references stored under an XML root node. A virtual table
 * lists the root's child nodes; a tree lists the refData children of the selected group, and an
 * embedded dictionary panel supplies elements to link into that group. setDataXMLNode does the
 * build in order: outer layout, then the tree and dictionary panel, then table columns and
 * listeners, then the row list. After that the table fills its rows on demand from `datas`. Button
 * handlers change `rootNode` or the shown group `root` directly, and the table is redrawn through
 * refresh.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.visualeditor.Messages;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Rows are backed by `datas`; row data is a RefDataWrapper, which the group handlers read back to
 * find the wrapped node.
 */
public class DataDicSelectPanel2 extends Composite implements TrxDataPanelActivityListener {
	private Text txtNm;
	private Text txtId;
	private Table table;
	protected Shell shell;
	private Tree tree;
	/**
	 * Group whose refData children the tree shows; set only by show, and read by del and link.
	 */
	public XMLNode root;
	public NewDataDictionaryPanel dataDictionaryPanel;
	Composite composite_4 ;
	Composite cpsParent ;
	/**
	 * Stored by setAccessMode and not read anywhere in this class.
	 */
	public String[] accList;
	private DropTarget dropTarget;

	/**
	 * Non-text children of rootNode in table order; index i here is table row i.
	 */
	Vector datas;
	/**
	 * Node whose children are the table rows and to which addg appends new groups.
	 */
	public XMLNode rootNode;

	/**
	 * Builds a standalone shell and runs its event loop through open.
	 */
	public static void main(String[] args) {
		try {
			DataDicSelectPanel2 window = new DataDicSelectPanel2();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	* Open the window.
	*/
	public void open() {
		// Blocks in the SWT dispatch loop until the shell is closed.
		Display display = Display.getDefault();
		createContentsg();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Creates the shell and fills it with the group side only; init and createContents are not
	 * called on this path.
	 */
	protected void createContentsg() {
		shell = new Shell();
		shell.setLayout(new FillLayout());
		shell.setSize(659, 375);
		shell.setText("SWT Application");
		createContentsg(shell,true);
	}
	
	public DataDicSelectPanel2(Composite parent, int style) {
		super(parent, style);
	}
	public DataDicSelectPanel2() {
		this(null, SWT.NONE);
	}
	/**
	 * Only this constructor sets cpsParent, which setDataXMLNode builds into, so panels used
	 * through setDataXMLNode need it.
	 */
	public DataDicSelectPanel2(Composite parent, boolean het, boolean isref, int flags) {
		super(parent, flags);
		cpsParent = this ;
	}
	
	public Vector getSelectedDatas() {
		return getSelected();
	}
	
	/**
	 * Dictionary used to resolve refId values; it must be set before setDataXMLNode, because
	 * createContents hands it to the dictionary panel.
	 */
	public XMLNode dataDictionary;
	public void setDataDictionary(XMLNode dd) {
		dataDictionary = dd ;
	}
	
	public void setDataDictionaryEditorProfile(EditorProfile editorProp) {};
	public void setAccess(boolean isAccess) {};
	public void setAccessMode(String[] ac) {
		accList = ac;
	};
	/**
	 * Builds the whole panel and loads the rows; calling it more than once adds a second set of
	 * widgets to cpsParent.
	 */
	public void setDataXMLNode(XMLNode dl) {
		rootNode = dl ;
		createContentsg(cpsParent,true);
		createContents(composite_4);
		init();
		initshow();
	}
	
	
	/**
	 * Lays out the group table and its ID/name fields and buttons in the left sash pane, and
	 * creates composite_4 as the empty right pane that createContents fills.
	 */
	public void createContentsg(Composite parent, boolean het) {
		parent.setLayout(new FillLayout());
		Composite composite = new Composite(parent, SWT.NONE);
		FillLayout fl_composite = new FillLayout();
		composite.setLayout(fl_composite);
		SashForm sashForm = new SashForm(composite, SWT.NONE);
		Composite composite_1 = new Composite(sashForm, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout();
		composite_1.setLayout(gl_composite_1);
		CLabel cTT = new CLabel(composite_1, SWT.NONE);
		cTT.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(),
		"images/operation.gif"));
		cTT.setText("数据集合定义");
		table = new Table(composite_1,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.VIRTUAL);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite composite_2 = new Composite(composite_1, SWT.NONE);
		GridLayout gl_composite_2 = new GridLayout();
		gl_composite_2.numColumns = 6;
		composite_2.setLayout(gl_composite_2);
		Label lbID = new Label(composite_2, SWT.NONE);
		lbID.setText("分组ID");
		txtId = new Text(composite_2, SWT.BORDER);
		txtId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label lbNm = new Label(composite_2, SWT.NONE);
		lbNm.setText("分组名称");
		txtNm = new Text(composite_2, SWT.BORDER);
		txtNm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Composite composite_3 = new Composite(composite_1, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		GridLayout gl_composite_3 = new GridLayout();
		gl_composite_3.numColumns = 4;
		composite_3.setLayout(gl_composite_3);
		Button butAddg = new Button(composite_3, SWT.NONE);
		butAddg.setText("添加分组");
		butAddg.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addg();
			}
		});
		Button butDelg = new Button(composite_3, SWT.NONE);
		butDelg.setText("删除分组");
		butDelg.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				delg();
			}
		});
		Button button_3 = new Button(composite_3, SWT.NONE);
		button_3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				link();
			}
		});
		button_3.setText("添加字段");
		Button button_2 = new Button(composite_3, SWT.NONE);
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				del();
			}
		});
		button_2.setText("删除字段");

		composite_4 = new Composite(sashForm, SWT.NONE);
		FillLayout gl_composite_4 = new FillLayout();
		composite_4.setLayout(gl_composite_4);
		sashForm.setWeights(new int[] { 1, 1 });

	}
	/**
	 * Splits the right pane vertically into the detail tree (weight 3) and a
	 * NewDataDictionaryPanel (weight 5), whose selection link reads.
	 */
	protected void createContents(Composite par) {
		Composite parent = new Composite(par, SWT.NONE);
		FillLayout fl_parent = new FillLayout();
		parent.setLayout(fl_parent);
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		Composite composite = new Composite(sashForm, SWT.NONE);
		GridLayout gl_composite = new GridLayout();
		composite.setLayout(gl_composite);
		CLabel lbTT = new CLabel(composite, SWT.NONE);
		lbTT.setText("集合数据明细");
		tree = new Tree(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TreeColumn newColumnTreeColumn = new TreeColumn(tree, SWT.NONE);
		newColumnTreeColumn.setWidth(250);
		newColumnTreeColumn.setText("数据ID");
		TreeColumn newColumnTreeColumn_1 = new TreeColumn(tree, SWT.NONE);
		newColumnTreeColumn_1.setWidth(250);
		newColumnTreeColumn_1.setText("数据名称");
		Composite composite_3 = new Composite(sashForm, SWT.NONE);
		FillLayout gl_composite_3 = new FillLayout();
		composite_3.setLayout(gl_composite_3);
		
		dataDictionaryPanel = new NewDataDictionaryPanel(composite_3, false, SWT.NONE);
		dataDictionaryPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		dataDictionaryPanel.setDataTypeDefNode(new XMLNode());
		dataDictionaryPanel.setDataDictionary(dataDictionary);
		
		sashForm.setWeights(new int[] { 3, 5 });
		
		lbTT.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataGroup.gif"));
		
	}
	
	/**
	 * Acts only when exactly one row is selected. It rebuilds the tree from that row's refData
	 * children, each looked up in dataDictionary by refId; a child whose refId is not found gets
	 * no tree item. Each tree item carries its refData node so del can remove it.
	 */
	public void show() {
		int[] idx = table.getSelectionIndices();
		if (idx.length != 1) {
			return;
		}
		tree.removeAll();
		root = (XMLNode) datas.get(idx[0]);
		Vector v = root.getChilds();
		for (int i = 0; i < v.size(); i++) {
			XMLNode n = (XMLNode) v.get(i);
			if ("refData".equals(n.getNodeName())) {
				String id = n.getAttrValue("refId");
				XMLNode r = dataDictionary.findChildNode(id);
				if (r != null) {
					String nm = r.getAttrValue("label");
					TreeItem ti = new TreeItem(tree, SWT.NONE);
					ti.setText(new String [] {id , nm});
					ti.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataElement.gif"));
					ti.setData(n);
				}
			}
		}
	}

	/**
	 * Removes each selected tree item's refData node from the shown group, then disposes the item;
	 * the table is not refreshed.
	 */
	public void del() {
		TreeItem [] ti = tree.getSelection();
		for (int i = 0; i < ti.length; i++) {
			XMLNode n = (XMLNode)ti[i].getData();
			root.remove(n);
			ti[i].dispose();
		}
	}
	/**
	 * Adds a refData child to the shown group for each selected dictionary node named dataElement.
	 * It skips an element when root.getChildNode("refId", id) already returns a node. The last
	 * item added is selected.
	 */
	public void link() {
		Vector v = dataDictionaryPanel.getSelectedDatas();
		TreeItem ti = null;
		for (int i = 0; i < v.size(); i++) {
			XMLNode n = (XMLNode) v.get(i);
			if ("dataElement".equals(n.getNodeName())) {
				XMLNode anode = new XMLNode("refData");
				String id = n.getAttrValue("id");
				if (root.getChildNode("refId", id) == null) {
					String nm = n.getAttrValue("label");	
					anode.setAttrValue("refId", id);
					anode.setAttrValue("label", nm);
					root.add(anode);
					ti = new TreeItem(tree, SWT.NONE);
					ti.setText(new String [] {id , nm});
					ti.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/data/dataElement.gif"));
					ti.setData(anode);
				}
			}
		}
		if (ti != null) {
			tree.setSelection(ti);
		}
	}

	/**
	 * Rejects an empty ID or one for which rootNode.getChildNode(groupId) returns a node, showing
	 * a warning and changing nothing. Otherwise it appends a dataGroup node with id and name,
	 * rebuilds the rows, and selects the last row.
	 */
	public void addg() {
		String groupId = txtId.getText();
		String groupName = txtNm.getText();
		if (groupId.length() == 0) {
			MessageDialog
					.openWarning(
							this.getShell(),
							Messages
									.getString("HostDataPanel.Warning_1"),
							Messages
									.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
			return;
		}
		XMLNode pNode = rootNode ;
		XMLNode aNode = pNode.getChildNode(groupId);
		if (aNode != null) {
			MessageDialog
					.openWarning(
							this.getShell(),
							Messages
									.getString("HostDataPanel.Warning_1"),
							Messages
									.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));
			return;
		}
		XMLNode groupNode = new XMLNode("dataGroup");
		groupNode.setAttrValue("id", groupId);
		groupNode.setAttrValue("name", groupName);
		pNode.add(groupNode);
		refresh(1);
		// setSelection runs inside a try, so an exception from it is printed rather than passed
		// on.
		try {
			table.setSelection(datas.size() - 1);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds `datas` and the table item count while keeping the scroll position. A non-negative
	 * det also restores the old selection indices. A negative det drops the selection, which delg
	 * uses because after a removal the old indices can point at shifted rows.
	 */
	public void refresh(int det) {
		int[] idx = null;
		int top = table.getTopIndex();
		if (det >= 0) {
			idx = table.getSelectionIndices();
			table.removeAll();
			initshow();
			table.setTopIndex(top);
			table.setSelection(idx);
		} else {
			try {
				table.removeAll();
				initshow();
				table.setTopIndex(top);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Renames the single selected group in place. The duplicate check lets the found node be the
	 * group itself, so keeping the same ID passes. Only the visible cells 0 and 1 are updated;
	 * `datas` is not rebuilt.
	 */
	public void mod() {
		String groupId = txtId.getText();
		String groupName = txtNm.getText();
		if (groupId.length() == 0) {
			MessageDialog
					.openWarning(
							this.getShell(),
							Messages
									.getString("HostDataPanel.Warning_1"),
							Messages
									.getString("DataDicSelectPanel.GroupIdWarrningLabel"));
			return;
		}
		TableItem[] selects = table.getSelection();
		if (selects.length != 1) {
			return;
		}
		RefDataWrapper refWrapper = (RefDataWrapper) selects[0].getData();
		if (refWrapper == null) {
			return;
		}
		XMLNode node = refWrapper.getRefDataNode();
		
		// Rows for reference nodes also carry a wrapper, so this filters to groups.
		if (!"dataGroup".equals(node.getNodeName())) {
			return;
		}
		XMLNode aNode = node.getParent().getChildNode(groupId);
		if (aNode == null || aNode == node) {
		} else {
			MessageDialog
					.openWarning(
							this.getShell(),
							Messages
									.getString("HostDataPanel.Warning_1"),
							Messages
									.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));
			return;
		}
		node.setAttrValue("id", groupId);
		node.setAttrValue("name", groupName);
		selects[0].setText(groupId);
		selects[0].setText(1, groupName);
	}
	/**
	 * Removes each selected row's node from its parent, unless that parent is named refData, then
	 * rebuilds with the selection cleared. Rows without wrapper data, such as refCommData rows,
	 * and nodes without a parent are skipped.
	 */
	public void delg() {
		TableItem[] selItems = table.getSelection();
		for (int i = 0; i < selItems.length; i++) {
			RefDataWrapper refWrapper = (RefDataWrapper) selItems[i].getData();
			if (refWrapper == null) {
				continue;
			}
			XMLNode refNode = refWrapper.getRefDataNode();
			XMLNode pNode = refNode.getParent();
			if (pNode == null) {
				continue;
			}
			String nn = pNode.getNodeName();
			if (!"refData".equals(nn)) {
				pNode.remove(refNode);
			}
		}
		refresh(-2);
	}
	
	/**
	 * Opens CommonDataEditWindow for the single selected row's node, together with the dictionary;
	 * it is reached by a double-click or Enter on the table.
	 */
	public void edit() {
		int[] idx = table.getSelectionIndices();
		if (idx.length != 1) {
			return;
		}
		XMLNode n = (XMLNode) datas.get(idx[0]);
		
		CommonDataEditWindow editWin = new CommonDataEditWindow();
		editWin.setVal(n, dataDictionary);
		editWin.open();
	}
	
	/**
	 * 为虚拟表格填充从event.index开始的最多64行
	 * @param event
	 */
	public void showg(Event event) {
		// Clamps the batch to the end of `datas`; for example, index 100 with 130 rows fills rows
		// 100 to 129.
		int end = event.index + 64;
		if (end > datas.size()) {
			end = datas.size();
		}
		for (int i = event.index; i < end; i++) {
			TableItem ti = table.getItem(i);
			showg(i, ti);
		}
	}

	/**
	 * Fills one virtual row from datas[idx]. A dataGroup shows its own id (or the text
	 * "dataGroup"), name, access icon and desc. A refCommData row is left blank and gets no data.
	 * Any other node is resolved through dataDictionary by refId.
	 */
	public void showg(int idx, TableItem item) {
		XMLNode aNode = (XMLNode) datas.get(idx);
		
		String nn = aNode.getNodeName();
		if ("dataGroup".equals(nn)) {
			RefDataWrapper refWrapper = new RefDataWrapper(null, aNode, null);
			
			if (aNode.getAttrValue("id") != null) {
				item.setText(aNode.getAttrValue("id")); // 显示ID
			} else {
				item.setText("dataGroup");
			}
			if (aNode.getAttrValue("name") != null) {
				item.setText(1, aNode.getAttrValue("name")); // 显示分组名称
			}
			item.setImage(getDataImages("dataGroup")); // 显示分组图标
			if (aNode.getAttrValue("access") != null) {
				item.setImage(2, getDataImages(aNode.getAttrValue("access"))); // 显示访问方式图标
			}
			if (aNode.getAttrValue("desc") != null) {
				item.setText(3, aNode.getAttrValue("desc")); // 显示分组描述
			}
			item.setData(refWrapper);
		} else if ("refCommData".equals(nn)) {
			// refCommData不显示
		} else {
			String refId = aNode.getAttrValue("refId");
			XMLNode dataNode = dataDictionary.findChildNode(refId);
			// An unresolved refId still gets a row: a placeholder node named "" that carries only
			// the id. getDataImages returns null for that name.
			if (dataNode == null) {
				dataNode = new XMLNode("");
				dataNode.setAttrValue("id", refId);
			}
			RefDataWrapper refWrapper = new RefDataWrapper(dataNode, aNode, null);
			
			item.setText(dataNode.getAttrValue("id"));
			if (dataNode.getAttrValue("label") != null) {
				item.setText(1, dataNode.getAttrValue("label"));
			}
			item.setImage(getDataImages(dataNode.getNodeName()));
			String access = aNode.getAttrValue("access");
			if (access != null && access.length() != 0) {
				item.setImage(2, getDataImages(access));
			}
			if (dataNode.getAttrValue("desc") != null) {
				item.setText(3, dataNode.getAttrValue("desc"));
			}
			item.setData(refWrapper);
		}
	}

	/**
	 * Adds the four table columns; column 2 only holds the access icon. One listener handles
	 * selection, double-click and virtual row fill requests. It must run after createContentsg has
	 * created the table.
	 */
	public void init() {
		String [] colsName = {"数据ID", "数据名称", "", "描述"};
		int [] colsWidth = {200, 200, 20, 300};
		
		for (int i = 0; i < colsName.length; i++) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setText(colsName[i]);
			tc.setWidth(colsWidth[i]);
		}
		
		Listener paintListener = new Listener() {
			public void handleEvent(Event event) {
						switch (event.type) {
							case SWT.Selection : // 显示所选分组中的数据
								show();
								break;
							case SWT.DefaultSelection :
								edit();
								break;
							case SWT.SetData : // 填充虚拟表格的行
								showg(event);
								break;
						}
			}
		};
		table.addListener(SWT.Selection, paintListener);
		table.addListener(SWT.DefaultSelection, paintListener);
		table.addListener(SWT.SetData, paintListener);
	}
	/**
	 * Reuses the existing `datas` vector and skips child nodes named "#text". Setting the item
	 * count makes the virtual table request rows through SetData.
	 */
	public void initshow() {
		if (datas != null) {
			datas.clear(); 
		} else {
			datas = new Vector();
		}
		Vector v = rootNode.getChilds();
		for (int i = 0; i < v.size(); i++) {
			XMLNode n = (XMLNode) v.get(i);
			String nn = n.getNodeName();
			if (!"#text".equals(nn)) {
				datas.add(n);
			}
		}
		table.setItemCount(datas.size());
	}
	
	/**
	 * Returns a new empty Vector on each call, so getSelectedDatas yields no nodes.
	 */
	public Vector getSelected() {
		Vector rtd = new Vector();
		return rtd ;
	}
	
	/**
	 * Matches the type case-insensitively against a fixed set of names and returns null for any
	 * other value, including "" and null.
	 */
	public Image getDataImages(String type) {
		if ("private".equalsIgnoreCase(type)) {
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/private.gif");
		}
		if ("templet".equalsIgnoreCase(type)) {
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/templet.gif");
		}
		if ("common".equalsIgnoreCase(type)) {
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/common.gif");
		}
		if ("session".equalsIgnoreCase(type)) {
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/session.gif");
		}
		if ("dataElement".equalsIgnoreCase(type)) {
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/dataElement.gif");
		}
		if ("dataGroup".equalsIgnoreCase(type)) {
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/dataGroup.gif");
		}
		if ("dataCollection".equalsIgnoreCase(type)) {
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/dataCollection.gif");
		}
		return null;

	}
	/**
	 * Lets text be dropped onto the table and always reports the drop as a copy. The dropped text
	 * is cut after its first colon and read as a ';'-separated list of dictionary IDs.
	 */
	public void creatDictDropTarget() {
		dropTarget = new DropTarget(table, DND.DROP_COPY | DND.DROP_MOVE);
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
		dropTarget.setTransfer(types);
		dropTarget.addDropListener(new DropTargetAdapter() {

			public void dragEnter(DropTargetEvent event) {
			}
			
			public void dragOver(DropTargetEvent event) {
				event.detail = DND.DROP_COPY;
			}
			
			public void drop(DropTargetEvent event) {
				TextTransfer textTransfer = TextTransfer.getInstance();
				if (textTransfer.isSupportedType(event.currentDataType)) {
					String source = (String) event.data;
					int idx = source.indexOf(":");

					//去掉前缀
					if (idx >= 0) {
						source = source.substring(idx+1);
					}
					Vector dragDatas = getDragDatas(source);
					addDataElement(dragDatas, null);
				}
			}
		});
	}
	/**
	 * Splits IDs on ';' after appending a final ';' if one is missing. For example, "A;B" becomes
	 * "A;B;" and yields A then B. IDs that the dictionary does not resolve are dropped. Empty
	 * input returns null, which addDataElement treats as nothing to add.
	 */
	final Vector getDragDatas(String source) {
		Vector dragDatas = new Vector();
		
		if (source == null || source.length() == 0) {
			return null;
		}
		if (!source.endsWith(";")) {
			source += ";";
		}
		int idx = 0;
		String dataId;
		while (source.length() != 0) {
			idx = source.indexOf(";");
			dataId = source.substring(0, idx);
			source = source.substring(idx + 1);
			XMLNode dragData = dataDictionary.findChildNode(dataId);
			if (dragData != null) {
				dragDatas.add(dragData);
			}
		}
		return dragDatas;
	}
	/**
	 * Adds a refData child under the single selected row's wrapped node, with access defaulting to
	 * "" and defaultValue copied from the dictionary node. An ID already referenced there shows an
	 * error dialog and is skipped. Neither the table nor the tree is refreshed here.
	 */
	final void addDataElement(Vector dragDatas, String access) {
		if (dragDatas == null || dragDatas.size() < 1) {
			return;
		}
		if (access == null) {
			access = "";
		}
		TableItem[] items = table.getSelection();
		if (items.length != 1) {
			return;
		}
		RefDataWrapper refWrapper = (RefDataWrapper) items[0].getData();
		if (refWrapper == null) {
			return;
		}
		XMLNode aNode = refWrapper.getRefDataNode();
		XMLNode pNode = aNode;
		XMLNode node;
		for (int i = 0; i < dragDatas.size(); i++) {
			node = (XMLNode) dragDatas.elementAt(i);
			if ("#text".equals(node.getNodeName())) {
				continue;
			}
			if (pNode.getChildNode("refId", node.getAttrValue("id")) != null) {
				MessageDialog.openError(this.getShell(),
						"错误", "数据[" + node.getAttrValue("id") + "]已经定义在本构件中.");
				continue;
			}
			XMLNode refNode = new XMLNode();
			refNode.setNodeName("refData");
			refNode.setAttrValue("refId", node.getAttrValue("id"));
			refNode.setAttrValue("access", access);
			refNode.setAttrValue("defaultValue", node.getAttrValue("defaultValue"));

			pNode.add(refNode);
		}
	}
	
	/**
	 * Called through TrxDataPanelActivityListener. For a dataGroup it copies id and name into the
	 * text fields, using "" for missing attributes; other node types leave the fields unchanged.
	 */
	public void itemActivated(XMLNode node) {
		String nodeName = node.getNodeName();
		if ("refCommData".equals(nodeName)) {
			return;
		}
		if ("dataGroup".equals(nodeName)) {
			String groupId = node.getAttrValue("id");
			String groupName = node.getAttrValue("name");
			if (groupId == null) {
				groupId = "";
			}
			if (groupName == null) {
				groupName = "";
			}
			txtId.setText(groupId);
			txtNm.setText(groupName);
			return;
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}


	/**
	 * Returns the vector itself, which the next initshow clears and refills.
	 */
	public Vector getDatas() {
		return datas;
	}
}

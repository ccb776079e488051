/*
 * Builds the second wizard page, where the user picks secondary tables and the page assembles the
 * joined-table XML. A project tree filtered to table nodes sits on the left, the add and remove
 * buttons in the middle, and the list of chosen tables on the right. selectedMap holds one
 * refTable node per listed item, and both button handlers keep it in step with the list.
 * getJoinedTable then combines it with the principal table. setParentFolder and
 * setPrincipalTableNode must be called first: the folder feeds the tree in createControl, and the
 * principal node is read when adding and building.
 */
package com.obmerex.ide.plugin.views.actions.table;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.views.PrjViewTreePanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 联合表向导第二个页面
 */
public class JoinedTable2ndPage extends WizardPage {
	/**
	 * 联合表节点
	 */
	private XMLNode joinedTable = null;
	/**
	 * 主表节点
	 */
	XMLNode principalTable = null;
	private IFolder parentFolder = null;

	PrjViewTreePanel treePanel;
	Table selectedTable;
	/**
	 * Maps each chosen table id to its refTable node. The id is also the text of the matching list
	 * item, which is how removal finds the entry.
	 */
	HashMap selectedMap = new HashMap();

	public JoinedTable2ndPage(String pageName) {
		super(pageName);
	}

	public JoinedTable2ndPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(3, false));

		treePanel = new PrjViewTreePanel(comp, SWT.SINGLE, false);
		treePanel.addNodeFilter(new String[] { "table" });
		treePanel.setInput(parentFolder);
		treePanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite buttonComp = new Composite(comp, SWT.NONE);
		buttonComp.setLayoutData(new GridData());
		buttonComp.setLayout(new GridLayout(1, true));

		final Button addButton = new Button(buttonComp, SWT.NONE);
		addButton.setLayoutData(new GridData());
		addButton.setText(">>");

		Button deleteButton = new Button(buttonComp, SWT.NONE);
		deleteButton.setLayoutData(new GridData());
		deleteButton.setText("<<");

		selectedTable = new Table(comp, SWT.BORDER | SWT.SINGLE);
		selectedTable.setLayoutData(new GridData(GridData.FILL_BOTH));

		TableColumn tableColumn = new TableColumn(selectedTable, SWT.NONE);
		tableColumn.setWidth(200);

		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] items = treePanel.getTreeViewer().getTree()
						.getSelection();
				if (items.length < 1)
					return;
				Object obj = items[0].getData();
				// Tree items carry PrjViewXMLNode wrappers, and the resource held in obj decides
				// whether the item is a file.
				obj = ((PrjViewXMLNode) obj).obj;
				// 所选择的节点不是文件
				if (!(obj instanceof IFile))
					return;
				// If loading fails, or the file has no table or no isPK="true" column, an
				// error is shown and nothing is added.
				try {
					IFile selectedFile = (IFile) obj;
					XMLLoader loader = new XMLLoader();
					loader.addObjectMaker(new XMLElementObjectMaker());
					// The chosen file is parsed on each click. Its root node must hold a "table"
					// child whose id identifies the table.
					XMLNode aTable = (XMLNode) loader.loadXMLFile(selectedFile.getLocation().toString());
					String tableId = aTable.getChild("table").getAttrValue("id");
					// Rejects the principal table itself and any table already listed, so each id
					// appears at most once in the joined table.
					if (tableId.equals(principalTable.getAttrValue("id"))) {
						MessageDialog.openError(addButton.getShell(), "ERROR",
								"Table[" + tableId + "]已被定义为主表！");
						return;
					}
					if (selectedMap.containsKey(tableId)) {
						MessageDialog.openError(addButton.getShell(), "ERROR",
								"禁止重复定义！");
						return;
					}
					XMLNode refTable = new XMLNode("refTable");
					refTable.setAttrValue("refId", tableId);
					// relatedColumn takes the id of the chosen table's column marked isPK="true".
					// A missing table element or key column throws and ends in the catch below.
					refTable.setAttrValue("relatedColumn", aTable.getChild(
							"table").findChildNodeWithAttrValue("column", "isPK", "true").getAttrValue("id"));
					TableItem aItem = new TableItem(selectedTable, SWT.NONE);
					aItem.setImage(ResourceManager.getImage(
							JoinedTable2ndPage.class,
							"/icons/table.gif"));
					aItem.setText(tableId);
					selectedMap.put(tableId, refTable);
				} catch (Exception ee) {
					MessageDialog.openError(addButton.getShell(), "ERROR",
							"所选文件无法加载，或缺少table节点或主键列！");
				}
			}
		});

		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = selectedTable.getSelection();
				if (items.length < 1)
					return;
				// Removes the map entry by the item text, which is the table id, before the item
				// itself is removed.
				selectedMap.remove(items[0].getText());
				selectedTable.remove(selectedTable.indexOf(items[0]));
			}
		});

		setControl(comp);
	}

	public void setParentFolder(IFolder parentFolder) {
		this.parentFolder = parentFolder;
	}

	public void setPrincipalTableNode(XMLNode principalTable) {
		this.principalTable = principalTable;
	}

	/**
	 * 获得联合表内容
	 */
	public XMLNode getJoinedTable() {
		// Builds a fresh node on each call: a "table" element in joined mode carrying the
		// principal's refBiz, followed by the principal refTable and the chosen refTables.
		joinedTable = new XMLNode("table");
		joinedTable.setAttrValue("tableMode", "joined");
		joinedTable.setAttrValue("refBiz", principalTable.getAttrValue("refBiz")); // 关联业务
		XMLNode refTable = new XMLNode("refTable");
		refTable.setAttrValue("refId", principalTable.getAttrValue("id"));
		// The principal entry is flagged isPrincipal and added before all others. Its
		// relatedColumn is the id of the principal table's isPK="true" column.
		refTable.setAttrValue("isPrincipal", "true");
		refTable.setAttrValue("relatedColumn", principalTable.findChildNodeWithAttrValue(
						"column", "isPK", "true").getAttrValue("id"));
		joinedTable.add(refTable);
		// HashMap iteration order is unspecified, so the secondary refTables need not appear in
		// the order they were added.
		for (Iterator iterator = selectedMap.values().iterator(); iterator
				.hasNext();) {
			XMLNode node = (XMLNode) iterator.next();
			joinedTable.add(node);
		}
		return joinedTable;
	}
}

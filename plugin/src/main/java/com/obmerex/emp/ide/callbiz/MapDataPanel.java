/*
 * Shows a component's data definitions as a three-column tree and lets the user map each entry to
 * a name on the other side. setDatas clones the target component's datas node and, in composeNode,
 * replaces dataCollection entries with dictionary clones. It then copies the destName mappings
 * already held under editNode's input or output child onto the clone and makes the clone the
 * viewer input. The delete button clears destName on the selected row. saveNode rebuilds an
 * editNode child from the clone as field, iColl and kColl entries, so setDatas must have run
 * first.
 */
package com.obmerex.emp.ide.callbiz;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.jface.util.LocalSelectionTransfer;

public class MapDataPanel extends Composite {

	/**
	 * The viewer's SWT tree. Its selection drives both isButtonShow and deleteMap.
	 */
	private Tree dataTableTree;

	/**
	 * The project's data dictionary, loaded in setDatas. composeNode uses it to expand
	 * collections, and the label provider reads it to fill column 1.
	 */
	private XMLNode dataDictionary;

	/**
	 * The target's datas node. It is only read; the panel shows and edits a clone of it.
	 */
	private XMLNode datasNode;

	/**
	 * The clone built by composeNode, which is both the viewer input and the source saveNode
	 * reads. It stays null until setDatas reaches composeNode.
	 */
	private XMLNode tempNode;

	/**
	 * Holds the existing mappings under its inf child. Saving replaces the children of its input
	 * or output child.
	 */
	private XMLNode editNode;

	/**
	 * Created in setDragAndDrop and kept only as a reference.
	 */
	private DragSource source;

	private DropTarget target;

	private final TreeViewer treeViewer;

	/**
	 * Recomputed on every selection change before it is applied to the button.
	 */
	private boolean showButton = true;

	private Button button;

	/**
	 * Picks the header texts and which columns get the green or red tag icon. The label provider
	 * reads it through its panel reference.
	 */
	private boolean selfFlag = true;

	/**
	 * @param parent
	 * @param style
	 * @param selfFlag标记是否为本方
	 */
	public MapDataPanel(Composite parent, int style, boolean selfFlag) {
		super(parent, style);
		// Stored before the columns are built, because the header texts below depend on it.
		this.selfFlag = selfFlag;

		GridLayout gridLayout = new GridLayout();
		this.setLayout(gridLayout);

		// FULL_SELECTION lets a click anywhere in a row select it.
		treeViewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		dataTableTree = treeViewer.getTree();
		dataTableTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		treeViewer.setContentProvider(new TreeNodeContentProvider());
		// The label provider gets this panel so it can reach dataDictionary and selfFlag.
		treeViewer.setLabelProvider(new TreeNodeLabelProvider(this));
		dataTableTree.setHeaderVisible(true);
		dataTableTree.setLinesVisible(true);
		dataTableTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				isButtonShow();
			}
		});

		// The label provider relies on this column order: name, dictionary label, mapped name.
		TreeColumn treeColumn = new TreeColumn(dataTableTree, SWT.NONE);
		treeColumn.setWidth(150);
		if (selfFlag) {
			treeColumn.setText("本方Context");
		} else {
			treeColumn.setText("对方Context");
		}

		// Column 1 shows the dictionary label for the row.
		TreeColumn columnT = new TreeColumn(dataTableTree, SWT.NONE);
		columnT.setWidth(100);
		columnT.setText("--->");

		TreeColumn treeColumn_1 = new TreeColumn(dataTableTree, SWT.NONE);
		treeColumn_1.setWidth(100);
		if (selfFlag) {
			treeColumn_1.setText("映射到对方");
		} else {
			treeColumn_1.setText("映射到本方");
		}

		// The single-column GridLayout puts the button below the tree, which takes all the extra
		// space.
		button = new Button(this, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteMap();
			}
		});
		button.setText("删除映射");

	}

	/**
	 * 判断button是否需要显示。
	 */
	final void isButtonShow() {
		// With zero or several rows selected, the method returns before setEnabled, so the button
		// keeps its previous state. Example: selecting a row with destName "custNo" enables it;
		// selecting a row with no destName then disables it.
		showButton = true;
		TreeItem[] items = dataTableTree.getSelection();
		if (items.length != 1)
			return;
		XMLNode node = (XMLNode) items[0].getData();
		if (node.getAttrValue("destName") == null) // destName属性为空。
		{
			showButton = false; // 不显示
		}
		button.setEnabled(showButton);
	}

	/**
	 * 初始化datasNode,dataDictionary,tempNode
	 * 
	 * @param project
	 * @param destBizNode
	 *            目标构件
	 * @param editNode
	 *            生成Context所用节点对象
	 * @param inf
	 *            输入输出节点名称
	 */
	public void setDatas(IProject project, XMLNode destBizNode,
			XMLNode editNode, String inf) {

		// These early returns leave the viewer's previous input in place. editNode is stored
		// before the datas check, so later saves write to it even when no tree was built.
		if (destBizNode == null)
			return;

		this.editNode = editNode;
		try {
			// 获取工程的数据字典
			XMLNode setting = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			dataDictionary = setting;
			datasNode = destBizNode.getChild("datas");
			if (datasNode == null || datasNode.getChilds() == null)
				return;
			tempNode = composeNode(datasNode, editNode, inf);
			// Setting the input makes the content provider call getElements on tempNode to build
			// the top-level rows.
			treeViewer.setInput(tempNode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on a clone of datas, so the component definition is never edited. A dataCollection
	 * entry is swapped for a clone of its dictionary node so that its members show up as rows.
	 * Mapped names are copied from editNode's inf child onto matching rows. Exceptions are only
	 * printed, and the clone is returned however far it got.
	 */
	private XMLNode composeNode(XMLNode datasNode, XMLNode editNode, String inf) {
		XMLNode cloneDatasNode = (XMLNode) datasNode.clone();
		try {
			// n is fixed here so that the dictionary clones appended at the end are not visited
			// again. Example: with [A, C, B] where C is a dataCollection, at i=1 C is removed and
			// C' appended, giving [A, B, C']. Then i-- and n-- make the loop visit B next and stop
			// before C'.
			for (int i = 0, n = cloneDatasNode.getChilds().size(); i < n; i++) {
				XMLNode datasChild = (XMLNode) cloneDatasNode.getChilds()
						.elementAt(i);

				// 保存目标构件中的datas子节点的属性值
				String refIdValue = datasChild.getAttrValue("refId");
				// 从数据字典中取出对应的节点
				XMLNode dictNode = dataDictionary.findChildNode(refIdValue);

				// 如果是dataCollection类型，克隆一个XMLNode
				XMLNode cloneDictNode = null;
				if (dictNode != null
						&& "dataCollection".equals(dictNode.getNodeName())) {
					cloneDictNode = (XMLNode) dictNode.clone();
				}

				// 跳过"#text"节点
				if ("#text".equals(datasChild.getNodeName())) {
					continue;
				} else {
					// 如果输入输出节点不存在则创建
					XMLNode inOutNode = editNode.getChild(inf);
					// This adds the inf child to the caller's editNode during display, before any
					// save.
					if (inOutNode == null) {
						inOutNode = new XMLNode(inf);
						editNode.add(inOutNode);
					}

					// 循环目标构件输入节点下的所有子节点
					for (int j = 0; j < inOutNode.getChilds().size(); j++) {
						XMLNode inOutputChild = (XMLNode) inOutNode.getChilds()
								.elementAt(j);
						// 如果节点的名称为"text"
						if (inOutputChild.getNodeName().equals("text")) {
							continue;
						} else if (inOutputChild.getNodeName().equals("iColl")) { // 如果目标构件输入输出节点的名称为"iColl"
							// 如果是dataCollection类型
							if (cloneDictNode != null) {
								composeIcollNode(cloneDictNode, cloneDatasNode,
										datasChild, inOutputChild);
							}
						} else if (inOutputChild.getNodeName().equals("kColl")) { // 如果目标构件输入输出节点的名称为"kColl"
							// kColl entries go to every row; composeGroupNode itself checks that
							// the ids match.
							composeGroupNode(cloneDatasNode, datasChild,
									inOutputChild);
						} else if (inOutputChild.getNodeName().equals("field")) {
							// 保存目标构件输入输出节点的属性值
							String idValue = inOutputChild.getAttrValue("id");
							String destNameValue = inOutputChild
									.getAttrValue("destName");
							// 如果属性值为空
							if (destNameValue == null) {
								// 设置产生的Context的属性值为空
								destNameValue = "";
							}

							// A field maps a row only when its id equals the row's refId.
							if (refIdValue != null && idValue != null
									&& refIdValue.equals(idValue)) {
								datasChild.setAttrValue("destName",
										destNameValue);
							}
						}
					}

					// 如果是dataCollection类型
					if (cloneDictNode != null) {
						cloneDatasNode.remove(datasChild);
						cloneDatasNode.add(cloneDictNode);
						i--;
						n--;
					}

				}
			}
			return cloneDatasNode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cloneDatasNode;
	}

	// 当节点类型是dataGroup
	public void composeGroupNode(XMLNode cloneDatasNode, XMLNode datasChild,
			XMLNode inOutputChild) {
		try {
			// A group row is matched by its own id, not by refId, against the kColl id.
			String kcollName = inOutputChild.getAttrValue("destName");
			String grpChildId = datasChild.getAttrValue("id");
			String inOutputId = inOutputChild.getAttrValue("id");
			if (kcollName != null && grpChildId != null && inOutputId != null
					&& grpChildId.equals(inOutputId)) {
				datasChild.setAttrValue("destName", kcollName);
			}
			// Member names are copied only into dataGroup rows, matching a member's refId against
			// a kColl child's id. Example: kColl child id "acct" with destName "acctNo" sets
			// "acctNo" on the member with refId "acct".
			if (datasChild.getNodeName().equals("dataGroup")) {
				for (int i = 0; i < inOutputChild.getChilds().size(); i++) {
					XMLNode kCollChild = (XMLNode) inOutputChild.getChilds()
							.elementAt(i);
					String kCollId = kCollChild.getAttrValue("id");
					String kCollName = kCollChild.getAttrValue("destName");
					if (kCollName == null) {
						kCollName = "";
					}

					for (int j = 0; j < datasChild.getChilds().size(); j++) {
						XMLNode childNode = (XMLNode) datasChild.getChilds()
								.elementAt(j);
						String refId = childNode.getAttrValue("refId");
						if (refId != null && kCollId != null
								&& refId.equals(kCollId)) {
							childNode.setAttrValue("destName", kCollName);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 当节点类型是dataCollection
	public void composeIcollNode(XMLNode cloneDictNode, XMLNode cloneDatasNode,
			XMLNode datasChild, XMLNode inOutputChild) {
		try {
			String icollName = inOutputChild.getAttrValue("destName");
			// The collection is matched by the dictionary node's id. Each iColl entry under inf
			// calls this for the same clone, so matches from several entries pile up on it.
			String dictId = cloneDictNode.getAttrValue("id");
			String icollId = inOutputChild.getAttrValue("id");
			if (icollName != null && dictId.equals(icollId)) {
				cloneDictNode.setAttrValue("destName", icollName);
			}

			// 循环元数据CollNode下的每个节点
			for (int k = 0; k < cloneDictNode.getChilds().size(); k++) {
				// 保存数据字典中定义的属性值
				XMLNode dictChild = (XMLNode) cloneDictNode.getChilds()
						.elementAt(k);
				// 如果节点的名称为"text"
				if (dictChild.getNodeName().equals("text")) {
					continue;
				} else {
					// Members are matched by refId. A missing destName on an iColl child gives the
					// member "", the same as for fields.
					String refId = dictChild.getAttrValue("refId");

					// 循环传入的输入输出XMLNode的层次结构
					for (int m = 0; m < inOutputChild.getChilds().size(); m++) {
						XMLNode icollChild = (XMLNode) inOutputChild.getChilds()
								.elementAt(m);
						String id = icollChild.getAttrValue("id");
						String name = icollChild.getAttrValue("destName");
						if (name == null)
							name = "";
						if (refId != null && id != null && refId.equals(id)) {
							dictChild.setAttrValue("destName", name);
						}

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * 保存本方节点，写入editNode的input节点。
	 */
	public void saveBizNode() {
		// Needs editNode from setDatas with an input child already present.
		saveNode(editNode.getChild("input"));
	}

	/**
	 * 保存对方节点
	 */
	public void saveDestNode() {
		// Needs editNode from setDatas with an output child already present.
		saveNode(editNode.getChild("output"));
	}

	/**
	 * 保存值
	 */
	public void saveNode(XMLNode node) {
		try {
			// 如果XMLNode下包含了子节点,则把XMLNode下子节点全部删除
			if (node.getChilds() != null) {
				// Clearing first makes the saved child mirror tempNode exactly. If node is null,
				// the exception is printed and nothing is written.
				node.removeAllChilds();
			}

			// Only the top level of tempNode and one level below it are written.
			for (int i = 0; i < tempNode.getChilds().size(); i++) {
				XMLNode childNode = (XMLNode) tempNode.getChilds().elementAt(i);

				// 跳过"#text"节点
				if ("#text".equals(childNode.getNodeName())) {
					continue;
				}

				// 如果该节点现有的类型为"refData"
				if ("refData".equals(childNode.getNodeName())) {
					// 新建一个field节点
					XMLNode inOutputChild = new XMLNode("field");
					String destName = childNode.getAttrValue("destName");
					String refId = childNode.getAttrValue("refId");
					// Rows whose destName was cleared with the delete button are left out. The
					// field takes the row's refId as its id.
					if (destName != null) {
						inOutputChild.setAttrValue("id", refId);
						inOutputChild.setAttrValue("destName", destName);
						node.add(inOutputChild);
					}

				} else {
					// 如果该节点现有的类型为"dataCollection"
					if ("dataCollection".equals(childNode.getNodeName())) {
						// 新建一个iColl节点
						XMLNode inOutputChild = new XMLNode("iColl");
						// Example: a collection with id "list" and no destName, holding a member
						// refId "amt" with destName "amount", writes iColl id="list" with field
						// id="amt" destName="amount". composeNode reads this back by the same ids.
						String id = childNode.getAttrValue("id");
						String name = childNode.getAttrValue("destName");
						boolean canAdd = false;

						if (id != null) {
							inOutputChild.setAttrValue("id", id);
						}

						if (name != null) {
							inOutputChild.setAttrValue("destName", name);
							canAdd = true;
						}

						// 循环该节点下的所有子节点
						for (int j = 0; j < childNode.getChilds().size(); j++) {
							XMLNode childDatasNode = (XMLNode) childNode
									.getChilds().elementAt(j);

							String destName = childDatasNode
									.getAttrValue("destName");
							String refId = childDatasNode.getAttrValue("refId");
							if (destName != null) {

								XMLNode iCollChild = new XMLNode("field");
								iCollChild.setAttrValue("id", refId);
								iCollChild.setAttrValue("destName", destName);
								inOutputChild.add(iCollChild);
								canAdd = true;
							}
						}
						// Written only if the collection itself or at least one member is mapped.
						if (canAdd) {
							node.add(inOutputChild);
						}
					}

					// 如果该节点现有的类型为"dataGroup"
					if ("dataGroup".equals(childNode.getNodeName())) {
						// 新建一个kColl节点
						XMLNode inOutputChild = new XMLNode("kColl");
						// Mirrors the iColl branch above, but produces kColl, which
						// composeGroupNode reads back by id.
						String id = childNode.getAttrValue("id");
						String name = childNode.getAttrValue("destName");
						boolean canAdd = false;

						if (id != null) {
							inOutputChild.setAttrValue("id", id);
						}

						if (name != null) {
							inOutputChild.setAttrValue("destName", name);
							canAdd = true;
						}

						// 循环该节点下的所有子节点
						for (int j = 0; j < childNode.getChilds().size(); j++) {
							XMLNode childDatasNode = (XMLNode) childNode
									.getChilds().elementAt(j);

							String destName = childDatasNode
									.getAttrValue("destName");
							String refId = childDatasNode.getAttrValue("refId");
							if (destName != null) {

								XMLNode kCollChild = new XMLNode("field");
								kCollChild.setAttrValue("id", refId);
								kCollChild.setAttrValue("destName", destName);
								inOutputChild.add(kCollChild);
								canAdd = true;
							}
						}
						// Same rule as for iColl: written only if the group itself or one member
						// is mapped.
						if (canAdd) {
							node.add(inOutputChild);
						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除Tree数中选择的节点的映射
	 * 
	 */
	public void deleteMap() {
		try {
			TreeItem[] items = dataTableTree.getSelection();
			if (items.length != 1)
				return;
			TreeItem item = items[0];
			XMLNode delNode = (XMLNode) item.getData();
			// Only the row and its direct children are cleared; deeper descendants keep their
			// destName. Null destName makes saveNode skip them.
			delNode.setAttrValue("destName", null);

			if (delNode.getChilds() != null) {
				for (int i = 0; i < delNode.getChilds().size(); i++) {
					XMLNode delChildNode = (XMLNode) delNode.getChilds()
							.elementAt(i);
					delChildNode.setAttrValue("destName", null);
				}
			}
			// The refresh redraws the labels so column 2 and its icon disappear.
			treeViewer.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call once per tree pair. SWT allows only one DragSource and one DropTarget per control.
	 * LocalSelectionTransfer carries the selection within this workbench only.
	 */
	public void setDragAndDrop(TreeViewer sourceTree, TreeViewer targetTree) {
		Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer() };

		// The drag source goes on sourceTree and the drop target on targetTree, so calling this
		// with the two trees swapped reverses the direction.
		source = new DragSource(sourceTree.getTree(), DND.DROP_COPY
				| DND.DROP_MOVE);
		source.setTransfer(types);
		source.addDragListener(new TreeDragListener(sourceTree));

		// Both copy and move are accepted at the drop side, matching the source.
		target = new DropTarget(targetTree.getTree(), DND.DROP_COPY
				| DND.DROP_MOVE);
		target.setTransfer(types);
		target.addDropListener(new TreeDropListener(targetTree));
	}

	class TreeNodeContentProvider implements ITreeContentProvider {
		/**
		 * This makes expansion of a collection or group show its refData members.
		 */
		public Object[] getChildren(Object obj) {
			// Same filter as the top level, so at every depth only refData, dataCollection and
			// dataGroup children are shown.
			return getElements(obj);
		}

		public Object getParent(Object element) {
			// Returning null means the viewer cannot walk up from an element, for example to
			// reveal it.
			return null;
		}

		/**
		 * Collections and groups always report children, even when they have none.
		 */
		public boolean hasChildren(Object element) {
			XMLNode node = (XMLNode) element;
			if ("dataCollection".equals(node.getNodeName())) {
				return true;
			} else if ("dataGroup".equals(node.getNodeName())) {
				return true;
			} else if ("refData".equals(node.getNodeName())) {
				return false;
			} else {
				return false;
			}

		}

		public Object[] getElements(Object inputElement) {

			// Children are filtered by node name only. Example: children [#text, refData, #text,
			// dataGroup] give two rows.
			Vector result = new Vector();
			XMLNode node = (XMLNode) inputElement;
			for (int i = 0; i < node.getChilds().size(); i++) {

				XMLNode child = (XMLNode) node.getChilds().elementAt(i);

				// 只保留refData、dataCollection、dataGroup节点
				if ("refData".equals(child.getNodeName())) {
					result.add(child);
				} else if ("dataCollection".equals(child.getNodeName())) {
					result.add(child);
				} else if ("dataGroup".equals(child.getNodeName())) {
					result.add(child);
				}
			}
			return result.toArray();

		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	static class TreeNodeLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		final MapDataPanel mapDataPanel;

		private Image greenImage;

		private Image redImage;

		/**
		 * Each image is loaded on first use and reused after that. It is created without a device,
		 * so it must be released in dispose.
		 */
		private Image icon(boolean green) {
			if (green) {
				if (greenImage == null)
					greenImage = new Image(null, ECCIDEPlugin
							.getFile("/icons/tag_green.png"));
				return greenImage;
			}
			if (redImage == null)
				redImage = new Image(null, ECCIDEPlugin
						.getFile("/icons/tag_red.png"));
			return redImage;
		}

		public void dispose() {
			if (greenImage != null)
				greenImage.dispose();
			if (redImage != null)
				redImage.dispose();
			// Nulling the fields lets a later icon call load fresh images instead of returning
			// disposed ones.
			greenImage = null;
			redImage = null;
			super.dispose();
		}

		TreeNodeLabelProvider(MapDataPanel panel) {
			this.mapDataPanel = panel;
		}

		/**
		 * Column order set in the constructor: 0 is refId, or id if there is none; 1 is the
		 * dictionary label, falling back to the node's name for unlisted ids; 2 is destName. Any
		 * other case gives "".
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (!(element instanceof XMLNode))
					return "";
				XMLNode node = (XMLNode) element;
				if (node.getAttrValue("refId") != null) {
					return node.getAttrValue("refId");
				} else if (node.getAttrValue("id") != null) {
					return node.getAttrValue("id");
				}
			}
			if (columnIndex == 1) {
				if (!(element instanceof XMLNode))
					return "";
				XMLNode node = (XMLNode) element;
				String refId = node.getAttrValue("refId");
				XMLNode dataNode = null;
				// A refId with no dictionary entry falls through to the final return, so column 1
				// shows "" rather than the node's name.
				if (refId != null) {
					dataNode = mapDataPanel.dataDictionary
							.findChildNode(refId);
					if (dataNode != null) {
						return dataNode.getAttrValue("label");
					}
				} else {
					// Rows without refId are collections or groups identified by id. When their id
					// is not in the dictionary, the node's own name attribute is used instead.
					String id = node.getAttrValue("id");
					if (id != null) {
						dataNode = mapDataPanel.dataDictionary.findChildNode(id);
						if (dataNode == null) {
							return node.getAttrValue("name");
						} else {
							return dataNode.getAttrValue("label");
						}
					}
				}
			}
			if (columnIndex == 2) {
				if (!(element instanceof XMLNode))
					return "";
				XMLNode node = (XMLNode) element;
				if (node.getAttrValue("destName") != null) {
					return node.getAttrValue("destName");
				}
			}
			return "";
		}

		public Image getColumnImage(Object element, int columnIndex) {
			// Icons follow the column text, so an empty or missing text gets no icon.
			String str = getColumnText(element, columnIndex);
			if (str != null && str.length() != 0) {
				// In the own-side panel the source column is green and the mapping red; in the
				// other panel the colours swap. Example: an own-side row with destName "x" gets
				// green in column 0 and red in column 2.
				if (mapDataPanel.selfFlag) {
					if (columnIndex == 0) {
						return icon(true);
					} else if (columnIndex == 2) {
						return icon(false);
					}
				} else {
					if (columnIndex == 0) {
						return icon(false);
					} else if (columnIndex == 2) {
						return icon(true);
					}
				}
				return null;
			}
			return null;
		}
	}

}

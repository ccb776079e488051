/*
 * Edits a tree of data references kept under an XML node. Each element child is a TableTree row
 * showing its refId, with label and description looked up in a data dictionary, and nested
 * children become nested rows. setDataNode rebuilds the rows from the XML. The add button opens a
 * DataSelectDialog fed by the DataProvider and appends refData or refColl nodes to both the XML
 * and the tree. Delete removes the selected nodes from their parent XML node. Up and down reorder
 * a node among its XML siblings, rebuild everything, and use activateNode and activateItem to
 * reselect the moved row. Each row's data is the XML node it shows, and delete and move depend on
 * that link.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editor.transaction.DataSelectDialog;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ServerDataPanel extends Composite {
    TableTree reqTableTree;
    private DataProvider dataProvider;
    private XMLNode dataNode;
    private XMLNode dataDictionary;          //数据字典
    private XMLNode activateNode;            // 激活的子节点
    private TableTreeItem activateItem;		 //激活的Item节点
    private BuildProblemReporter reporter;

    /**
     * The dictionary is read only while setDataNode rebuilds rows, so it must be set before that
     * call for labels to appear.
     */
    public void setDataDictionary(final XMLNode dataDict) {
        dataDictionary = dataDict;        
    }

    /**
     * Only top-level rows get the label and description columns; nested rows from addRefData show
     * just the refId. Whenever a row is built for activateNode, it is stored in activateItem,
     * which the move methods clear beforehand and read afterwards.
     */
    public void setDataNode(final XMLNode node) {
        dataNode = node;
        reqTableTree.removeAll();
        final Vector childs = dataNode.getChilds();
        if (childs == null) {
            return;
        }
        for (int i = 0; i < childs.size(); i++) {
        	final XMLNode aNode = (XMLNode) childs.elementAt(i);
            if ("#text".equals(aNode.getNodeName())){
                continue;
            }
            final String refId = aNode.getAttrValue("refId");
            final TableTreeItem item = new TableTreeItem(reqTableTree, SWT.NONE);
            item.setText(refId);
            if (aNode == activateNode) {
            	activateItem = item;
            }
            if (dataDictionary != null) {
            	// This local shadows the field: it is the dictionary entry found by refId, not the
            	// panel's data node.
            	final XMLNode dataNode = dataDictionary.findChildNode(refId);
            	if (dataNode != null) {
            		if (dataNode.getAttrValue("label") != null) {
            			item.setText(1, dataNode.getAttrValue("label"));
            		}
            		if (dataNode.getAttrValue("desc") != null) {
            			item.setText(2, dataNode.getAttrValue("desc"));
            		}
            	}
            }
            item.setData(aNode);
            addRefData(item, aNode);
        }
    }

    /**
     * Recurses to follow the XML nesting, adding one child row per element child and recording
     * activateItem in the same way as setDataNode.
     */
    private void addRefData(final TableTreeItem item, final XMLNode node) {
        final Vector childs = node.getChilds();
        if (childs == null || childs.size() == 0) {
            return;
        }
        for (int i = 0; i < childs.size(); i++) {
        	final XMLNode aNode = (XMLNode) childs.elementAt(i);
            if ("#text".equals(aNode.getNodeName())){
                continue;
            }
            final String refId = aNode.getAttrValue("refId");
            final TableTreeItem aItem = new TableTreeItem(item, SWT.NONE);
            aItem.setText(refId);
            if (aNode == activateNode) {
            	activateItem = aItem;
            }
            aItem.setData(aNode);
            addRefData(aItem, aNode);
        }
    }

    /**
     * The provider is consulted only when the add dialog opens. Without one, the dialog opens with
     * no data set on it.
     */
    public void setDataProvider(final DataProvider provider) {
        dataProvider = provider;        
    }
    /**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public ServerDataPanel(final Composite parent, final int style) {
		super(parent, style);
		setLayout(new GridLayout());
		
		final Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setText(Messages.getString("ServerDataPanel.Datas__7")); //$NON-NLS-1$

		// Columns 0, 1 and 2 are the id, label and description, matching the setText indexes used
		// when rows are built.
		reqTableTree = new TableTree(this, SWT.FULL_SELECTION | SWT.BORDER);
		final Table table = reqTableTree.getTable();
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				setActivateDataItem();
			}
		});
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		final TableColumn columnName = new TableColumn(table, SWT.NONE);
		columnName.setWidth(69);
		columnName.setText(Messages.getString("ServerDataPanel.DataID_8")); //$NON-NLS-1$

		final TableColumn columnAlias = new TableColumn(table, SWT.NONE);
		columnAlias.setWidth(75);
		columnAlias.setText(Messages.getString("ServerDataPanel.DataName_9")); //$NON-NLS-1$

		final TableColumn columnDesc = new TableColumn(table, SWT.NONE);
		columnDesc.setWidth(80);
		columnDesc.setText(Messages.getString("ServerDataPanel.Description_10")); //$NON-NLS-1$
		final GridData gridData = new GridData(GridData.FILL_BOTH);
		reqTableTree.setLayoutData(gridData);

		// The button row has four columns, one per button.
		final Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);

		final Button addButton = new Button(composite, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addReqData();
			}
		});
		addButton.setText(Messages.getString("ServerDataPanel.Add_11")); //$NON-NLS-1$

		final Button deleteButton = new Button(composite, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				deleteReqData();
			}
		});
		deleteButton.setText(Messages.getString("ServerDataPanel.Delete_12")); //$NON-NLS-1$

		final Button upButton = new Button(composite, SWT.NONE);
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				moveUpSelectedData();
			}
		});
		upButton.setText(Messages.getString("ServerDataPanel.Up_7")); //$NON-NLS-1$

		final Button downButton = new Button(composite, SWT.NONE);
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				moveDownSelectedData();
			}
		});
		downButton.setText(Messages.getString("ServerDataPanel.Down_8")); //$NON-NLS-1$
	}

	/**
	 * Does nothing without a data node or when the dialog result is null. Each chosen element
	 * becomes a new reference node named refColl for a "dataCollection" element and refData
	 * otherwise, with refId set to the chosen id. The node is appended to dataNode and its row is
	 * appended at the end of the tree, so both keep the same order. Column 1 uses the chosen
	 * node's own label, and no description is filled in. For example, a chosen dataCollection
	 * "acct" with two element children yields a refColl plus two nested references and three rows.
	 */
	final void addReqData() {
		if (dataNode == null){
            return;
        }
        final Vector selectDatas = selectData();
        if (selectDatas == null){
           return;
        }
        for(int i=0;i<selectDatas.size();i++){
            final XMLNode node = (XMLNode)selectDatas.elementAt(i);
            if("#text".equals(node.getNodeName()))continue;
            final TableTreeItem item = new TableTreeItem(reqTableTree, SWT.NONE);
            item.setText(node.getAttrValue("id"));
            if (node.getAttrValue("label") != null) {
                item.setText(1, node.getAttrValue("label"));
            }
            final XMLNode refNode = new XMLNode();
            if (!node.getNodeName().equals("dataCollection")){
                refNode.setNodeName("refData");
            } else{
                refNode.setNodeName("refColl");
            }
            refNode.setAttrValue("refId", node.getAttrValue("id"));

            dataNode.add(refNode);
            item.setData(refNode);

            // Mirrors the chosen node's child structure into the new reference node and its row.
            addDataElement(item, node, refNode);
        }
    }

    /**
     * Same mapping as in addReqData, applied recursively: each element child gets a row, a refData
     * or refColl node with its id as refId, and that node is attached under refNode.
     */
    private void addDataElement(final TableTreeItem item, final XMLNode node, final XMLNode refNode) {
        final Vector childs = node.getChilds();
        if (childs == null || childs.size() == 0) {
            return;
        }

        for (int i = 0; i < childs.size(); i++) {
        	final XMLNode aNode = (XMLNode) childs.elementAt(i);
            if ("#text".equals(aNode.getNodeName())){
                continue;
            }
            final TableTreeItem aItem = new TableTreeItem(item, SWT.NONE);
            aItem.setText(aNode.getAttrValue("id"));
            if (aNode.getAttrValue("label") != null) {
                aItem.setText(1, aNode.getAttrValue("label"));
            }

            final XMLNode aRefNode = new XMLNode();
            if (!aNode.getNodeName().equals("dataCollection")){
                aRefNode.setNodeName("refData");
            } else{
                aRefNode.setNodeName("refColl");
            }
            aRefNode.setAttrValue("refId", aNode.getAttrValue("id"));
            refNode.add(aRefNode);
            aItem.setData(aRefNode);
            addDataElement(aItem, aNode, aRefNode);
        }
    }

    /**
     * Each selected row's node is removed from the XML node of its parent row, or from dataNode
     * for a top-level row. Rows already disposed are skipped. Any exception is printed, so
     * removals made before it stay done.
     */
    final void deleteReqData() {
        try {
        	final TableTreeItem[] selects = reqTableTree.getSelection();
            if (selects.length == 0){
                return;
            }
            for (int i = 0; i < selects.length; i++) {
            	final TableTreeItem item = selects[i];
            	if (item.isDisposed()) {
            		continue;
            	}
            	final XMLNode refNode = (XMLNode) item.getData();
            	final TableTreeItem parent = item.getParentItem();
                if (parent != null) {
                	final XMLNode parentNode = (XMLNode) parent.getData();
                    parentNode.remove(refNode);
                } else {
                    dataNode.remove(refNode);
                }

				// The row is disposed only when its parent row, or the tree for a top-level row,
				// still lists it.
				final int idx = parent != null ? parent.indexOf(item) : reqTableTree.indexOf(item);
				if (idx != -1) {
					item.dispose();
				}
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    final void setActivateDataItem() {
    	final TableTreeItem[] selects = reqTableTree.getSelection();
        if (selects.length != 1) {
            return;
        }
    }

    /**
     * Returns whatever the dialog's open() gives, cast to a Vector.
     */
    private Vector selectData() {
    	final DataSelectDialog dlg = new DataSelectDialog(getShell(), SWT.NONE);
        if (dataProvider != null) {
            dlg.setDatas(dataProvider.getDatas());
        }

        final Vector result = (Vector) dlg.open();
        return result;
    }
    public void dispose(){
    	super.dispose();
    }
    
    protected void checkSubclass() {
	}
    
    public void setProblemReporter(final BuildProblemReporter reporter){
    	this.reporter = reporter;
    }
    
    /**
     * Same fallback as in ReceiptSelectPanel: without a reporter it prints "[type]msg:location"
     * and drops fileName and the exception.
     */
    public void reportProblem(final int type, final String msg, final String location, final String fileName, final Exception e){
    	if(reporter != null){
    		reporter.reportProblem(type, msg, location, fileName, e);
    	}
    	else{
    		System.out.println("["+type+"]"+msg+":"+location);
    	}
    }
    
    /**
     * Moves the single selected node one place earlier among its XML parent's children, then
     * rebuilds the whole tree, since rows are not moved in place. The index counts text children
     * too, so the check against 0 is on the raw position. For example, with children [A,B,C] and B
     * selected, idx is 1 and adjustNodeOrder(B,0) gives [B,A,C].
     */
    final void moveUpSelectedData(){
    	try {
        	final TableTreeItem[] items = reqTableTree.getSelection();
            if (items.length != 1)return;
            
			final XMLNode node = (XMLNode) items[0].getData();
			final XMLNode pNode = node.getParent();
			final int idx = pNode.getChilds().indexOf(node);
			if (idx == 0){
                return;
            }
			
			pNode.adjustNodeOrder(node,idx-1);			
			// Setting activateNode and clearing activateItem before the rebuild lets setDataNode
			// hand back the new row for the moved node, which is then selected and scrolled into
			// view.
			activateNode = node;
			activateItem = null;
			setDataNode(dataNode);
			if (activateItem != null) {
				final TableTreeItem[] anItems = new TableTreeItem[1];
				anItems[0] = activateItem;
				reqTableTree.setSelection(anItems);
				reqTableTree.showItem(activateItem);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Mirror of moveUpSelectedData that moves the node one place later. For example, with [A,B,C]
     * and C selected, idx 2 equals size-1 and the method returns without change.
     */
    final void moveDownSelectedData(){
    	try {
        	final TableTreeItem[] items = reqTableTree.getSelection();
            if (items.length != 1)return;
            
			final XMLNode node = (XMLNode) items[0].getData();
			final XMLNode pNode = node.getParent();
			final int idx = pNode.getChilds().indexOf(node);
			if (idx == pNode.getChilds().size() - 1){
                return;
            }
			
			pNode.adjustNodeOrder(node,idx+1);			
			activateNode = node;
			activateItem = null;
			setDataNode(dataNode);
			if (activateItem != null) {
				final TableTreeItem[] anItems = new TableTreeItem[1];
				anItems[0] = activateItem;
				reqTableTree.setSelection(anItems);
				reqTableTree.showItem(activateItem);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Reached only after a completed move or a caught exception, because the early returns
		// above leave the method first. It replaces the panel's layout with a new default
		// GridLayout.
		setLayout(new GridLayout());
    }
}

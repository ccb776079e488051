/*
 * An SWT panel that lists the reference children of a host-access data XML node as a three-column
 * tree (id, label, description) and lets the user add, drop and delete them. setHostAccessDataNode
 * rebuilds the whole tree from the model recursively, looking up each refId in the data dictionary
 * for its label and description, and hangs a RefDataWrapper owned by this panel on every item. New
 * entries come from the Add button or menu (through a DataSelector or a selection dialog) or from
 * text dropped on the panel, and every path ends in addReqData(Vector), which updates the XML
 * model and the tree together. Lookups during adds and drops read dataDictionary without a null
 * check, so the dictionary should be set before data is added.
 */
package com.obmerex.ide.editor.business;

import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.RefDataWrapper;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editor.transaction.DataSelectDialog;
import com.obmerex.ide.editor.transaction.DataSelector;
import com.obmerex.ide.editor.xml.XMLContentPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.visualeditor.Messages;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Acts as the WrapperOwner for every RefDataWrapper it creates, so wrappers can query it for the
 * dictionary and channel settings.
 */
public class DataDefPanel extends Composite implements WrapperOwner
{
    /**
     * Column 0 holds the reference id, column 1 the label and column 2 the description; every
     * item's data is the RefDataWrapper for its XML node.
     */
    Tree reqTableTree;
    private int[] weights;
    private DataProvider dataProvider;
    private DataSelector dataSelector;
    private Menu popupmenu;
    private XMLNode channelSettings;

    public void setElement(Element element)
    {
        this.element = element;
    }

    private XMLNode dataDictionary;
    private EditorProfile dataEditorProfile;
    /**
     * Root of the edited model; its children are the top-level items, and adds, deletes and
     * grouping without a parent item work on it directly.
     */
    private XMLNode dataNode;
    private Element element = new Element();
    /**
     * Profiles handed to new wrappers by node kind: dataElement for refData nodes, iCollElement
     * for refColl nodes and groupElement for dataGroup nodes.
     */
    private Element dataElement = new Element();
    private Element iCollElement = new Element();
    private Element groupElement = new Element();
    private RefDataWrapper refWrapper;
    /**
     * Set by grouping just before a rebuild, which compares each node to it by identity and stores
     * the matching tree item in activateItem so it can be selected afterwards.
     */
    private XMLNode activateNode;
    private TreeItem activateItem;

    public void setDataElement(Element dataElement)
    {
        this.dataElement = dataElement;
    }

    public void setChannelSettings(XMLNode channel)
    {
        channelSettings = channel;
    }

    /**
     * Replaces the model root and rebuilds the tree from it, with each top-level child becoming a
     * root item and addRefData adding the descendants beneath it.
     */
    public void setHostAccessDataNode(XMLNode ndataNode)
    {
        dataNode = ndataNode;
        // The rebuild starts from an empty tree, so every earlier item and its wrapper is dropped
        // and new wrappers are created.
        reqTableTree.removeAll();
        Vector childs = ndataNode.getChilds();
        if (childs == null)
        {
            return;
        }
        for (int i = 0; i < childs.size(); i++)
        {
            XMLNode aNode = (XMLNode) childs.elementAt(i);
            // Whitespace text nodes from the parsed XML carry no data and get no tree row.
            if ("#text".equals(aNode.getNodeName()))
            {
                continue;
            }
            String refId = aNode.getAttrValue("refId");
            TreeItem item = new TreeItem(reqTableTree, 0);
            // A node with a refId points at a dictionary entry; a node without one is shown as a
            // group under a localized caption, with its own label attribute in the label column.
            if (refId != null)
            {
                item.setText(refId);
            }
            else
            {
                item.setText(Messages.getString("HostDataPanel.DataGroup_1"));
                if (aNode.getAttrValue("label") != null)
                {
                    item.setText(1, aNode.getAttrValue("label"));
                }
            }
            // Label and description come from the dictionary definition and overwrite the group
            // label set above; when no dictionary is set, only the id is shown.
            if ((refId != null) && (dataDictionary != null))
            {
                XMLNode data = getDataNode(refId);

                if (data != null)
                {
                    if (data.getAttrValue("label") != null)
                    {
                        item.setText(1, data.getAttrValue("label"));
                    }
                    if (data.getAttrValue("desc") != null)
                    {
                        item.setText(2, data.getAttrValue("desc"));
                    }
                }
                else
                {
                    // An unresolved refId still gets a row, with a fixed marker text in the label
                    // column.
                    item.setText(1, "Data Not defined!");
                }
            }

            RefDataWrapper refDataWrapper;
            // The node name selects both the icon and the profile the wrapper edits with; any name
            // other than dataGroup or refColl is handled as a plain data reference.
            if ("dataGroup".equals(aNode.getNodeName()))
            {
                item.setImage(ResourceManager.getImage(DataDefPanel.class,
                        "/images/data/dataGroup.gif"));
                refDataWrapper = new RefDataWrapper(null, aNode, groupElement);
            }
            else if ("refColl".equals(aNode.getNodeName()))
            {
                // At the top level a refColl loses all of its child nodes in the model before the
                // recursion below runs, so addRefData finds no children and it appears as a leaf;
                // nested refColl nodes keep their children.
                aNode.removeAllChilds();
                item.setImage(ResourceManager.getImage(DataDefPanel.class,
                        "/images/data/dataCollection.gif"));
                refDataWrapper = new RefDataWrapper(null, aNode, iCollElement);
            }
            else
            {
                refDataWrapper = new RefDataWrapper(null, aNode, dataElement);
                item.setImage(ResourceManager.getImage(DataDefPanel.class,
                        "/images/data/dataElement.gif"));
            }
            refDataWrapper.setWrapperOwner(this);

            item.setData(refDataWrapper);
            refDataWrapper.setTableTreeItem(item);

            // Compared by reference, not content, so only the exact node created by grouping is
            // found.
            if (aNode == activateNode)
            {
                activateItem = item;
            }
            addRefData(item, aNode);
        }
    }

    /**
     * Adds one tree row per non-text child of node under item and recurses depth-first, rendering
     * each row as the top-level loop does, except that groups use a different caption key and
     * refColl children are kept.
     */
    private void addRefData(TreeItem item, XMLNode node)
    {
        Vector childs = node.getChilds();
        if (childs == null || childs.size() == 0)
        {
            return;
        }
        for (int i = 0; i < childs.size(); i++)
        {
            XMLNode aNode = (XMLNode) childs.elementAt(i);
            if ("#text".equals(aNode.getNodeName()))
            {
                continue;
            }
            String refId = aNode.getAttrValue("refId");
            TreeItem aItem = new TreeItem(item, 0);
            if (refId != null)
            {
                aItem.setText(refId);
            }
            else
            {
                aItem.setText(Messages.getString("HostDataPanel.DataGroup_4"));
                if (aNode.getAttrValue("label") != null)
                {
                    aItem.setText(1, aNode.getAttrValue("label"));
                }
            }
            if ((refId != null) && (dataDictionary != null))
            {
                XMLNode data = getDataNode(refId);
                if (data != null)
                {
                    if (data.getAttrValue("label") != null)
                    {
                        aItem.setText(1, data.getAttrValue("label"));
                    }
                    if (data.getAttrValue("desc") != null)
                    {
                        aItem.setText(2, data.getAttrValue("desc"));
                    }
                }
                else
                {
                    aItem.setText(1, "Data Not defined!");
                }
            }

            RefDataWrapper refDataWrapper;
            if ("dataGroup".equals(aNode.getNodeName()))
            {
                aItem.setImage(ResourceManager.getImage(DataDefPanel.class,
                        "/images/data/dataGroup.gif"));
                refDataWrapper = new RefDataWrapper(null, aNode, groupElement);
            }
            else if ("refColl".equals(aNode.getNodeName()))
            {
                aItem.setImage(ResourceManager.getImage(DataDefPanel.class,
                        "/images/data/dataCollection.gif"));
                refDataWrapper = new RefDataWrapper(null, aNode, iCollElement);
            }
            else
            {
                aItem.setImage(ResourceManager.getImage(DataDefPanel.class,
                        "/images/data/dataElement.gif"));
                refDataWrapper = new RefDataWrapper(null, aNode, dataElement);
            }
            refDataWrapper.setWrapperOwner(this);

            aItem.setData(refDataWrapper);
            refDataWrapper.setTableTreeItem(aItem);

            if (aNode == activateNode)
            {
                activateItem = aItem;
            }
            addRefData(aItem, aNode);
        }
    }

    public void setDataDictionary(XMLNode ndataDictionary)
    {
        dataDictionary = ndataDictionary;
    }

    public void setDataProvider(DataProvider nprovider)
    {
        dataProvider = nprovider;
    }

    public void setDataSelector(DataSelector nselector)
    {
        dataSelector = nselector;
    }

    /**
     * Builds a two-column grid holding the tree across both columns, with a button bar under it;
     * the popup menu and the buttons call the same add and delete methods.
     */
    public DataDefPanel(Composite parent, int style)
    {
        super(parent, style);
        setLayout(new FillLayout());

        Composite composite_1 = new Composite(this, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.numColumns = 2;
        composite_1.setLayout(gridLayout);

        // MULTI selection lets delete and grouping act on several rows at once; FULL_SELECTION
        // highlights all three columns.
        reqTableTree = new Tree(composite_1, SWT.MULTI | SWT.FULL_SELECTION
                | SWT.BORDER);
        GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        reqTableTree.setLayoutData(gridData_2);
        reqTableTree.setLinesVisible(true);
        reqTableTree.setHeaderVisible(true);

        TreeColumn tableColumn_2 = new TreeColumn(reqTableTree, SWT.NONE);
        tableColumn_2.setWidth(200);
        tableColumn_2
                .setText(Messages.getString("HostDataPanel.DataID_17"));

        TreeColumn tableColumn_3 = new TreeColumn(reqTableTree, SWT.NONE);
        tableColumn_3.setWidth(200);
        tableColumn_3.setText(Messages
                .getString("HostDataPanel.DataName_18"));

        TreeColumn tableColumn = new TreeColumn(reqTableTree, SWT.NONE);
        tableColumn.setWidth(180);
        tableColumn.setText(Messages.getString("HostDataPanel.Document_19"));

        // The tree's context menu offers Add and Delete, separated by a rule.
        popupmenu = new Menu(reqTableTree);
        MenuItem newMenuItem = new MenuItem(popupmenu, SWT.CASCADE);
        newMenuItem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                addReqData();
            }
        });
        newMenuItem.setText(Messages
                .getString("DataDictionaryEditPanel.Add..._2"));

        new MenuItem(popupmenu, SWT.SEPARATOR);

        MenuItem menuItem_4 = new MenuItem(popupmenu, SWT.NONE);
        menuItem_4.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                deleteReqData();
            }
        });
        menuItem_4.setImage(ResourceManager.getImage(
                XMLContentPanel.class, "/images/delete_edit.gif"));
        menuItem_4.setText(Messages
                .getString("XMLContentPanel.Delete_8"));

        reqTableTree.setMenu(popupmenu);

        // The Add and Delete buttons sit in a two-column composite with no margins or spacing,
        // aligned to the start of the row.
        Composite composite = new Composite(composite_1, SWT.NONE);
        GridData gridData_4 = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2,
                1);
        composite.setLayoutData(gridData_4);
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.horizontalSpacing = 0;
        gridLayout_1.verticalSpacing = 0;
        gridLayout_1.marginWidth = 0;
        gridLayout_1.numColumns = 2;
        composite.setLayout(gridLayout_1);

        Button button = new Button(composite, SWT.NONE);
        button.setLayoutData(new GridData());
        button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                addReqData();
            }
        });

        button.setText(Messages.getString("HostDataPanel.Add_20"));

        Button button_1 = new Button(composite, SWT.NONE);
        button_1.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                deleteReqData();
            }
        });

        button_1.setText(Messages.getString("HostDataPanel.Delete_21"));
        // Registers this composite as a text drop target, so dictionary ids dragged in are added
        // like a dialog selection.
        creatDictDropTarget();
    }

    /**
     * Returns before any selector or dialog is shown when no data node is set; otherwise it
     * collects a selection and passes it on.
     */
    final void addReqData()
    {
        if (dataNode == null)
        {
            return;
        }
        Vector selectDatas = selectData();
        addReqData(selectDatas);
    }

    /**
     * Turns each selected node into a new refData or refColl reference under the target parent,
     * adding a matching tree row; a null vector adds nothing.
     */
    final void addReqData(Vector selectDatas)
    {
        if (dataNode == null)
        {
            return;
        }
        // getCurrentDataGroupItem returns null, so pNode stays dataNode and new rows are always
        // created at the top level.
        TreeItem parentItem = getCurrentDataGroupItem();
        XMLNode pNode = dataNode;
        if (parentItem != null)
        {
            RefDataWrapper wrapper = (RefDataWrapper) parentItem.getData();
            pNode = wrapper.getRefDataNode();
        }

        if (selectDatas != null)
        {
            XMLNode node;
            String dataId;
            for (int i = 0; i < selectDatas.size(); i++)
            {
                XMLNode aNode = (XMLNode) selectDatas.elementAt(i);
                // Text nodes and refCommData entries in the selection are skipped.
                if ("#text".equals(aNode.getNodeName())
                        || aNode.getNodeName().equals("refCommData"))
                {
                    continue;
                }
                node = null;
                dataId = aNode.getAttrValue("refId");
                // A selected entry may be a reference carrying refId, resolved through the
                // dictionary, or a definition itself, whose id attribute becomes the reference id.
                if (dataId != null)
                {
                    node = getDataNode(dataId);
                }
                else
                {
                    node = aNode;
                    dataId = node.getAttrValue("id");
                }
                // An entry is skipped when it cannot be resolved or when
                // pNode.getChildNode("refId", dataId) returns a node for this id.
                if (node == null || pNode.getChildNode("refId", dataId) != null)
                {
                    continue;
                }
                TreeItem item;
                if (parentItem != null)
                {
                    item = new TreeItem(parentItem, 0);
                }
                else
                {
                    item = new TreeItem(reqTableTree, 0);
                }

                item.setText(dataId);
                if (node.getAttrValue("label") != null)
                {
                    item.setText(1, node.getAttrValue("label"));
                }
                if (node.getAttrValue("desc") != null)
                {
                    item.setText(2, node.getAttrValue("desc"));
                }
                XMLNode refNode = new XMLNode();
                Element element;
                // Only a dataCollection definition becomes a refColl with the collection profile;
                // every other kind becomes a refData.
                if (!node.getNodeName().equals("dataCollection"))
                {
                    refNode.setNodeName("refData");
                    element = dataElement;
                }
                else
                {
                    refNode.setNodeName("refColl");
                    element = iCollElement;
                }
                refNode.setAttrValue("refId", dataId);

                // Every profile attribute with a non-null default value is written onto the new
                // reference, so it starts with those defaults.
                Vector attrs = element.getAttributes();
                if (attrs != null)
                {
                    for (int j = 0; j < attrs.size(); j++)
                    {
                        ElementAttribute attr = (ElementAttribute) attrs
                                .elementAt(j);
                        if (attr.getDefaultValue() != null)
                        {
                            refNode.setAttrValue(attr.getAttrID(), attr
                                    .getDefaultValue());
                        }
                    }
                }
                // The reference is appended to the model before the wrapper is built; the wrapper
                // keeps both the definition node and the new reference node.
                pNode.add(refNode);
                RefDataWrapper refDataWrapper = new RefDataWrapper(node,
                        refNode, element);
                refDataWrapper.setWrapperOwner(this);

                item.setData(refDataWrapper);
                refDataWrapper.setTableTreeItem(item);
            }
        }
    }

    /**
     * Only the text after the last dot is looked up, e.g. refId "a.b.c" gives lastIndexOf 3 and
     * looks up "c"; an id without a dot is looked up unchanged.
     */
    private XMLNode getDataNode(String refId)
    {
        int idx = refId.lastIndexOf('.');
        if (idx == -1)
        {
            return dataDictionary.findChildNode(refId);
        }
        return dataDictionary.findChildNode(refId.substring(idx + 1));
    }

    private TreeItem getCurrentDataGroupItem()
    {
        return null;
    }

    /**
     * Walks a definition node's children and, for each one, adds a tree row and a refData or
     * refColl under refNode, recursing so the reference tree mirrors the definition tree.
     */
    private void addDataElement(TreeItem item, XMLNode node, XMLNode refNode)
    {
        Vector childs = node.getChilds();
        if (childs == null || childs.size() == 0)
        {
            return;
        }
        for (int i = 0; i < childs.size(); i++)
        {
            XMLNode aNode = (XMLNode) childs.elementAt(i);
            if ("#text".equals(aNode.getNodeName()))
            {
                continue;
            }
            TreeItem aItem = new TreeItem(item, 0);
            // A child is identified by its id, or by its refId when it has no id; the full string
            // is looked up, without the dot handling of getDataNode.
            String id = aNode.getAttrValue("id");
            if (id == null)
            {
                id = aNode.getAttrValue("refId");
            }
            XMLNode dataNode = dataDictionary.findChildNode(id);
            aItem.setText(id);
            if (dataNode.getAttrValue("label") != null)
            {
                aItem.setText(1, dataNode.getAttrValue("label"));
            }
            if (dataNode.getAttrValue("desc") != null)
            {
                aItem.setText(2, dataNode.getAttrValue("desc"));
            }
            XMLNode aRefNode = new XMLNode();
            if (!aNode.getNodeName().equals("dataCollection"))
            {
                aRefNode.setNodeName("refData");
            }
            else
            {
                aRefNode.setNodeName("refColl");
            }
            aRefNode.setAttrValue("refId", id);
            refNode.add(aRefNode);

            RefDataWrapper refDataWrapper = new RefDataWrapper(aNode, aRefNode,
                    dataElement);
            refDataWrapper.setWrapperOwner(this);

            aItem.setData(refDataWrapper);
            refDataWrapper.setTableTreeItem(aItem);
            addDataElement(aItem, aNode, aRefNode);
        }
    }

    /**
     * Removes every selected row from both the model and the tree; with nothing selected it does
     * nothing.
     */
    final void deleteReqData()
    {
        TreeItem selects[] = reqTableTree.getSelection();
        if (selects.length == 0)
        {
            return;
        }
        for (int i = 0; i < selects.length; i++)
        {
            TreeItem item = selects[i];
            // Disposing an SWT tree item also disposes its children, so a selected child of an
            // item removed earlier in this loop is already gone and is skipped.
            if (item.isDisposed())
            {
                continue;
            }
            RefDataWrapper wrapper = (RefDataWrapper) item.getData();
            TreeItem parent = item.getParentItem();
            // A nested row is removed from its parent row's reference node; a top-level row is
            // removed from dataNode.
            if (parent != null)
            {
                RefDataWrapper aWrapper = (RefDataWrapper) parent.getData();
                aWrapper.getRefDataNode().remove(wrapper.getRefDataNode());
            }
            else
            {
                // A top-level row whose reference node is dataNode itself is left in place and not
                // disposed.
                if (wrapper.getRefDataNode() == dataNode)
                {
                    continue;
                }
                dataNode.remove(wrapper.getRefDataNode());
            }
            item.dispose();
        }
    }

    /**
     * Wraps the selected rows, which must share one parent row, in a new dataGroup node inserted
     * where the first selected node was, then rebuilds the tree and reselects the new group.
     */
    @SuppressWarnings("unused")
	private void groupSelectedData()
    {
        TreeItem selects[] = reqTableTree.getSelection();
        if (selects.length == 0)
        {
            return;
        }

        // Siblings are checked against the first selected row's parent; one mismatch shows a
        // warning and changes nothing.
        TreeItem parent = selects[0].getParentItem();
        for (int i = 0; i < selects.length; i++)
        {
            if (selects[i].getParentItem() != parent)
            {
                MessageDialog
                        .openWarning(
                                getShell(),
                                Messages
                                        .getString("HostDataPanel.Warning_1"),
                                "You can only group data within same child node!");
                return;
            }
        }

        XMLNode pNode = dataNode;
        if (parent != null)
        {
            RefDataWrapper wrapper = (RefDataWrapper) parent.getData();
            pNode = wrapper.getRefDataNode();
        }

        XMLNode groupNode = new XMLNode("dataGroup");
        RefDataWrapper wrapper1 = (RefDataWrapper) selects[0].getData();
        XMLNode Node1 = wrapper1.getRefDataNode();
        // The index is taken before insertion, so the group goes in at the first selected node's
        // position and pushes that node one place down.
        int idx = pNode.getChilds().indexOf(Node1);
        pNode.add(groupNode, idx);

        // Each selected node is added to the group and then removed from the old parent, in
        // selection order.
        for (int i = 0; i < selects.length; i++)
        {
            TreeItem item = selects[i];
            RefDataWrapper wrapper = (RefDataWrapper) item.getData();
            XMLNode aNode = wrapper.getRefDataNode();
            groupNode.add(aNode);
            pNode.remove(aNode);
        }
        // activateItem is cleared so the rebuild can record the row of the new group by identity;
        // the tree is then selected and scrolled to that row when one was found.
        activateNode = groupNode;
        activateItem = null;
        setHostAccessDataNode(dataNode);
        if (activateItem != null)
        {
            TreeItem[] anItems = new TreeItem[1];
            anItems[0] = activateItem;
            reqTableTree.setSelection(anItems);
            reqTableTree.showItem(activateItem);
        }
        setActivateDataItem();
    }

    private void setActivateDataItem()
    {
        TreeItem selects[] = reqTableTree.getSelection();
        if (selects.length != 1)
        {
            return;
        }
        RefDataWrapper wrapper = (RefDataWrapper) selects[0].getData();
    }

    private void showHostAccessAttribute()
    {
        refWrapper.setElement(element);
    }

    /**
     * Uses the attached DataSelector's current selection without showing anything; with no
     * selector it opens a DataSelectDialog seeded with the provider's data, the dictionary and the
     * channel settings, and returns its open() result as a Vector.
     */
    private Vector selectData()
    {
        if (dataSelector != null)
        {
            return dataSelector.getSelectedDatas();
        }
        DataSelectDialog dlg = new DataSelectDialog(getShell(), 0);
        if (dataProvider != null)
        {
            dlg.setDatas(dataProvider.getDatas());
        }
        dlg.setDataDictionary(dataDictionary);
        dlg.setChannelSettings(channelSettings);
        Object result = dlg.open();
        return (Vector) result;
    }

    public void dispose()
    {
        super.dispose();
    }

    protected void checkSubclass()
    {
        // Disable the check that prevents subclassing of SWT
        // components
    }


    public XMLNode getDataDictionary()
    {
        return dataDictionary;
    }


    public XMLNode getChannelSettings()
    {
        return channelSettings;
    }


    /**
     * Along with the similar accessors below, this panel supplies no such node to its wrappers and
     * returns null.
     */
    public EditorProfile getDataEditorProfile()
    {
        return null;
    }


    public XMLNode getCommonServiceNode()
    {
        return null;
    }


    public void setDataEditorProfile(EditorProfile dataEditorProfile)
    {
        this.dataEditorProfile = dataEditorProfile;

    }


    public XMLNode getSelfDefineNode()
    {
        return null;
    }


    public XMLNode getExternResource()
    {
        return null;
    }

    private DropTarget dropTarget;


    public XMLNode getDataType()
    {
        return null;
    }


    public XMLNode getDataTypeDef()
    {
        return null;
    }

    /**
     * Accepts plain text dropped anywhere on this composite; the text is read as
     * semicolon-separated dictionary ids and added through addReqData(Vector).
     */
    public void creatDictDropTarget()
    {
        dropTarget = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE);
        Transfer[] types = new Transfer[]
        { TextTransfer.getInstance() };
        dropTarget.setTransfer(types);

        DropTargetAdapter dropListener = new DropTargetAdapter()
        {
            public void dragEnter(DropTargetEvent event)
            {
            }

            public void dragOver(DropTargetEvent event)
            {
                // Each drag over the panel is set to a copy, whatever operation the source
                // offered.
                event.detail = DND.DROP_COPY;
            }

            public void drop(DropTargetEvent event)
            {
                TextTransfer transfer = TextTransfer.getInstance();
                if (transfer.isSupportedType(event.currentDataType))
                {
                    // Everything up to and including the first colon is dropped, e.g. "src:x;y"
                    // becomes "x;y"; text with no colon is kept as is.
                    String source = (String) event.data;
                    int idx = source.indexOf(":");
                    if (idx >= 0)
                    {
                        source = source.substring(idx + 1);
                    }
                    Vector dragDatas = getDragDatas(source);
                    addReqData(dragDatas);
                }
            }
        };
        dropTarget.addDropListener(dropListener);
    }

    /**
     * Splits source at each semicolon and keeps the dictionary entries found for the pieces, e.g.
     * "x;y;z" looks up "x", then "y", then "z"; ids with no match are left out.
     */
    final Vector getDragDatas(String source)
    {
        Vector dragDatas = new Vector();
        // Null or empty text yields null rather than an empty vector, and addReqData then adds
        // nothing.
        if (source == null || source.length() == 0)
        {
            return null;
        }
        int idx = 0;
        while (source.length() != 0)
        {
            idx = source.indexOf(";");
            String dataId = idx < 0 ? source : source.substring(0, idx);
            // With no semicolon left the rest becomes empty, which ends the loop after the last
            // id.
            source = idx < 0 ? "" : source.substring(idx + 1);
            XMLNode dragData = dataDictionary.findChildNode(dataId);
            if (dragData != null)
            {
                dragDatas.add(dragData);
            }
        }
        return dragDatas;
    }
}

/*
 * Shows an XML document as an SWT tree of XMLElementWrapper items and edits it through a popup
 * menu and key shortcuts. Each tree item carries its wrapper as data, and each wrapper points back
 * to its item, so edits update both the tree and the wrapped XMLNode tree. Copy and cut only
 * record the selected items and nodes. Paste checks the profile's allowed children, clones the
 * recorded nodes under the single selected target and rebuilds their subtrees through
 * addXMLElementToContent. The New submenu is refilled by setAllowedChilds, and choosing one of its
 * entries asks the editor to insert that element.
 */
package com.obmerex.ide.editor.xml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementChild;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class XMLContentPanel extends Composite implements SelectionListener {

    /**
     * Multi-select tree shared with the listener classes; the edit commands all start from its
     * current selection.
     */
    Tree contentTree;

    /**
     * Wrapper shown as the top-level item; while it is null, the next addXMLElement(wrapper)
     * creates the root instead of a child, and clear resets it to null.
     */
    private XMLElementWrapper rootWrapper;

    /**
     * Cascade submenu under the popup's first entry, emptied and refilled by setAllowedChilds.
     */
    Menu newMenu;
    /**
     * Owning editor frame; selection handling and delete skip it when null, but paste,
     * addXMLElementToContent and the New entries need it set.
     */
    XMLEditorFramePanel editor;
    /**
     * Set and cleared only by ContentKeyListener.
     */
    boolean isCtrlDown = false; // ctrl is downed?
    /**
     * Reset to 0 after a cut is pasted, so pasting the same record again makes copies without
     * removing anything.
     */
    private int cutMode; // 0 copy mode; 1 cut mode
    /**
     * Kept so that a paste in cut mode can dispose the original items; any already disposed are
     * skipped.
     */
    private TreeItem[] copyItems; // the copy items

    /**
     * Matched against the target's allowed child ids when pasting.
     */
    private String elementType; // the copied element type

    /**
     * Nodes recorded in selection order; paste adds a clone of each, so one record can be pasted
     * several times.
     */
    private XMLNode[] copyNodes;

    private Element element;

    /**
     * Builds a fill-layout tree with key and selection listeners and a popup menu holding a New
     * submenu, then Copy, Paste, Cut and Delete entries, each wired to a listener that calls back
     * into this panel.
     */
    public XMLContentPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        contentTree = new Tree(this, SWT.MULTI | SWT.BORDER);
        contentTree.addKeyListener(new ContentKeyListener(this));

        contentTree.addSelectionListener(new ContentSelectionListener(this));
        Menu popupmenu = new Menu(contentTree);
        MenuItem newMenuItem = new MenuItem(popupmenu, SWT.CASCADE);
        newMenuItem.setText(Messages.getString("XMLContentPanel.New_1")); //$NON-NLS-1$
        newMenu = new Menu(popupmenu);
        newMenuItem.setMenu(newMenu);
        new MenuItem(popupmenu, SWT.SEPARATOR);
        final MenuItem menuItem = new MenuItem(popupmenu, SWT.NONE);
        menuItem.addSelectionListener(new CopyListener(this));
        menuItem.setImage(ResourceManager.getImage(XMLContentPanel.class, "/images/copy_edit.gif"));
        menuItem.setText(Messages.getString("XMLContentPanel.Copy_2"));

        final MenuItem menuItem_1 = new MenuItem(popupmenu, SWT.NONE);
        menuItem_1.addSelectionListener(new PasteListener(this));
        menuItem_1.setImage(ResourceManager.getImage(XMLContentPanel.class, "/images/paste_edit.gif"));
        menuItem_1.setText(Messages.getString("XMLContentPanel.Past_4"));
        final MenuItem menuItem_2 = new MenuItem(popupmenu, SWT.NONE);
        menuItem_2.addSelectionListener(new CutListener(this));
        menuItem_2.setImage(ResourceManager.getImage(XMLContentPanel.class, "/images/cut_edit.gif"));
        menuItem_2.setText(Messages.getString("XMLContentPanel.Cut_6"));
        new MenuItem(popupmenu, SWT.SEPARATOR);
        final MenuItem menuItem_3 = new MenuItem(popupmenu, SWT.NONE);
        menuItem_3.addSelectionListener(new DeleteListener(this));
        
        menuItem_3.setImage(ResourceManager.getImage(XMLContentPanel.class,
                "/images/delete_edit.gif"));
        menuItem_3.setText(Messages.getString("XMLContentPanel.Delete_8"));

        contentTree.setMenu(popupmenu);
    }

    /**
     * Adds the wrapper as the root item, or under the first selected item once a root exists.
     * @param wrapper
     */
    public void addXMLElement(XMLElementWrapper wrapper) {

        if (rootWrapper == null) {
            rootWrapper = wrapper;
            TreeItem item = new TreeItem(contentTree, SWT.NONE);
            // The wrapper keeps its item so later calls can find its place in the tree.
            wrapper.item = item;
            item.setData(wrapper);
            item.setText(wrapper.getText());
            // The image is optional; a wrapper with no element or no element image gets a
            // text-only item.
            if (wrapper.getElement() != null && wrapper.getElement().getImage() != null) {
                item.setImage(wrapper.getElement().getImage());
            }
        }
        else {
            // Once a root exists, at least one item must be selected, because the new child always
            // goes under items[0].
            TreeItem[] items = contentTree.getSelection();
            TreeItem item = items[0];
            XMLElementWrapper aWrapper = (XMLElementWrapper) item.getData();
            TreeItem aItem = new TreeItem(item, SWT.NONE);
            aItem.setText(wrapper.getText());
            aItem.setData(wrapper);
            if (wrapper.getElement() != null && wrapper.getElement().getImage() != null) {
                aItem.setImage(wrapper.getElement().getImage());
            }
            wrapper.item = aItem;
        }
    }

    /**
     * Appends the wrapper's item as the last child of the parent's item; parent.item must already
     * be set, and unlike the one-argument form this one needs the wrapper's element to be
     * non-null.
     */
    public void addXMLElement(XMLElementWrapper parent, XMLElementWrapper wrapper) {
        TreeItem item = parent.item;
        TreeItem aItem = new TreeItem(item, SWT.NONE);
        aItem.setText(wrapper.getText());
        aItem.setData(wrapper);
        if (wrapper.getElement().getImage() != null) {
            aItem.setImage(wrapper.getElement().getImage());
        }
        wrapper.item = aItem;
    }

    /**
     * Asks for confirmation, then removes each selected non-root item from the model through
     * editor.deleteWrapper and disposes its tree item.
     */
    public void deleteSelectedItems() {
        TreeItem[] items = contentTree.getSelection();
        if (items.length == 0) {
            return;
        }

        // Cancelling the dialog returns before anything is removed.
        if (MessageDialog
                .openConfirm(
                        getShell(),
                        Messages.getString("XMLContentPanel.sure_to_Delete_1"), Messages.getString("XMLContentPanel.are_you_sure_to_delete_the_Selected_XMLNode__2"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        else {
            return;
        }

        for (int i = 0; i < items.length; i++) {
            // already removed along with a selected ancestor
            if (items[i].isDisposed()) {
                continue;
            }
            // the root item can't be deleted
            if (items[i].getParentItem() == null) {
                // Returning ends the whole loop, so selected items after the root stay, while the
                // ones before it have already been removed.
                return;
            }
            XMLElementWrapper wrapper = (XMLElementWrapper) items[i].getData();
            // A tree item is disposed only after the editor has removed its wrapper.
            if (editor != null) {
                editor.deleteWrapper(wrapper);
                items[i].dispose();
            }
        }
    }// end of deleteSelectedItems

    /**
     * Records the selection for a later paste, but only if all selected items share one node name;
     * for example, two param nodes are recorded, while a param and a value raise a warning and
     * leave the previous record unchanged.
     */
    public void copySelectedItems() {
        TreeItem[] items = contentTree.getSelection();
        if (items.length == 0) {
            return;
        }
        XMLElementWrapper wrapper = (XMLElementWrapper) items[0].getData();
        String nodeName = wrapper.xmlNode.getNodeName();
        for (int i = 0; i < items.length; i++) {
            XMLElementWrapper aWrapper = (XMLElementWrapper) items[i].getData();
            String aNodeName = aWrapper.xmlNode.getNodeName();
            if (!aNodeName.equals(nodeName)) {
                MessageDialog
                        .openWarning(
                                getShell(),
                                Messages.getString("XMLContentPanel.Warning_9"), Messages.getString("XMLContentPanel.You_are_not_allowed_to_copy_different_type_elements_!_10")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return;
            }
        }
        // The previous record is replaced only after the type check has passed for every item.
        element = wrapper.element;
        elementType = nodeName;
        cutMode = 0;
        copyItems = new TreeItem[items.length];
        copyNodes = new XMLNode[items.length];
        for (int i = 0; i < items.length; i++) {
            copyItems[i] = items[i];
            XMLElementWrapper aWrapper = (XMLElementWrapper) items[i].getData();
            copyNodes[i] = aWrapper.xmlNode;
        }
    }

    /**
     * Pastes the recorded nodes as children of the single selected item. It first checks that the
     * target's profile element lists the recorded node name as an allowed child, then removes any
     * cut originals, then clones each recorded node under the target.
     */
    public void pastSelectedItems() {
        // nothing to paste unless something was copied or cut
        if (copyItems != null && copyItems.length != 0) {

        }
        else {
            return;
        }

        TreeItem[] items = contentTree.getSelection();
        // Pasting needs exactly one target, so an empty or multiple selection does nothing.
        if (items.length != 1) {
            return;
        }
        XMLElementWrapper wrapper = (XMLElementWrapper) items[0].getData();
        // A null child list means the target's element allows no children at all.
        Vector elementChilds = wrapper.element.getChilds();
        if (elementChilds == null) {
            MessageDialog
                    .openWarning(
                            getShell(),
                            Messages.getString("XMLContentPanel.Warning_11"), Messages.getString("XMLContentPanel.You_are_not_allow_to_past_such_element_to_selected_item_!_12")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return;
        }

        // check whether the copied element type may be a child of the target
        boolean allowed = false;
        for (int i = 0; i < elementChilds.size(); i++) {
            ElementChild child = (ElementChild) elementChilds.elementAt(i);
            String elementId = child.getChildElementId();
            // Child ids are compared with node names; for example, a target that lists the id
            // param accepts recorded param nodes.
            if (elementId.equals(elementType)) {
                allowed = true;
                break;
            }
        }
        if (allowed == false) {
            MessageDialog
                    .openWarning(
                            getShell(),
                            Messages.getString("XMLContentPanel.Warning_13"), Messages.getString("XMLContentPanel.You_are_not_allow_to_past_such_element_to_selected_item_!_14")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return;
        }

        Vector cutWrappers = new Vector();
        // In cut mode the original items are disposed first, and disposing an item also disposes
        // its descendants, which is how a target inside the cut selection can end up disposed.
        if (cutMode == 1) {
            for (int i = 0; i < copyItems.length; i++) {
                if (!copyItems[i].isDisposed()) {
                    cutWrappers.add(copyItems[i].getData());
                    copyItems[i].dispose();
                }
            }
            cutMode = 0;
        }

        // If the target was itself cut or lay under a cut item, it is gone now and pasting stops;
        // by this point the cut items are disposed, but their wrappers have not been removed
        // through the editor.
        if (items[0].isDisposed() == true) {
            MessageDialog
                    .openError(
                            getShell(),
                            Messages.getString("XMLContentPanel.Error_15"), Messages.getString("XMLContentPanel.You_are_have_past_the_item_to_cuted_item_!_16")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return;
        }
        // The cut nodes leave their old parent only once the target is known to remain.
        for (int i = 0; i < cutWrappers.size(); i++) {
            editor.deleteWrapper((XMLElementWrapper) cutWrappers.elementAt(i));
        }

        // Each recorded node is cloned and added to the target node; a wrapper and tree item are
        // built for the clone, and addXMLElementToContent then fills in its descendants.
        XMLNode pNode = wrapper.xmlNode;
        for (int i = 0; i < copyNodes.length; i++) {
            XMLNode aNode = (XMLNode) copyNodes[i].clone();
            pNode.add(aNode); // attach the clone to the target node
            XMLElementWrapper aWrapper = new XMLElementWrapper(aNode, editor.profile);
            aWrapper.setWrapperOwner(editor);
            aWrapper.parent = wrapper;
            addXMLElement(wrapper, aWrapper);
            addXMLElementToContent(aWrapper, aNode); // recursive add
        }
    }

    /**
     * Recursively builds wrappers and tree items for a node's children, depth first, so the tree
     * order follows the child order. Children whose node name has no element in the editor profile
     * are skipped together with their whole subtree.
     */
    public void addXMLElementToContent(XMLElementWrapper parent, XMLNode node) {
        Vector childs = node.getChilds();
        EditorProfile profile = editor.profile;
        for (int i = 0; i < childs.size(); i++) {
            XMLNode aNode = (XMLNode) childs.elementAt(i);
            if (profile.getElement(aNode.getNodeName()) != null) {
                XMLElementWrapper wrapper = new XMLElementWrapper(aNode, profile);
                wrapper.setWrapperOwner(editor);
                wrapper.parent = parent;
                addXMLElement(parent, wrapper);
                addXMLElementToContent(wrapper, aNode);
            }
        }
    }

    /**
     * Same type check and record as copySelectedItems, but in cut mode; nothing is removed until a
     * paste, so cutting without pasting leaves the document unchanged.
     */
    public void cutSelectedItems() {
        TreeItem[] items = contentTree.getSelection();
        if (items.length == 0) {
            return;
        }
        XMLElementWrapper wrapper = (XMLElementWrapper) items[0].getData();
        String nodeName = wrapper.xmlNode.getNodeName();
        for (int i = 0; i < items.length; i++) {
            XMLElementWrapper aWrapper = (XMLElementWrapper) items[i].getData();
            String aNodeName = aWrapper.xmlNode.getNodeName();
            if (!aNodeName.equals(nodeName)) {
                MessageDialog
                        .openWarning(
                                getShell(),
                                Messages.getString("XMLContentPanel.Warning_17"), Messages.getString("XMLContentPanel.You_are_not_allowed_to_copy_different_type_elements_!_18")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return;
            }
        }
        element = wrapper.element;
        elementType = nodeName;
        cutMode = 1;
        copyItems = new TreeItem[items.length];
        copyNodes = new XMLNode[items.length];
        for (int i = 0; i < items.length; i++) {
            copyItems[i] = items[i];
            XMLElementWrapper aWrapper = (XMLElementWrapper) items[i].getData();
            copyNodes[i] = aWrapper.xmlNode;
        }
    }

    public void dispose() {
        super.dispose();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Forgets the root wrapper and removes all tree items.
     */
    public void clear() {
        this.rootWrapper = null;
        contentTree.removeAll();
    }

    /**
     * Rebuilds the "New" submenu from the allowed child elements.
     * @param elementChilds
     * @param profile
     */
    public void setAllowedChilds(Vector elementChilds, EditorProfile profile) {

        // Old entries are disposed from index 0 until the submenu is empty, and a null list leaves
        // it empty.
        while (newMenu.getItemCount() > 0) {
            newMenu.getItem(0).dispose();
        }
        if (elementChilds == null) {
            return;
        }

        for (int i = 0; i < elementChilds.size(); i++) {
            ElementChild child = (ElementChild) elementChilds.elementAt(i);
            String elementId = child.getChildElementId();
            // Every id must resolve to a profile element, because its image is read right away.
            Element aElement = profile.getElement(elementId);
            MenuItem item = new MenuItem(newMenu, SWT.NONE);
            item.setText(elementId);
            item.setData(aElement);
            if (aElement.getImage() != null)
            {
                item.setImage(aElement.getImage());
            }
            // This panel's widgetSelected handles the click and reads the element back from the
            // item's data.
            item.addSelectionListener(this);

        }
    }

    /**
     * Moves the selected sibling items one place up, in both the node child list and the tree. idx
     * tracks the node list, which may hold #text nodes between elements, and itemIdx tracks tree
     * positions. Example: with children [A, #text, B] and B selected, idx goes from 2 to 1, lands
     * on #text and steps to 0, while the tree index goes from 1 to 0, so B ends up before A in
     * both.
     */
    public void moveCurrentItemUp() {
        TreeItem[] items = contentTree.getSelection();
        if (items.length == 0) {
            return;
        }
        XMLElementWrapper wrapper = (XMLElementWrapper) items[0].getData();
        XMLNode curNode = wrapper.xmlNode; // the first node to be moved
        XMLNode pNode = curNode.getParent();
        if (pNode == null) {
            return;
        }
        Vector pNodes = pNode.getChilds();
        int idx = pNodes.indexOf(curNode);
        if (idx == 0) {
            return;
        }
        idx--; // new idx
        XMLNode node = (XMLNode) pNodes.elementAt(idx);
        if ("#text".equals(node.getNodeName())) //$NON-NLS-1$
        {
            idx--;
        }
        int itemIdx = getCurrentItemIdx(items[0]);
        itemIdx--;
        // A first tree child cannot move up, even when its node is not first in the node list.
        if (itemIdx < 0) {
            return;
        }
        TreeItem pItem = items[0].getParentItem();
        for (int i = 0; i < items.length; i++) {
            XMLElementWrapper aWrapper = (XMLElementWrapper) items[i].getData();
            XMLNode aNode = aWrapper.xmlNode;
            // Disposing the item drops its child items too, so addXMLElementToContent rebuilds
            // them under the new item from the node's children.
            items[i].dispose();

            TreeItem item;
            // Because the item was disposed first, inserting at itemIdx places it where the
            // previous sibling was and pushes that sibling down.
            item = new TreeItem(pItem, SWT.NONE, itemIdx);
            items[i] = item;
            item.setData(aWrapper);
            item.setText(aWrapper.getText());
            if (aWrapper.getElement() != null && aWrapper.getElement().getImage() != null) {
                item.setImage(aWrapper.getElement().getImage());
            }
            aWrapper.item = item;
            addXMLElementToContent(aWrapper, aWrapper.xmlNode);

            // The node moves to idx in the parent's child list, and both indices then advance so
            // that further selected items follow in order.
            pNodes.remove(aNode);
            pNodes.add(idx, aNode);
            idx++;
            itemIdx++;
        }
        // A single change event is fired after all the nodes have been repositioned.
        curNode.fireContentChangedEvent();
        // The old items are disposed, so the selection is set to their replacements.
        contentTree.setSelection(items);
    }

    /**
     * Finds the item's position among its parent item's children by identity, or returns -1 if it
     * is absent; the item must have a parent item.
     */
    private int getCurrentItemIdx(TreeItem item) {
        TreeItem pItem = item.getParentItem();
        TreeItem[] childItems = pItem.getItems();
        for (int i = 0; i < childItems.length; i++) {
            if (item == childItems[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the selection one place down, using the last selected item to find positions. Example:
     * with children [A, B, #text, C] and B selected, idx goes from 1 to 2, lands on #text and
     * steps to 3, and the tree index goes from 1 to 2; B is reinserted after C in the tree and the
     * list becomes [A, #text, C, B].
     */
    public void moveCurrentItemDown() {
        TreeItem[] items = contentTree.getSelection();
        if (items.length == 0) {
            return;
        }
        XMLElementWrapper wrapper = (XMLElementWrapper) items[items.length - 1].getData();
        XMLNode curNode = wrapper.xmlNode;
        XMLNode pNode = curNode.getParent();
        if (pNode == null) {
            return;
        }
        Vector pNodes = pNode.getChilds();
        int idx = pNodes.indexOf(curNode);
        if (idx == pNodes.size() - 1) {
            return;
        } // already at last
        idx++;
        XMLNode node = (XMLNode) pNodes.elementAt(idx);
        if ("#text".equals(node.getNodeName())) //$NON-NLS-1$
        {
            idx++;
        }
        TreeItem pItem = items[0].getParentItem();
        int itemIdx = getCurrentItemIdx(items[items.length - 1]);
        itemIdx++;

        // The last tree child cannot move down, even if text nodes follow its node.
        if (itemIdx >= pItem.getItemCount()) { return; }

        for (int i = 0; i < items.length; i++) {
            XMLElementWrapper aWrapper = (XMLElementWrapper) items[i].getData();
            XMLNode aNode = aWrapper.xmlNode;
            items[i].dispose();

            TreeItem item;
            item = new TreeItem(pItem, SWT.NONE, itemIdx);
            items[i] = item;
            item.setData(aWrapper);
            item.setText(aWrapper.getText());
            if (aWrapper.getElement() != null && aWrapper.getElement().getImage() != null) {
                item.setImage(aWrapper.getElement().getImage());
            }

            aWrapper.item = item;
            addXMLElementToContent(aWrapper, aWrapper.xmlNode);
            pNodes.remove(aNode);
            pNodes.add(idx, aNode);
        }
        // A single change event is fired after the nodes have moved.
        curNode.fireContentChangedEvent();
        contentTree.setSelection(items);
    }

    /**
     * Handles the New submenu entries by passing the profile element that setAllowedChilds stored
     * on the entry to editor.doInsert.
     */
    public void widgetSelected(SelectionEvent e) {
        MenuItem item = (MenuItem) e.getSource();
        Element element = (Element) item.getData();
        editor.doInsert(element);
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }

}

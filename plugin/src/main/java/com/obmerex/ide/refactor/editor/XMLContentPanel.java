/*
 * Shows an XML node hierarchy as an SWT tree, with one tree item per node and an XMLElementWrapper
 * stored as each item's data. Items are created from wrappers by the addXMLElement overloads, and
 * addXMLElementToContent builds them recursively for a node's descendants. Selection, keyboard
 * shortcuts and a popup menu drive activation, editing, deletion, copy, cut, paste, insertion and
 * reordering. Most of these call back into the editor field, which must be set from outside before
 * they change the model. Copy and cut only record the selection; the model and tree change only
 * when a paste follows.
 */
package com.obmerex.ide.refactor.editor;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editor.visualmvc.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementChild;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The XMLContentPanel is used to display the XML Node Structure. Selecting
 * an item activates its wrapper in the editor.
 * 
 */
public class XMLContentPanel extends Composite implements SelectionListener{
	/**
	 * Multi-select tree whose items each carry an XMLElementWrapper as data; every handler casts
	 * getData() to that type.
	 */
	Tree contentTree;
	/**
	 * Popup entry that is enabled in menuShown only when the selected element names an edit class.
	 */
	private MenuItem editItem;
	/**
	 * First wrapper added since construction or clear(); while it is null, addXMLElement(wrapper)
	 * creates a top-level item instead of a child of the selection.
	 */
	private XMLElementWrapper rootWrapper;
	/**
	 * "New" cascade submenu; setAllowedChilds fills it with one item per insertable child element,
	 * each holding its Element as data.
	 */
	Menu newMenu;
	/**
	 * Owning editor frame, used to activate, delete and insert wrappers; some handlers check it
	 * for null and others use it directly.
	 */
	XMLEditorFramePanel editor;
	/**
	 * Tracks the Ctrl key from key events on the tree, so the c, x and v checks act only while it
	 * is held.
	 */
	boolean isCtrlDown = false;
	/**
	 * 0 after copy and 1 after cut; paste resets it to 0 once cut items are removed, so a second
	 * paste acts as a copy of the same nodes.
	 */
	private int cutMode;
	/**
	 * Tree items recorded by the last copy or cut; a paste in cut mode disposes them.
	 */
	private TreeItem []copyItems;
	/**
	 * Node name shared by every recorded item; paste checks it against the target element's
	 * allowed children.
	 */
	private String elementType;
	/**
	 * Nodes recorded by the last copy or cut, held by reference; each paste clones them, so
	 * repeated pastes give independent copies.
	 */
	private XMLNode []copyNodes;
	private Element element;
	/**
	 * Constructor of XMLContentPanel.
	 * 
	 * @param parent
	 * @param style
	 */
	public XMLContentPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		contentTree = new Tree(this, SWT.BORDER | SWT.MULTI);
		contentTree.addKeyListener(new KeyAdapter (){
			public void keyPressed(KeyEvent e) {
				// Delete asks for confirmation inside deleteSelectedItems.
				if (e.keyCode == SWT.DEL){
					deleteSelectedItems();
				}
				if (e.keyCode == SWT.CTRL){
					isCtrlDown = true;
				}
				// Ctrl and the letter arrive as separate key events, so the flag set on the Ctrl
				// press links them.
				if (isCtrlDown && e.keyCode == 'c'){
					copySelectedItems();
				}
				if (isCtrlDown && e.keyCode == 'x'){
					cutSelectedItems();
				}
				if (isCtrlDown && e.keyCode == 'v'){
					pastSelectedItems();
				}
			}
			public void keyReleased(KeyEvent event) {
				if (event.keyCode == SWT.CTRL){
					isCtrlDown = false;
				}
			}
		});
		contentTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected item is activated when several are selected.
				TreeItem[] items = contentTree.getSelection();
				if (items.length > 0) {
					XMLElementWrapper wrapper = (XMLElementWrapper) items[0]
							.getData();
					if (editor != null) {
						editor.setActivateWrapper(wrapper);
					}
				}
			}
			// Double-click or Enter on an item opens the same editor as the popup Edit entry.
			public void widgetDefaultSelected(SelectionEvent e){
				editSelectedItems();
			}
		});

		Menu popupmenu = new Menu(contentTree);
		MenuItem newMenuItem = new MenuItem(popupmenu, SWT.CASCADE);
		newMenuItem.setText(Messages.getString("XMLContentPanel.New_1")); //$NON-NLS-1$
		newMenu = new Menu(popupmenu);
		newMenuItem.setMenu(newMenu);

			new MenuItem(popupmenu, SWT.SEPARATOR);
			
		editItem = new MenuItem(popupmenu, SWT.NONE);
		editItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editSelectedItems();
			}
		});
		editItem.setImage(ResourceManager.getImage(XMLContentPanel.class,
				"/images/copy_edit.gif"));
		editItem.setText("编辑");
		
		new MenuItem(popupmenu,SWT.SEPARATOR);		
		MenuItem copyItem = new MenuItem(popupmenu, SWT.NONE);
		copyItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copySelectedItems();
			}
		});
		copyItem.setImage(ResourceManager.getImage(XMLContentPanel.class,
				"/images/copy_edit.gif"));
		copyItem.setText(Messages.getString("XMLContentPanel.Copy_2")); //$NON-NLS-1$

		MenuItem pasteItem = new MenuItem(popupmenu, SWT.NONE);
		pasteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				pastSelectedItems();
			}
		});
		pasteItem.setImage(ResourceManager.getImage(XMLContentPanel.class,
				"/images/paste_edit.gif"));
		pasteItem.setText(Messages.getString("XMLContentPanel.Past_4")); //$NON-NLS-1$

		MenuItem cutItem = new MenuItem(popupmenu, SWT.NONE);
		cutItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cutSelectedItems();
			}
		});
		cutItem.setImage(ResourceManager.getImage(XMLContentPanel.class,
				"/images/cut_edit.gif"));
		cutItem.setText(Messages.getString("XMLContentPanel.Cut_6")); //$NON-NLS-1$
		
		new MenuItem(popupmenu,SWT.SEPARATOR);
		MenuItem deleteItem = new MenuItem(popupmenu, SWT.NONE);
		deleteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedItems();
			}
		});
		deleteItem.setImage(ResourceManager.getImage(XMLContentPanel.class,
				"/images/delete_edit.gif"));
		deleteItem.setText(Messages.getString("XMLContentPanel.Delete_8")); //$NON-NLS-1$

        contentTree.setMenu(popupmenu);
        popupmenu.addMenuListener(new MenuListener (){

			public void menuHidden(MenuEvent e) {
			}
			public void menuShown(MenuEvent e) {
				// Refreshes the popup against the current selection each time it opens; any
				// exception, including one from an empty selection, ends the refresh quietly.
				try {
					XMLElementWrapper wrapper = (XMLElementWrapper)contentTree.getSelection()[0].getData();
					Element element = wrapper.getElement();
					// An element with no edit class cannot be edited, so the Edit entry is greyed.
					if (element.getEditClass() != null){
						editItem.setEnabled(true);
					} else {
						editItem.setEnabled(false);
					}
					Vector childs = element.getChilds();
					for (int i=0;i<childs.size();i++){
						ElementChild child = (ElementChild)childs.elementAt(i);
						child.toXMLNode();
						// For each child type already at its allowed count under the selected
						// node, the matching entries are removed from the New submenu, compared by
						// element name against the child's id.
						if (!displayChild(child,wrapper.xmlNode)){
							MenuItem []addItem = newMenu.getItems();
							for (int k=0;k<addItem.length;k++){
								MenuItem item = addItem[k];
								Element addElement = (Element)item.getData();
								
								if (addElement.getElementName().equals(child.getChildElementId())){
									item.dispose();
								}
							}
							// With every entry removed, the New cascade is disabled rather than
							// showing an empty submenu.
							if (newMenu.getItemCount() <= 0){
								newMenu.getParentItem().setEnabled(false);
							}
						}
					}
				} catch (Exception ex){}
			}
        });
	}
	
	

	/**
	 * Whether the new node could be added to parent xmlNode.
	 * @param child
	 * @param xmlNode
	 */
	private boolean displayChild(ElementChild child,XMLNode xmlNode) {
		// Decides whether one more child of this type fits under xmlNode. A count of "*" always
		// allows it; any other text is parsed, and text that does not parse leaves the limit at 0.
		String allowCountStr = child.getAlowCount();
		int allowCount = 0;
		try {
			allowCount = new Integer(allowCountStr).intValue();
		} catch (Exception e){
		}
		int idx = 0;
		// The parse above has already failed for "*" and left 0, so this early return keeps the
		// wildcard unlimited.
		if ("*".equals(allowCountStr)){
			return true;
		}
		Vector childNodes = xmlNode.getChilds();
		for (int w=0;w<childNodes.size();w++){
			if (child.getChildElementId().equals(((XMLNode)childNodes.elementAt(w)).getNodeName())){
				idx++;
			}
			// Checked after every child, matching or not. With a count of 2 and children a, b, a
			// for id a, idx reaches 2 at the third child and the method returns false; with no
			// children at all it returns true.
			if (idx>=allowCount){
				return false;
			}
		}
		return true;
	}



	/**
	 * Add a new XMLElement to the tree. the current selection is its
	 * parent.
	 * 
	 * @param wrapper
	 */
	public void addXMLElement(XMLElementWrapper wrapper) {
		// The first wrapper becomes the root and gets a top-level item; later calls need at least
		// one selected item, which becomes the parent.
		if (rootWrapper == null) {
			rootWrapper = wrapper;
			TreeItem item = new TreeItem(contentTree, SWT.NULL);
			// Linking the wrapper to its item lets addXMLElement(parent, wrapper) and the move
			// methods find it later.
			wrapper.item = item;
			item.setData(wrapper);
			item.setText(wrapper.getText());
			if (wrapper.getElement() !=null){
				if (wrapper.getElement().getImage() != null){
					item.setImage(wrapper.getElement().getImage());
				}
			}			
		} else {
			TreeItem[] items = contentTree.getSelection();
			TreeItem item = items[0];
			XMLElementWrapper aWrapper = (XMLElementWrapper)item.getData();
			
			TreeItem aItem = new TreeItem(item, SWT.NULL);
			aItem.setText(wrapper.getText());
			aItem.setData(wrapper);
			if ( wrapper.getElement() !=null){
				if (wrapper.getElement().getImage() != null){
					aItem.setImage(wrapper.getElement().getImage());
				}
			}
			wrapper.item = aItem;
		}
	}

	/**
	 * Add a new XMLElement under the tree item of the parent.
	 * 
	 * @param parent
	 * @param wrapper
	 */
	public void addXMLElement(XMLElementWrapper parent,
                XMLElementWrapper wrapper) {
		// parent.item must already be set, so parents are added before their children;
		// addXMLElementToContent keeps that order.
		TreeItem item = parent.item;
		TreeItem aItem = new TreeItem(item, SWT.NULL);
		aItem.setText(wrapper.getText());
		aItem.setData(wrapper);
		// If the element or its image lookup throws, for example with no element, the item shows
		// the error image instead.
		try{
			if ( wrapper.getElement().getImage() != null){
				aItem.setImage(wrapper.getElement().getImage());
			}
		} catch (Exception e){
			aItem.setImage(Element.getErrorImage());
		}
		wrapper.item = aItem;
	}

	public void deleteSelectedItems(){
		// Deletes every selected item after one confirmation, removing each wrapper through the
		// editor before disposing its tree item.
		TreeItem []items = contentTree.getSelection();
		if (items.length == 0){
			return;
		}
		if (MessageDialog.openConfirm(getShell(),Messages.getString("XMLContentPanel.sure_to_Delete_1"),Messages.getString("XMLContentPanel.are_you_sure_to_delete_the_Selected_XMLNode__2"))){
		    for (int i = 0; i < items.length; i++) {
	            TreeItem titem = items[i];
	            // Children of an item deleted earlier in this loop are already disposed.
	            if (titem.isDisposed()){
	                continue;
	            }
	            // Reaching the root item ends the loop; items earlier in the selection have
	            // already been deleted.
	            if(titem.getParentItem() == null){
	                return;
	            }
	            XMLElementWrapper wrapper = (XMLElementWrapper)items[i].getData();
	            // With no editor set, nothing is removed from either the model or the tree.
	            if (editor != null){
	                editor.deleteWrapper(wrapper);
	                items[i].dispose();
	            }
	        }
		}
	}
	
	public void editSelectedItems(){
		TreeItem []items = contentTree.getSelection();
		if (items.length == 0){
			return;
		}
		// The root item is never edited.
		if (items[0].getParentItem() == null){
			return;
		}
		XMLElementWrapper wrapper = (XMLElementWrapper)items[0].getData();
		Element aelement = wrapper.getElement();
		if (aelement.getEditClass() == null){
			return;
		}
		try {
			// The edit class is loaded by name and needs a public no-argument constructor and the
			// ObjectEditor type; a failure to load, create or run it is dropped silently.
			ObjectEditor objEditor = (ObjectEditor)Class.forName(aelement.getEditClass()).newInstance();
			Object result = objEditor.editObject(wrapper,getShell(),Messages.getString("VisualEditorContentPanel.Edit_the_element_1")); //$NON-NLS-1$
			// The panel is redrawn only when the editor returns a result and reports a change.
			if (result != null) {
				if (objEditor.isChanged()){
					redraw();
				}
			}
		} catch (Exception e){
		
		}
	}
	
	
	public void copySelectedItems(){
		TreeItem []items = contentTree.getSelection();
		if (items.length == 0){
			return;
		}
		// The first item's node name sets the type, and a mixed selection is refused with a
		// warning, since paste checks one type against the target.
		XMLElementWrapper wrapper = (XMLElementWrapper)items[0].getData();
		String nodeName = wrapper.xmlNode.getNodeName();
		for (int i=0;i<items.length;i++){
			XMLElementWrapper aWrapper = (XMLElementWrapper)items[i].getData();
			String aNodeName = aWrapper.xmlNode.getNodeName();
			if (!aNodeName.equals(nodeName)){
				MessageDialog.openWarning(getShell(),Messages.getString("XMLContentPanel.Warning_9"),Messages.getString("XMLContentPanel.You_are_not_allowed_to_copy_different_type_elements_!_10")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		// Only references are recorded here; nothing is cloned or removed until pastSelectedItems
		// runs.
		element = wrapper.element;
		elementType = nodeName;
		cutMode = 0;
		copyItems = new TreeItem[items.length];
        copyNodes = new XMLNode[items.length];
        
		for (int i=0;i<items.length;i++){
			copyItems[i] = items[i];
			XMLElementWrapper aWrapper = (XMLElementWrapper)items[i].getData();
			copyNodes[i] = aWrapper.xmlNode;
		}
	}
	
	public void pastSelectedItems(){
	    // Pastes the recorded nodes under the single selected item. The paste runs only if the
	    // target's element lists the recorded type among its allowed children.
	    if ((copyItems == null)||(copyItems.length == 0)){
	        return;
	    }
	    TreeItem []items = contentTree.getSelection();
	    //the past action could only be made to single item
	    if (items.length != 1){
	        return;
	    }
	    XMLElementWrapper wrapper = (XMLElementWrapper)items[0].getData();
	    Vector elementChilds = wrapper.element.getChilds();
	    if (elementChilds == null){
	        MessageDialog.openWarning(getShell(),Messages.getString("XMLContentPanel.Warning_11"),Messages.getString("XMLContentPanel.You_are_not_allow_to_past_such_element_to_selected_item_!_12")); //$NON-NLS-1$ //$NON-NLS-2$
	        return;
	    }

	    
	    boolean allowed = false;
	    for (int i=0;i<elementChilds.size();i++){
	        ElementChild child = (ElementChild)elementChilds.elementAt(i);
	        String elementId = child.getChildElementId();
	        if (elementId.equals(elementType)){
	            allowed = true;
	            break;
	        }
	    }
	    if (!allowed){
	        MessageDialog.openWarning(getShell(),Messages.getString("XMLContentPanel.Warning_13"),Messages.getString("XMLContentPanel.You_are_not_allow_to_past_such_element_to_selected_item_!_14")); //$NON-NLS-1$ //$NON-NLS-2$
	        return;
	    }
	    //in cut mode the cut items are removed from the tree before pasting.
	    Vector cutWrappers = new Vector();
	    if (cutMode == 1){
	        // Only wrappers whose items were still alive are collected; a cut item inside another
	        // cut item was disposed with its ancestor, and its node moves with that ancestor's
	        // subtree.
	        for (int i=0;i<copyItems.length;i++){
	            if (!copyItems[i].isDisposed()){
	                cutWrappers.add(copyItems[i].getData());
	            }
	            copyItems[i].dispose();
	        }
	        cutMode =0;
	    }
	    // If the target lay inside the cut items it was disposed above, and the paste stops here
	    // with an error.
	    if (items[0].isDisposed()){
	        MessageDialog.openError(getShell(),Messages.getString("XMLContentPanel.Error_15"),Messages.getString("XMLContentPanel.You_are_have_past_the_item_to_cuted_item_!_16")); //$NON-NLS-1$ //$NON-NLS-2$
	        return;
	    }
	    // The cut nodes leave their old parent only once the target is known to remain.
	    for (int i=0;i<cutWrappers.size();i++){
	        editor.deleteWrapper((XMLElementWrapper)cutWrappers.elementAt(i));
	    }
	    XMLNode pNode = wrapper.xmlNode;

	    for (int i=0;i<copyNodes.length;i++){
	        // Each recorded node is cloned before it is attached, so the target gets a fresh copy
	        // and the recorded node stays available for another paste.
	        XMLNode aNode = (XMLNode)copyNodes[i].clone();
	        pNode.add(aNode);
	        // New wrappers take the editor's element and the editor as owner, and point at the
	        // target wrapper as parent.
	        XMLElementWrapper aWrapper = new XMLElementWrapper(aNode,editor.element);
	        aWrapper.setWrapperOwner(editor);
	        aWrapper.parent = wrapper;
	        // The cloned node gets its own item first, then the recursive call adds items for all
	        // of its descendants.
	        addXMLElement(wrapper,aWrapper);
	        addXMLElementToContent(aWrapper,aNode);
	    }
	}
	
	/**
	 * Add all the xmlnode' s children to the node.
	 * @param parent
	 * @param node
	 */
	public void addXMLElementToContent(XMLElementWrapper parent,XMLNode node){
	    // Builds items depth first in the model's child order, so a subtree is fully shown once
	    // the call returns; parent.item must exist.
	    Vector childs = node.getChilds();
	    for (int i=0;i<childs.size();i++){
	        XMLNode aNode = (XMLNode)childs.elementAt(i);
	        XMLElementWrapper wrapper = new XMLElementWrapper(aNode,editor.element);
	        wrapper.setWrapperOwner(editor);
	        wrapper.parent = parent;
	        addXMLElement(parent,wrapper);
	        //add the children.
	        addXMLElementToContent(wrapper,aNode);
	    }
	}
	
	
	public void cutSelectedItems(){
		// Records the selection exactly as copySelectedItems does but sets cut mode; the items
		// stay in the tree until the next paste removes them.
		TreeItem []items = contentTree.getSelection();
		if (items.length == 0){
			return;
		}
		XMLElementWrapper wrapper = (XMLElementWrapper)items[0].getData();
		String nodeName = wrapper.xmlNode.getNodeName();
		for (int i=0;i<items.length;i++){
			XMLElementWrapper aWrapper = (XMLElementWrapper)items[i].getData();
			String aNodeName = aWrapper.xmlNode.getNodeName();
			if (!aNodeName.equals(nodeName)){
				MessageDialog.openWarning(getShell(),Messages.getString("XMLContentPanel.Warning_17"),Messages.getString("XMLContentPanel.You_are_not_allowed_to_copy_different_type_elements_!_18")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		element = wrapper.element;
		elementType = nodeName;
		cutMode = 1;
		copyItems = new TreeItem[items.length];
		copyNodes = new XMLNode[items.length];
		for (int i=0;i<items.length;i++){
			copyItems[i] = items[i];
			XMLElementWrapper aWrapper = (XMLElementWrapper)items[i].getData();
			copyNodes[i] = aWrapper.xmlNode;
		}		
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * An empty override turns off SWT's subclass check for this widget.
	 */
	protected void checkSubclass() {
	}


	public void clear (){
		// Clearing the root makes the next addXMLElement(wrapper) create a new top-level item.
		rootWrapper = null;
		contentTree.removeAll();
	}

	/**
     * @param elementChilds
     * @param profile
     *  
     */
    public void setAllowedChilds(Vector elementChilds,EditorProfile profile) {
    	
    	// Always disposing index 0 empties the submenu, since each dispose shifts the remaining
    	// items down.
    	while(newMenu.getItemCount()>0)
    		newMenu.getItem(0).dispose();
        if (elementChilds == null || elementChilds.size() == 0) {
        	newMenu.getParentItem().setEnabled(false);
        	return;
        }
        newMenu.getParentItem().setEnabled(true);
        boolean hasChildFlag = false; 
        for (int i = 0 ;i < elementChilds.size(); i++) {
        	// Needs a selected item, whose node is the parent that each child type is counted
        	// against.
        	XMLElementWrapper wrapper = (XMLElementWrapper)contentTree.getSelection()[0].getData();
        	XMLNode xmlNode =wrapper.xmlNode;
        	ElementChild child = (ElementChild) elementChilds.elementAt(i);
        	
        	if (!displayChild(child,xmlNode))
        		continue;
        	String elementId = child.getChildElementId();
        	// The profile must define every listed child id, because its label and image are read
        	// without a null check.
        	Element aElement = profile.getElement(elementId);
            MenuItem item = new MenuItem(newMenu, SWT.NONE);
            String label = aElement.getLabel();
            if(label != null && label.length()>0){
            	item.setText(label);
            }else{
            	item.setText(elementId);
            }
            // The Element stored here is read back by widgetSelected when the entry is chosen and
            // by menuShown when it filters entries.
            item.setData(aElement);
            if (aElement.getImage() != null){
            	item.setImage(aElement.getImage());
            }
            item.addSelectionListener(this);
            hasChildFlag = true;
        }
        // If every child type is already at its limit, the New cascade is disabled.
        if (!hasChildFlag)
        	newMenu.getParentItem().setEnabled(false);
    }
    /*
     * 将当前选择项上移一位。
     */
    public void moveCurrentItemUp() {
        // The first selected item decides the move, and the whole selection is treated as one
        // block.
        TreeItem []items = contentTree.getSelection();
        if (items.length == 0){
            return;
        }
        XMLElementWrapper wrapper = (XMLElementWrapper)items[0].getData();
        //the xmlNode of the selected element.
        XMLNode curNode = wrapper.xmlNode;
        //parent of current xmlNode.
        XMLNode pNode = curNode.getParent();
        if (pNode == null){
            return;
        }
        Vector pNodes = pNode.getChilds();
        int idx = pNodes.indexOf(curNode);
        if (idx == 0){
            return;
        }
        idx --;
        XMLNode node = (XMLNode)pNodes.elementAt(idx);
        // Whitespace text nodes sit between elements and have no tree item, so one is stepped
        // over. With children #text, A, #text, B and B selected, idx goes from 3 to 2, lands on
        // #text and ends at 1.
        if ("#text".equals(node.getNodeName())){
            idx--;
        }
        // Model and tree indexes differ because text nodes are not shown, so the tree position is
        // looked up on its own.
        int itemIdx = getCurrentItemIdx(items[0]);
        itemIdx--;
        if (itemIdx < 0){
            return;
        }
        TreeItem pItem = items[0].getParentItem();        
        for (int i=0;i<items.length;i++){
            XMLElementWrapper aWrapper = (XMLElementWrapper)items[i].getData();
            XMLNode aNode = aWrapper.xmlNode;
            // Disposing an item also disposes its child items, so the item is recreated one place
            // higher and its subtree rebuilt from the model.
            items[i].dispose();
            TreeItem item = new TreeItem(pItem,SWT.NULL,itemIdx);
            items[i] = item;
            item.setData(aWrapper);
            item.setText(aWrapper.getText());
            if (aWrapper.getElement() !=null){
                if (aWrapper.getElement().getImage() != null){
                    item.setImage(aWrapper.getElement().getImage());
                }
            }
            aWrapper.item = item;
            addXMLElementToContent(aWrapper,aWrapper.xmlNode);
            //delete it in the child collection and then add it at idx.
            pNodes.remove(aNode);
            pNodes.add(idx,aNode);
            idx ++;
            itemIdx++;
        }
        // Listeners are told of the new order once, after every node has moved, and the recreated
        // items are selected again.
        curNode.fireContentChangedEvent();
        contentTree.setSelection(items);
    }
    
    /**
     * Gets the index of the item within its parent item.
     * @param item
     * @return
     */
    private int getCurrentItemIdx(TreeItem item){
        // Compares items by identity and returns -1 if none matches; the item must have a parent
        // item, so the root cannot be passed.
        TreeItem pItem = item.getParentItem();
        TreeItem []childItems = pItem.getItems();
        for (int i=0;i<childItems.length;i++){
            if (item == childItems[i]){
                return i;
            }
        }
        return -1;
    }
    /*
     * 将当前选择项下移一位。
     */
    public void moveCurrentItemDown() {
        TreeItem []items = contentTree.getSelection();
        if (items.length == 0){
            return;
        }
        // The last selected item decides the move, because the block moves past the sibling that
        // follows it.
        XMLElementWrapper wrapper = (XMLElementWrapper)items[items.length-1].getData();
        //the xmlNode of the selected element.
        XMLNode curNode = wrapper.xmlNode;
        //parent of current xmlNode.
        XMLNode pNode = curNode.getParent();
        if (pNode == null){
            return;
        }
        Vector pNodes = pNode.getChilds();
        int idx = pNodes.indexOf(curNode);
        if (idx == pNodes.size()-1){
            return;
        }
        idx ++;
        XMLNode node = (XMLNode)pNodes.elementAt(idx);
        // With children A, #text, B, #text and A selected, idx goes from 0 to 1, lands on #text
        // and becomes 2; removing A then inserting at 2 gives #text, B, A, #text.
        if ("#text".equals(node.getNodeName())){
            idx++;
        }        
        //items[0] is the first selected item.
        TreeItem pItem = items[0].getParentItem();        
        //get the index of the last item in the selected item.
        int itemIdx = getCurrentItemIdx(items[items.length-1]);
        itemIdx++;
        // The last item in its parent has no sibling below it to pass, so nothing moves.
        if (itemIdx >= pItem.getItemCount()){
            return;
        }
        for (int i=0;i<items.length;i++){
            XMLElementWrapper aWrapper = (XMLElementWrapper)items[i].getData();
            XMLNode aNode = aWrapper.xmlNode;
            // Disposing first shifts later siblings up, so creating the item at itemIdx puts it
            // just after the sibling it passes; with A at position 1, itemIdx 2 becomes position 1
            // for that sibling and A lands at 2.
            items[i].dispose();
            TreeItem item = new TreeItem(pItem,SWT.NULL,itemIdx);
            items[i] = item;
            item.setData(aWrapper);
            item.setText(aWrapper.getText());
            if (aWrapper.getElement() !=null){
                if (aWrapper.getElement().getImage() != null){
                    item.setImage(aWrapper.getElement().getImage());
                }
            }
            aWrapper.item = item;
            addXMLElementToContent(aWrapper,aWrapper.xmlNode);
            //delete it in the child collection and then add it at idx.
            pNodes.remove(aNode);
            pNodes.add(idx,aNode);
        }
        curNode.fireContentChangedEvent();
        contentTree.setSelection(items);
    }



    /**
     * Handles a click on a New submenu entry, which setAllowedChilds registered with this panel,
     * and hands the entry's element to the editor for insertion.
     */
    public void widgetSelected(SelectionEvent e) {
    	MenuItem item = (MenuItem)e.getSource();
    	Element element = (Element)item.getData();
    	editor.doInsert(element);
    }



    public void widgetDefaultSelected(SelectionEvent e) {
    }
}

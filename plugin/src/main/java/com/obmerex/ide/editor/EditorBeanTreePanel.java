/*
 * Shows a hierarchy of Wrapper objects as an SWT tree and keeps a two-way link between them: each
 * TreeItem holds its Wrapper as data, and each Wrapper holds its TreeItem through
 * setBeanTreeObject. A StackLayout switches between the tree and an ElementInfoPanel: beginInsert
 * brings the info panel up, and setActiveWrapper brings the tree back. Selection and the Delete
 * key are passed on to the editor field when it is set. setRootWrapper must run before addWrapper,
 * because children are attached under the parent's stored TreeItem.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.Element;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class EditorBeanTreePanel extends Composite {
	Tree tree;
	private ElementInfoPanel text;
	private TreeItem rootItem;
	
	/**
	 * May be null; the selection and delete callbacks then do nothing.
	 */
	public Editor editor;

	public EditorBeanTreePanel(Composite parent, int style) {
		super(parent, style);
		StackLayout layout=new StackLayout();
		this.setLayout(layout);
		tree = new Tree(this, SWT.BORDER);
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				TreeItem item = (TreeItem) event.item;
				Wrapper wrapper=(Wrapper)item.getData();
				// Passes the selected item's Wrapper to the editor so it can make that object
				// active.
				if(editor!=null) editor.setActivateWrapper(wrapper);
			}
		});
		layout.topControl=tree;
		tree.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {
				// Only the Delete key deletes; every other key is ignored.
				if(e.keyCode==SWT.DEL)
					deleteSelectedElement();
			}
			public void keyReleased(KeyEvent e) {
				
			}});
		
		// Created after the tree, but stays hidden because the tree is already the StackLayout's
		// top control; beginInsert shows it.
		text=new ElementInfoPanel(this, SWT.BORDER);
		layout();
	}
	
	/**
	 * Returns at once when nothing is selected; otherwise the editor deletes whatever it holds as
	 * its active component.
	 */
	public void deleteSelectedElement(){
		TreeItem[] items=tree.getSelection();
		if(items.length<=0) return;
		Wrapper wrapper=(Wrapper)items[0].getData();
		if(editor!=null) editor.deleteActivateComponent();
	}
	
	public void setRootWrapper(Wrapper wrapper){
		// Clears all earlier items, so each call starts a new tree with this wrapper as its only
		// root.
		tree.removeAll();
		rootItem=new TreeItem(tree, SWT.NULL);
		rootItem.setData(wrapper);
		rootItem.setText(wrapper.getObjectName());
		Element element=wrapper.getElement();
		if(element!=null && element.getImage()!=null)
			rootItem.setImage(element.getImage());
		// Stores the item on the wrapper so that later addWrapper, setActiveWrapper and
		// removeWrapper calls can find it.
		wrapper.setBeanTreeObject(rootItem);
	}
	
	public void addWrapper(Wrapper parent,Wrapper wrapper){
		// The parent must already be in the tree with a stored TreeItem; the new item is appended
		// as its last child.
		TreeItem item=new TreeItem((TreeItem)parent.getBeanTreeObject(),SWT.NULL);
		item.setData(wrapper);
		item.setText(wrapper.getObjectName());
		Element element=wrapper.getElement();
		if(element!=null && element.getImage()!=null)
			item.setImage(element.getImage());
		wrapper.setBeanTreeObject(item);
	}
	
	public void addWrapper(Wrapper parent,Wrapper wrapper,int idx){
		// Inserts at idx among the parent's children; SWT accepts 0 up to the current child count.
		TreeItem item=new TreeItem((TreeItem)parent.getBeanTreeObject(),SWT.NULL,idx);
		item.setData(wrapper);
		item.setText(wrapper.getObjectName());
		Element element=wrapper.getElement();
		if(element!=null && element.getImage()!=null)
			item.setImage(element.getImage());
		wrapper.setBeanTreeObject(item);
	}

	public void setActiveWrapper(Wrapper wrapper ){
		((StackLayout)this.getLayout()).topControl=tree;
		// Re-layout is needed for the StackLayout's top-control change to show.
		this.layout();
		
		TreeItem item=(TreeItem)wrapper.getBeanTreeObject();
		// showItem expands collapsed ancestors and scrolls until the item is visible.
		tree.showItem(item);
		TreeItem[] items=new TreeItem[1];
		items[0]=item;
		// A programmatic setSelection sends no selection event in SWT, so this does not call back
		// into editor.setActivateWrapper.
		tree.setSelection(items);
	}
	
	public void removeWrapper(Wrapper wrapper){
		TreeItem item=(TreeItem)wrapper.getBeanTreeObject();
		// A wrapper that was never added has no item, and nothing happens; disposing an item also
		// disposes its descendants.
		if(item!=null){
			item.dispose();
			tree.redraw();
		}
	}
	/**
	 * A TreeItem cannot be moved, so the item is rebuilt at position order under parent. Its
	 * subtree is copied and the old item is disposed last. order is the final position, so one is
	 * added while the old item, still present, lies before it.
	 */
	public void adjustTabOrder(Wrapper parent,Wrapper wrapper,int order){
		TreeItem item=(TreeItem)wrapper.getBeanTreeObject();
		TreeItem parentItem = (TreeItem)parent.getBeanTreeObject();
		if(item!=null){
			// indexOf returns -1 when the item is not a direct child of parentItem, and then order
			// is used unchanged.
			int oldIndex=parentItem.indexOf(item);
			// Example: the old item is at 1 and order is 3, so the new item goes in at 4; once
			// index 1 is disposed, it moves down to 3.
			TreeItem newItem=new TreeItem(parentItem,SWT.NULL, oldIndex>=0 && oldIndex<order ? order+1 : order);
			// The wrapper is relinked before the old item is disposed, so it never points at a
			// disposed item.
			wrapper.setBeanTreeObject(newItem);
			newItem.setData(wrapper);
			newItem.setText(wrapper.getObjectName());
			Element element=wrapper.getElement();
			if(element!=null && element.getImage()!=null)
				newItem.setImage(element.getImage());
			if(item.getItemCount()>0)
				reConstructTheItemChilds(item,newItem);
			item.dispose();
			tree.redraw();
		}
		
	}
	
	/**
	 * Copies each child of item under parent in the same order, depth-first, relinking each
	 * wrapper to its copy and disposing the old child once its own subtree has been copied.
	 */
	private void reConstructTheItemChilds(TreeItem item, TreeItem parent) {
		TreeItem[] items = item.getItems();
		for(int i=0;i<items.length;i++) {
			Wrapper wrapper = (Wrapper)items[i].getData();
			TreeItem newItem=new TreeItem(parent,SWT.NULL);
			wrapper.setBeanTreeObject(newItem);
			newItem.setData(wrapper);
			newItem.setText(wrapper.getObjectName());
			Element element=wrapper.getElement();
			if(element!=null && element.getImage()!=null)
				newItem.setImage(element.getImage());
			if(items[i].getItemCount()>0)
				reConstructTheItemChilds(items[i],newItem);
			items[i].dispose();
		}
		
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * Shows the element's details in place of the tree until setActiveWrapper brings the tree
	 * back.
	 */
	public void beginInsert(Element element){
		text.setElement(element);
		((StackLayout)this.getLayout()).topControl=text;
		this.layout();
	}

}

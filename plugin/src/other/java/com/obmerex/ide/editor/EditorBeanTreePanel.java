package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * ##The panel that hold all bean tree
 * ##用来显示所有Bean的树
 */
public class EditorBeanTreePanel extends Composite  {
    /**
     * ##The bean tree. The root is the root wrapper of the editor
     * ##用来显示Wrapper树的SWT树，根节点是Editor的Root
     */
    Tree tree;
    
    /**
     * ##Root bean tree item
     * ##对应于根Wrapper的BeanTreeITem
     */
    private TreeItem rootItem;
    
    /**
     * ##The editor contain this bean tree
     * ##包含树的编辑器
     */
    public Editor editor;
    
    /**
     * ##Constructor
     * ##@param parent Component parent
     * ##@param style SWT Style
     */
    public EditorBeanTreePanel(Composite parent,int style) {
        // Items are placed by the FillLayout, so the tree always fills the whole panel.
        super(parent,style);
        this.setLayout(new FillLayout());
        tree = new Tree(this,SWT.BORDER);
        tree.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Only the first selected item is used. Its data is the Wrapper stored by
                // setRootWrapper, addWrapper or adjustTabOrder.
                TreeItem[] items = tree.getSelection();
                // An empty selection, for example after removeAll, leaves the editor's active
                // wrapper unchanged.
                if (items.length<=0) return;
                Wrapper wrapper = (Wrapper)items[0].getData();
                // Until editor is assigned, selecting an item only changes the tree.
                if (editor!=null) {
                    editor.setActivateWrapper(wrapper);
                }
            }
        });
        
        tree.addKeyListener(new KeyListener(){
            public void keyPressed(KeyEvent event) {
                // Only the Delete key is handled. Every other key falls through to the tree's
                // default behaviour.
                if (event.keyCode==SWT.DEL) {
                    deleteSelectedElement();
                }
            }

            public void keyReleased(KeyEvent event) {
            }
        });
    }
    
    /**
     * ##Delete the selected Wrapper
     * ##删除所选择的Wrapper
     */
    public void deleteSelectedElement(){
        TreeItem[] items = tree.getSelection();
        if (items.length<=0) return;
        Wrapper wrapper = (Wrapper)items[0].getData();
        if (editor!=null) {
            // The editor deletes its own active component. The selection listener keeps that
            // component in step with the selected item.
            editor.deleteActivateComponent();
        }
    }
    
    /**
     * ##Set the root wrapper,the editor use it wrapper tree
     * ##Set the wrapper as a root node in bean tree
     * ##设置根Wrapper
     * ##正在设计中的Editor
     * ##@param wrapper The new root wrapper
     */
    public void setRootWrapper(Wrapper wrapper) {
        // Drops every previous item, so the tree only ever holds one root.
        tree.removeAll();
        rootItem = new TreeItem(tree,SWT.NULL);
        rootItem.setData(wrapper);
        rootItem.setText(wrapper.getObjectName());
        if (wrapper.getElement().getImage()!=null) {
            rootItem.setImage(wrapper.getElement().getImage());
        }
        // This back-reference is how addWrapper, setActiveWrapper, removeWrapper and
        // adjustTabOrder find the item.
        wrapper.setBeanTreeObject(rootItem);
    }
    
    /**
     * ##Add a wrapper int the bean tree
     * ##添加成员
     * ##@param parent Parent wrapper
     * ##@param wrapper Is added wrapper
     */
    public void addWrapper(Wrapper parent,Wrapper wrapper) {
        // The parent wrapper must already be in the tree, because its stored TreeItem becomes the
        // SWT parent.
        TreeItem item = new TreeItem((TreeItem)parent.getBeanTreeObject(),SWT.NULL);
        item.setData(wrapper);
        item.setText(wrapper.getObjectName());
        if (wrapper.getElement().getImage()!=null) {
            item.setImage(wrapper.getElement().getImage());
        }
        wrapper.setBeanTreeObject(item);
    }
    
    /**
     * ##Set the wrapper tree item selected in the bean tree
     * ##设置选择（激活）对象
     * ##@param wrapper Is activated wrapper
     */
    public void setActiveWrapper(Wrapper wrapper) {
        TreeItem item = (TreeItem)wrapper.getBeanTreeObject();
        // showItem expands the ancestors and scrolls first, so the selected item is visible.
        tree.showItem(item);
        TreeItem[] items = new TreeItem[1];
        items[0] = item;
        tree.setSelection(items);
    }
    
    /**
     * ##Remove a wrapper tree item in the bean tree
     * ##删除节点
     * ##@param wrapper Is removed wrapper
     */
    public void removeWrapper(Wrapper wrapper) {
        TreeItem item = (TreeItem)wrapper.getBeanTreeObject();
        // A wrapper that was never added has no item and is ignored. Disposing an item also
        // removes its subtree.
        if (item!=null) {
            item.dispose();
            tree.redraw();
        }
    }
    
    /**
     * ##Adjust the tree item for the order changed in the parent wrapper 
     * ##重新调整对象的位置顺序
     * ##@param parent The parent wrapper
     * ##@param wrapper The wrapper need be chnaged TabORder
     * ##@param order The new tab order
     */
    public void adjustTabOrder(Wrapper parent,Wrapper wrapper,int order) {
        TreeItem item = (TreeItem)wrapper.getBeanTreeObject();
        TreeItem parentItem = (TreeItem)parent.getBeanTreeObject();
        if (item!=null) {
            // SWT items cannot be moved, so a new item is created under parentItem at position order.
            // The old item is still present at this point, so the index skips it when it lies before.
            int index = order;
            int oldIndex = parentItem.indexOf(item);
            if (oldIndex>=0 && oldIndex<order) {
                index = order+1;
            }
            TreeItem newItem = new TreeItem(parentItem,SWT.NULL,index);
            wrapper.setBeanTreeObject(newItem);
            newItem.setData(wrapper);
            newItem.setText(wrapper.getObjectName());
            if (wrapper.getElement().getImage()!=null) {
                newItem.setImage(wrapper.getElement().getImage());
            }
            // The subtree must be copied before the old item is disposed, because disposing it
            // destroys its children.
            if (item.getItemCount()>0) {
                reConstructTheItemChilds(item,newItem);
            }
            item.dispose();
            tree.redraw();
        }
    }
    
    /**
     * ##重新构建树
     * ##@param item
     * ##@param parent
     */
    private void reConstructTheItemChilds(TreeItem item,TreeItem parent) {
        // Copies children depth first in their original order. Each wrapper is repointed to its
        // new item so that later lookups use it.
        TreeItem[] items = item.getItems();
        for (int i=0;i<items.length;i++) {
            Wrapper wrapper = (Wrapper)items[i].getData();
            TreeItem newItem = new TreeItem(parent,SWT.NULL);
            wrapper.setBeanTreeObject(newItem);
            newItem.setData(wrapper);
            newItem.setText(wrapper.getObjectName());
            if (wrapper.getElement().getImage()!=null) {
                newItem.setImage(wrapper.getElement().getImage());
            }
            if (items[i].getItemCount()>0) {
                reConstructTheItemChilds(items[i],newItem);
            }
            // Disposed only after its own subtree has been copied under newItem.
            items[i].dispose();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    public void dispose() {
        super.dispose();
    }

}

/*
 * Stands in for org.eclipse.swt.custom.TableTreeItem, which current SWT no longer ships (see
 * TableTree). Written from the project's callers: an item of a TableTree, top-level or under
 * another item, with a text and an image per column and its data. While it is shown (every
 * ancestor expanded) it has a row in the TableTree's table that carries its texts and images;
 * the item keeps them while it has none. New items are added after their siblings, collapsed.
 */
package org.eclipse.swt.custom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableTreeItem extends Item {
	final TableTree tree;
	final TableTreeItem parentItem;
	final List<TableTreeItem> children = new ArrayList<TableTreeItem>();
	private String[] texts = { "" };
	private Image[] images = { null };
	boolean expanded;
	/** This item's row in the table; null while an ancestor is collapsed. */
	TableItem row;

	/** A new top-level item after the last one. */
	public TableTreeItem(TableTree parent, int style) {
		super(parent, style);
		tree = parent;
		parentItem = null;
		tree.items.add(this);
		createRow(tree.table.getItemCount());
	}

	/** A new child of parent after its last child; it gets a row when parent is expanded. */
	public TableTreeItem(TableTreeItem parent, int style) {
		super(parent, style);
		tree = parent.tree;
		parentItem = parent;
		parent.children.add(this);
		if (parent.row != null && parent.expanded) {
			createRow(tree.table.indexOf(parent.row) + 1 + parent.shownBelow());
		}
		// A first child gives the parent its +/- box.
		if (parent.children.size() == 1) parent.redrawRow();
	}

	/** The item this one is a child of; null for a top-level item. */
	public TableTreeItem getParentItem() {
		checkWidget();
		return parentItem;
	}

	/** Children, in order. */
	public TableTreeItem[] getItems() {
		checkWidget();
		return children.toArray(new TableTreeItem[children.size()]);
	}

	/** Index of item among the children, -1 when it is none of them. */
	public int indexOf(TableTreeItem item) {
		checkWidget();
		if (item == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		return children.indexOf(item);
	}

	/** Text of the first column. */
	public void setText(String string) {
		setText(0, string);
	}

	public String getText() {
		return getText(0);
	}

	public void setText(int index, String string) {
		checkWidget();
		if (string == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		if (index < 0) return;
		if (index >= texts.length) {
			String[] grown = new String[index + 1];
			System.arraycopy(texts, 0, grown, 0, texts.length);
			for (int i = texts.length; i < grown.length; i++) grown[i] = "";
			texts = grown;
		}
		texts[index] = string;
		if (index == 0) super.setText(string);
		if (row != null) row.setText(index, string);
	}

	/** Text of a column; "" when none was set. */
	public String getText(int index) {
		checkWidget();
		return index >= 0 && index < texts.length ? texts[index] : "";
	}

	public void setImage(int index, Image image) {
		checkWidget();
		if (image != null && image.isDisposed()) SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		if (index < 0) return;
		if (index >= images.length) {
			Image[] grown = new Image[index + 1];
			System.arraycopy(images, 0, grown, 0, images.length);
			images = grown;
		}
		images[index] = image;
		if (index == 0) super.setImage(image);
		if (row != null) {
			row.setImage(index, image);
			if (index == 0) redrawRow();
		}
	}

	Image getImage(int index) {
		return index >= 0 && index < images.length ? images[index] : null;
	}

	/** Removes the item, its children and their rows. */
	public void dispose() {
		if (isDisposed()) return;
		checkWidget();
		removeRows();
		(parentItem == null ? tree.items : parentItem.children).remove(this);
		release();
		// The parent's last child gone, its +/- box goes too.
		if (parentItem != null && !parentItem.isDisposed() && parentItem.children.isEmpty()) {
			parentItem.redrawRow();
		}
	}

	/** Disposes this item and its subtree as widgets; their rows must be gone already. */
	void release() {
		for (int i = 0; i < children.size(); i++) {
			children.get(i).release();
		}
		children.clear();
		row = null;
		super.dispose();
	}

	boolean hasChildren() {
		return !children.isEmpty();
	}

	int depth() {
		return parentItem == null ? 0 : parentItem.depth() + 1;
	}

	/** Number of rows of the subtree under this item (this one's own row not counted). */
	int shownBelow() {
		int count = 0;
		for (int i = 0; i < children.size(); i++) {
			TableTreeItem child = children.get(i);
			if (child.row != null) count += 1 + child.shownBelow();
		}
		return count;
	}

	/** Shows or hides the rows of the children (and of their own expanded children). */
	void setExpanded(boolean expand) {
		if (expanded == expand) return;
		expanded = expand;
		if (row == null) return;
		Table table = tree.table;
		int index = table.indexOf(row) + 1;
		table.setRedraw(false);
		tree.ownChange = true;
		try {
			if (expand) {
				insertChildRows(index);
			} else {
				int count = shownBelow();
				if (count > 0) table.remove(index, index + count - 1);
				for (int i = 0; i < children.size(); i++) {
					children.get(i).forgetRows();
				}
			}
		} finally {
			tree.ownChange = false;
			table.setRedraw(true);
		}
		redrawRow();
	}

	/** Expands every ancestor, top-down, so that this item has a row. */
	void expandAncestors() {
		if (parentItem == null) return;
		parentItem.expandAncestors();
		parentItem.setExpanded(true);
	}

	/** Creates the rows of the children (recursively for expanded ones) from index on. */
	private int insertChildRows(int index) {
		for (int i = 0; i < children.size(); i++) {
			TableTreeItem child = children.get(i);
			child.createRow(index++);
			if (child.expanded) index = child.insertChildRows(index);
		}
		return index;
	}

	private void createRow(int index) {
		row = new TableItem(tree.table, SWT.NONE, index);
		row.setData(TableTree.ITEM_KEY, this);
		row.addListener(SWT.Dispose, tree.rowDisposeListener);
		for (int i = 0; i < texts.length; i++) {
			row.setText(i, texts[i]);
		}
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null) row.setImage(i, images[i]);
		}
	}

	/** Removes this item's row and the rows under it, if shown. */
	private void removeRows() {
		Table table = tree.table;
		tree.ownChange = true;
		try {
			if (row != null) {
				int index = table.indexOf(row);
				table.remove(index, index + shownBelow());
			} else {
				// The row itself was removed by a caller; the rows under it follow one by one.
				for (int i = 0; i < children.size(); i++) {
					TableTreeItem child = children.get(i);
					if (child.row != null) {
						child.removeRows();
					}
				}
			}
		} finally {
			tree.ownChange = false;
		}
		forgetRows();
	}

	private void forgetRows() {
		if (row == null) return;
		row = null;
		for (int i = 0; i < children.size(); i++) {
			children.get(i).forgetRows();
		}
	}

	private void redrawRow() {
		if (row == null || row.isDisposed()) return;
		Rectangle bounds = row.getBounds(0);
		tree.table.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
	}
}

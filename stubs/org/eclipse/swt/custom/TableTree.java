/*
 * Stands in for org.eclipse.swt.custom.TableTree, which current SWT no longer ships. Written from
 * the project's callers: a Composite that fills itself with a real org.eclipse.swt.widgets.Table
 * (callers reach it through getTable() to add columns, listeners, menus, drag and drop) and shows
 * a tree of TableTreeItems as rows of that table. A child's row sits under its parent's row and is
 * there only while every ancestor is expanded. The first column is drawn by this class: indented
 * by depth, with a +/- box for items that have children. The user expands or collapses an item by
 * clicking its box, by double-click (or Enter), or with + / - / right / left on the selected row.
 *
 * This class sits in SWT's own package beside it; the bundle must take SWT in with Require-Bundle
 * (not Import-Package) so that the package is split between SWT and the bundle.
 */
package org.eclipse.swt.custom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

public class TableTree extends Composite {
	/** Pixels the first column is indented per level of depth. */
	static final int INDENT = 16;
	/** Width of the +/- area at the start of the first column (kept on leaves too, for alignment). */
	static final int EXPANDER = 16;
	/** Size of the drawn +/- box. */
	static final int BOX = 8;
	/** Gap between the item's image and its text in the first column. */
	static final int GAP = 3;
	/** Key of the row's data that leads back to its TableTreeItem. */
	static final String ITEM_KEY = TableTreeItem.class.getName();

	final Table table;
	/** Top-level items, in order. */
	final List<TableTreeItem> items = new ArrayList<TableTreeItem>();
	/**
	 * True while this class adds or removes rows itself; otherwise a row that goes away was removed
	 * by a caller through getTable(), and its item goes with it.
	 */
	boolean ownChange;
	final Listener rowDisposeListener = new Listener() {
		public void handleEvent(Event event) {
			rowDisposed((TableItem) event.widget);
		}
	};

	public TableTree(Composite parent, int style) {
		super(parent, style & (SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT));
		setLayout(new FillLayout());
		table = new Table(this, style);
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MeasureItem: onMeasure(event); break;
				case SWT.EraseItem: onErase(event); break;
				case SWT.PaintItem: onPaint(event); break;
				case SWT.MouseDown: onMouseDown(event); break;
				case SWT.DefaultSelection: onDefaultSelection(event); break;
				case SWT.KeyDown: onKeyDown(event); break;
				}
			}
		};
		table.addListener(SWT.MeasureItem, listener);
		table.addListener(SWT.EraseItem, listener);
		table.addListener(SWT.PaintItem, listener);
		table.addListener(SWT.MouseDown, listener);
		table.addListener(SWT.DefaultSelection, listener);
		table.addListener(SWT.KeyDown, listener);
		// The items are no children of a Control, so nothing else disposes them; the table is
		// going away with this composite, so its rows are left to it.
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				ownChange = true;
				TableTreeItem[] all = getItems();
				items.clear();
				for (int i = 0; i < all.length; i++) {
					all[i].release();
				}
			}
		});
	}

	/** The table that shows the rows; columns, header, lines and listeners are set on it. */
	public Table getTable() {
		checkWidget();
		return table;
	}

	/** Top-level items. */
	public TableTreeItem[] getItems() {
		checkWidget();
		return items.toArray(new TableTreeItem[items.size()]);
	}

	/** Top-level item at index. */
	public TableTreeItem getItem(int index) {
		checkWidget();
		if (index < 0 || index >= items.size()) SWT.error(SWT.ERROR_INVALID_RANGE);
		return items.get(index);
	}

	/** Index of item among the top-level items, -1 when it is none of them. */
	public int indexOf(TableTreeItem item) {
		checkWidget();
		if (item == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		return items.indexOf(item);
	}

	/** Items whose rows are selected, in row order. */
	public TableTreeItem[] getSelection() {
		checkWidget();
		TableItem[] rows = table.getSelection();
		List<TableTreeItem> result = new ArrayList<TableTreeItem>(rows.length);
		for (int i = 0; i < rows.length; i++) {
			TableTreeItem item = itemOf(rows[i]);
			if (item != null) result.add(item);
		}
		return result.toArray(new TableTreeItem[result.size()]);
	}

	/**
	 * Selects exactly the given items (others are deselected). Collapsed ancestors are expanded
	 * first, so every given item has a row to select; the table scrolls to the selection.
	 */
	public void setSelection(TableTreeItem[] selection) {
		checkWidget();
		if (selection == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		List<TableItem> rows = new ArrayList<TableItem>(selection.length);
		for (int i = 0; i < selection.length; i++) {
			TableTreeItem item = selection[i];
			if (item == null || item.isDisposed() || item.tree != this) continue;
			item.expandAncestors();
			rows.add(item.row);
		}
		table.setSelection(rows.toArray(new TableItem[rows.size()]));
	}

	/** Expands the item's ancestors and scrolls the table until its row is visible. */
	public void showItem(TableTreeItem item) {
		checkWidget();
		if (item == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		if (item.isDisposed()) SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		item.expandAncestors();
		table.showItem(item.row);
	}

	/** Disposes every item, and so every row. */
	public void removeAll() {
		checkWidget();
		TableTreeItem[] all = getItems();
		items.clear();
		ownChange = true;
		try {
			table.removeAll();
			for (int i = 0; i < all.length; i++) {
				all[i].release();
			}
		} finally {
			ownChange = false;
		}
	}

	/** The tooltip goes on the table too, since the table covers this composite. */
	public void setToolTipText(String string) {
		checkWidget();
		super.setToolTipText(string);
		table.setToolTipText(string);
	}

	/** The item shown in a row of the table, null for a row that is not one of the items'. */
	TableTreeItem itemOf(Widget row) {
		if (!(row instanceof TableItem) || row.isDisposed()) return null;
		return (TableTreeItem) row.getData(ITEM_KEY);
	}

	/** A caller removed an item's row through getTable(): the item and its subtree go too. */
	void rowDisposed(TableItem row) {
		if (ownChange) return;
		TableTreeItem item = (TableTreeItem) row.getData(ITEM_KEY);
		if (item == null || item.isDisposed() || item.row != row) return;
		item.row = null;
		item.dispose();
	}

	void onMeasure(Event event) {
		if (event.index != 0) return;
		TableTreeItem item = itemOf(event.item);
		if (item == null) return;
		int width = item.depth() * INDENT + EXPANDER;
		Image image = item.getImage(0);
		if (image != null) width += image.getBounds().width + GAP;
		width += event.gc.textExtent(item.getText(0)).x + GAP;
		event.width = width;
	}

	void onErase(Event event) {
		// The first column of the items' rows is drawn in onPaint; background and selection stay
		// the table's own.
		if (event.index == 0 && itemOf(event.item) != null) {
			event.detail &= ~SWT.FOREGROUND;
		}
	}

	void onPaint(Event event) {
		if (event.index != 0) return;
		TableTreeItem item = itemOf(event.item);
		if (item == null) return;
		GC gc = event.gc;
		TableItem row = (TableItem) event.item;
		gc.setForeground((event.detail & SWT.SELECTED) != 0
				? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : row.getForeground(0));
		// Measured from the cell's bounds, not event.x: where the table would put its own image or
		// text differs from row to row.
		int x = row.getBounds(0).x + item.depth() * INDENT;
		if (item.hasChildren()) {
			int bx = x + (EXPANDER - BOX) / 2;
			int by = event.y + (event.height - BOX) / 2;
			gc.drawRectangle(bx, by, BOX, BOX);
			gc.drawLine(bx + 2, by + BOX / 2, bx + BOX - 2, by + BOX / 2);
			if (!item.expanded) gc.drawLine(bx + BOX / 2, by + 2, bx + BOX / 2, by + BOX - 2);
		}
		x += EXPANDER;
		Image image = item.getImage(0);
		if (image != null) {
			Rectangle bounds = image.getBounds();
			gc.drawImage(image, x, event.y + (event.height - bounds.height) / 2);
			x += bounds.width + GAP;
		}
		String text = item.getText(0);
		Point extent = gc.textExtent(text);
		gc.drawText(text, x, event.y + (event.height - extent.y) / 2, true);
	}

	/** A left click on the +/- area of an item with children toggles it. */
	void onMouseDown(Event event) {
		if (event.button != 1) return;
		TableItem row = table.getItem(new Point(event.x, event.y));
		TableTreeItem item = itemOf(row);
		if (item == null || !item.hasChildren()) return;
		int x = row.getBounds(0).x + item.depth() * INDENT;
		if (event.x >= x && event.x < x + EXPANDER) item.setExpanded(!item.expanded);
	}

	/** Double-click or Enter on an item with children toggles it. */
	void onDefaultSelection(Event event) {
		TableTreeItem item = itemOf(event.item);
		if (item != null && item.hasChildren()) item.setExpanded(!item.expanded);
	}

	/** + or right expands, - or left collapses the one selected item. */
	void onKeyDown(Event event) {
		TableItem[] rows = table.getSelection();
		if (rows.length != 1) return;
		TableTreeItem item = itemOf(rows[0]);
		if (item == null || !item.hasChildren()) return;
		boolean expand = event.character == '+' || event.keyCode == SWT.KEYPAD_ADD || event.keyCode == SWT.ARROW_RIGHT;
		boolean collapse = event.character == '-' || event.keyCode == SWT.KEYPAD_SUBTRACT || event.keyCode == SWT.ARROW_LEFT;
		if (expand && !item.expanded || collapse && item.expanded) {
			item.setExpanded(expand);
			event.doit = false;
		}
	}
}

/*
 * Shows each node's display label in column 1 of SWT tree items, and adds a rename context menu
 * that edits that label. The label is read from the "alian_label" attribute first and falls back
 * to other attributes when it is empty. Renaming writes the new text back into that same attribute
 * on the item's data node, so later lookups through setItemText or getItemAlianLable return the
 * renamed value.
 */
package com.obmerex.ide.base.util;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.RefDataWrapper;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class BizTool {
	public static final String		ID_LABEL = "alian_label";

	/**
	 * Uses ref's attribute under key only when node has no alias. If both are missing, the column
	 * shows "null" because of the string concatenation. Always returns 0.
	 */
	public static int setItemText(TreeItem ti, XMLNode node, XMLNode ref, String key) {
		String nm = node.getAttrValue(ID_LABEL);
		if(nm == null || nm.length() == 0) {
			nm = ref.getAttrValue(key);
		}
		ti.setText(1, nm+"");
		return 0;
	}
	/**
	 * The alias attribute is always tried before the given key.
	 */
	public static int setItemText(TreeItem ti, XMLNode node, String keys) {
		return setItemText(ti, node, new String[]{ID_LABEL, keys});
	}

	/**
	 * Takes the first non-empty attribute in key order. If every key is empty, nm keeps the last
	 * key's value, which is null or empty and becomes "". The result is the length of the trimmed
	 * text, so "  Foo " gives 3. A whitespace-only value stops the search but gives 0.
	 */
	public static int setItemText(TreeItem ti, XMLNode node, String[] keys) {
		String nm = "";
		for(int i = 0; i < keys.length; i++) {
			nm = node.getAttrValue(keys[i]);
			if(nm != null && nm.length() > 0) {
				break;
			}
		}
		nm = nm == null ? "" : nm.trim();
		ti.setText(1, nm+"");
		return nm.length();
	}
	/**
	 * @param ref  允许为Null
	 */
	public static String getItemAlianLable(XMLNode node, XMLNode ref) {
		String nm = node.getAttrValue(ID_LABEL);
		if(nm == null || nm.length() == 0) {
			if(ref==null) return null;
			// Unlike setItemText, the fallback attribute is always "label", not one chosen by the
			// caller.
			nm = ref.getAttrValue("label");
		}
		return nm;
	}
	
	public static MenuItem addRenameMenu(final Shell shell, final Tree tree) {
		// Replaces any menu the tree had with one holding only this item.
		Menu menu = new Menu(tree);
		tree.setMenu(menu);
		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] ti = tree.getSelection();
				// Only the first selected item is renamed.
				if(ti.length < 1) return;
				InputDialog input = new InputDialog(shell, "重命名", "请输入新的名字", ti[0].getText(1), null);
				if(input.open() == InputDialog.OK) {
					String rval = input.getValue();
					System.out.println(rval);
					ti[0].setText(1, rval);
					Object obj = ti[0].getData();
					// Other data types get only the visible text changed, so the new name is not
					// stored.
					if(obj instanceof XMLNode) {
						XMLNode n = (XMLNode)obj;
						n.setAttrValue(BizTool.ID_LABEL, rval);
					} else if(obj instanceof RefDataWrapper) {
						RefDataWrapper rw = (RefDataWrapper)obj;
						XMLNode node = rw.getRefDataNode();
						node.setAttrValue(BizTool.ID_LABEL, rval);
					}
				}
			}
		});
		menuItem.setText("重命名");
		menuItem.setImage(ResourceManager.getImage(BizTool.class, "/icons/pdt.gif"));
		return menuItem;
	}
}

/*
 * A composite with a pop-up menu that has a cascading "New" item whose submenu holds "TTT",
 * followed by a separator and two plain "Menu Item" entries. setMenu attaches the menu so that it
 * opens on this composite.
 */
package com.obmerex.ide.editor.xml;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class Test extends Composite {

	public Test(Composite container, int SWT_style) {
		super(container, SWT_style);

		Menu menu = new Menu(this);

		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setText("New");
		Menu subMenu = new Menu(item);
		item.setMenu(subMenu);

		MenuItem subItem1 = new MenuItem(subMenu, SWT.NONE);
		subItem1.setText("TTT");

		// The item variable is reused for each entry, and only the two entries after the separator
		// get text.
		item = new MenuItem(menu, SWT.SEPARATOR);
		item = new MenuItem(menu, SWT.NONE);
		item.setText("Menu Item");

		item = new MenuItem(menu, SWT.NONE);
		item.setText("Menu Item");
		this.setMenu(menu);
	}

	@Override
    protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
    public void dispose() {
		super.dispose();
	}
}

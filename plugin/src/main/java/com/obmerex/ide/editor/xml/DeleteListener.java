/*
 * Selection listener that forwards a menu click to the panel's deleteSelectedItems, which asks for
 * confirmation first.
 */
package com.obmerex.ide.editor.xml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DeleteListener extends SelectionAdapter {
    final XMLContentPanel owner;

    DeleteListener( XMLContentPanel panel) {
        owner = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.deleteSelectedItems();
    }
}

/*
 * Selection listener that forwards a menu click to the panel's copySelectedItems, which only
 * records the selection.
 */
package com.obmerex.ide.editor.xml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CopyListener extends SelectionAdapter {
    final XMLContentPanel owner;

    CopyListener( XMLContentPanel panel) {
        owner = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.copySelectedItems();
    }
}

/*
 * Selection listener that forwards a menu click to the panel's cutSelectedItems, which only
 * records the selection.
 */
package com.obmerex.ide.editor.xml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CutListener extends SelectionAdapter {
    final XMLContentPanel owner;

    CutListener( XMLContentPanel panel) {
        owner = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.cutSelectedItems();
    }
}

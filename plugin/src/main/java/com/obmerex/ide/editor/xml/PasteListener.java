/*
 * Selection listener that forwards a menu click to the panel's pastSelectedItems, which pastes
 * under one target.
 */
package com.obmerex.ide.editor.xml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PasteListener extends SelectionAdapter {
    final XMLContentPanel owner;

    PasteListener( XMLContentPanel panel) {
        owner = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.pastSelectedItems();
    }
}

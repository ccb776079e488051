/*
 * Maps key presses in the content tree to panel actions: Delete removes the selection, and c, x or
 * v copy, cut or paste while Ctrl is held.
 */
package com.obmerex.ide.editor.xml;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class ContentKeyListener extends KeyAdapter {
    final XMLContentPanel owner;

    ContentKeyListener( XMLContentPanel panel) {
        owner = panel;
    }

    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.DEL) {
            owner.deleteSelectedItems();

        }
        // Ctrl state is kept in the panel's flag, set on press and cleared on release, rather than
        // read from the event's modifiers.
        if (e.keyCode == SWT.CTRL) {
            owner.isCtrlDown = true;
        }
        if (owner.isCtrlDown && e.keyCode == 'c') {
            owner.copySelectedItems();
        }
        if (owner.isCtrlDown && e.keyCode == 'x') {
            owner.cutSelectedItems();
        }
        if (owner.isCtrlDown && e.keyCode == 'v') {
            owner.pastSelectedItems();
        }
    }

    public void keyReleased(KeyEvent event) {
        if (event.keyCode == SWT.CTRL) {
            owner.isCtrlDown = false;
        }
    }
}

/*
 * When the tree selection changes, passes the wrapper stored on the first selected item to the
 * editor as its active wrapper; an empty selection or a missing editor does nothing.
 */
package com.obmerex.ide.editor.xml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

final class ContentSelectionListener extends SelectionAdapter {
    final XMLContentPanel owner;

    ContentSelectionListener( XMLContentPanel panel) {
        owner = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        TreeItem[] items = owner.contentTree.getSelection();
        if (items.length > 0) {
            XMLElementWrapper wrapper = (XMLElementWrapper) items[0].getData();
            if (owner.editor != null) {
                owner.editor.setActivateWrapper(wrapper);
            }
        }
    }
}

/*
 * Forwards the table's popup delete item to deleteSelectedJSPFile on the owning panel, so it does
 * the same as the delete button.
 */
package com.obmerex.ide.editor.client.wml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DeleteJspMenuListener extends SelectionAdapter {
    final WMLTrxJspDefinePanel owner;

    DeleteJspMenuListener(WMLTrxJspDefinePanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.deleteSelectedJSPFile();
    }
}

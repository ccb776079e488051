/*
 * Forwards a button click to the owning panel's deleteSelectedJSPFile, which asks for confirmation
 * before removing the selected definition and its file.
 */
package com.obmerex.ide.editor.client.wml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DeleteJspButtonListener extends SelectionAdapter {
    final WMLTrxJspDefinePanel owner;

    DeleteJspButtonListener(WMLTrxJspDefinePanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.deleteSelectedJSPFile();
    }
}

/*
 * Forwards a button click to the owning panel's addNewJSPFile, which validates the entered name,
 * creates the file and opens it.
 */
package com.obmerex.ide.editor.client.wml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class AddJspButtonListener extends SelectionAdapter {
    final WMLTrxJspDefinePanel owner;

    AddJspButtonListener(WMLTrxJspDefinePanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.addNewJSPFile();
    }
}

/*
 * Forwards a button click to updateSelectedJSP, which applies the edited fields to the selected
 * definition and renames its file when needed.
 */
package com.obmerex.ide.editor.client.wml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class UpdateJspButtonListener extends SelectionAdapter {
    final WMLTrxJspDefinePanel owner;

    UpdateJspButtonListener(WMLTrxJspDefinePanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.updateSelectedJSP();
    }
}

/*
 * The popup menu's open item asks the panel to open the definition held in currentJspNode; nothing
 * happens while that is null.
 */
package com.obmerex.ide.editor.client.wml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class OpenJspMenuListener extends SelectionAdapter {
    final WMLTrxJspDefinePanel owner;

    OpenJspMenuListener(WMLTrxJspDefinePanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.editJSP(owner.currentJspNode);
    }
}

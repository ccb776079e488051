/*
 * Forwards a button click to rebuildJspFlowModel, which re-parses every defined JSP file and
 * replaces each definition's flow elements.
 */
package com.obmerex.ide.editor.client.wml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RebuildFlowButtonListener extends SelectionAdapter {
    final WMLTrxJspDefinePanel owner;

    RebuildFlowButtonListener(WMLTrxJspDefinePanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.rebuildJspFlowModel();
    }
}

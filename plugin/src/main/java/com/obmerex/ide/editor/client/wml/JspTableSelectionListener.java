/*
 * A row click loads that row's definition into the panel's text fields; a double click or Enter
 * then opens the definition held in currentJspNode in the editor.
 */
package com.obmerex.ide.editor.client.wml;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class JspTableSelectionListener extends SelectionAdapter {
    final WMLTrxJspDefinePanel owner;

    JspTableSelectionListener(WMLTrxJspDefinePanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.setActivateJSP();
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        owner.editJSP(owner.currentJspNode);
    }
}

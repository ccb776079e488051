/*
 * Forwards a selection on the attached widget to the project panel, which creates a new HTML
 * business logic item; no other state is kept.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CreateHtmlBusinessLogicListener extends SelectionAdapter {
    CreateHtmlBusinessLogicListener(ECCIDEProjectPanel projectPanel) {
        this.projectPanel = projectPanel;

    }

    final ECCIDEProjectPanel projectPanel;

    public void widgetSelected(SelectionEvent e) {
        projectPanel.createNewHtmlBusinessLogic();
    }
}

/*
 * Forwards a selection on the attached widget to the project panel, which creates a new WML
 * business logic item; no state is kept.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CreateWmlBusinessLogicListener extends SelectionAdapter {
    CreateWmlBusinessLogicListener(ECCIDEProjectPanel projectPanel) {
        this.projectPanel = projectPanel;

    }

    final ECCIDEProjectPanel projectPanel;

    public void widgetSelected(SelectionEvent e) {
        projectPanel.createNewWmlBusinessLogic();
    }
}

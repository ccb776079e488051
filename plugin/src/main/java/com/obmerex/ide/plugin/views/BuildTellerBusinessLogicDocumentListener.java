/*
 * Forwards a selection on the attached widget to the project panel, which builds the teller
 * business logic document; the listener keeps no state.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class BuildTellerBusinessLogicDocumentListener extends SelectionAdapter {
    BuildTellerBusinessLogicDocumentListener(ECCIDEProjectPanel projectPanel) {
        this.projectPanel = projectPanel;

    }

    final ECCIDEProjectPanel projectPanel;

    public void widgetSelected(SelectionEvent e) {
        projectPanel.buildTheTellerBusinessLogicDocument();
    }
}

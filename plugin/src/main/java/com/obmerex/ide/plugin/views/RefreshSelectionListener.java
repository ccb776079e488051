/*
 * Forwards a selection on the attached widget to the project panel, which refreshes whatever is
 * currently selected; no state is kept.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshSelectionListener extends SelectionAdapter {
    RefreshSelectionListener(ECCIDEProjectPanel projectPanel) {
        this.projectPanel = projectPanel;

    }

    final ECCIDEProjectPanel projectPanel;

    public void widgetSelected(SelectionEvent e) {
        projectPanel.refreshCurrentSelection();
    }
}

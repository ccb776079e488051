/*
 * Behaves like RefreshSelectionListener: a selection on the attached widget asks the project panel
 * to refresh its current selection.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshSelectionListener2 extends SelectionAdapter {
    RefreshSelectionListener2(ECCIDEProjectPanel projectPanel) {
        this.projectPanel = projectPanel;

    }

    final ECCIDEProjectPanel projectPanel;

    public void widgetSelected(SelectionEvent e) {
        projectPanel.refreshCurrentSelection();
    }
}

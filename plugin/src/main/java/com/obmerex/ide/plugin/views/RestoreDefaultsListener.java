/*
 * Resets the property panel's fields to their defaults when the attached widget is selected.
 * Nothing is saved, and the window stays open.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.plugin.properties.ProjectPropertyPanel;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RestoreDefaultsListener extends SelectionAdapter {
    RestoreDefaultsListener(ECCIDEProjectPanel projectPanel, ProjectPropertyPanel propertyPanel) {
        this.projectPanel = projectPanel;
        this.propertyPanel = propertyPanel;

    }

    final ECCIDEProjectPanel projectPanel;

    private final ProjectPropertyPanel propertyPanel;

    public void widgetSelected(SelectionEvent e) {
        propertyPanel.performDefaults();
    }
}

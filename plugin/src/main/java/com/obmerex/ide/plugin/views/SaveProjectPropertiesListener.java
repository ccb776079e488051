/*
 * Commits the project property panel, saves the project's settings file, and then closes the
 * window when the attached widget is selected.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.properties.ProjectPropertyPanel;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class SaveProjectPropertiesListener extends SelectionAdapter {
    SaveProjectPropertiesListener(ECCIDEProjectPanel projectPanel, ProjectPropertyPanel propertyPanel,
        IProject project, Shell shell) {
        this.projectPanel = projectPanel;

        this.propertyPanel = propertyPanel;
        this.project = project;
        this.shell = shell;
    }

    final ECCIDEProjectPanel projectPanel;

    private final ProjectPropertyPanel propertyPanel;

    private final IProject project;

    private final Shell shell;

    public void widgetSelected(SelectionEvent e) {
        // Order matters here. Edits are committed before the settings file is saved, and the shell
        // is disposed last, because disposing destroys the panel's widgets.
        propertyPanel.performOk();
        IDEContent.saveSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE);
        shell.dispose();
    }
}

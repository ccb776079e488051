/*
 * Disposes the shell given at construction when the attached widget is selected, which closes that
 * window along with all its child widgets.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class CloseShellListener extends SelectionAdapter {
    CloseShellListener(ECCIDEProjectPanel projectPanel, Shell shell) {
        this.projectPanel = projectPanel;

        this.shell = shell;
    }

    final ECCIDEProjectPanel projectPanel;

    private final Shell shell;

    public void widgetSelected(SelectionEvent e) {
        shell.dispose();
    }
}

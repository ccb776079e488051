/*
 * Plain JFace action that reloads the whole project view panel through the no-argument reload,
 * unlike the node reloads used by other actions; its label comes from the Messages bundle.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.Messages;
import com.obmerex.ide.plugin.views.PrjViewPanel;

import org.eclipse.jface.action.Action;

/**
 * Reloads the project view panel.
 */

public class RefreshAction extends Action {
    private PrjViewPanel prjViewPanel = null;

    /**
     * RefreshAction constructor.
     */
    public RefreshAction(PrjViewPanel prjViewPanel) {
        super();
        setText(Messages.getString("ECCIDEProjectPanel.refresh"));

        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        prjViewPanel.reload();
    }

}

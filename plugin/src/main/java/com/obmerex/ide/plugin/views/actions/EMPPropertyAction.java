/*
 * Menu action labelled as properties; it is disabled on construction and, when run, only shows an
 * information message.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class EMPPropertyAction extends Action {
    private PrjViewPanel prjViewPanel = null;

    public EMPPropertyAction(PrjViewPanel prjViewPanel) {
        setText("属性");
        this.prjViewPanel = prjViewPanel;
        setEnabled(false);// 灰掉
    }

    public void run() {
        MessageDialog.openInformation(null, "Message", "Sorry,still developing");
    }
}

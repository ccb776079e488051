/*
 * Menu action labelled as import that is created disabled; if run, it only shows an information
 * message and imports nothing.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * 导入
 */
public class EMPImportCAction extends Action {
    private PrjViewPanel prjViewPanel = null;

    public EMPImportCAction(PrjViewPanel prjViewPanel) {
        setText("导入");
        setEnabled(false);// 灰掉
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        MessageDialog.openInformation(null, "Message", "Sorry,still developing");
    }
}

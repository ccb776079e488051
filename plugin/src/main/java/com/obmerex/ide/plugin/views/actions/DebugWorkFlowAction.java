package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;

import java.net.URL;

import org.apache.tools.ant.BuildEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class DebugWorkFlowAction extends BuildFileAction {
    private PrjViewPanel prjViewPanel = null;

    public DebugWorkFlowAction(PrjViewPanel prjViewPanel) {
        super(prjViewPanel);
        setText("调试工作流");
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        // The node read below is whatever the superclass holds after super.run() returns.
        super.run();
        try {
            IFile file = (IFile) node.obj;
            // Opens the project's monitor servlet on local port 8080; the URL path starts with the
            // project name. Any failure is reported to the user in an error dialog.
            String url = "http://127.0.0.1:8080/" + node.getProject().getName()
            + "/monitorservlet?method=echainflowdemo&actionType=login&userid=admin";
            PlatformUI.getWorkbench().getBrowserSupport().createBrowser(
                    IWorkbenchBrowserSupport.AS_EDITOR | IWorkbenchBrowserSupport.LOCATION_BAR, null, null, null)
                    .openURL(new URL(url));
        } catch (Exception e) {
            MessageDialog.openError(null, "调试工作流", e.toString());
        }
    }

    /**
     * Nothing happens when the build finishes.
     */
    public void buildFinished(BuildEvent event) {

    }
}

/*
 * Action that runs the compliercomponent ant target, with no properties set, from the label and
 * context provided by getAntObject.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;

import org.apache.tools.ant.BuildEvent;

/**
 * Recompiles the component definitions.
 */

public class RefreshComponentAction extends BaseAction {
    /**
     * RefreshComponentAction constructor.
     * 
     * @param prjViewPanel
     *            PrjViewPanel
     */
    public RefreshComponentAction(PrjViewPanel prjViewPanel) {
        super();

        setText("更新组件定义");

        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        AntObject ant = this.getAntObject("compliercomponent", "更新组件定义");
        RunAntInIDE.run(ant);
    }

    /**
     * Nothing happens when this build finishes, so the project view is not reloaded afterwards.
     */
    public void buildFinished(BuildEvent event) {

    }
}

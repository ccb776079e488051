/*
 * Menu action for generating the project's common documents: it runs the Ant target docproject
 * through the inherited getAntObject, and its Ant build-finished callback is empty.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;

import org.apache.tools.ant.BuildEvent;

public class DocPrjAction extends BaseAction {
    public DocPrjAction(PrjViewPanel prjViewPanel) {
        setText("生成项目公共文档");
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        RunAntInIDE.run(getAntObject("docproject", "生成文档"));
    }

    public void buildFinished(BuildEvent event) {

    }
}

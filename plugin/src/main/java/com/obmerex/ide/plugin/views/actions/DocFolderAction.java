/*
 * Menu action for generating documents that runs the Ant target docfolder through the inherited
 * getAntObject; its Ant build-finished callback does nothing.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;

import org.apache.tools.ant.BuildEvent;

public class DocFolderAction extends BaseAction {
    public DocFolderAction(PrjViewPanel prjViewPanel) {
        setText("生成文档");
        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        RunAntInIDE.run(getAntObject("docfolder", "生成文档"));
    }

    public void buildFinished(BuildEvent event) {

    }
}

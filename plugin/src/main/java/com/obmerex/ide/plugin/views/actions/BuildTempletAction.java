/*
 * Action that runs the Ant target addTempletToPrj for the selected node. It keeps the base
 * buildFinished, which refreshes and reloads the selected folder.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;

/** 
 * 用于创建模版
 */

public class BuildTempletAction extends BaseAction {
	public BuildTempletAction(PrjViewPanel prjViewPanel){
		setText("创建模版");
		this.prjViewPanel = prjViewPanel;
	}
	public void run() {
		RunAntInIDE.run(getAntObject("addTempletToPrj","创建模版"));
	}
}

/*
 * Action that starts an Ant run through the two-argument getAntObject. It passes buildMTXDoc.xml
 * under the plugin's buildDef directory, and a fixed title.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.views.PrjViewPanel;

/** 
 * 生成说明文档
 */
public class BuildDocAction extends BaseAction{
	public BuildDocAction(PrjViewPanel prjViewPanel){
		setText("生成文档");
		this.prjViewPanel = prjViewPanel;
	}
	public void run() {
	     RunAntInIDE.run(getAntObject((ECCIDEPlugin.getDir("/buildDef"))+"/buildMTXDoc.xml","编译MTX Doc"));
	}
}

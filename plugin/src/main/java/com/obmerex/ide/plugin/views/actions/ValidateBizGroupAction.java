/*
 * Validates a business group by running the Ant build file validateBizGroup.xml from the plugin's
 * buildDef directory.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.views.PrjViewPanel;

public class ValidateBizGroupAction extends BaseAction {
	
	public ValidateBizGroupAction(PrjViewPanel panel) {
		setText("校验BizGroup");
		setEnabled(true);
		prjViewPanel = panel;
	}	
		
	public void run(){
		// Unlike the other validate actions, this one passes a full build-file path to
		// getAntObject rather than a short name.
		String validateBizGroupFile = new StringBuffer(String.valueOf(ECCIDEPlugin.getDir("/buildDef"))).
			append("/validateBizGroup.xml").toString();
		AntObject ant = getAntObject(validateBizGroupFile, "校验BizGroup");
		RunAntInIDE.run(ant);
	}
}

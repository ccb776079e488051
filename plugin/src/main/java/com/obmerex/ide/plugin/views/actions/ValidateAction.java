/*
 * Validates through Ant: run passes the name "validatefile" and a label to the inherited
 * getAntObject, then runs the result.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;

public class ValidateAction extends BaseAction {
	
	public ValidateAction(PrjViewPanel panel) {
		setText("校验");
		setEnabled(true);
		prjViewPanel = panel;
	}	
		
	public void run(){
		AntObject ant = getAntObject("validatefile", "校验");
		RunAntInIDE.run(ant);
	}
}

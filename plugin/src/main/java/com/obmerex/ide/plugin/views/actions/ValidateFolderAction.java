/*
 * Validates a folder: run passes the name "validatefolder" and a label to the inherited
 * getAntObject, then runs the result.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;

public class ValidateFolderAction extends BaseAction {
	
	public ValidateFolderAction(PrjViewPanel panel) {
		setText("校验");
		prjViewPanel = panel;
	}	
		
	public void run(){
		AntObject ant = getAntObject("validatefolder", "校验文件夹");
		RunAntInIDE.run(ant);
	}
}

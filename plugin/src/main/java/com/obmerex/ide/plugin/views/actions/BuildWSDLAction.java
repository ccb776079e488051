package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.views.PrjViewPanel;

import org.apache.tools.ant.BuildEvent;

/** 
 * 用于生成WSDL文件
 */
public class BuildWSDLAction extends BaseAction {
	public BuildWSDLAction(PrjViewPanel prjViewPanel){
		setText("生成WSDL文件");
		this.prjViewPanel = prjViewPanel;
	}
	public void run() {
	     RunAntInIDE.run(getAntObject("buildwsdl","编译WSDL文件"));
	}
	/**
	 * After the build only WEB-INF of the configured web content path is refreshed; the tree is not
	 * reloaded and errors are swallowed.
	 */
	public void buildFinished(BuildEvent e) {
		try{
			node.getProject().getFolder(IDEContent.getPRJSettings(node.getProject()).getWebContentPath() + "/WEB-INF").refreshLocal(5,null);
		}catch(Exception ee){}
	}
}

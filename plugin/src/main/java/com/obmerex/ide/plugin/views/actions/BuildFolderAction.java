package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.plugin.views.PrjViewPanel;

import org.apache.tools.ant.BuildEvent;

/** 
 * 用于构件某文件夹
 */
public class BuildFolderAction extends BaseAction {
	public BuildFolderAction(PrjViewPanel prjViewPanel){
		setText("部署");
		this.prjViewPanel = prjViewPanel;
	}
	public void run() {
	     RunAntInIDE.run(getAntObject("buildfolder","编译目录"));
	}
	/**
	 * Replaces the base behaviour: only WEB-INF of the configured web content path is refreshed, and
	 * failures are ignored.
	 */
	public void buildFinished(BuildEvent e) {
		try{
			node.getProject().getFolder(IDEContent.getPRJSettings(node.getProject()).getWebContentPath() + "/WEB-INF").refreshLocal(5,null);
		}catch(Exception ee){}
	}
}

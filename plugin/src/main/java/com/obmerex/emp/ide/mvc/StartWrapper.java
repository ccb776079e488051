/*
 * Wrapper for the flow's start node: it cannot be deleted, and it may have at most one outgoing
 * link, since isCanLinkOut refuses once any transition child exists.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.XMLNode;

/**
 * 开始节点包装器
 */
public class StartWrapper extends UIFWrapper {

	public boolean canBeDelete() {
		return false;
	}

	public String getLabel() {
		return "开始";
	}

	public boolean isCanLinkOut() {
		int size = 0;
		for(int i=0;i<node.getChilds().size();i++) {
			XMLNode child = (XMLNode)node.getChilds().elementAt(i);
			if("transition".equals(child.getNodeName()))
				size++;
		}
		if(size>0)
			return false;
			
		return true;
	}
}

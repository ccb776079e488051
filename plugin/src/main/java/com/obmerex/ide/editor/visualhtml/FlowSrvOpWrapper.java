/*
 * Marks a server-operation element as able to start links. Its label is "SrvOp[" plus its name
 * attribute plus "]".
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

public class FlowSrvOpWrapper extends HTMLFlowElementWrapper {

	public FlowSrvOpWrapper() {
		super();
	}

	public FlowSrvOpWrapper(VisualElementWrapper pWrapper, XMLNode node,
			EditorProfile profile) {
		super(pWrapper, node, profile);
	}
	
	public boolean isCanLinkOut() {
		return true;
	}
	
	/**
	 * A missing name attribute is appended as "null", giving "SrvOp[null]".
	 */
	public String getLabel() {
		return new StringBuffer("SrvOp[").append(node.getAttrValue("name")).append("]").toString();
	}

}

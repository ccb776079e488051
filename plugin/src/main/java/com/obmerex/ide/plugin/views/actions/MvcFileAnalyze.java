package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an MVC model file (.mvc) and lists its actions.
 */
public class MvcFileAnalyze {

	public MvcFileAnalyze() {
	}

	/**
	 * Returns the id of each top-level "action" element of the file, in file order. A file that
	 * cannot be read gives an empty list.
	 */
	public List JXXml(File file) {
		List actionIds = new ArrayList();
		try {
			XMLNode mvcNode = IDEContent.loadXMLContent(file.getPath());
			for (int i = 0; i < mvcNode.getChilds().size(); i++) {
				XMLNode node = (XMLNode) mvcNode.getChilds().elementAt(i);
				if ("action".equals(node.getNodeName()) && node.getAttrValue("id") != null) {
					actionIds.add(node.getAttrValue("id"));
				}
			}
		} catch (Exception e) {
		}
		return actionIds;
	}
}

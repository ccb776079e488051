/*
 * Offers, as the choices for a property, the id of every "flow" child of the common flow settings
 * (SRV_FLOW_FILE) in the group that owns the file open in the active editor. The group id is
 * derived from the file's OS path, and any exception yields null.
 */
package com.obmerex.ide.emp.propertyeditor;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * 选择“公共流程定义”流程标识
 */
public class CommonFlowSelectEditor extends PropertyEditorSuport {

	public String[] getTags() {
		try {
	        IWorkbenchPage page=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	        FileEditorInput fileEditInput=(FileEditorInput)page.getActiveEditor().getEditorInput();
	        IFile file=fileEditInput.getFile();	       
	    	IProject project = file.getProject();	    	
			// The group is found from the path of the file in the active editor, so the choices
			// follow whichever editor is active when the list is built.
			String bizId=IDEContent.getGroupId(file.getLocation().toOSString());
			XMLNode commonFlowNode = IDEContent.getSettingNode(project, bizId, IDEConstance.SRV_FLOW_FILE);
			Vector result = new Vector();
			for(int i=0;i<commonFlowNode.getChilds().size();i++){
				XMLNode flowNode = (XMLNode)commonFlowNode.getChilds().elementAt(i);
				// Only direct "flow" children count. Other node names in the settings node are
				// skipped.
				if("flow".equals(flowNode.getNodeName())){
					result.add(flowNode.getAttrValue("id"));
				}
			}
			String[] ss = new String[result.size()]; 
			for(int i=0;i<result.size();i++){
				ss[i] = result.elementAt(i).toString();
			}
			return ss;
		} catch (Exception e) {
			// Null, not an empty array, means no choices could be computed.
			return null;
		}
	}
}

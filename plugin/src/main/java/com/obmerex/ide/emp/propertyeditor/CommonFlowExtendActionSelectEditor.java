/*
 * Offers, as the choices for a property, the extendId of each ExtendedAction inside the common
 * flow that the edited node's grandparent names in refFlowId. The flow is looked up by locating
 * the file of the active editor, deriving the group id from its location, and reading the
 * SRV_FLOW_FILE setting node of that project and group.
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
 * 选择所引用的“公共流程”中已经定义的扩展动作标识
 */
public class CommonFlowExtendActionSelectEditor extends PropertyEditorSuport {

	public String[] getTags() {
		// The flow id comes from two levels up the XML tree. When it is missing or empty, the
		// method returns null, not an empty array.
		String commonFlowId = ((XMLNode)wrapper.getWrappedObject()).getParent().getParent().getAttrValue("refFlowId");
		if(commonFlowId==null || commonFlowId.length()==0)
			return null;
		try {
	        IWorkbenchPage page=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	        FileEditorInput fileEditInput=(FileEditorInput)page.getActiveEditor().getEditorInput();
	        IFile file=fileEditInput.getFile();	       
	    	IProject project = file.getProject();	    	
			String bizId=IDEContent.getGroupId(file.getLocation().toOSString());
			XMLNode commonFlowNode = IDEContent.getSettingNode(project, bizId, IDEConstance.SRV_FLOW_FILE);
			// Only direct children of the matching flow are scanned, so ExtendedAction nodes
			// nested deeper are not offered.
			XMLNode flowNode = commonFlowNode.findChildNode("flow",commonFlowId);
			Vector result = new Vector();
			for(int i=0;i<flowNode.getChilds().size();i++){
				XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(i);
				if("ExtendedAction".equals(actionNode.getNodeName())){
					result.add(actionNode.getAttrValue("extendId"));
				}
			}
			String[] ss = new String[result.size()]; 
			for(int i=0;i<result.size();i++){
				ss[i] = result.elementAt(i).toString();
			}
			return ss;
		} catch (Exception e) {
			// Any failure gives the same null as a missing refFlowId. Examples are having no
			// active editor, or an editor input that is not a FileEditorInput, which makes the
			// cast throw.
			return null;
		}
	}
}

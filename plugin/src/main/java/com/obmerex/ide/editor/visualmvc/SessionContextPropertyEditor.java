/*
 * Property editor that lists one session context per channel in the business group's settings and
 * returns the chosen one. getCustomEditor fills the list, and getValue reads it. getValue falls
 * back to the inherited value when the editor is not built or nothing is selected.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;

/**
 * 用于选择Session Context
 */
public class SessionContextPropertyEditor extends PropertyEditorSuport {
	private Group sessionCtxGroup = null;
	private List sessionCtxList = null;

	public boolean isCustomEditor(){
		return true;
	}

	public Composite getCustomEditor(Composite parent){
		Wrapper wrapper = getEditingWrapper();
		if(wrapper == null || wrapper.getWrapperOwner() == null){
			return null;
		}
		MVCVisualPanel mvcPanel = (MVCVisualPanel) wrapper.getWrapperOwner();
		sessionCtxGroup = new Group(parent,SWT.NONE);
		sessionCtxGroup.setText("Session Context List:");
		sessionCtxGroup.setSize(300, 300);
		sessionCtxGroup.setLayout(new FillLayout());
		sessionCtxList = new List(sessionCtxGroup,SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
		IProject project = mvcPanel.getProject();
		String bizGrpId = IDEContent.getBizGroupIdFromMVCFile(project, mvcPanel.mvcFileName);
		try{
			// Each child named channel yields its id plus SessionCtx, so a channel with id web
			// becomes webSessionCtx. A failure while reading settings is printed, and the list
			// keeps whatever was added so far.
			XMLNode node = IDEContent.getSettingNode(project, bizGrpId, 19);
			XMLNode channelSettingsNode = node.getChild("channelSettings");
			for(int i = 0; i < channelSettingsNode.getChilds().size(); i++){
				XMLNode channelNode = (XMLNode) channelSettingsNode.getChilds().elementAt(i);
				if(!"channel".equals(channelNode.getNodeName())){
					continue;
				}
				String sessionCtxId = channelNode.getAttrValue("id") + "SessionCtx";
				sessionCtxList.add(sessionCtxId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Preselects the first entry so getValue has a choice by default.
		sessionCtxList.select(0);

		return sessionCtxGroup;
	}

	public Object getValue(){
		if(sessionCtxGroup == null || sessionCtxList == null){
			return super.getValue();
		}
		String[] select = sessionCtxList.getSelection();
		if(select == null || select.length == 0){
			return super.getValue();
		}
		return select[0];
	}
}

/*
 * Property editor whose custom editor is a ValidateFormulaEditorPanel. getCustomEditor builds the
 * panel from the owning VisualEditorFramePanel's view profile and channel settings, the current
 * project's data dictionary, function profile and function node, and the "datas" child of the
 * self-define node. It then loads the current property value. getValue copies the panel text back
 * into the property, so edits show only once a panel exists.
 */
package com.obmerex.ide.editor.dataValidator;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ValidateFormulaPropertyEditor extends PropertyEditorSuport {

	/**
	 * Null until getCustomEditor runs; afterwards it holds the most recent panel.
	 */
	private  ValidateFormulaEditorPanel editorPanel = null;
    
    public boolean isCustomEditor() {
		return true;
	}

	/**
	 * 获得PropertyValue值
	 */
	public Object getValue() {
		if(editorPanel!=null)
			setValue(editorPanel.getValue());
		return super.getValue();
	}
	
	/**
	 * 获得自定义编辑器
	 * Composite parent 
	 */
	public Composite getCustomEditor(Composite parent) {
		editorPanel = new ValidateFormulaEditorPanel(parent,SWT.NULL);
		VisualElementWrapper vWrapper  = (VisualElementWrapper) wrapper;
		// Both casts need the wrapper to be a VisualElementWrapper whose editor is a
		// VisualEditorFramePanel.
		VisualEditorFramePanel vp = (VisualEditorFramePanel) vWrapper.editor;
		editorPanel.setViewEditorProfile(vp.getEditorProfile());
		
		//dataNode
		XMLNode rootNode =  vp.getSelfDefineNode();
		IProject project = IDEContent.getCurrentProject();
		
		// Each lookup is tried on its own; a failing one is reported and the panel opens
		// without it.
		try {
			editorPanel.setDataDictionary(IDEContent.getSettingNode(project ,IDEConstance.DATA_DICTIONARY_FILE));
		} catch (Exception e1) {
			MessageDialog.openError(parent.getShell(), "Error", e1.toString()); //$NON-NLS-1$
		}
		try {
			editorPanel.setFunctionProfile(IDEProfile.getEditorProfile(project ,IDEConstance.FUNCTIONPROFILES));
		} catch (Exception e1) {
			MessageDialog.openError(parent.getShell(), "Error", e1.toString()); //$NON-NLS-1$
		}
		try {
			editorPanel.setFunctionXMLNode(ModuleUtility.getFunctionNode(project));
		} catch (Exception e1) {
			MessageDialog.openError(parent.getShell(), "Error", e1.toString()); //$NON-NLS-1$
		}
		editorPanel.setChannelSettings(vp.getChannelSettings());
		XMLNode dataNode = null;
		// Without a self-define node or its "datas" child, the data panel receives no data node.
		if(rootNode!=null)
			dataNode =  rootNode.getChild("datas"); 
		if(dataNode!=null)
			editorPanel.setDataXMLNode(dataNode);
		// The value is loaded last; a null value leaves the formula field empty, since setValue
		// ignores null.
		editorPanel.setValue(super.getValue());
		return editorPanel;
	}
}

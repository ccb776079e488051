/*
 * Offers a custom editor panel for choosing a data ID from the "datas" child of the nearest
 * TellerTransaction ancestor of the edited node. getCustomEditor builds a TellerTrxRefDataPanel
 * with the owner's data dictionary and selects the current value. After that, getValue returns the
 * panel's selection.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ICollDataNamePropertyEditor extends PropertyEditorSuport {
	
	private TellerTrxRefDataPanel editorPanel = null;
	public ICollDataNamePropertyEditor() {
	}
	public boolean isCustomEditor() {
		return true;
	}
	
	public Composite getCustomEditor(Composite parent) {
		XMLNode dataDictionary = null;
		String rootPath = "";
		Wrapper wrapper = getEditingWrapper();
		if(wrapper != null && wrapper.getWrapperOwner() != null){
			XMLNode node = (XMLNode)wrapper.getWrappedObject();

			// A data dictionary is only available when the owner is a VisualEditorFramePanel;
			// otherwise the panel gets null.
			if(wrapper.getWrapperOwner() instanceof VisualEditorFramePanel){
			VisualEditorFramePanel vf = (VisualEditorFramePanel)wrapper.getWrapperOwner();
			rootPath = vf.getRootPath();
			dataDictionary = vf.getDataDictionary();
			}
			
			// Climbs parent by parent until the node name is "TellerTransaction"; if no such
			// ancestor exists, node ends up null.
			while(!"TellerTransaction".equals(node.getNodeName())){
				node = node.getParent();
				if(node == null){
					break;
				}
			}
			// No enclosing transaction means no editor, and clearing editorPanel makes getValue
			// return the superclass value.
			if(node == null){
				editorPanel = null;
				return null;
			}
			XMLNode datasNode = node.getChild("datas");
			Object value = super.getValue();
			editorPanel = new TellerTrxRefDataPanel(parent, SWT.NONE);
			editorPanel.setDataDictionary(dataDictionary);
			editorPanel.setDataXMLNode(datasNode);
			
			if(value!=null){
				editorPanel.setSelectedDataID(value.toString());
			}
		} 
		return editorPanel;
	}
	
	/**
	 * Prefers the live panel selection over the stored value while a panel exists.
	 */
	public Object getValue() {
		if(editorPanel != null){
			return editorPanel.getSelectedDataID();
		}
		return super.getValue();
	}

	
}

/*
 * Property editor that lets a service be chosen in a ServiceSelectPanel and stores the chosen
 * service's id as the property value.
 */
package com.obmerex.ide.editor.service;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 服务选取器.
 */
public class ServicePropertyEditor extends PropertyEditorSuport {
	private ServiceSelectPanel editorPanel = null;

	public ServicePropertyEditor() {
	}

	public boolean isCustomEditor() {
		return true;
	}

	/**
	 * Each call builds a fresh panel, seeded with the common and self-defined service nodes from
	 * the wrapper's owner when both the wrapper and the owner exist.
	 */
	public Composite getCustomEditor(Composite parent) {
		editorPanel = new ServiceSelectPanel(parent, SWT.NONE);

		Wrapper wrapper = this.getEditingWrapper();
		if (wrapper != null && wrapper.getWrapperOwner() != null) {
			editorPanel.setCommonServiceNode(
					wrapper.getWrapperOwner().getCommonServiceNode());
			editorPanel.setSelfDefineNode(
					wrapper.getWrapperOwner().getSelfDefineNode());
		}
		return editorPanel;
	}

	/**
	 * 返回选中服务的定义ID.
	 * 
	 * @return 选中服务的定义ID.
	 */
	public Object getValue() {
		// The stored value is refreshed from the panel on each call and becomes null when nothing
		// is selected; before any panel exists, the earlier value is returned unchanged.
		if (editorPanel != null) {
			XMLNode node = editorPanel.getSelectedService();
			if (node == null) {
				this.setValue(null);
			} else {
				this.setValue(node.getAttrValue("id"));
			}
		}
		return super.getValue();
	}

}

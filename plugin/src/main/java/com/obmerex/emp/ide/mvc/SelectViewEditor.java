/*
 * Property editor that lets a node pick a page from the MVC file's views list, and reports the
 * chosen view's id as its value.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 选择页面编辑器
 */
public class SelectViewEditor extends PropertyEditorSuport {

	private MVCViewPanel mvcViewPanel = null;

	public boolean isCustomEditor() {
		return true;
	}

	public Composite getCustomEditor(Composite parent) {
		mvcViewPanel = new MVCViewPanel(parent, SWT.NONE);
		// The wrapper's owner must be a UIFlowPanel; the views are read from the views child of
		// the wrapped node's grandparent.
		UIFlowPanel mvcPanel = (UIFlowPanel) this.wrapper.getWrapperOwner();
		IProject project = mvcPanel.getProject();
		mvcViewPanel.setInput(project,
				((XMLNode) this.wrapper.getWrappedObject()).getParent().getParent().getChild("views"), false);
		return mvcViewPanel;
	}

	public Object getValue() {
		try {
			XMLNode view = mvcViewPanel.getSelect();
			return view.getAttrValue("id");
		} catch (Exception e) {
			return "";
		}
	}

}

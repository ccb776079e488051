/*
 * Property editor whose custom editor is a TaskTreePanel listing tasks. getValue copies the
 * panel's selected task code into the stored value each time the value is read.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.PropertyEditorSuport;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TaskSelectPropertyEditor extends PropertyEditorSuport{
	private TaskTreePanel taskTreePanel = null;

	public TaskSelectPropertyEditor() {
		super();
	}

	public boolean isCustomEditor(){
		return true;
	}

	/**
	 * When the wrapper belongs to a visual element, the tree is filled from that editor's task
	 * node; otherwise the panel shows only a bare root item. Each call creates a new panel and
	 * replaces the reference, so getValue reads the latest one.
	 */
	public Composite getCustomEditor(Composite parent){
		taskTreePanel = new TaskTreePanel(parent, SWT.NONE);
		if(wrapper instanceof VisualElementWrapper){
			VisualEditorFramePanel viewEditor = (VisualEditorFramePanel)((VisualElementWrapper)wrapper).editor;
 			XMLNode node =viewEditor.getTaskNode();
			taskTreePanel.setTaskNode(node);
		}
		return taskTreePanel;
		
	}
	/**
	 * Until getCustomEditor has run, the stored value is returned unchanged.
	 */
	public Object getValue(){
		if(taskTreePanel != null){
			setValue(taskTreePanel.getSelectTask());
		}
		return super.getValue();
	}
}

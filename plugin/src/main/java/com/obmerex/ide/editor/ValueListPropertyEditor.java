/*
 * Edits a property through a ValueListEditPanel, seeding the panel from the current value when one
 * is set and writing the panel's serialized string back each time the value is read.
 */
package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ValueListPropertyEditor extends PropertyEditorSuport {
	private ValueListEditPanel editorPanel=	null;
	public boolean isCustomEditor(){
		return true;
	}
    public Composite getCustomEditor(Composite parent){
    	editorPanel=new ValueListEditPanel(parent,SWT.NONE);
    	if( super.getValue() != null ){
    		editorPanel.setValue(super.getValue().toString());
    	}
    	return editorPanel;
    }
    public Object getValue(){
    	if( editorPanel != null ){
    		// Until getCustomEditor has been called, the stored value is returned unchanged.
    		setValue(editorPanel.getValue());
    	}
    	return super.getValue();
    }

}

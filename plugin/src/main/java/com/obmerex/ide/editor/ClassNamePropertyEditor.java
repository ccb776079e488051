/*
 * Supplies a class-name editor as a custom editor: getCustomEditor builds a ClassNameEditPanel
 * prefilled with the current value's text, and from then on getValue reads the panel's text
 * instead of the value held by the superclass.
 */
package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ClassNamePropertyEditor 
               extends PropertyEditorSuport {
	
	private ClassNameEditPanel editorPanel = null;
	private String             className;
	
	public boolean isCustomEditor(){
		return true;
	}
	
	public Composite getCustomEditor( Composite parent ){
		String curClassName = null;
		if( super.getValue() != null )
			curClassName = super.getValue().toString();
		editorPanel = new ClassNameEditPanel( parent, SWT.NONE );
		if( curClassName != null )
			editorPanel.setClassName( curClassName );
		return editorPanel;
	}
	
	public Object getValue(){
		if( editorPanel != null )
			return editorPanel.getClassName();
		else
			return super.getValue();
	}
	
}

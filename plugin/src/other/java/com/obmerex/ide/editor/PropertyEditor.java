/*
 * Contract for an SWT property editor that converts a value to and from text. It may offer fixed
 * tags, a custom Composite or painting, and is told which wrapper and Editor it edits for.
 */
package com.obmerex.ide.editor;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public interface PropertyEditor {
	
	public void addPropertyChangeListener(PropertyChangeListener listener);
	
	public void removePropertyChangeListener(PropertyChangeListener listener);
	
	public void setAsText(String text) throws IllegalArgumentException;
	
	public String getAsText();
	
	public String[] getTags();
	
	public boolean isCustomEditor();
	
	public Composite getCustomEditor(Composite parent);
		
	public java.lang.Object getValue();
	
	public void setValue(java.lang.Object value);
	
	public boolean isPaintable();
	
	public void paintValue(GC gc, Rectangle rec);
	
	public boolean supportsCustomEditor();
	
	/**
	 * Gives an implementation access to the edited wrapper, for example to reach its owning
	 * Editor.
	 */
	public void setEditingWrapper(Wrapper wrapper);
	
	public void setEditor(Editor editor);
}

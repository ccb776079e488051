/*
 * Contract for editing one property value: converting between text and object, an optional tag
 * list, an optional custom SWT editor or painted value, change listeners, and binding to a
 * wrapper, an editor and a property name.
 */
package com.obmerex.ide.editor;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public interface PropertyEditor {
	public void addPropertyChangeListener(PropertyChangeListener listener);
	public void removePropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * Implementations may reject text they cannot convert by throwing IllegalArgumentException.
	 */
	public void setAsText(String text) throws IllegalArgumentException;
	public String getAsText();
	public String[] getTags();
	
	public boolean isCustomEditor();
	public Composite getCustomEditor(Composite parent);
	
	public Object getValue();
	public void setValue(Object value);
	
	public boolean isPaintable();
	public void paintValue(GC gc, Rectangle rec);

	public boolean supportsCustomEditor();
	
	public void setEditingWrapper(Wrapper wrapper);
	public void setEditor(Editor editor);
	
	public void setEditorProperty(String string);
}

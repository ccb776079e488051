/*
 * Default PropertyEditor. The value lives in a package-visible field that subclasses in this
 * package read directly, and text is the value's toString. It offers no tags, no custom editor and
 * no painting.
 */
package com.obmerex.ide.editor;

import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class PropertyEditorSuport implements PropertyEditor {
	private Vector propertyListeners;
	
	Object value;
	
	protected Editor editor;
	
	protected Wrapper wrapper;
	
	/**
	 * The listener vector is created on the first add. Duplicates are kept, and no method of this
	 * class notifies listeners.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyListeners == null)
			propertyListeners = new Vector(10);
		
		propertyListeners.addElement(listener);
	}

	/**
	 * Removes only the first occurrence of the listener; a call before any add does nothing.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyListeners != null)
			propertyListeners.removeElement(listener);
	}
	
	/**
	 * Routed through setValue, so a subclass overriding setValue(Object) also sees text edits.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		this.setValue(text);
	}

	public String getAsText() {
		if (value == null)
			return null;
		
		return value.toString();
	}

	public String[] getTags() {
		return null;
	}

	public boolean isCustomEditor() {
		return false;
	}

	public Composite getCustomEditor(Composite parent) {
		return null;
	}

	public java.lang.Object getValue() {
		return this.value;
	}

	public void setValue(java.lang.Object value) {
		this.value = value;
	}

	public boolean isPaintable() {
		return false;
	}

	public void paintValue(GC gc, Rectangle rec) {
		
	}

	public boolean supportsCustomEditor() {
		return false;
	}

	public void setEditor(Editor editor) {
		this.editor = editor;
	}

	public void setEditingWrapper(Wrapper wrapper) {
		this.wrapper = wrapper;
	}
	
	public Wrapper getEditingWrapper() {
		return wrapper;
	}

}

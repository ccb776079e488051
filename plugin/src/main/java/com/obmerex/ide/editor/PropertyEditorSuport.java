/*
 * Default PropertyEditor that keeps the value as a plain object: setAsText stores the string
 * itself and getAsText returns its toString, so subclasses override these to convert. Every
 * capability flag is false, getTags and getCustomEditor return null, and painting does nothing.
 * Listeners are stored, but no method here fires them.
 */
package com.obmerex.ide.editor;

import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class PropertyEditorSuport implements PropertyEditor {
	/**
	 * Created on the first add; a remove before any add does nothing.
	 */
	private Vector propertyListeners;
	Object value;
	protected Editor editor;
	protected Wrapper wrapper;
	/**
	 * Starts as an empty string, not null, until setEditorProperty is called.
	 */
	private String editorProperty = "";
	/**
	 * Null until setTextProperty is called.
	 */
	protected TextProperty textProperty = null;
	public void setTextProperty(TextProperty aTextProperty){
		textProperty = aTextProperty;
	}


	public void addPropertyChangeListener(PropertyChangeListener listener) {		
		if (propertyListeners == null) propertyListeners = new Vector(10);
		propertyListeners.addElement(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyListeners != null)
			propertyListeners.removeElement(listener);
	}

	public void setAsText(String text) throws IllegalArgumentException {
		setValue(text);
	}

	public String getAsText() {
		// A null value gives null text, not the string "null".
		if (value == null) return null;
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

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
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
	
	public void setEditingWrapper(Wrapper w) {
		wrapper = w;
	}

	public Wrapper getEditingWrapper() {
		return wrapper;
	}
	
	public void setEditorProperty(String propName) {
		editorProperty =propName;
	}
	
	public String getEditorProperty() {
		return editorProperty;
	}
}

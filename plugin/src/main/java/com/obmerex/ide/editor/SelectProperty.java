/*
 * Binds a Combo to one attribute of a Wrapper and pushes the chosen text through a PropertyEditor
 * into the wrapper. Selecting an entry or pressing Enter writes only when the text differs from
 * the last value written. Enter and the arrow keys also move editing to the next or previous
 * property. The constructor does not set propertyPanel, so it must be assigned before any event
 * arrives.
 */
package com.obmerex.ide.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;

public class SelectProperty implements SelectionListener, KeyListener {
	private Wrapper wrapper;
	private PropertyEditor editor;
	private Combo combo;
	private String oldValue;
	private String attrName;
	protected EditorBeanPropertyPanel propertyPanel;

	public SelectProperty(Wrapper w, PropertyEditor e, Combo c,String attrN) {
		wrapper = w;
		editor = e;
		combo = c;
		attrName = attrN;

		// The baseline is the combo's text at construction, so choosing the initial entry again
		// writes nothing.
		oldValue = combo.getText();

		combo.addSelectionListener(this);
		combo.addKeyListener(this);
	}

	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.CR) {
			String value = combo.getText();
			if (!value.equals(oldValue)) {
				oldValue = value;

				editor.setAsText(value);
				Object attrValue = editor.getValue();
				wrapper.setAttrValue(attrName,attrValue);
				propertyPanel.updatePropertyPanel();
			}
			// Enter moves to the next property even when the value did not change.
			propertyPanel.editNextProperty();
		} else if (e.keyCode == SWT.ARROW_UP) {
			propertyPanel.editLastProperty();
		} else if (e.keyCode == SWT.ARROW_DOWN) {
			propertyPanel.editNextProperty();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		String value = combo.getText();
		if (!value.equals(oldValue)) {
			oldValue = value;
			
			editor.setAsText(value);
			Object attrValue = editor.getValue();
			wrapper.setAttrValue(attrName,attrValue);
			propertyPanel.updatePropertyPanel();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

}

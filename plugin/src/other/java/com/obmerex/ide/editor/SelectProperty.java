/*
 * Links a Combo to one wrapper attribute. A selection with new text goes through the
 * PropertyEditor's setAsText and getValue, and the converted value is written with
 * wrapper.setAttrValue under attrName. Key presses move the property panel between properties.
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
	
	/**
	 * Not set by the constructor; it must be assigned before a key press reaches keyPressed.
	 */
	protected EditorBeanPropertyPanel propertyPanel;
	
	public SelectProperty(Wrapper wrapper, PropertyEditor editor, Combo combo, String attrName) {
		this.wrapper = wrapper;
		this.editor = editor;
		this.combo = combo;
		this.attrName = attrName;
		//Initially set value to current value
		oldValue = combo.getText();
		combo.addSelectionListener(this);
		combo.addKeyListener(this);
	}

	public void keyPressed(KeyEvent e) {
		// Enter and the Down arrow both advance to the next property, while the Up arrow goes
		// back.
		if (e.keyCode == SWT.CR) {
			propertyPanel.editNextProperty();
		}else if (e.keyCode == SWT.ARROW_UP) {
			propertyPanel.editLastProperty();
		}else if (e.keyCode == SWT.ARROW_DOWN) {
			propertyPanel.editNextProperty();
		}
	}

	public void keyReleased(KeyEvent e) {
		
	}

	public void widgetSelected(SelectionEvent e) {
		String text = combo.getText();
		
		if (! text.equals(oldValue)) {
			oldValue = text;
			editor.setAsText(text);
			Object obj = editor.getValue();
			
			wrapper.setAttrValue(attrName, obj);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {

	}

}

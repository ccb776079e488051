/*
 * Property editor that shows a DesktopStyleComposite checklist of fixed option names, preloaded
 * with the last value given to setValue.
 */
package com.obmerex.ide.editor.yui;

import com.obmerex.ide.editor.PropertyEditorSuport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DesktopSytleEditor extends PropertyEditorSuport {

	String value = "";
	DesktopStyleComposite comp = null;

	public boolean isCustomEditor(){
		return true;
	}
	
	public Composite getCustomEditor(Composite parent) {
		comp = new DesktopStyleComposite(parent, SWT.NONE,new String[]{"animation",
				"combobox",
				"dragdrop",
				"layout",
				"menu",
				"panel",
				"periodicalUpdater",
				"softKeyboard",
				"tabView",
				"theme",
				"treeView",
				"wizard",
				"workBench",
				"multiLanguage"});
		// Preloads the checklist with the value stored by setValue.
		comp.setValue(value);
		return comp;
	}

	public Object getValue() {
		// Reads from the composite, so it depends on getCustomEditor having created it.
		return comp.getValue();
	}
	
	public void setValue(Object obj){
		value = (String) obj;
		super.setValue(obj);
	}
}

/*
 * Forwards a language choice in the combo to the resource panel, which saves any pending text and
 * loads the newly selected language's value.
 */
package com.obmerex.ide.editor.externResource;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class LanguageSelectListener extends SelectionAdapter{
	final ResourcePropertyPanel panel;
	LanguageSelectListener(ResourcePropertyPanel panel){
		this.panel=panel;
	}
	public void widgetSelected(SelectionEvent e){
		panel.changeLanguage();
	}

}

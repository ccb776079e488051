/*
 * Reacts to the externalize checkbox by switching editability. When it is checked, the resource id
 * field and select button become active and the literal text area becomes read-only; when it is
 * cleared, the reverse happens. The panel's stored value is not changed.
 */
package com.obmerex.ide.editor.externResource;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ExternalizeToggleListener extends SelectionAdapter {
	final ExternResourcePropertyPanel panel;
	ExternalizeToggleListener(ExternResourcePropertyPanel panel){
		this.panel=panel;
	}
	public void widgetSelected(SelectionEvent e){
		if(panel.externalizeButton.getSelection()){
			panel.resourceIdText.setEditable(true);
			panel.selectButton.setEnabled(true);
			panel.stringValueText.setEditable(false);
		}else{
			panel.resourceIdText.setEditable(false);
			panel.selectButton.setEnabled(false);
			panel.stringValueText.setEditable(true);
		}
	}

}

/*
 * Paste action paired with IDECopyAction through the static IDEContent.copyObj. It is disabled if
 * it is built without a wrapper or while nothing has been copied. That check runs only in the
 * constructor, so a copy made later does not enable an instance that already exists.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.action.Action;

public class IDEPasteAction extends Action {
	
	VisualElementWrapper wrapper = null;
	
	public IDEPasteAction(VisualElementWrapper wrapper) {
		this.setText("粘贴");
		this.wrapper=wrapper;
		if (wrapper == null){
			this.setEnabled(false);			
		}
		if (IDEContent.copyObj == null){
			this.setEnabled(false);			
		}
	}

	public void run() {
		if (wrapper == null){
			return;
		}
		XMLNode copyObj =(XMLNode)IDEContent.copyObj;
	}
}

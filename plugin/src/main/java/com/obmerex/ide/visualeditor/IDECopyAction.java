/*
 * Copy action that stores a clone of the wrapper's XML node in the static IDEContent.copyObj, the
 * same field the paste action reads. When built without a wrapper it is disabled, and run returns
 * early.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.action.Action;

public class IDECopyAction extends Action {
	
	VisualElementWrapper wrapper = null;
	
	public IDECopyAction(VisualElementWrapper wrapper) {
		this.setText("复制");
		this.wrapper=wrapper;
		if (wrapper == null){
			this.setEnabled(false);			
		}
	}

	public void run() {
		if (wrapper == null){
			return;
		}
		XMLNode copyObj =(XMLNode)wrapper.getXMLNode().clone();
		wrapper.getElement();
		IDEContent.copyObj = copyObj;
	}
}

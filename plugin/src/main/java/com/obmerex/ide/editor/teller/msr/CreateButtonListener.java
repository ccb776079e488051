/*
 * Handles clicks on the panel's create button by calling createNewmsr, which adds an msr node
 * built from the form fields.
 */
package com.obmerex.ide.editor.teller.msr;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
  * 新建按钮监听器，创建新的msr定义
  *
*/
	final class CreateButtonListener extends SelectionAdapter{
		final TellerMSRDefinePanel panel;
		CreateButtonListener(TellerMSRDefinePanel p){
			panel=p;
		}
		public void widgetSelected(SelectionEvent e) {
			panel.createNewmsr();			
		}
	}

/*
 * Handles clicks on the panel's delete button by calling deleteCurrentmsr, which asks for
 * confirmation before removing the selected msr node.
 */
package com.obmerex.ide.editor.teller.msr;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
  * 删除按钮监听器，删除当前msr定义
  *
*/
	final class DeleteButtonListener extends SelectionAdapter{
		final TellerMSRDefinePanel panel;
		DeleteButtonListener(TellerMSRDefinePanel p){
			panel=p;
		}
		
		public void widgetSelected(SelectionEvent e) {
			panel.deleteCurrentmsr();			
		}
	}

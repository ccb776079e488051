/*
 * Handles clicks on the panel's update button by calling updateCurrentmsr, which writes the form
 * fields into the selected msr node and row.
 */
package com.obmerex.ide.editor.teller.msr;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
  * 更新按钮监听器，更新当前msr定义
  *
*/
	final class UpdateButtonListener extends SelectionAdapter{
		final TellerMSRDefinePanel panel;
		UpdateButtonListener(TellerMSRDefinePanel p){
			panel=p;
		}
		
		public void widgetSelected(SelectionEvent e) {
			panel.updateCurrentmsr();			
		}
	}

/*
 * Handles selection of a table row by calling setActivateView, which loads that row's msr node
 * into the editor and form fields.
 */
package com.obmerex.ide.editor.teller.msr;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
  * 表格选择监听器，激活所选msr定义
  *
*/
	final class TableSelectionListener extends SelectionAdapter{
		final TellerMSRDefinePanel panel;
		TableSelectionListener(TellerMSRDefinePanel p){
			panel=p;
		}
		public void widgetSelected(SelectionEvent e) {
			panel.setActivateView();			
		}
	}

/*
 * Forwards a click on the panel's Select button to selectData, which opens the data dictionary
 * dialog and fills the data field.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectDataListener extends SelectionAdapter
{
	final InsertUpdateColumnDefinePanel owner;

	SelectDataListener(InsertUpdateColumnDefinePanel owner)
	{
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e)
	{
		owner.selectData();
	}
}

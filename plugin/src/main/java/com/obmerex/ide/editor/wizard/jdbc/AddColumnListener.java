/*
 * Forwards a click on the panel's Add button to InsertUpdateColumnDefinePanel.addNewColumn, which
 * checks the entry and appends a row.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class AddColumnListener extends SelectionAdapter
{
	final InsertUpdateColumnDefinePanel owner;

	AddColumnListener(InsertUpdateColumnDefinePanel owner)
	{
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e)
	{
		owner.addNewColumn();
	}
}

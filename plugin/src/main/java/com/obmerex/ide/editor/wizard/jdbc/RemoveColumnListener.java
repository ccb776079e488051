/*
 * Forwards a click on the panel's Remove button to removeSelectedColumnItem, which drops the
 * selected row and its stored entry.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RemoveColumnListener extends SelectionAdapter
{
	final InsertUpdateColumnDefinePanel owner;

	RemoveColumnListener(InsertUpdateColumnDefinePanel owner)
	{
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e)
	{
		owner.removeSelectedColumnItem();
	}
}

/*
 * Forwards a pick in the panel's column combo to setUpDataField, which fills the data field and
 * records the column's type.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ColumnSelectListener extends SelectionAdapter
{
	final InsertUpdateColumnDefinePanel owner;

	ColumnSelectListener(InsertUpdateColumnDefinePanel owner)
	{
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e)
	{
		owner.setUpDataField();
	}
}

/*
 * Stands in for org.eclipse.swt.ole.win32.OleFrame, which exists only in SWT for Windows: the
 * Composite that holds OLE sites. Here it is a plain Composite; the sites it holds have no OLE
 * object (see OleControlSite).
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.widgets.Composite;

public class OleFrame extends Composite {
	public OleFrame(Composite parent, int style) {
		super(parent, style);
	}
}

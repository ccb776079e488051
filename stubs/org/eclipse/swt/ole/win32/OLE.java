/*
 * Stands in for org.eclipse.swt.ole.win32.OLE, which exists only in SWT for Windows (OLE/COM).
 * Only the constants the project's callers use, with the values of the Windows API.
 */
package org.eclipse.swt.ole.win32;

public final class OLE {
	/** OLE verb: activate the object in place. */
	public static final int OLEIVERB_INPLACEACTIVATE = -5;
	/** VARIANT type of an empty variant. */
	public static final short VT_EMPTY = 0;

	private OLE() {
	}
}

/*
 * Stands in for org.eclipse.swt.internal.ole.win32.COM, which exists only in SWT for Windows: raw
 * COM calls. Only MoveMemory, which callers use to write through a pointer an OLE event handed
 * them. No native memory is behind this stand-in and no address is ever handed out (no OLE event
 * is sent, Variant.getByRef throws), so a copy has nowhere to go and is refused.
 */
package org.eclipse.swt.internal.ole.win32;

import org.eclipse.swt.SWT;

public final class COM {
	private COM() {
	}

	/** Would copy length bytes of source to native address dest; not available here. */
	public static void MoveMemory(int dest, short[] source, int length) {
		SWT.error(SWT.ERROR_NOT_IMPLEMENTED);
	}
}

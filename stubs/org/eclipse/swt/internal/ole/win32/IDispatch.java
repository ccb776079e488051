/*
 * Stands in for org.eclipse.swt.internal.ole.win32.IDispatch, which exists only in SWT for Windows:
 * a COM IDispatch interface pointer. Here only its address is kept (0: no interface, since no OLE
 * object exists on this platform).
 */
package org.eclipse.swt.internal.ole.win32;

public class IDispatch {
	private final int address;

	public IDispatch(int address) {
		this.address = address;
	}

	public int getAddress() {
		return address;
	}
}

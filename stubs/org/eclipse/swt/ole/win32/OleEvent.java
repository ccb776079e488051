/*
 * Stands in for org.eclipse.swt.ole.win32.OleEvent, which exists only in SWT for Windows: an
 * event of an OLE control, its dispatch id and arguments. Here no control sends one.
 */
package org.eclipse.swt.ole.win32;

public class OleEvent {
	/** Dispatch id of the event. */
	public int type;
	/** Arguments of the event, in order. */
	public Variant[] arguments;
}

/*
 * Stands in for org.eclipse.swt.ole.win32.OleListener, which exists only in SWT for Windows:
 * receives the events of an OLE control (see OleControlSite; here none are ever sent).
 */
package org.eclipse.swt.ole.win32;

public interface OleListener {
	void handleEvent(OleEvent event);
}

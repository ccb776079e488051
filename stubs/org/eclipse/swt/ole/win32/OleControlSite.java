/*
 * Stands in for org.eclipse.swt.ole.win32.OleControlSite, which exists only in SWT for Windows:
 * the site that hosts an ActiveX control given by its ProgID. There is no COM and no ActiveX
 * control here, so the site is created empty: a plain Composite inside the frame with no control
 * behind it. It does not throw on creation, because the one caller (the HTML editor's preview
 * Browser) turns that into an SWTError out of its constructor, which would take the whole editor
 * down. Instead each OLE call on the site or its OleAutomation reports failure the way the OLE API
 * does for a call that gets nowhere: doVerb returns a failure HRESULT, getIDsOfNames gives
 * DISPID_UNKNOWN, invoke returns null, setProperty returns false. No control means no OLE event is
 * ever sent.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class OleControlSite extends Composite {
	/** HRESULT E_NOTIMPL: there is no object to carry out the verb. */
	private static final int E_NOTIMPL = 0x80004001;

	public OleControlSite(Composite parent, int style, String progId) {
		super(parent, style);
		if (progId == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
	}

	/** Asks the control to carry out verb; with no control here the HRESULT is E_NOTIMPL. */
	public int doVerb(int verb) {
		checkWidget();
		return E_NOTIMPL;
	}

	/** Listens to the control's event eventID; with no control none is ever sent. */
	public void addEventListener(int eventID, OleListener listener) {
		checkWidget();
		if (listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
	}
}

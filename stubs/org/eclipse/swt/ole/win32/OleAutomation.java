/*
 * Stands in for org.eclipse.swt.ole.win32.OleAutomation, which exists only in SWT for Windows: calls
 * methods and properties of an OLE object through its IDispatch. The site given here has no object
 * (see OleControlSite), so no name is known and no call reaches anything: getIDsOfNames gives
 * DISPID_UNKNOWN (-1) for each name, as IDispatch does for names it doesn't know (the caller, the
 * HTML editor's preview Browser, reads the ids without a check), invoke returns null and
 * setProperty returns false, as the OLE API does when a call fails.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.SWT;

public final class OleAutomation {
	public OleAutomation(OleControlSite site) {
		if (site == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
	}

	/** Ids of a member and its named arguments; DISPID_UNKNOWN for each, since the object knows no names. */
	public int[] getIDsOfNames(String[] names) {
		int[] ids = new int[names.length];
		java.util.Arrays.fill(ids, -1);
		return ids;
	}

	/** Result of calling member dispIdMember; null, since no call reaches an object. */
	public Variant invoke(int dispIdMember, Variant[] rgvarg, int[] rgdispidNamedArgs) {
		return null;
	}

	/** Sets property dispIdMember; false, since there is no object to set it on. */
	public boolean setProperty(int dispIdMember, Variant rgvarg) {
		return false;
	}

	public void dispose() {
	}
}

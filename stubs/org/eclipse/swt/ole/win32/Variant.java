/*
 * Stands in for org.eclipse.swt.ole.win32.Variant, which exists only in SWT for Windows: an OLE
 * VARIANT value. Here a plain Java holder of the value types the project's callers create
 * (boolean, String, an automation object), readable as those types; a value that cannot be read
 * as the asked type raises an SWTException, as the Windows class does.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.internal.ole.win32.IDispatch;

public final class Variant {
	private static final short VT_BSTR = 8;
	private static final short VT_DISPATCH = 9;
	private static final short VT_BOOL = 11;

	private short type;
	private Object value;

	public Variant(boolean val) {
		type = VT_BOOL;
		value = Boolean.valueOf(val);
	}

	public Variant(String val) {
		type = VT_BSTR;
		value = val;
	}

	/**
	 * The automation object's IDispatch. An OleAutomation here has no object behind it, so the
	 * interface address is 0.
	 */
	public Variant(OleAutomation automation) {
		type = VT_DISPATCH;
		value = new IDispatch(0);
	}

	public short getType() {
		return type;
	}

	public boolean getBoolean() {
		if (type == VT_BOOL) return ((Boolean) value).booleanValue();
		throw cannotRead("boolean");
	}

	/** A boolean reads as the VARIANT_BOOL values -1 and 0. */
	public int getInt() {
		if (type == VT_BOOL) return ((Boolean) value).booleanValue() ? -1 : 0;
		throw cannotRead("int");
	}

	public String getString() {
		if (type == VT_BSTR) return (String) value;
		if (type == VT_BOOL) return String.valueOf(value);
		throw cannotRead("String");
	}

	public IDispatch getDispatch() {
		if (type == VT_DISPATCH) return (IDispatch) value;
		throw cannotRead("IDispatch");
	}

	/** No value here is held by reference (there is no native memory to point to). */
	public int getByRef() {
		throw cannotRead("reference");
	}

	/** Clears the value; the variant is empty afterwards. */
	public void dispose() {
		type = OLE.VT_EMPTY;
		value = null;
	}

	private SWTException cannotRead(String as) {
		return new SWTException("Variant of type " + type + " cannot be read as " + as);
	}
}

/*
 * Stand-in for the licence check of the maker's product-id library (com.obmerex.util.productid),
 * which belongs to the maker's licence service and is not available. The licence check stays in
 * force: this stand-in refuses every sequence number. No key is made for it.
 */
package com.obmerex.util.productid;

/**
 * Checks the product sequence number entered in the About dialog.
 */
public class SenquenceNoChecker {

	/**
	 * Always refuses: returns false for every input, including null.
	 */
	public static boolean checkSequenceNo(String sequenceNo) {
		return false;
	}
}

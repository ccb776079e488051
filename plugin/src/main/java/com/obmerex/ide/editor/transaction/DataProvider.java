/*
 * Declares a source of data nodes returned as a Vector.
 */
package com.obmerex.ide.editor.transaction;

import java.util.Vector;

public interface DataProvider {

	Vector getDatas();

}

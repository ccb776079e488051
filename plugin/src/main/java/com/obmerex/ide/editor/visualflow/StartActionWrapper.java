/*
 * An action element wrapper whose canBeDelete always reports false.
 */
package com.obmerex.ide.editor.visualflow;

public class StartActionWrapper extends ActionElementWrapper{
	public boolean canBeDelete() {
		return false;
	}

}

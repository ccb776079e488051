/*
 * Contract for modal editors: editObject returns an edit result, and isChanged reports whether
 * edits happened.
 */
package com.obmerex.ide.editor.objectEditor;

import com.obmerex.ide.editor.Wrapper;

import org.eclipse.swt.widgets.Shell;

public interface ObjectEditor {
	public Object editObject(Wrapper wrapper,Shell shell,String title);
	public boolean isChanged();
}

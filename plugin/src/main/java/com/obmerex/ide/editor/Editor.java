/*
 * Callbacks on the main editor, passed to reflectively loaded property editors: select, delete or
 * insert wrappers and elements, cancel actions, give the root path.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.Element;

public interface Editor
{
	public abstract void setActivateWrapper(Wrapper aWrapper);
	public abstract void deleteWrapper(Wrapper wrapper);
	public abstract void deleteActivateComponent();
	public abstract void doInsert(Element element);
	public abstract void cancelCurrentAction();
	public abstract String getRootPath();
}

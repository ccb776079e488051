/*
 * The frame panel's save button calls saveFile on the implementation that was set.
 */
package com.obmerex.ide.editor.visualhtml;

public interface VisualHtmlSaver {
	public void saveFile();
}

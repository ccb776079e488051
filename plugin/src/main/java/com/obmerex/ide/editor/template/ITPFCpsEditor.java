/*
 * Callback contract for the three actions TPFComposite forwards: add, delete and table selection.
 */
package com.obmerex.ide.editor.template;

public interface ITPFCpsEditor {
	public void add();

	public void del();

	public void sel();
}

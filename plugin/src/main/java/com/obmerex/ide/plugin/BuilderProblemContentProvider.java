package com.obmerex.ide.plugin;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The problem list behind the Build problem view. The plugin holds one instance, so the
 * entries (BuildProblemObject) outlive the view: every view opened shows the same list,
 * oldest entry first, whatever its input is.
 */
public class BuilderProblemContentProvider implements IStructuredContentProvider {

	/**
	 * Entries in the order they were added. Vector, because builders report from their own
	 * threads.
	 */
	private Vector elements = new Vector();

	public BuilderProblemContentProvider() {
	}

	/**
	 * Appends one entry. The viewer shows it on its next refresh, which the plugin starts
	 * through the label provider.
	 */
	public void addElement(Object obj) {
		if (obj == null)
			return;
		elements.add(obj);
	}

	/**
	 * Removes every entry.
	 */
	public void clearElement() {
		elements.clear();
	}

	public Object[] getElements(Object inputElement) {
		return elements.toArray();
	}

	/**
	 * The list belongs to the plugin, not to a view, so closing the view keeps it.
	 */
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}

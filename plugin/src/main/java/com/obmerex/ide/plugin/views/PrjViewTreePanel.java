package com.obmerex.ide.plugin.views;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The project node tree for choosing a node in dialogs and wizard pages, without menu or actions.
 * The input is the workspace (one root per EMP project), a project or a folder (its children);
 * node filters keep the nodes of the given types and the nodes above them.
 */
public class PrjViewTreePanel extends Composite {

	private TreeViewer treeViewer = null;

	private PrjViewPanel.PrjViewContentProvider contentProvider = null;

	/** The node types kept; empty keeps every node. */
	private List nodeTypes = new ArrayList();

	private NodeTypeFilter nodeFilter = null;

	/**
	 * @param single true allows one selected node, false several
	 */
	public PrjViewTreePanel(Composite parent, int style, boolean single) {
		super(parent, style);
		setLayout(new FillLayout());

		treeViewer = new TreeViewer(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| (single ? SWT.SINGLE : SWT.MULTI));
		contentProvider = new PrjViewPanel.PrjViewContentProvider();
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new PrjViewPanel.PrjViewLabelProvider());
	}

	/**
	 * Keeps only nodes whose type (a folder type or a file extension) is one of the given ones,
	 * and the nodes that lead to them. Several calls add up.
	 */
	public void addNodeFilter(String[] types) {
		for (int i = 0; i < types.length; i++) {
			if (!nodeTypes.contains(types[i])) nodeTypes.add(types[i]);
		}
		if (nodeFilter == null) {
			nodeFilter = new NodeTypeFilter();
			treeViewer.addFilter(nodeFilter);
		} else {
			nodeFilter.matches.clear();
			treeViewer.refresh();
		}
	}

	public void setInput(Object input) {
		if (nodeFilter != null) nodeFilter.matches.clear();
		treeViewer.setInput(input);
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	private class NodeTypeFilter extends ViewerFilter {

		/** Whether a node is or holds a node of a kept type. */
		Map matches = new IdentityHashMap();

		public boolean select(Viewer viewer, Object parentElement, Object element) {
			return matches(element);
		}

		private boolean matches(Object element) {
			if (!(element instanceof PrjViewXMLNode)) return false;
			PrjViewXMLNode node = (PrjViewXMLNode) element;
			Boolean known = (Boolean) matches.get(node);
			if (known != null) return known.booleanValue();

			boolean result = nodeTypes.isEmpty() || nodeTypes.contains(node.getNodeName());
			if (!result && node.obj instanceof IContainer) {
				Object[] children = contentProvider.getChildren(node);
				for (int i = 0; i < children.length && !result; i++) {
					result = matches(children[i]);
				}
			}
			matches.put(node, Boolean.valueOf(result));
			return result;
		}
	}
}

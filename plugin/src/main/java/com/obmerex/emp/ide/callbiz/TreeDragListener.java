package com.obmerex.emp.ide.callbiz;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drag side of the data mapping between the two MapDataPanel trees. One row is dragged at a
 * time; the row's XMLNode travels in LocalSelectionTransfer, so the drop gets the node itself.
 * The drop (TreeDropListener) writes the mapping into the dragged node, so this tree is refreshed
 * when the drag ends to show it in the mapped-name column.
 */
public class TreeDragListener extends DragSourceAdapter {

	/**
	 * The tree a drag is running from, null when none is. TreeDropListener accepts only drags that
	 * come from another mapping tree.
	 */
	static TreeViewer dragSourceViewer = null;

	private TreeViewer viewer;

	public TreeDragListener(TreeViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Only a single selected data row can be dragged.
	 */
	public void dragStart(DragSourceEvent event) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (selection.size() != 1 || !(selection.getFirstElement() instanceof XMLNode)) {
			event.doit = false;
			return;
		}
		LocalSelectionTransfer.getTransfer().setSelection(selection);
		LocalSelectionTransfer.getTransfer().setSelectionSetTime(event.time & 0xFFFFFFFFL);
		dragSourceViewer = viewer;
	}

	public void dragSetData(DragSourceEvent event) {
		if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
			event.data = LocalSelectionTransfer.getTransfer().getSelection();
		}
	}

	public void dragFinished(DragSourceEvent event) {
		dragSourceViewer = null;
		LocalSelectionTransfer.getTransfer().setSelection(null);
		LocalSelectionTransfer.getTransfer().setSelectionSetTime(0);
		if (!viewer.getTree().isDisposed()) {
			viewer.refresh();
		}
	}
}

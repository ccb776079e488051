package com.obmerex.ide.editor.yui;

import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Takes a page dragged from the Project Explorer (.jsp, .htm, .html, or a .grd layout, which is
 * built into a .jsp of the same name) onto a "div" or "panel" box of a YUI layout: the box's
 * "source" becomes that page, named relative to its MVC group folder (designFiles/mvcs/&lt;group&gt;/).
 * A drop on a box inside a div or panel goes to the nearest enclosing one.
 */
public class YUIVisualDropListener extends DropTargetAdapter {

	private static final String MVCS = "designFiles/mvcs/";

	private YUILayoutPanel panel;

	public YUIVisualDropListener(YUILayoutPanel panel) {
		this.panel = panel;
	}

	public void dragEnter(DropTargetEvent event) {
		if ((event.operations & DND.DROP_COPY) != 0)
			event.detail = DND.DROP_COPY;
		else
			event.detail = DND.DROP_NONE;
	}

	public void dragOperationChanged(DropTargetEvent event) {
		dragEnter(event);
	}

	public void drop(DropTargetEvent event) {
		Object data = event.data;
		if (!(data instanceof IStructuredSelection))
			data = LocalSelectionTransfer.getTransfer().getSelection();
		if (!(data instanceof IStructuredSelection))
			return;
		String source = null;
		for (Iterator it = ((IStructuredSelection) data).iterator(); it.hasNext() && source == null;) {
			Object obj = it.next();
			if (obj instanceof PrjViewXMLNode && ((PrjViewXMLNode) obj).obj instanceof IFile)
				source = getSource((IFile) ((PrjViewXMLNode) obj).obj);
		}
		if (source == null)
			return;

		Point point = panel.getWorkArea().toControl(event.x, event.y);
		VisualElementWrapper target = panel.getVisualElement(point.x, point.y);
		while (target != null && !"div".equals(target.getXMLNode().getNodeName())
				&& !"panel".equals(target.getXMLNode().getNodeName()))
			target = target.getParentWrapper();
		if (target == null)
			return;
		target.getXMLNode().setAttrValue("source", source);
		panel.setActivateWrapper(target);
		panel.updateWrapperProperties(target);
		panel.updateContent();
	}

	/**
	 * "designFiles/mvcs/g1/sub/p.jsp" gives "sub/p.jsp", "designFiles/mvcs/g1/sub/l.grd" gives
	 * "sub/l.jsp"; a file of another kind, of another project or not in an MVC group gives null.
	 */
	private String getSource(IFile file) {
		String ext = file.getFileExtension();
		if (ext == null || !file.getProject().equals(panel.getProject()))
			return null;
		ext = ext.toLowerCase();
		if (!"jsp".equals(ext) && !"htm".equals(ext) && !"html".equals(ext) && !"grd".equals(ext))
			return null;
		String path = file.getProjectRelativePath().toString();
		if (!path.startsWith(MVCS) || path.indexOf('/', MVCS.length()) < 0)
			return null;
		path = path.substring(path.indexOf('/', MVCS.length()) + 1);
		if ("grd".equals(ext))
			path = path.substring(0, path.length() - ext.length()) + "jsp";
		return path;
	}
}

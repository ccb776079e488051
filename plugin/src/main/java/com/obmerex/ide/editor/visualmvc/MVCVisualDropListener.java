package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.base.IDEContent;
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
 * Takes Project Explorer nodes dropped on an MVC canvas. A page (.jsp, .htm, .html, .grd) becomes
 * a "view" element and a business logic (.biz, .mtx) a "flow" element, built by the panel's
 * addJSPReference / addFlowReference, then placed at the drop point. Other nodes, and files
 * outside the model's MVC group / business group, are ignored.
 * The dragged nodes stay where they are (the drop is a copy).
 */
public class MVCVisualDropListener extends DropTargetAdapter {

	private MVCVisualPanel panel;

	public MVCVisualDropListener(MVCVisualPanel panel) {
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
		// The tree hands its selection over only when the data is asked for, so event.data is the
		// current one; the transfer's own copy is the fallback.
		Object data = event.data;
		if (!(data instanceof IStructuredSelection))
			data = LocalSelectionTransfer.getTransfer().getSelection();
		if (!(data instanceof IStructuredSelection))
			return;

		Point point = panel.workingArea.toControl(event.x, event.y);
		VisualElementWrapper root = panel.getRootElement();
		if (root == null)
			return;
		for (Iterator it = ((IStructuredSelection) data).iterator(); it.hasNext();) {
			Object obj = it.next();
			if (!(obj instanceof PrjViewXMLNode) || !(((PrjViewXMLNode) obj).obj instanceof IFile))
				continue;
			IFile file = (IFile) ((PrjViewXMLNode) obj).obj;
			String ext = file.getFileExtension();
			if (ext == null)
				continue;
			ext = ext.toLowerCase();
			// Like the panel's own "Add JSP" / "Add Flow" dialogs, only pages of the model's MVC
			// group and business logics of its business group are taken, and only when the
			// canvas' profile has the element.
			if (!file.getProject().equals(panel.getProject()))
				continue;
			String path = file.getProjectRelativePath().toString();
			int count = root.childs.size();
			if ("jsp".equals(ext) || "htm".equals(ext) || "html".equals(ext) || "grd".equals(ext)) {
				String folder = "designFiles/mvcs/" + IDEContent.getGroupId(panel.mvcFileName) + "/";
				if (!path.startsWith(folder) || panel.getEditorProfile().getElement("view") == null)
					continue;
				panel.addJSPReference(file);
			} else if ("biz".equals(ext) || "mtx".equals(ext)) {
				String folder = "designFiles/bizs/"
						+ IDEContent.getBizGroupIdFromMVCFile(panel.getProject(), panel.mvcFileName) + "/";
				if (!path.startsWith(folder) || panel.getEditorProfile().getElement("flow") == null)
					continue;
				panel.addFlowReference(file);
			} else
				continue;
			// The panel appends the new element under the root; it is moved to the drop point, and
			// further nodes of the same drop are set off diagonally.
			if (root.childs.size() > count) {
				VisualElementWrapper wrapper = (VisualElementWrapper) root.childs.lastElement();
				wrapper.setBounds(point.x, point.y, wrapper.width, wrapper.height);
				point.x += 20;
				point.y += 20;
				panel.setActivateWrapper(wrapper);
				panel.updateContent();
			}
		}
	}
}

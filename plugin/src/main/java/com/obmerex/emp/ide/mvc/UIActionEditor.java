/*
 * Object editor that, instead of editing in place, opens the file behind a bizAction or viewAction
 * node in the workbench. editObject only acts when the wrapper's owner is a UIFlowPanel, schedules
 * the editor opening with asyncExec on the display thread, and returns null on every path. changed
 * is raised by contentChanged and reported by isChanged.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.plugin.editors.BIZModelEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * 打开业务构件或页面引用所对应文件的编辑器
 */
public class UIActionEditor implements ObjectEditor, ContentChangedListener {
	Object result = null;
	Wrapper editWrapper;

	private boolean changed = false;

	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.objectEditor.ObjectEditor#editObject(com.obmerex.ide.editor.Wrapper, org.eclipse.swt.widgets.Shell, java.lang.String)
	 */
	public Object editObject(Wrapper wrapper, Shell shell, String title) {
		editWrapper = wrapper;
		XMLNode node = (XMLNode)wrapper.getWrappedObject();
		if(wrapper.getWrapperOwner()==null||(!(wrapper.getWrapperOwner() instanceof UIFlowPanel)))
			return null;
		UIFlowPanel panel = (UIFlowPanel)wrapper.getWrapperOwner();
		final IProject project = panel.getProject();
		// For a component reference, bizId is read two levels up. Before the editor opens, the
		// node's opId and selectPage=2 are stored as resource properties on the biz file, and
		// restorePage is called afterwards when the active editor is a BIZModelEditor.
		if("bizAction".equals(node.getNodeName())) {
			String bizId = node.getParent().getParent().getAttrValue("bizId");
			final IFile bizFile = IDEContent.getFile(project, null, bizId, "biz");
			IDEConstance.saveResourceProperty(bizFile, "selectPage", "2");
			IDEConstance.saveResourceProperty(bizFile, "opId", node.getAttrValue("opId"));
			// asyncExec runs the opening later on the UI thread, after editObject has returned.
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try {
						String extension = bizFile.getFileExtension();
						// The extension picks the editor id: mtx and biz, in any case, each map to
						// their own editor, and any other extension opens nothing.
						if ("mtx".equals(extension.toLowerCase())) {
							IDE.openEditor(page, bizFile, "com.obmerex.ide.plugin.editors.MCITransactionEditor", true);
						} else if ("biz".equals(extension.toLowerCase())) {
							IDE.openEditor(page, bizFile, "com.obmerex.ide.plugin.editors.BIZModelEditor", true);
						}
						Object editor = page.getActiveEditor();
						if (editor instanceof BIZModelEditor) {
							((BIZModelEditor) editor).restorePage();
						}
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			});
		} else if("viewAction".equals(node.getNodeName())) {
			String viewId = node.getAttrValue("viewId");
			XMLNode viewNode = node.getParent().getParent().getChild("views").getChildNode(viewId);
			if (viewNode == null) {
				return null;
			}
			String jspFile = viewNode.getAttrValue("url");
			if (jspFile == null || jspFile.length() == 0) {
				return null;
			}
			// The url is joined to the folder from getRelaPath, e.g. designFiles/mvcs/mtx and
			// a.jsp give designFiles/mvcs/mtx/a.jsp.
			final String aFileName = panel.getRelaPath() + "/" + jspFile;
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try {
						IFile file = project.getFile(aFileName);
						// Files ending in .jsp go to the JSP editor id; anything else uses the
						// workbench default editor for the file.
						if (aFileName.endsWith(".jsp")) {
							IDE.openEditor(page, file, "com.obmerex.emp.ide.plugin.editors.jsp.JSPEditor", true);
						} else {
							IDE.openEditor(page, file, true);
						}
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.objectEditor.ObjectEditor#isChanged()
	 */
	public boolean isChanged() {
		return changed;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.ContentChangedListener#contentChanged(com.obmerex.ide.editor.ContentChangedEvent)
	 */
	public void contentChanged(ContentChangedEvent event) {
		this.changed = true;
	}
}

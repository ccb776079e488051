/*
 * Opens the project's EMP action profile XML in an editor when this menu action runs. The panel
 * passed to the constructor supplies the tree viewer. run takes the first selected node's project
 * and opens designFiles/commons/actionProfile.xml in the active workbench page.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class EditActionXMLAction extends Action{

	private PrjViewPanel prjViewPanel = null;
	
	private PrjViewXMLNode node = null;
	
	public EditActionXMLAction(PrjViewPanel  prjViewPanel){
		this.setText("打开EMP Action定义文件");
		this.prjViewPanel = prjViewPanel;
	}
	
	public void run(){
		IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
		PrjViewXMLNode node = (PrjViewXMLNode)selection.getFirstElement();
		IFile file = node.getProject().getFile("designFiles/commons/actionProfile.xml");
		// getFile only builds a workspace handle from the fixed path, so the action goes ahead
		// even when the file does not exist yet.
		if(file == null) return;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			String editor = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart";
			// The editor is picked by file name: names ending in .jsp get the JSP source editor,
			// and all others get the XML multi-page editor.
			if(file.getName().endsWith(".jsp")){
				editor = "org.eclipse.jst.jsp.core.jspsource.source";
			}
			IDE.openEditor(page,file,editor,true);
		} catch (PartInitException e) {
			// A failure to open the editor is only printed to the console, and the user sees no
			// dialog.
			e.printStackTrace();
		}
	}
}

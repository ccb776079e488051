/*
 * Listens to part events on the workbench page and acts only when a part is brought to top. It
 * first syncs the ProjectExplorerView selection to the active editor's file when linking is
 * checked. It then refreshes the data dictionary view and asks the editor, by its type, whether
 * related files were changed outside. If they were and the user confirms, it closes the editor and
 * reopens it later on the UI thread, after refreshing the cached project settings. A single shared
 * instance is installed through the static init.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.views.ProjectExplorerView;
import com.obmerex.ide.plugin.views.dataDict.DataDictionaryView;
import com.obmerex.ide.visualeditor.VisualEditorContentPanel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class IDEPartListener implements IPartListener {
	/**
	 * The shared instance and the page it was last added to.
	 */
	public static IDEPartListener listener = null;

	public static IWorkbenchPage curPage = null;

	/**
	 * The first call adds a new listener to the page. A call with a different page switches
	 * curPage and adds the same instance there, and it stays on the earlier page as well. A call
	 * with the same page does nothing, so no page gets it twice.
	 */
	public static void init(IWorkbenchPage page) {
		if(curPage==null){
			curPage = page;
			listener = new IDEPartListener();
			curPage.addPartListener(listener);
		}else{
			if(!curPage.equals(page)){
				curPage = page;
				if(listener==null){
					listener = new IDEPartListener();
				}
				curPage.addPartListener(listener);
			}
		}

	}

	public void partActivated(IWorkbenchPart part) {

	}

	/**
	 * 同步项目浏览器的选中节点；如果相关文件已被其他程序修改，提示并重新打开编辑器
	 */
	public void partBroughtToTop(final IWorkbenchPart part) {
		try {
			// The Ctrl state of the visual editor is reset whenever any part comes to top.
			VisualEditorContentPanel.isCtrlDown = false;
			IWorkbenchPage workbenchPage = ECCIDEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // findView returns null when the explorer is not open; the access to syncedAction then
            // throws, the empty catch absorbs it, and the selection sync is skipped.
            IViewPart console = workbenchPage.findView("com.obmerex.ide.plugin.views.ProjectExplorerView");//$NON-NLS-1$
            ProjectExplorerView view = (ProjectExplorerView)console;
			if(view.syncedAction.isChecked()){
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				// An editor whose input is not a FileEditorInput throws here and likewise skips
				// the sync.
				FileEditorInput efei = (FileEditorInput) page.getActiveEditor()
						.getEditorInput();
				IFile file = efei.getFile();
				view.setSelectTreeNode(file);
			}
		} catch (Exception e) {
		}

		// A separate try keeps a failed explorer sync from stopping the change check.
		try {
			// The cast to IEditorPart inside fails for views, which ends the whole check for them.
			refreshCtxDataView(part);

			final String editorId = part.getSite().getId();
			final IEditorPart parttemp = (IEditorPart) part;
			IProject project1 = null;

			boolean changeflag = false;
			String pgId = "";
			String edId = "";
			// TransactionEditor and BizSettingsEditor ask their IDEEditorListener, which also
			// resets its baselines when it answers true; the other two read a public flag. Any
			// other part leaves changeflag false.
			if (part instanceof TransactionEditor) {
				changeflag = ((TransactionEditor) part).listener.isChanged();
				project1 = ((TransactionEditor) part).project;
			} else if (part instanceof EMPPrjEditor) {
				changeflag = ((EMPPrjEditor) part).resourceIsChanged;
				project1 = ((EMPPrjEditor) part).project;
			} else if (part instanceof BizSettingsEditor) {
				changeflag = ((BizSettingsEditor) part).listener.isChanged();
				project1 = ((BizSettingsEditor) part).project;
				// The current BizSettingsEditor page is kept, with edId "1" as the marker, so the
				// reopened editor can return to that page.
				pgId = ((BizSettingsEditor) part).getCurPage() + "";
				edId = "1";
			}else if (part instanceof MVCSettingsEditor) {
				changeflag = ((MVCSettingsEditor) part).resourceIsChanged;
				project1 = ((MVCSettingsEditor) part).project;
			}
			final IProject projecttemp = project1;
			// A final array lets the Runnable read both values.
			final String[] mk = { edId, pgId };
			if (changeflag) {
				String msg = "相关文件已经被其他程序修改，重新打开本编辑器将获得最新内容？但重新打开，本次修改未保存内容将丢失";
				// The longer prompt, which warns that unsaved edits will be lost, is used only
				// when the editor is dirty.
				if (!((EditorPart) part).isDirty())
					msg = "相关文件已经被其他程序修改，重新打开本编辑器将获得最新内容？";
				boolean result = MessageDialog
						.openConfirm(null, "确认", msg);
				if (result) {
					final IWorkbenchPage page = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage();
					page.activate(null);
					Runnable closethread = new Runnable() {
						public void run() {
							// The user already agreed to lose unsaved edits, so the editor closes
							// without asking to save them.
							page.closeEditor(parttemp, false);
							IEditorInput file = parttemp.getEditorInput();
							// Project content and profile caches are refreshed before reopening so
							// the new editor loads the files as they are now on disk.
							IDEContent.refreshSettings(projecttemp);
							IDEProfile.refreshSettings(projecttemp);
							try {
								IDE.openEditor(page, file, editorId, true);
								// Only BizSettingsEditor set the marker; the saved page text is
								// parsed back into a page index.
								if ("1".equals(mk[0]))
									((BizSettingsEditor) page.getActiveEditor())
											.setActivePageImpl(Integer.parseInt(mk[1]));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					// asyncExec runs the close and reopen on the UI thread after this callback has
					// returned, not while the page is still notifying listeners.
					part.getSite().getShell().getDisplay().asyncExec(
							closethread);
				}
			}

		} catch (Exception e) {

		}
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

	private void refreshCtxDataView(IWorkbenchPart part) {
		DataDictionaryView.refreshCtxDataView((IEditorPart) part);
	}

}

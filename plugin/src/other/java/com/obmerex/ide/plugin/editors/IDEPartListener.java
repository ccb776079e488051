/*
 * Watches a workbench page for editors brought to the front and reacts for each one. It moves the
 * Project Explorer selection to the active editor's file when syncing is on and refreshes the data
 * dictionary context view. For the known editor types it checks whether their files were changed
 * outside the editor. If so, it asks the user and then closes and reopens the editor with
 * refreshed project settings.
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
	 * One shared listener, installed by init, plus the page it was last added to.
	 */
	public static IDEPartListener listener = null;
	
	public static IWorkbenchPage curPage = null;
	
	
	public static void init(IWorkbenchPage page) {
		if(curPage==null){
			curPage = page;
			listener = new IDEPartListener();
			curPage.addPartListener(listener);
		}else{
			// When another page is passed, the same listener is also added to it; it is not
			// removed from the earlier page.
			if(!curPage.equals(page)){
				curPage = page;
				if(listener==null)listener=new IDEPartListener();
				curPage.addPartListener(listener);
			}
		}
	}
	

	public void partActivated(IWorkbenchPart part) {
	}

	public void partBroughtToTop(final IWorkbenchPart part) {
		
		try{
			VisualEditorContentPanel.isCtrlDown=false;
			IWorkbenchPage workbenchPage = ECCIDEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// If the view is not open or the active editor has no file input, the exception is
			// swallowed and only the sync step is skipped.
			IViewPart console = workbenchPage.findView("com.obmerex.ide.plugin.views.ProjectExplorerView");
			ProjectExplorerView view = (ProjectExplorerView)console;
			if(view.syncedAction.isChecked()){
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				FileEditorInput editorInput = (FileEditorInput)page.getActiveEditor().getEditorInput();
				IFile file = editorInput.getFile();
				view.setSelectTreeNode(file);
			}
		}catch(Exception e){			
		}
		
		try {
			// The cast inside throws for parts that are not editors, so the change check below
			// runs only for editors.
			refreshCtxDataView(part);

			final String editorId = part.getSite().getId();	
			final IEditorPart parttemp = (IEditorPart)part;
			IProject project = null; 
			boolean changeflag = false;
			if(part instanceof TransactionEditor){
				// Calling isChanged also refreshes the listener's snapshots, so the same external
				// change prompts only once.
				changeflag = ((TransactionEditor)part).listener.isChanged();
				project = ((TransactionEditor)part).project;
			}
			if(part instanceof EMPPrjEditor){
				changeflag = ((EMPPrjEditor)part).resourceIsChanged;
				project = ((EMPPrjEditor)part).project;
			}
			if(part instanceof BizSettingsEditor){
				changeflag = ((BizSettingsEditor)part).resourceIsChanged;
				project = ((BizSettingsEditor)part).project;
			}
			if(part instanceof MVCSettingsEditor){
				changeflag = ((MVCSettingsEditor)part).resourceIsChanged;
				project = ((MVCSettingsEditor)part).project;
			}
			
			final IProject projecttemp = project;
			// project stays null only for other part types, and then changeflag is false, so the
			// reopen code never sees a null project.
			if (changeflag) {
				String msg = "相关文件已经被其他程序修改，重新打开本编辑器将获得最新内容？但重新打开，本次修改未保存内容将丢失";
				// The longer message also warns that unsaved edits will be lost, so it is used
				// only when the editor is dirty.
				if(!((EditorPart)part).isDirty()) msg = "相关文件已经被其他程序修改，重新打开本编辑器将获得最新内容？";
				boolean result = MessageDialog.openConfirm(null,"确认",msg);
				if(result){
					final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); 
					page.activate(null);
					final int index = 0;
					// reopen the editor asynchronously so it picks up the latest content
					Runnable closethread = new Runnable(){
						public void run(){
					
							// With save set to false, a dirty editor closes without asking, as the
							// user already agreed to discard unsaved edits.
							page.closeEditor(parttemp, false);
							IEditorInput file = parttemp.getEditorInput();
							IDEContent.refreshSettings(projecttemp);
							IDEProfile.refreshSettings(projecttemp);
							try {
								IDE.openEditor(page, file, editorId, true);
							} catch (Exception e) {
								e.printStackTrace();
							}			
						}
					};					
					// The close and reopen run later on the UI thread, after this part-listener
					// callback has returned.
					part.getSite().getShell().getDisplay().asyncExec(closethread);					
				}
			}
		}
		catch (Exception e) {
		}
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}
	
	
	private void refreshCtxDataView(IWorkbenchPart part){
		DataDictionaryView.refreshCtxDataView((IEditorPart)part);
	}

}

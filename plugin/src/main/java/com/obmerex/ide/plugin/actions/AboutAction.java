/*
 * Workbench action delegate for the About menu item: each run makes sure the project explorer,
 * table and data dictionary views are open on the active page, then shows the plugin's flash
 * window. When the explorer is already open only the other two are opened and the explorer is
 * brought back to the front; otherwise all three are opened in turn. Each view is opened in its
 * own try, so one view failing to open does not stop the rest.
 */
package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.ECCIDEPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * 本类是“关于”菜单项的处理类
 * 
 */
public class AboutAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;

	/**
	 *构造函数
	 */
	public AboutAction() {
	}

	/**
	 * 本方法的功能是打开相关视图并显示关于窗口
	 * 
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {
		try{
		IWorkbenchPage pg=ECCIDEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart v=pg.findView("com.obmerex.ide.plugin.views.ProjectExplorerView");
		// The branch depends only on whether the explorer view already exists on the page.
		if(v!=null) {
			try {
				pg.showView("com.obmerex.ide.plugin.views.table.DBTablesView");
			}catch(PartInitException pe){
			}
			try {
				pg.showView("com.obmerex.ide.plugin.views.DataDictionaryView");
			}catch(PartInitException pe){
			}
			// showView activates each view it opens, so the explorer is raised again after the
			// other two.
			pg.bringToTop(v);
		}
		else {
			try {
				pg.showView("com.obmerex.ide.plugin.views.ProjectExplorerView");
			}catch(PartInitException pe){
			}			
			try {
				pg.showView("com.obmerex.ide.plugin.views.table.DBTablesView");
			}catch(PartInitException pe){
			}
			try {
				pg.showView("com.obmerex.ide.plugin.views.DataDictionaryView");
			}catch(PartInitException pe){
			}
		}
		}catch(Exception e) {
		}
		// Runs even when the page could not be reached or a view failed, because every failure
		// above is swallowed.
		ECCIDEPlugin.getDefault().showFlashWindow();
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}

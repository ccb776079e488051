/*
 * Provides a workbench view with a toolbar drop-down for choosing a project whose database tables
 * are shown. Candidate projects are the open workspace projects that contain an existing
 * designFiles folder. They are collected in init, before controls exist, and collected again each
 * time the drop-down opens. createPartControl builds the toolbar action and the panel, starting
 * with the first candidate project. Choosing a project from the menu sets it on the panel and then
 * connects to its database.
 */
package com.obmerex.ide.plugin.views.table;

import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the database tables of a project's configured database.
 */
public class DBTablesView extends ViewPart {

	IProject[] projects = null;
	Action connectAction = null;
	DBTablesPanel dbTablesPanel;

	public void init(IViewSite site) throws PartInitException {
		projects = this.getEMPProjects();
		super.init(site);
	}
	public void createPartControl(Composite parent) {

		makeActions();
		IProject defaultPrj = null;
		// When no project qualifies, the panel starts with a null project.
		if(projects.length>0){
			defaultPrj = projects[0];
		}
		dbTablesPanel = new DBTablesPanel(parent,defaultPrj,SWT.NONE);
		// Any exception from applying the default project is caught and dropped, so part creation
		// still completes.
		try{
			dbTablesPanel.setSelectedProject(defaultPrj);
		}catch (Exception e){
		}
	}
	public void creatDataDictPanel(IProject project) {
	}

	private void makeActions() {
		connectAction = new Action("project",Action.AS_DROP_DOWN_MENU) {
			public void run() {
				// notify requires holding the action's monitor, otherwise Java throws
				// IllegalMonitorStateException; this wakes one thread waiting on connectAction.
				synchronized (connectAction) {
					connectAction.notify();
				}
			}
		};
		connectAction.setText("project");
		connectAction.setToolTipText("connect database from project");
		connectAction.setMenuCreator(new PrjMenuCreator());

		try{
			// A failure loading the icon is only printed; the action is still added to the
			// toolbar.
			URL url = ECCIDEPlugin.getDefault().find(new Path("icons/connect.gif"));
			ImageDescriptor desc = ImageDescriptor.createFromURL(url);
			connectAction.setImageDescriptor(desc);
		}catch (Exception e){
			e.printStackTrace();
		}

		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager manager = bars.getToolBarManager();
		manager.add(connectAction);
	}

	class PrjMenuCreator implements IMenuCreator{
		Menu prjMenu;
		private PrjMenuCreator(){
		}
		public void dispose() {
			if (prjMenu != null){
				prjMenu.dispose();
				prjMenu = null;
			}
		}
		public Menu getMenu(Control parent) {
			//-- when projects got new/delete event, it will refresh again
			projects = getEMPProjects();
			// Disposes the previously built menu before a new one replaces it.
			dispose();
			prjMenu = new Menu(parent);
			for(int i=0;i<projects.length;i++){
				MenuItem item = new MenuItem(prjMenu, SWT.RADIO);
				item.setText(projects[i].getName());
				// Copied into a final local so each listener keeps its own index into the projects
				// array.
				final int idx = i;
				item.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent event) {
						// The project is set before connecting so the panel and the connection
						// refer to the same project.
						dbTablesPanel.setSelectedProject(projects[idx]);
						dbTablesPanel.connect2DB(projects[idx]);
					}
				});
			}
			return prjMenu;
		}
		public Menu getMenu(Menu parent) {
			return null;
		}

	}

	public void setFocus() {
	}

	/**
	 * Keeps the workspace root's order and returns an empty array when no project matches.
	 */
	public IProject[] getEMPProjects(){
		List prjList = new ArrayList();;
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		IProject[] prjs = workspace.getRoot().getProjects();
		for(int i=0;i<prjs.length;i++){
			IProject prj = prjs[i];
			if(prj.isOpen()){
				IFolder folder = prjs[i].getFolder("designFiles");
				if(folder!=null&&folder.exists()){
					prjList.add(prjs[i]);
				}
			}
		}
		return (IProject[])prjList.toArray(new IProject[0]);
	}

}

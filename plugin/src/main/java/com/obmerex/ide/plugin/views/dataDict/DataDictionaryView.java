/*
 * Eclipse view with two tabs: an editor for a project's data dictionary and a context data panel.
 * At init it gathers the open workspace projects that have a designFiles folder, and the first of
 * them fills the dictionary tab. A toolbar drop-down lets the user switch to another project. The
 * context data tab follows the file of the active business editor, but only while the synced
 * toggle is checked, and it is cleared when the toggle is unchecked. The first change reported on
 * the dictionary node marks the view dirty.
 */
package com.obmerex.ide.plugin.views.dataDict;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.editors.BIZModelEditor;
import com.obmerex.ide.plugin.editors.BizSettingsEditor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class DataDictionaryView extends ViewPart implements ContentChangedListener, BuildProblemReporter{

	/**
	 * 数据字典可视化编辑器
	 */
	private DataDictViewPanel dataDictionaryPanel;
	
	private ContextDataViewPanel contextDataPanel;
	
	/**
	 * Projects offered in the toolbar menu, filled at init and reloaded each time the menu opens.
	 */
	IProject[] projects = null;

	//标识数据字典是否被修改
	private boolean isChanged = false;
	
	private Action prjSelectAction = null;
	
	Action syncedAction = null;
	
	private IProject curProject = null;
	
	private TabFolder tabFolder = null;

	/**
	 * The constructor.
	 */
	public DataDictionaryView() {
	}
	
	public void init(IViewSite site)
	throws PartInitException{
		// Runs before super.init so that createPartControl can already pick projects[0].
		projects = getEMPProjects();
		super.init(site);
		new DataDictListener(this);
	}
	
	/**
	 * Keeps each open project that has a top-level designFiles folder, and returns an empty array
	 * rather than null when none match.
	 */
	public IProject[] getEMPProjects(){
		List prjList = new ArrayList();
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		IProject[] prjs = workspace.getRoot().getProjects();
		for(int i=0; i < prjs.length; i++){
			if(prjs[i].isOpen()){
				IFolder folder =  prjs[i].getFolder("designFiles");
				if(folder != null && folder.exists()){
					prjList.add(prjs[i]);	
				}
			}
		}

		return (IProject[])prjList.toArray(new IProject[0]);	
	}
	
	public void createPartControl(Composite parent) {
		tabFolder = new TabFolder(parent,SWT.NONE);
		TabItem tabItem = new TabItem(tabFolder,SWT.NULL);
		tabItem.setText("DataDict");
		dataDictionaryPanel = new DataDictViewPanel(tabFolder,false, SWT.NULL);
		// With no matching project the dictionary tab stays empty until one is picked from the
		// toolbar menu.
		if(projects != null && projects.length > 0){
			creatDataDictPanel(projects[0]);
		}
		tabItem.setControl(dataDictionaryPanel);
		
		tabItem = new TabItem(tabFolder,SWT.NULL);
		tabItem.setText("ContextData");
		contextDataPanel = new ContextDataViewPanel(tabFolder,SWT.NULL);
		tabItem.setControl(contextDataPanel);
		// Runs last because the synced action's handlers use contextDataPanel, which must exist by
		// then.
		makeActions();
	}
	
	
	/**
	 * Points the dictionary tab at the given project. It loads the editor profile, the dictionary
	 * and the data type definitions through IDEContent and IDEProfile, and stores the project in
	 * curProject. An exception at any step stops the remaining steps, and the setters that already
	 * ran stay applied.
	 */
	public void creatDataDictPanel(IProject project){
		try{
			curProject = project;
			EditorProfile profile = IDEProfile.getEditorProfile(curProject, IDEConstance.DATA_DICTIONARY_PRF);
			dataDictionaryPanel.setEditorProfile(profile);
			XMLNode dataDictionary = IDEContent.getSettingNode(curProject,IDEConstance.DATA_DICTIONARY_FILE);
			// The panel gets the result of clone(), and this view listens on that clone, not on
			// the node that getSettingNode returned.
			dataDictionary = (XMLNode)dataDictionary.clone();
			dataDictionary.addContentChangedListener(this, curProject,0);
			dataDictionaryPanel.setDataDictionary(dataDictionary);
			dataDictionaryPanel.setProject(project);
			XMLNode dataTypeDefNode = IDEContent.getSettingNode(curProject,IDEConstance.DATA_TYPE_DEF_FILE);
			dataDictionaryPanel.setDataTypeDefNode(dataTypeDefNode);
		}catch(Exception ex){		
		}
	}
	
	/**
	 * Does nothing unless synced is checked, so syncedAction must already be created by
	 * makeActions. It also overwrites curProject with the file's project, so getCurProject can
	 * name a different project from the one the dictionary tab shows.
	 */
	public void creatContextDataPanel(IFile file){
		try{
			if(!syncedAction.isChecked())
				return;
			curProject = file.getProject();
			contextDataPanel.setProject(curProject);
			EditorProfile profile = IDEProfile.getEditorProfile(curProject,IDEConstance.DATA_DICTIONARY_PRF);
			contextDataPanel.setEditorProfile(profile);
			XMLNode dataDictionary = IDEContent.getSettingNode(curProject,IDEConstance.DATA_DICTIONARY_FILE);
			contextDataPanel.setDataDictionary(dataDictionary);
			// The channel definitions are looked up in the group derived from the file's
			// project-relative path, and the panel is given a clone of them.
			String groupId = IDEContent.getGroupId(file.getProjectRelativePath().toString());
			XMLNode channelNodes = IDEContent.getSettingNode(curProject,groupId,IDEConstance.CHANNEL_DEFINE);
			channelNodes = (XMLNode)channelNodes.clone();
			contextDataPanel.setChannelNode(channelNodes);
			XMLNode dataTypeDefNode = IDEContent.getSettingNode(curProject,IDEConstance.DATA_TYPE_DEF_FILE);
			contextDataPanel.setDataTypeDefNode(dataTypeDefNode);
		}catch(Exception ex){		
			// Unlike the other loaders, a failure here is written to the plugin log with the file
			// in the message.
			ECCIDEPlugin.getDefault().getLog().log(new Status(IStatus.ERROR,
					ECCIDEPlugin.getDefault().getBundle().getSymbolicName(), 0,
					"Context data could not be loaded for " + file, ex));
		}
	}
	
	public static void refreshCtxDataView(IEditorPart bizEditor){
	}
	
	/**
	 * Only an active BIZModelEditor or BizSettingsEditor is used. Its input is cast to
	 * IFileEditorInput, and the file is passed on to creatContextDataPanel.
	 */
	public void initContextDataPanel(){
		try{
			IWorkbenchPage page = ECCIDEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorPart activeEditor = page.getActiveEditor();
			if(activeEditor == null)
				return;
			if(!(activeEditor instanceof BIZModelEditor || activeEditor instanceof BizSettingsEditor))
				return;
			IFileEditorInput fileInput  = (IFileEditorInput)activeEditor.getEditorInput();
			IFile file = fileInput.getFile();
			this.creatContextDataPanel(file);
		}catch(Exception ex){		
		}
	}

	public void setFocus() {

	}
	
	/**
	 * Fill the local toolbar with the project selection and synchronization actions.
	 */
	private void makeActions() {

		// The drop-down's run does nothing, so a project is only chosen through the menu that
		// PrjMenuCreator builds.
		prjSelectAction = new Action("project",Action.AS_DROP_DOWN_MENU) {
			public void run() {

			}
		};
		prjSelectAction.setText("project");
		prjSelectAction.setToolTipText("project");
		prjSelectAction.setMenuCreator(new PrjMenuCreator());
		try {
			// If the icon lookup fails, the action simply has no image.
			URL url = ECCIDEPlugin.getDefault().find(new Path("icons/project.gif"));
			ImageDescriptor desc = ImageDescriptor.createFromURL(url);
			prjSelectAction.setImageDescriptor(desc);
		} catch (Exception e) {
		}
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolBarManager = actionBars.getToolBarManager();
		toolBarManager.add(prjSelectAction);
		
	
		// For a check-box action the checked state is already toggled when run is called, so the
		// branch reacts to the new state: checked reloads from the active editor, unchecked clears
		// the table.
		syncedAction = new Action("synced",Action.AS_CHECK_BOX) {
			public void run() {
				if(syncedAction.isChecked()){
					syncedAction.setChecked(true);
					initContextDataPanel();
				}else{
					syncedAction.setChecked(false);
					clearCtxDataPanel();
				}
			}
		};
		syncedAction.setText("synced");
		syncedAction.setToolTipText("synced");
		try {
			URL url = ECCIDEPlugin.getDefault().find(new Path("icons/synced.gif"));
			ImageDescriptor desc = ImageDescriptor.createFromURL(url);
			syncedAction.setImageDescriptor(desc);
		} catch (Exception e) {
		}
		toolBarManager.add(syncedAction);
		
	}
	
	/**
	 * Builds the project menu afresh on each opening from a new workspace scan, with one radio
	 * item per project.
	 */
	class PrjMenuCreator implements IMenuCreator{
		Menu prjMenu;

		private PrjMenuCreator() {
		}

		public void dispose() {
			if (prjMenu != null) {
				prjMenu.dispose();
				prjMenu=null;
			}
		}
	
		public Menu getMenu(Control parent) {	
			projects = getEMPProjects();
			// Disposes the previous menu before a new one replaces it.
			dispose();
			prjMenu = new Menu(parent);	
			for(int i=0;i<projects.length; i++){
				MenuItem scrollItem = new MenuItem(prjMenu, SWT.RADIO);
				scrollItem.setText(projects[i].getName());
				final int idx = i;
				scrollItem.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent event){
						// Reads the projects field when the item is clicked. getMenu reloaded that
						// field just before building these items, so idx matches the label shown.
						creatDataDictPanel(projects[idx]);
					}
				}); 
			}
			return prjMenu;
		}
		/**
		 * No cascading submenu form is offered.
		 */
		public Menu getMenu(Menu parent) {return null;}
	}
	
	/**
	 * Only the first change fires the dirty and input property events, because isChanged stays
	 * true after that.
	 */
	public void contentChanged(ContentChangedEvent event) {
		if (!isChanged) {
			isChanged = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			firePropertyChange(IEditorPart.PROP_INPUT);
		}
	}

	/**
	 * Both reportProblem variants ignore what they are given.
	 */
	public void reportProblem(int messageType, String location, String messageCode, String applicationName, Exception ex) {
		
	}

	public void reportProblem(int messageType, String messageCode, String message) {
		
	}

	public IProject getCurProject() {
		return curProject;
	}
	
	public void clearCtxDataPanel(){
		contextDataPanel.clearTable();
	}
}

/*
 * Presents the plugin's projects as an SWT tree and turns clicks, context-menu picks and workspace
 * changes into editor openings, creation wizards, build actions and tree rebuilds. Construction
 * runs loadIcons, then initializeMenu, then the project load, in that order, since menus and items
 * pick up the icons as they are made. A click goes through setActiveItem, which stores the item's
 * data in curSellection, tells the selection listeners and installs the context menu that matches
 * the item's second-level ancestor. The build, import and properties commands and the wizard init
 * then read curSellection, so they act on whatever was clicked last. Items are filled by
 * loadEMPProjectInfo, loadDesignFile and loadFolderInfo, either for the whole tree after a
 * workspace change or for one node through refreshCurrentSelection.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.properties.ProjectPropertyPanel;
import com.obmerex.ide.plugin.wizards.NewHtmlLayoutWizard;
import com.obmerex.ide.plugin.wizards.NewHtmlTaskInfoWizard;
import com.obmerex.ide.plugin.wizards.NewKJavaTransactionWizard;
import com.obmerex.ide.plugin.wizards.NewMCIActionComponentWizard;
import com.obmerex.ide.plugin.wizards.NewMCIServiceComponentWizard;
import com.obmerex.ide.plugin.wizards.NewMCITransactionWizard;
import com.obmerex.ide.plugin.wizards.NewMVCModelWizard;
import com.obmerex.ide.plugin.wizards.NewTellerTransactionWizard;
import com.obmerex.ide.plugin.wizards.NewWMLTransactionWizard;
import com.obmerex.ide.popup.actions.BuildAllHtmlTrxAction;
import com.obmerex.ide.popup.actions.BuildAllKJavaTrxAction;
import com.obmerex.ide.popup.actions.BuildAllMCITrxAction;
import com.obmerex.ide.popup.actions.BuildAllTellerTrxAction;
import com.obmerex.ide.popup.actions.BuildAllWMLTrxAction;
import com.obmerex.ide.popup.actions.BuildHtmlTrxAction;
import com.obmerex.ide.popup.actions.BuildHtmlTrxDesignDocumentAction;
import com.obmerex.ide.popup.actions.BuildKJavaTrxAction;
import com.obmerex.ide.popup.actions.BuildKJavaTrxDesignDocumentAction;
import com.obmerex.ide.popup.actions.BuildMCIProjectAction;
import com.obmerex.ide.popup.actions.BuildMCIProjectDesignDocumentAction;
import com.obmerex.ide.popup.actions.BuildMCITrxAction;
import com.obmerex.ide.popup.actions.BuildMCITrxDesignDocumentAction;
import com.obmerex.ide.popup.actions.BuildTellerProjectAction;
import com.obmerex.ide.popup.actions.BuildTellerTrxAction;
import com.obmerex.ide.popup.actions.BuildTellerTrxDesignDocumentAction;
import com.obmerex.ide.popup.actions.BuildWMLTrxAction;
import com.obmerex.ide.popup.actions.BuildWMLTrxDesignDocumentAction;
import com.obmerex.ide.popup.actions.ImportSettingFilesAction;
import com.obmerex.ide.popup.actions.RefreshSettingsAction;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Tree view of the workspace projects that carry an ECCMCIProject.xml file at their root. Each
 * root item holds its IProject. Each second-level item holds either a type string ("BL",
 * "document", "html", "wml", "kjava" or "teller") or a resource. Deeper items hold IResource
 * folders and files. The type string of the second-level ancestor decides which context menu is
 * shown. The panel publishes the selected item's data as a StructuredSelection to ISelectionProvider
 * listeners. Every workspace resource change rebuilds the whole tree.
 */
public class ProjectPanel extends Composite implements ISelectionProvider ,  IResourceChangeListener{

	/**
	 * The one widget that holds every project subtree; reload empties and refills it, and every
	 * context menu below is created on it so that tree.setMenu can swap between them.
	 */
	private Tree tree ;
	/**
	 * Context menu for root items, whose data is an IProject; it carries the New and Build
	 * submenus plus settings refresh, import, node refresh and properties.
	 */
	private Menu prjMenu ;
	/**
	 * This and the next five menus serve the type strings "BL", "html", "wml", "kjava", "teller"
	 * and "document", in that order; setActiveItem installs one of them for the type item and
	 * everything below it.
	 */
	private Menu mciMenu ;
	private Menu htmlMenu ;
	private Menu wmlMenu ;
	private Menu kjavaMenu ;
	private Menu tellerMenu ;
	private Menu documentMenu ;

	/**
	 * Data of the last single item clicked, or the owning project when a type item was clicked. It
	 * is null until the first click, and a reload does not clear it, so it can still point at data
	 * whose item is gone.
	 */
	private StructuredSelection curSellection ;

	/**
	 * Icons read by loadIcons from the plugin's icons folder; any that failed to load stay null,
	 * which is why most places that use them test for null first.
	 */
	private Image folderImage ;
	private Image prjImage ;
	private Image mciTrxImage ;
	private Image htmlTrxImage ;
	private Image kjavaTrxImage ;
	private Image wapTrxImage ;
	private Image tellerTrxImage ;

	private Image layoutImage ;
	private Image taskTreeImage ;
	private Image wordImage ;

	private Image importImage ;
	private Image refreshImage ;

	private Image runtimeImage ;

	/**
	 * Raw list of ISelectionChangedListener, created on the first add; it stays null while nobody
	 * has registered, which fireSelectionChangedEvent checks before looping.
	 */
	private List listeners ;

	/**
	 * Builds the layout and the tree, wires clicks and disposal, then calls initialize, which has
	 * to come after the tree exists because every context menu is created on the tree.
	 */
	public ProjectPanel(Composite aParent , int aStyle){
		super(aParent , aStyle);

		GridLayout layout = new GridLayout();
		this.setLayout(layout);

		Image aImage = new Image(null, ECCIDEPlugin.getFile("icons/refresh.gif"));

		tree = new Tree(this, SWT.BORDER);
		// A single click updates the selection and the context menu; a double click or Enter,
		// which SWT reports as default selection, opens the file in an editor.
		tree.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				setActiveItem();
			}
			public void widgetDefaultSelected(SelectionEvent arg0) {
				openSelectedResource();
			}
		});
		// The tree fills the panel in both directions and takes the extra space, so it grows with
		// the view.
		tree.setLayoutData(new GridData(GridData.FILL , GridData.FILL , true , true));
		// The workspace listener that initialize() registers goes with the panel, also when its
		// parent is closed.
		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent arg0) {
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(ProjectPanel.this);
			}
		});

		initialize();
	}

	/**
	 * Drops every item, and with them the selection and the expanded state, then rebuilds all
	 * project subtrees; curSellection keeps its old value until the next click.
	 */
	public void reload(){
		tree.removeAll() ;
		loadProjectTreeInfo();
	}

	/******************************************************************************
	 * Function：initialize
	 * 初始化装载桌面信息
	 * @return void
	 * @exception none
	 ******************************************************************************/

	private void initialize(){
		// Icons load first because initializeMenu and the tree loaders attach them as they create
		// items; run in another order, the image fields would still be null and the menus and
		// items would show no icons.
		loadIcons() ;
		initializeMenu();;
		// The tree comes last, after the menus, so the first click already finds every menu in
		// place.
		loadProjectTreeInfo() ;
	}

	/**
	 * Registers this panel for workspace changes, then adds one root item per project that has
	 * ECCMCIProject.xml directly at its root; every other project is left out of the tree
	 * entirely.
	 */
	private void loadProjectTreeInfo(){
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// This runs again on every reload; the workspace ignores a listener that is already
		// registered, so the panel still gets each change once.
		workspace.addResourceChangeListener(this);
		IProject[] projects = workspace.getRoot().getProjects() ;
		for(int i = 0 ; i < projects.length ; i++){
			IProject prj = projects[i] ;
			IFile file = prj.getFile("ECCMCIProject.xml");
			// exists() is false when the settings file is absent, so such a project gets no root
			// item at all.
			if(file != null && file.exists()){
				loadEMPProjectInfo(prj ,  null) ;
			}
		}
	}

	/**
	 * Creates all seven context menus up front; none is shown until setActiveItem assigns one to
	 * the tree. The same handler can sit on several menus: refreshCurrentSelection, for instance,
	 * is on every one of them.
	 */
	private void initializeMenu(){
		prjMenu = new Menu(tree);
		// Cascade item whose submenu lists every creation wizard, grouped by client kind and split
		// by separators; each entry ends in openTheNewWizard.
		MenuItem newMenuItem = new MenuItem(prjMenu , SWT.CASCADE) ;
		newMenuItem.setText(Messages.getString("ECCIDEProjectPanel.new"));

		Menu newMenu  = new Menu(newMenuItem);
		newMenuItem.setMenu(newMenu) ;

		MenuItem newBusinessLogicItem = new MenuItem(newMenu , SWT.NONE) ;
		newBusinessLogicItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewBusinessLogic() ;
			}
		});
		newBusinessLogicItem.setText(Messages.getString("ECCIDEProjectPanel.businessLogic"));
		if(mciTrxImage != null) newBusinessLogicItem.setImage(mciTrxImage);

		MenuItem actionBeanMenuItem = new MenuItem(newMenu , SWT.NONE) ;
		actionBeanMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewActionBean() ;
			}
		});
		actionBeanMenuItem.setText(Messages.getString("ECCIDEProjectPanel.actionBean"));

		MenuItem serviceBeanMenuItem = new MenuItem(newMenu , SWT.NONE) ;
		serviceBeanMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewServiceBean() ;
			}
		});
		serviceBeanMenuItem.setText(Messages.getString("ECCIDEProjectPanel.serviceBean"));

		new MenuItem(newMenu , SWT.SEPARATOR) ;

		MenuItem htmlBusinessLogicMenuItem = new MenuItem(newMenu , SWT.NONE) ;
		htmlBusinessLogicMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewHtmlBusinessLogic() ;
			}
		});
		htmlBusinessLogicMenuItem.setText(Messages.getString("ECCIDEProjectPanel.htmlCltBusinessLogic")) ;
		if(this.htmlTrxImage != null) htmlBusinessLogicMenuItem.setImage(this.htmlTrxImage) ;

		MenuItem htmlLayoutMenuItem = new MenuItem(newMenu , SWT.NONE) ;
		htmlLayoutMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewHtmlLayout() ;
			}
		});
		htmlLayoutMenuItem.setText(Messages.getString("ECCIDEProjectPanel.htmlLayout"));
		if(this.layoutImage != null) htmlLayoutMenuItem.setImage(this.layoutImage) ;

		MenuItem htmltaskmenuMenuItem = new MenuItem(newMenu , SWT.NONE) ;
		htmltaskmenuMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewHtmlTaskMenu() ;
			}
		});
		htmltaskmenuMenuItem.setText(Messages.getString("ECCIDEProjectPanel.htmlTaskMenu"));
		if(this.taskTreeImage != null) htmltaskmenuMenuItem.setImage(this.taskTreeImage) ;

		new MenuItem(newMenu , SWT.SEPARATOR) ;

		MenuItem wmlBusinessLogicMenuItem = new MenuItem(newMenu , SWT.NONE) ;
		wmlBusinessLogicMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewWmlBusinessLogic() ;
			}
		});
		wmlBusinessLogicMenuItem.setText(Messages.getString("ECCIDEProjectPanel.wmlCltBusinessLogic")) ;
		if(this.wapTrxImage != null) wmlBusinessLogicMenuItem.setImage(this.wapTrxImage) ;

		new MenuItem(newMenu , SWT.SEPARATOR) ;

		MenuItem kjavaBusinessLogicMenuItem = new MenuItem(newMenu , SWT.NONE) ;
		kjavaBusinessLogicMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewKJavaBusinessLogic() ;
			}
		});
		kjavaBusinessLogicMenuItem.setText(Messages.getString("ECCIDEProjectPanel.kjavaCltBusinessLogic")) ;
		if(this.kjavaTrxImage != null) kjavaBusinessLogicMenuItem.setImage(this.kjavaTrxImage) ;

		new MenuItem(newMenu , SWT.SEPARATOR) ;

		MenuItem tellerBusinessLogicMenuItem = new MenuItem(newMenu , SWT.NONE) ;
		tellerBusinessLogicMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewTellerBusinessLogic() ;
			}
		});
		tellerBusinessLogicMenuItem.setText(Messages.getString("ECCIDEProjectPanel.tellerCltBusinessLogic")) ;
		if(this.tellerTrxImage != null) tellerBusinessLogicMenuItem.setImage(this.tellerTrxImage) ;

		// Build submenu for project-wide generation; each entry hands curSellection, which is the
		// clicked project while this menu is showing, to a build action.
		MenuItem buildMenuItem = new MenuItem(prjMenu,SWT.CASCADE);
		buildMenuItem.setText(Messages.getString("ECCIDEProjectPanel.build"));

		if(runtimeImage != null)
			buildMenuItem.setImage(runtimeImage);

		Menu menu = new Menu(buildMenuItem);
		buildMenuItem.setMenu(menu);



		// Project settings are generated through BuildMCIProjectAction for the clicked project.
		MenuItem projectSettingsMenuItem = new MenuItem(menu,SWT.NONE);
		projectSettingsMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildProjectSettings();
			}
		});
		projectSettingsMenuItem.setText(Messages.getString("ECCIDEProjectPanel.projectSettings"));

		MenuItem allBusinessLogicMenuItem = new MenuItem(menu , SWT.NONE) ;
		allBusinessLogicMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildAllBusinessLogic() ;
			}
		}) ;
		allBusinessLogicMenuItem.setText(Messages.getString("ECCIDEProjectPanel.allBusinessLogic")) ;
		if(mciTrxImage != null) allBusinessLogicMenuItem.setImage(mciTrxImage);;

		MenuItem projectDocumentMenuItem = new MenuItem(menu, SWT.NONE);
		projectDocumentMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildProjectDocument();
			}
		});
		projectDocumentMenuItem.setText(Messages.getString("ECCIDEProjectPanel.projectDocument"));
		if(wordImage != null) projectDocumentMenuItem.setImage(wordImage) ;;

		new MenuItem(menu , SWT.SEPARATOR) ;

		// Teller client project settings are generated through BuildTellerProjectAction with the
		// same curSellection.
		MenuItem tellerClientProjectMenuItem = new MenuItem(menu , SWT.NONE) ;
		tellerClientProjectMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTellerProjectSettings();
			}
		}) ;
		tellerClientProjectMenuItem.setText(Messages.getString("ECCIDEProjectPanel.tellerCltPrjSettings")) ;

		MenuItem tellerClientDocumentMenuItem = new MenuItem(menu , SWT.NONE) ;
		tellerClientDocumentMenuItem.setText(Messages.getString("ECCIDEProjectPanel.tellerCltPrjDocument")) ;
		if(wordImage != null) tellerClientDocumentMenuItem.setImage(wordImage) ;;

		MenuItem allTellerClientMenuItem = new MenuItem(menu , SWT.NONE);
		allTellerClientMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildAllTellerBusinessLogic() ;
			}
		});
		allTellerClientMenuItem.setText(Messages.getString("ECCIDEProjectPanel.allTellerCltLogic"));
		if(tellerTrxImage != null) allTellerClientMenuItem.setImage(tellerTrxImage) ;

		new MenuItem(menu , SWT.SEPARATOR) ;

		MenuItem allHtmlBusinessMenuItem = new MenuItem(menu , SWT.NONE) ;
		allHtmlBusinessMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildAllHtmlBusinessLogic() ;
			}
		}) ;
		allHtmlBusinessMenuItem.setText(Messages.getString("ECCIDEProjectPanel.allHtmlCltLogic")) ;
		if(htmlTrxImage != null) allHtmlBusinessMenuItem.setImage(htmlTrxImage) ;

		MenuItem allWmlBusinessMenuItem = new MenuItem(menu , SWT.NONE);
		allWmlBusinessMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildAllWmlBusinessLogic() ;
			}
		});
		allWmlBusinessMenuItem.setText(Messages.getString("ECCIDEProjectPanel.allWMLCltLogic"));
		if(wapTrxImage != null) allWmlBusinessMenuItem.setImage(wapTrxImage) ;

		MenuItem allKjavaBusinessMenuItem = new MenuItem(menu , SWT.NONE);
		allKjavaBusinessMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildAllKJavaBusinessLogic() ;
			}
		});
		allKjavaBusinessMenuItem.setText(Messages.getString("ECCIDEProjectPanel.allKJavaCltLogic"));
		if(kjavaTrxImage != null) allKjavaBusinessMenuItem.setImage(kjavaTrxImage) ;


		new MenuItem(prjMenu,SWT.SEPARATOR);

		// Refresh settings runs RefreshSettingsAction for the project, while the Refresh entry
		// further down only rebuilds the project's subtree in this tree.
		MenuItem refreshMenuItem = new MenuItem(prjMenu,SWT.NONE);
		refreshMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				reloadProjectSettings();
			}
		});
		refreshMenuItem.setText(Messages.getString("ECCIDEProjectPanel.refreshSettings"));

		if(refreshImage != null){
			refreshMenuItem.setImage(refreshImage);
		}

		// Import hands the clicked project to ImportSettingFilesAction.
		MenuItem importMenuItem = new MenuItem(prjMenu,SWT.NONE);
		importMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				importProjectSettings();
			}
		});
		importMenuItem.setText(Messages.getString("ECCIDEProjectPanel.import"));
		if(importImage != null){
			importMenuItem.setImage(importImage);
		}

		// Rebuilds the whole project subtree from disk right away instead of waiting for the next
		// workspace change.
		MenuItem refreshProjectMenuItem = new MenuItem(prjMenu,SWT.NONE);
		refreshProjectMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				refreshCurrentSelection();
			}
		});
		refreshProjectMenuItem.setText(Messages.getString("ECCIDEProjectPanel.refresh"));
		if(refreshImage != null){
			refreshProjectMenuItem.setImage(refreshImage);
		}

		new MenuItem(prjMenu,SWT.SEPARATOR);

		// Properties opens the modal settings dialog; showProjectProperties casts curSellection to
		// IProject, which holds because this menu is only installed for root items.
		MenuItem propertiesMenuItem = new MenuItem(prjMenu,SWT.NONE);
		propertiesMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				showProjectProperties() ;
			}
		});
		propertiesMenuItem.setText(Messages.getString("ECCIDEProjectPanel.properties"));

		// Menu for the "BL" type item and everything under it: create and build-all take
		// curSellection as it is, while the single-build entries need a selected .mtx file.
		mciMenu = new Menu(tree);

		MenuItem addNewBusinessMenuItem = new MenuItem(mciMenu,SWT.NONE);
		addNewBusinessMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewBusinessLogic() ;
			}
		});
		addNewBusinessMenuItem.setText(Messages.getString("ECCIDEProjectPanel.createNewBusinessLogic"));
		if(mciTrxImage != null) addNewBusinessMenuItem.setImage(mciTrxImage) ;

		// Build-all here gets the project when the type item was clicked, but the clicked resource
		// when an item below it was, since setActiveItem only swaps in the project for the type
		// item.
		MenuItem buildAllBusinessMenuItem = new MenuItem(mciMenu, SWT.NONE);
		buildAllBusinessMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildAllBusinessLogic();
			}
		});
		buildAllBusinessMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildAllBusinessLogic"));
		if(runtimeImage != null) buildAllBusinessMenuItem.setImage(runtimeImage);

		new MenuItem(mciMenu,SWT.SEPARATOR);

		// The single build and its document entry do nothing unless the selection is a .mtx file,
		// as checked in buildTheBusinessLogic.
		MenuItem buildBusinessLogicMenuItem = new MenuItem(mciMenu,SWT.NONE);
		buildBusinessLogicMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTheBusinessLogic();
			}
		});
		buildBusinessLogicMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildTheBusinessLogic"));
		if(runtimeImage != null) buildBusinessLogicMenuItem.setImage(runtimeImage);

		MenuItem buildBusinessLogicDocumentMenuItem = new MenuItem(mciMenu , SWT.NONE);
		buildBusinessLogicDocumentMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTheBusinessLogicDocument();
			}
		});
		buildBusinessLogicDocumentMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildTheBusinessLogicDocument"));
		if(wordImage != null) buildBusinessLogicDocumentMenuItem.setImage(wordImage);

		new MenuItem(mciMenu,SWT.SEPARATOR);

		MenuItem refreshMciMenuItem = new MenuItem(mciMenu,SWT.NONE);
		refreshMciMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				refreshCurrentSelection();
			}
		});
		refreshMciMenuItem.setText(Messages.getString("ECCIDEProjectPanel.refresh"));

		if(refreshImage != null)
			refreshMciMenuItem.setImage(refreshImage);

		// Menu for the "html" subtree: three creation wizards, a project-wide HTML build,
		// single-file builds for .jtx files and a refresh.
		htmlMenu = new Menu(tree);
		MenuItem addNewHtmlMenuItem = new MenuItem(htmlMenu,SWT.NONE) ;
		addNewHtmlMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewHtmlBusinessLogic();
			}
		});
		addNewHtmlMenuItem.setText(Messages.getString("ECCIDEProjectPanel.createNewHtmlBusinessLogic"));
		if(htmlTrxImage != null) addNewHtmlMenuItem.setImage(htmlTrxImage) ;

		MenuItem addNewHtmlLayoutMenuItem = new MenuItem(htmlMenu , SWT.NONE) ;
		addNewHtmlLayoutMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewHtmlLayout();
			}
		});
		addNewHtmlLayoutMenuItem.setText(Messages.getString("ECCIDEProjectPanel.createNewHtmlLayout"));
		if(layoutImage != null) addNewHtmlLayoutMenuItem.setImage(layoutImage) ;

		MenuItem createNewHtmlMenuItem = new MenuItem(htmlMenu , SWT.NONE) ;
		createNewHtmlMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewHtmlTaskMenu();
			}
		});
		createNewHtmlMenuItem.setText(Messages.getString("ECCIDEProjectPanel.createNewHtmlTasktree"));
		if(taskTreeImage != null) createNewHtmlMenuItem.setImage(taskTreeImage);

		new MenuItem(htmlMenu , SWT.SEPARATOR) ;

		MenuItem buildAllHtmlMenuItem = new MenuItem(htmlMenu, SWT.NONE);
		buildAllHtmlMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildAllHtmlBusinessLogic();
			}
		});
		buildAllHtmlMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildAllHtmlBusinessLogic"));
		if(runtimeImage != null) buildAllHtmlMenuItem.setImage(runtimeImage);

		new MenuItem(htmlMenu,SWT.SEPARATOR);

		MenuItem buildTheHtmlMenuItem = new MenuItem(htmlMenu,SWT.NONE);
		buildTheHtmlMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTheHtmlBusinessLogic();
			}
		});
		buildTheHtmlMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildTheHtmlBusinessLogic"));
		if(runtimeImage != null) buildTheHtmlMenuItem.setImage(runtimeImage);

		MenuItem buildTheLogicMenuItem = new MenuItem(htmlMenu , SWT.NONE);
		buildTheLogicMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTheHtmlBusinessLogicDocument();
			}
		});
		buildTheLogicMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildTheHtmlBusinessLogicDocument"));
		if(wordImage != null) buildTheLogicMenuItem.setImage(wordImage);

		new MenuItem(htmlMenu,SWT.SEPARATOR);

		MenuItem refreshHtmlMenuItem = new MenuItem(htmlMenu,SWT.NONE);
		refreshHtmlMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				refreshCurrentSelection();
			}
		});
		refreshHtmlMenuItem.setText(Messages.getString("ECCIDEProjectPanel.refresh"));

		if(refreshImage != null) refreshHtmlMenuItem.setImage(refreshImage);

		// Menu for the "wml" subtree; its single-file entries accept only .wtx files.
		wmlMenu = new Menu(tree);
		MenuItem createNewWmlMenuItem = new MenuItem(wmlMenu,SWT.NONE) ;
		createNewWmlMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewWmlBusinessLogic() ;
			}
		});
		createNewWmlMenuItem.setText(Messages.getString("ECCIDEProjectPanel.createNewWMLBusinessLogic")) ;
		if(wapTrxImage != null) createNewWmlMenuItem.setImage(wapTrxImage) ;

		MenuItem buildAllWmlMenuItem = new MenuItem(wmlMenu,SWT.NONE) ;
		buildAllWmlMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildAllWmlBusinessLogic() ;
			}
		});
		buildAllWmlMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildAllWMLBusinessLogic")) ;
		if(runtimeImage != null) buildAllWmlMenuItem.setImage(runtimeImage) ;

		new MenuItem(wmlMenu,SWT.SEPARATOR);

		MenuItem buildTheWmlMenuItem = new MenuItem(wmlMenu,SWT.NONE);
		buildTheWmlMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTheWmlBusinessLogic();
			}
		});
		buildTheWmlMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildTheWMLBusinessLogic"));
		if(runtimeImage != null) buildTheWmlMenuItem.setImage(runtimeImage);

		MenuItem buildTheWmlDocumentMenuItem = new MenuItem(wmlMenu , SWT.NONE);
		buildTheWmlDocumentMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTheWmlBusinessLogicDocument() ;
			}
		});
		buildTheWmlDocumentMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildTheWMLBusinessLogicDocument"));
		if(wordImage != null) buildTheWmlDocumentMenuItem.setImage(wordImage);

		new MenuItem(wmlMenu,SWT.SEPARATOR);

		MenuItem refreshWmlMenuItem = new MenuItem(wmlMenu,SWT.NONE);
		refreshWmlMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				refreshCurrentSelection();
			}
		});
		refreshWmlMenuItem.setText(Messages.getString("ECCIDEProjectPanel.refresh"));

		if(refreshImage != null) refreshWmlMenuItem.setImage(refreshImage);

		// Menu for the "kjava" subtree; its single-file entries accept only .ktx files.
		kjavaMenu = new Menu(tree);
		MenuItem createNewKjavaMenuItem = new MenuItem(kjavaMenu,SWT.NONE);
		createNewKjavaMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewKJavaBusinessLogic() ;
			}
		});
		createNewKjavaMenuItem.setText(Messages.getString("ECCIDEProjectPanel.createNewKJavaBusinessLogic"));
		if(kjavaTrxImage != null) createNewKjavaMenuItem.setImage(kjavaTrxImage) ;

		MenuItem buildAllKjavaMenuItem = new MenuItem(kjavaMenu , SWT.NONE);
		buildAllKjavaMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildAllKJavaBusinessLogic() ;
			}
		});
		buildAllKjavaMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildAllKJavaBusinessLogic"));
		if(runtimeImage != null) buildAllKjavaMenuItem.setImage(runtimeImage) ;

		new MenuItem(kjavaMenu,SWT.SEPARATOR);

		MenuItem buildTheKjavaMenuItem = new MenuItem(kjavaMenu,SWT.NONE);
		buildTheKjavaMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTheKJavaBusinessLogic();
			}
		});
		buildTheKjavaMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildTheKJavaBusinessLogic"));
		if(runtimeImage != null) buildTheKjavaMenuItem.setImage(runtimeImage);

		MenuItem buildTheKjavaDocumentMenuItem = new MenuItem(kjavaMenu , SWT.NONE);
		buildTheKjavaDocumentMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTheKJavaBusinessLogicDocument();
			}
		});
		buildTheKjavaDocumentMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildTheKJavaBusinessLogicDocument"));
		if(wordImage != null) buildTheKjavaDocumentMenuItem.setImage(wordImage);

		new MenuItem(kjavaMenu,SWT.SEPARATOR);

		MenuItem refreshKjavaMenuItem = new MenuItem(kjavaMenu,SWT.NONE);
		refreshKjavaMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				refreshCurrentSelection();
			}
		});
		refreshKjavaMenuItem.setText(Messages.getString("ECCIDEProjectPanel.refresh"));

		if(refreshImage != null) refreshKjavaMenuItem.setImage(refreshImage);

		// Menu for the "teller" subtree; its single-file entries accept only .ttx files.
		tellerMenu = new Menu(tree);
		MenuItem createNewTellerMenuItem = new MenuItem(tellerMenu,SWT.NONE);
		createNewTellerMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				createNewTellerBusinessLogic() ;
			}
		});
		createNewTellerMenuItem.setText(Messages.getString("ECCIDEProjectPanel.createNewTellerBusinessLogic"));
		if(tellerTrxImage!= null) createNewTellerMenuItem.setImage(tellerTrxImage) ;

		MenuItem buildAllTellerMenuItem = new MenuItem(tellerMenu , SWT.NONE);
		buildAllTellerMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildAllTellerBusinessLogic() ;
			}
		});
		buildAllTellerMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildAllTellerBusinessLogic"));
		if(runtimeImage != null) buildAllTellerMenuItem.setImage(runtimeImage) ;

		new MenuItem(tellerMenu,SWT.SEPARATOR);

		MenuItem buildTheTellerMenuItem = new MenuItem(tellerMenu,SWT.NONE);
		buildTheTellerMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTheTellerBusinessLogic();
			}
		});
		buildTheTellerMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildTheTellerBusinessLogic"));
		if(runtimeImage != null) buildTheTellerMenuItem.setImage(runtimeImage);

		MenuItem buildTheTellerDocumentMenuItem = new MenuItem(tellerMenu , SWT.NONE);
		buildTheTellerDocumentMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				buildTheTellerBusinessLogicDocument() ;
			}
		});
		buildTheTellerDocumentMenuItem.setText(Messages.getString("ECCIDEProjectPanel.buildTheTellerBusinessLogicDocument"));
		if(wordImage != null) buildTheTellerDocumentMenuItem.setImage(wordImage);

		new MenuItem(tellerMenu,SWT.SEPARATOR);

		MenuItem refreshTellerMenuItem = new MenuItem(tellerMenu,SWT.NONE);
		refreshTellerMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				refreshCurrentSelection();
			}
		});
		refreshTellerMenuItem.setText(Messages.getString("ECCIDEProjectPanel.refresh"));

		if(refreshImage != null) refreshTellerMenuItem.setImage(refreshImage);

		// The design-document subtree only offers refresh.
		documentMenu = new Menu(tree);
		MenuItem refreshDocumentMenuItem = new MenuItem(documentMenu,SWT.NONE);
		refreshDocumentMenuItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				refreshCurrentSelection();
			}
		});
		refreshDocumentMenuItem.setText(Messages.getString("ECCIDEProjectPanel.refresh"));
		if(refreshImage != null) refreshDocumentMenuItem.setImage(refreshImage);
	}

	/**
	 * Fills pItem from a project folder: subfolders first, each expanded recursively by
	 * loadFolderInfo, then the folder's own files whose names end with one of the suffixes.
	 * Example: with suffixes .mtx and .biz, a folder holding sub/, Pay.mtx and notes.txt gives an
	 * item sub, then an item Pay; notes.txt gets no item.
	 */
	private void loadDesignFile(IProject prj , TreeItem pItem , String subFolder , String[] suffix , Image icon , String excludeFolder){
		try{
			IFolder folder = prj.getFolder(subFolder) ;
			// Overwrites pItem's data with the folder, replacing any type string it held; callers
			// that need the type set it again afterwards, as loadEMPProjectInfo does with "BL".
			pItem.setData(folder);
			// members() throws when the folder does not exist; the catch below then prints the
			// error and leaves pItem holding the folder and no children.
			IResource resources[] = folder.members() ;
			for(int i = 0 ; i < resources.length ; i++){
				IResource resource = resources[i] ;
				if(resource.getType() == IResource.FOLDER){
					String folderName = resource.getName();
					// Exclusion is a substring test against the whole list, not a match per entry:
					// with "templet", a folder named temp is skipped too, because
					// "templet".indexOf("temp") is 0.
					if(excludeFolder == null || excludeFolder.indexOf(folderName) == -1){
						TreeItem item = new TreeItem(pItem , SWT.NONE);
						item.setData(resource);
						item.setText(resource.getName()) ;
						if(folderImage != null) item.setImage(folderImage) ;
						loadFolderInfo(prj , item , resource , suffix , icon , excludeFolder) ;
					}
				}
			}
			for(int i = 0 ; i < resources.length ; i++){
				IResource resource = resources[i] ;
				if(resource.getType() == IResource.FILE){
					// The break after the first matching suffix keeps a file that ends with more
					// than one suffix from getting two items.
					for(int suffixIndex = 0 ; suffixIndex < suffix.length ; suffixIndex++){
						String suf = suffix[suffixIndex] ;
						if(resource.getName().endsWith(suf)){
							TreeItem item = new TreeItem(pItem , SWT.NONE);
							item.setData(resource);
							if(icon != null) item.setImage(icon) ;
							String name = resource.getName() ;
							// Only the last extension is cut: Pay.mtx shows as Pay and a.b.mtx as
							// a.b, while a name without a dot is shown whole. Files found deeper,
							// by loadFolderInfo, keep their extension.
							if(name.indexOf(".") != -1){
								name = name.substring(0 , name.lastIndexOf(".")) ;
							}
							item.setText(name) ;
							break ;
						}
					}
				}
			}
		}catch(Exception e){
			// Errors only go to standard output; the tree keeps whatever was added before the
			// failure.
			System.out.println(e) ;
		}
	}

	/**
	 * 载入文件夹中的文件
	 * @param prj：项目
	 * @param pItem：写入文件信息的Tree的根项目
	 * @param pResource：对应项目中的根文件夹
	 * @param suffix：接受的文件后缀名
	 */
	private void loadFolderInfo(IProject prj , TreeItem pItem , IResource pResource , String[] suffix , Image icon , String excludeFolder){
		try{
			// Same two passes as loadDesignFile, one level down, but file items keep their full
			// name, and any error is swallowed, including the ClassCastException a non-folder
			// pResource would raise.
			IResource resources[] = ((IFolder)pResource).members() ;
			for(int i = 0 ; i < resources.length ; i++){
				IResource resource = resources[i] ;
				if(resource.getType() == IResource.FOLDER){
					String folderName = resource.getName();
					// Each included subfolder recurses with the same suffixes, icon and exclusion
					// list, so the whole folder tree below is loaded in one go.
					if(excludeFolder == null || excludeFolder.indexOf(folderName) == -1){
						TreeItem item = new TreeItem(pItem , SWT.NONE);
						item.setData(resource);
						item.setText(resource.getName()) ;
						if(folderImage != null) item.setImage(folderImage) ;
						loadFolderInfo(prj , item , resource , suffix , icon , excludeFolder) ;
					}
				}
			}
			for(int i = 0 ; i < resources.length ; i++){
				IResource resource = resources[i] ;
				if(resource.getType() == IResource.FILE){
					for(int suffixIndex = 0 ; suffixIndex < suffix.length ; suffixIndex++){
						String suf = suffix[suffixIndex] ;
						if(resource.getName().endsWith(suf)){
							TreeItem item = new TreeItem(pItem , SWT.NONE);
							item.setText(resource.getName()) ;
							item.setData(resource);
							if(icon != null) item.setImage(icon) ;
							break ;
						}
					}
				}
			}
		}catch(Exception e){
		}
	}

	/******************************************************************************
	 * Function：loadIcons
	 * 装载图标
	 * @return void
	 * @exception none
	 ******************************************************************************/

	private void loadIcons(){
		// All icons share one try block: if one file fails to load, that icon and every one after
		// it stay null, while those before it are kept.
		try{
			folderImage = new Image(null, ECCIDEPlugin.getFile("icons/folder.gif"));
			prjImage = new Image(null , ECCIDEPlugin.getFile("icons/addMCINature.gif")) ;
			mciTrxImage = new Image(null , ECCIDEPlugin.getFile("icons/mciTrx.gif")) ;
			htmlTrxImage = new Image(null , ECCIDEPlugin.getFile("icons/htmlTrx.gif")) ;
			kjavaTrxImage = new Image(null , ECCIDEPlugin.getFile("icons/kjavaTrx.gif")) ;
			wapTrxImage = new Image(null , ECCIDEPlugin.getFile("icons/wapTrx.gif")) ;
			tellerTrxImage = new Image(null , ECCIDEPlugin.getFile("icons/tellerTrx.gif")) ;
			layoutImage = new Image(null , ECCIDEPlugin.getFile("icons/newLayout.gif")) ;
			taskTreeImage = new Image(null , ECCIDEPlugin.getFile("icons/newTaskTree.gif")) ;
			wordImage = new Image(null , ECCIDEPlugin.getFile("icons/word.gif")) ;
			importImage = new Image(null , ECCIDEPlugin.getFile("icons/import.gif")) ;
			refreshImage = new Image(null , ECCIDEPlugin.getFile("icons/refresh.gif")) ;
			runtimeImage = new Image(null , ECCIDEPlugin.getFile("icons/runtime.gif")) ;
		}catch(Exception e){
		}
	}

	final void openSelectedResource(){
		// Opens the single selected file in an editor. Projects, folders, type strings and
		// application items, whose data is the item itself, are all ignored.
		TreeItem[] items = tree.getSelection() ;
		if(items.length != 1) return ;
		Object data = items[0].getData() ;
		if(data == null) return ;
		if(data instanceof IProject) return ;
		if(!(data instanceof IResource)) return ;
		final IResource resource = (IResource)data;
		if(resource.getType() == IResource.FOLDER) return ;
		String id = null ;
		// getFileExtension gives the text after the last dot, or null when there is none;
		// equalsIgnoreCase(null) is false, so such a file falls through to the default editor.
		String extention = resource.getFileExtension();
		//处理编辑器的ID
		if("ECCMCIProject.xml".equals(resource.getName())){
			id = "com.obmerex.ide.plugin.editors.ECCPrjSettingsEditor" ;
		}
		// The settings file keeps the id set above because its extension, xml, matches none of
		// these tests; the tests ignore case, so Pay.MTX also opens in the transaction editor.
		if("jsp".equalsIgnoreCase(extention)){
			id = "com.obmerex.ide.plugin.editors.jsp.JSPEditor" ;
		}else if("jtx".equalsIgnoreCase(extention)){
			id = "com.obmerex.ide.plugin.editors.JSPTransactionEditor" ;
		}else if("mvc".equalsIgnoreCase(extention)){
			id = "com.obmerex.ide.plugin.editors.MVCModelEditor" ;
		}else if("mtx".equalsIgnoreCase(extention)){
			id = "com.obmerex.ide.plugin.editors.MCITransactionEditor" ;
		}else if("biz".equalsIgnoreCase(extention)){
			id = "com.obmerex.ide.plugin.editors.EMPBusinessLogicEditor" ;
		}else if("wtx".equalsIgnoreCase(extention)){
			id = "com.obmerex.ide.plugin.editors.WMLTransactionEditor" ;
		}else if("ktx".equalsIgnoreCase(extention)){
			id = "com.obmerex.ide.plugin.editors.KJavaTransactionEditor" ;
		}else if("ttx".equalsIgnoreCase(extention)){
			id = "com.obmerex.ide.plugin.editors.TellerTransactionEditor" ;
		}else if("tsk".equalsIgnoreCase(extention)){
			id = "com.obmerex.ide.plugin.editors.HtmlTaskInfoEditor" ;
		}
		// A null id makes IDE.openEditor pick the editor registered for the file name.
		final String editorId = id;
		// Opening is deferred to a later turn of the UI event loop, after the current selection
		// event has been handled.
		this.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					// Makes an IFile handle from the project and the relative path, because
					// IDE.openEditor needs an IFile and the item only holds an IResource.
					IFile file = resource.getProject().getFile(resource.getProjectRelativePath()) ;
					if(editorId != null){
						IDE.openEditor(page, file, editorId, true);
					}else{
						IDE.openEditor(page, file, true);
					}
				} catch (PartInitException e) {
					// A failed editor start is only printed; the tree and the selection stay as
					// they are.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置当前的活动菜单
	 */
	final void setActiveItem(){
		// Clearing the menu first means any early return below leaves the tree with no context
		// menu rather than the previous one.
		tree.setMenu(null) ;
		TreeItem[] items = tree.getSelection() ;
		// With no item or several items selected, neither curSellection nor the listeners change.
		if(items.length != 1) return ;
		Object data = items[0].getData() ;
		curSellection = new StructuredSelection(data) ;
		// Listeners get the raw item data here; for a type item that is the type string, even
		// though curSellection becomes the project further down.
		this.fireSelectionChangedEvent() ;
		if(data != null && data instanceof IProject){
			tree.setMenu(prjMenu);
			return ;
		}
		//如果选择的不是IProject，那么依据其所属于的项目文件确定所使用的菜单
		TreeItem pItem = items[0] ;
		TreeItem aItem = pItem ;
		// Walks up until aItem is the root, leaving pItem on the root's direct child. For a file X
		// in folder F under type item T of project R: pItem moves X, F, T while aItem ends on R,
		// so pItem is T.
		while(aItem.getParentItem() != null){
			pItem = aItem ;
			aItem = aItem.getParentItem() ;
		}
		// An item gets no menu when its second-level item (itself, at second level) holds no type
		// string. Examples are the presentation node, which holds the designFiles folder, and
		// everything below it, and the settings item, which holds the settings file.
		if(!(pItem.getData() instanceof String)) return ;
		String pType = (String)pItem.getData() ;
		if("BL".equals(pType)){
			tree.setMenu(mciMenu);
		}else if("html".equals(pType)){
			tree.setMenu(htmlMenu);
		}else if("wml".equals(pType)){
			tree.setMenu(wmlMenu);
		}else if("kjava".equals(pType)){
			tree.setMenu(kjavaMenu);
		}else if("teller".equals(pType)){
			tree.setMenu(tellerMenu);
		}else if("document".equals(pType)){
			tree.setMenu(documentMenu);
		}
		// A click on the type item itself makes curSellection the project held by the root item,
		// so create and build-all commands get a project instead of the type string.
		if(pItem == items[0]){
			IProject project = (IProject)(items[0].getParentItem().getData()) ;
			curSellection = new StructuredSelection(project) ;
		}
	}

	/**
	 * 创建新的业务逻辑
	 */
	final void createNewBusinessLogic(){
		// Each create method only chooses the wizard class; openTheNewWizard does the init, shows
		// the dialog and refreshes the node afterwards.
		NewMCITransactionWizard wizard = new NewMCITransactionWizard();
		openTheNewWizard(wizard) ;
	}

	final void createNewHtmlBusinessLogic(){
		NewMVCModelWizard wizard = new NewMVCModelWizard();
		openTheNewWizard(wizard);
	}

	final void createNewHtmlLayout(){
		NewHtmlLayoutWizard wizard = new NewHtmlLayoutWizard();
		this.openTheNewWizard(wizard) ;
	}

	final void createNewHtmlTaskMenu(){
		NewHtmlTaskInfoWizard wizard = new NewHtmlTaskInfoWizard();
		this.openTheNewWizard(wizard) ;
	}

	final void createNewWmlBusinessLogic(){
		NewWMLTransactionWizard wizard = new NewWMLTransactionWizard();
		this.openTheNewWizard(wizard);
	}

	final void createNewKJavaBusinessLogic(){
		NewKJavaTransactionWizard wizard = new NewKJavaTransactionWizard() ;
		this.openTheNewWizard(wizard);
	}

	final void createNewTellerBusinessLogic(){
		NewTellerTransactionWizard wizard = new NewTellerTransactionWizard();
		this.openTheNewWizard(wizard);
	}

	/**
	 * 打开新创建的工作向导
	 */
	private void openTheNewWizard(Wizard wizard){
		// Wizards that implement IWorkbenchWizard get the workbench and curSellection, so their
		// starting point is the last click; any other wizard starts without a selection.
		if (wizard instanceof IWorkbenchWizard) {
			((IWorkbenchWizard)wizard).init(this.getWorkbench(), curSellection);
		}
		// The dialog is parented on a workbench window shell; getWorkbenchWindow falls back to the
		// first open window when none is active.
		WizardDialog wizardDialog = new WizardDialog(
		getWorkbenchWindow().getShell(),
			wizard);
		// create() has to come before the title is set, since the dialog's shell only exists once
		// it has been called.
		wizardDialog.create();
		String title = wizard.getWindowTitle();
		// The shell title is taken from the wizard only when the wizard sets one.
		if (title != null)
			wizardDialog.getShell().setText(title);
		// open() blocks until the dialog closes, because a JFace window blocks on open by default.
		wizardDialog.open();
		// Once the dialog is closed, the selected node is rebuilt so that files made by the wizard
		// show up there; other nodes wait for the workspace-change reload.
		this.refreshCurrentSelection() ;
	}

	/**
	 * 新建Action层的类
	 */
	final void createNewActionBean(){
		NewMCIActionComponentWizard wizard = new NewMCIActionComponentWizard();
		this.openTheNewWizard(wizard);
	}

	/**
	 * 新建service层的类
	 */
	final void createNewServiceBean(){
		NewMCIServiceComponentWizard wizard = new NewMCIServiceComponentWizard();
		this.openTheNewWizard(wizard);
	}

	final void buildProjectSettings(){
		// Every action call here follows one order: selectionChanged hands over curSellection,
		// then run starts the work with a null IAction. Swapped, the action would run before it
		// knows its target.
		BuildMCIProjectAction action = new BuildMCIProjectAction() ;
		action.selectionChanged(null, curSellection) ;
		action.run((IAction)null);
	}

	/**
	 * 创建项目中的所有业务逻辑的源程序
	 */
	final void buildAllBusinessLogic(){
		// Builds every business-logic transaction of whatever curSellection holds, which is the
		// project when the project or the type item was clicked.
		BuildAllMCITrxAction action = new BuildAllMCITrxAction() ;
		action.selectionChanged(null, curSellection);
		action.run((IAction)null);
	}

	/**
	 * 创建业务逻辑的相关文档
	 */
	final void buildTheBusinessLogicDocument(){
		// Single-file builds act only on a selected file with the right suffix: a folder, the
		// project or a file such as Pay.biz returns without doing anything.
		IResource resource = (IResource)curSellection.getFirstElement() ;
		if(resource.getType() != IResource.FILE) return ;
		// The suffix test is case-sensitive, unlike the editor choice in openSelectedResource:
		// Pay.MTX opens in the transaction editor but is not built here.
		if(!resource.getName().endsWith(".mtx")) return ;
		BuildMCITrxDesignDocumentAction action = new BuildMCITrxDesignDocumentAction() ;
		action.selectionChanged(null, curSellection) ;
		action.run((IAction)null);
	}

	final void buildTheBusinessLogic(){
		// Same guard as the document build above, but runs the code generation for the .mtx
		// transaction.
		IResource resource = (IResource)curSellection.getFirstElement() ;
		if(resource.getType() != IResource.FILE) return ;
		if(!resource.getName().endsWith(".mtx")) return ;
		BuildMCITrxAction action = new BuildMCITrxAction() ;
		action.selectionChanged(null , curSellection);
		action.run((IAction)null) ;
	}

	final void buildTheHtmlBusinessLogic(){
		// HTML single build accepts only .jtx files; .mvc files in the same subtree are ignored.
		IResource resource = (IResource)curSellection.getFirstElement() ;
		if(resource.getType() != IResource.FILE) return ;
		if(!resource.getName().endsWith(".jtx")) return ;
		BuildHtmlTrxAction action = new BuildHtmlTrxAction() ;
		action.selectionChanged(null , curSellection);
		action.run((IAction)null) ;
	}

	final void buildTheHtmlBusinessLogicDocument(){
		// Design document for one HTML transaction, behind the same .jtx guard.
		IResource resource = (IResource)curSellection.getFirstElement() ;
		if(resource.getType() != IResource.FILE) return ;
		if(!resource.getName().endsWith(".jtx")) return ;
		BuildHtmlTrxDesignDocumentAction action = new BuildHtmlTrxDesignDocumentAction() ;
		action.selectionChanged(null , curSellection);
		action.run((IAction)null) ;
	}

	final void buildTheWmlBusinessLogic(){
		// WML single build accepts only .wtx files.
		IResource resource = (IResource)curSellection.getFirstElement() ;
		if(resource.getType() != IResource.FILE) return ;
		if(!resource.getName().endsWith(".wtx")) return ;
		BuildWMLTrxAction action = new BuildWMLTrxAction() ;
		action.selectionChanged(null , curSellection);
		action.run((IAction)null) ;
	}

	final void buildTheWmlBusinessLogicDocument(){
		// Design document for one WML transaction, behind the same .wtx guard.
		IResource resource = (IResource)curSellection.getFirstElement() ;
		if(resource.getType() != IResource.FILE) return ;
		if(!resource.getName().endsWith(".wtx")) return ;
		BuildWMLTrxDesignDocumentAction action = new BuildWMLTrxDesignDocumentAction() ;
		action.selectionChanged(null , curSellection);
		action.run((IAction)null) ;
	}

	final void buildTheKJavaBusinessLogic(){
		// KJava single build accepts only .ktx files.
		IResource resource = (IResource)curSellection.getFirstElement() ;
		if(resource.getType() != IResource.FILE) return ;
		if(!resource.getName().endsWith(".ktx")) return ;
		BuildKJavaTrxAction action = new BuildKJavaTrxAction() ;
		action.selectionChanged(null , curSellection);
		action.run((IAction)null);
	}

	final void buildTheKJavaBusinessLogicDocument(){
		// Design document for one KJava transaction, behind the same .ktx guard.
		IResource resource = (IResource)curSellection.getFirstElement() ;
		if(resource.getType() != IResource.FILE) return ;
		if(!resource.getName().endsWith(".ktx")) return ;
		BuildKJavaTrxDesignDocumentAction action = new BuildKJavaTrxDesignDocumentAction() ;
		action.selectionChanged(null , curSellection);
		action.run((IAction)null);
	}

	final void buildTheTellerBusinessLogic(){
		// Teller single build accepts only .ttx files.
		IResource resource = (IResource)curSellection.getFirstElement() ;
		if(resource.getType() != IResource.FILE) return ;
		if(!resource.getName().endsWith(".ttx")) return ;
		BuildTellerTrxAction action = new BuildTellerTrxAction() ;
		action.selectionChanged(null , curSellection);
		action.run((IAction)null);
	}

	final void buildTheTellerBusinessLogicDocument(){
		// Design document for one teller transaction, behind the same .ttx guard.
		IResource resource = (IResource)curSellection.getFirstElement() ;
		if(resource.getType() != IResource.FILE) return ;
		if(!resource.getName().endsWith(".ttx")) return ;
		BuildTellerTrxDesignDocumentAction action = new BuildTellerTrxDesignDocumentAction() ;
		action.selectionChanged(null , curSellection);
		action.run((IAction)null);
	}

	final void showProjectProperties(){
		// Opens a modal properties dialog for the project and returns only after it closes; it is
		// reached only from the project menu, so the cast finds an IProject.
		IProject project = (IProject)curSellection.getFirstElement() ;
		XMLNode projectSettingNode = null ;
		try{
			// If reading the settings file fails, the property panel is simply given a null node.
			projectSettingNode = IDEContent.getSettingNode(project , IDEConstance.PRJ_SETTINGS_FILE) ;
		}catch(Exception e){
		}
		Shell parent = getShell() ;
		// The dialog shell is modal to the whole application and can be resized.
		Shell shell = new Shell(parent , SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE) ;
		shell.setLayout(new GridLayout()) ;
		shell.setText(Messages.getString("ProjectPropertyPanel.projectSettings")) ;
		ProjectPropertyPanel projectPropertyPanel = new ProjectPropertyPanel(shell , SWT.NONE) ;
		projectPropertyPanel.setProjectSettingNode(projectSettingNode) ;
		Composite composite = new Composite(shell , SWT.NONE) ;
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END)) ;
		GridLayout gridLayout = new GridLayout() ;
		// Three equal columns keep OK, default and Cancel on one row, aligned to the right.
		gridLayout.makeColumnsEqualWidth = true ;
		gridLayout.numColumns = 3 ;
		composite.setLayout(gridLayout) ;
		Button okButton = new Button(composite , SWT.NONE) ;
		GridData okGridData = new GridData(GridData.HORIZONTAL_ALIGN_END) ;
		okGridData.widthHint = 80 ;
		okButton.setLayoutData(okGridData) ;
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				// OK saves the panel's values into the project before closing; Cancel or the close
				// box discard them.
				projectPropertyPanel.saveTheProjectInfo(project) ;
				shell.dispose();
			}
		}) ;
		okButton.setText("OK") ;
		Button defaultButton = new Button(composite , SWT.NONE) ;
		GridData defaultGridData = new GridData(GridData.HORIZONTAL_ALIGN_END) ;
		defaultGridData.widthHint = 80 ;
		defaultButton.setLayoutData(defaultGridData) ;
		defaultButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				// default only resets the fields; nothing is written until OK is pressed.
				projectPropertyPanel.reset() ;
			}
		}) ;
		defaultButton.setText("default") ;
		Button cancelButton = new Button(composite , SWT.NONE) ;
		GridData cancelGridData = new GridData(GridData.HORIZONTAL_ALIGN_END) ;
		cancelGridData.widthHint = 80 ;
		cancelButton.setLayoutData(cancelGridData) ;
		cancelButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				shell.dispose();
			}
		}) ;
		cancelButton.setText("Cancel") ;
		// Centers a 400 by 450 dialog horizontally and places it a third of the way down: on a
		// 1920 by 1080 display x is (1920-400)/2 = 760 and y is (1080-450)/3 = 210.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 400) / 2;
		rect.y = (rect.height - 450) / 3;
		rect.width = 400;
		rect.height = 450;
		shell.setBounds(rect);
		shell.open() ;
		Display display = parent.getDisplay();

		// Local event loop: events keep being dispatched until OK, Cancel or the close box
		// disposes the shell, which is what makes this method block.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	final void reloadProjectSettings(){
		// Hands the clicked project to RefreshSettingsAction; unlike refreshCurrentSelection it
		// does not rebuild any tree items itself.
		RefreshSettingsAction action = new RefreshSettingsAction() ;
		action.selectionChanged(null, curSellection);
		action.run((IAction)null) ;
	}

	final void buildAllKJavaBusinessLogic(){
		// Project-wide builds per client kind, reached from the Build submenu and from the type
		// menus; they get whatever curSellection holds, the project or a clicked resource.
		BuildAllKJavaTrxAction action = new BuildAllKJavaTrxAction() ;
		action.selectionChanged(null, curSellection);
		action.run((IAction)null);
	}

	final void buildAllWmlBusinessLogic(){
		BuildAllWMLTrxAction action = new BuildAllWMLTrxAction() ;
		action.selectionChanged(null, curSellection);
		action.run((IAction)null);
	}

	final void buildAllHtmlBusinessLogic(){
		BuildAllHtmlTrxAction action = new BuildAllHtmlTrxAction() ;
		action.selectionChanged(null, curSellection);
		action.run((IAction)null);
	}

	final void buildAllTellerBusinessLogic(){
		BuildAllTellerTrxAction action = new BuildAllTellerTrxAction() ;
		action.selectionChanged(null, curSellection);
		action.run((IAction)null);
	}

	final void buildTellerProjectSettings(){
		// Teller client project settings, built through the same selectionChanged-then-run
		// sequence.
		BuildTellerProjectAction action = new BuildTellerProjectAction() ;
		action.selectionChanged(null, curSellection) ;
		action.run((IAction)null);
	}

	/**
	 * 创建项目的相关文档
	 */
	final void buildProjectDocument(){
		// Project design document, built through the same selectionChanged-then-run sequence.
		BuildMCIProjectDesignDocumentAction action = new BuildMCIProjectDesignDocumentAction() ;
		action.selectionChanged(null, curSellection) ;
		action.run((IAction)null);
	}
	protected IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/**
	 * Method getWorkbenchWindow.
	 * @return IWorkbenchWindow
	 */
	public IWorkbenchWindow getWorkbenchWindow() {
		// Returns the active window, else the first window whose shell is not disposed, else null.
		IWorkbench workbench = getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			// no active window: take the first one that is still open
			IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
			for (int i = 0; i < windows.length; i++) {
				if (!windows[i].getShell().isDisposed()) {
					window = windows[i];
					break;
				}
			}
		}
		return window;
	}

	/**
	 * 只刷新当前选中的内容
	 */
	final void refreshCurrentSelection(){
		// Rebuilds only the subtree under the single selected item and updates curSellection as a
		// click would, but without notifying listeners or changing the context menu.
		TreeItem[] items = tree.getSelection() ;
		if(items.length != 1) return ;
		Object data = items[0].getData() ;
		curSellection = new StructuredSelection(data) ;
		if(data != null && data instanceof IProject){
			// For a root item every child is disposed, then loadEMPProjectInfo refills the
			// existing item instead of adding a second root.
			TreeItem[] childs = items[0].getItems() ;
			for(int i = 0 ; i < childs.length ; i++){
				childs[i].dispose() ;
			}
			loadEMPProjectInfo((IProject)data , items[0]);
			// Scrolls so that the refreshed item is visible.
			tree.showItem(items[0]) ;
			return ;
		}
		//如果选择的不是IProject，那么依据其所属于的项目文件确定所使用的菜单
		TreeItem pItem = items[0] ;
		TreeItem aItem = pItem ;
		// Same climb as in setActiveItem, ending with pItem on the second-level item.
		while(aItem.getParentItem() != null){
			pItem = aItem ;
			aItem = aItem.getParentItem() ;
		}
		// Same rule as in setActiveItem: a second-level item without a type string, and the items
		// below it, are not refreshed. Below this point pItem is the type item and its parent
		// holds the IProject.
		if(!(pItem.getData() instanceof String)) return ;
		// The cast holds because a second-level item's parent is a root item, and roots are only
		// made in loadEMPProjectInfo, holding an IProject.
		IProject pPrjItem = (IProject)pItem.getParentItem().getData() ;
		// As in setActiveItem, the type item itself hands its project, not its type string, to
		// the build actions.
		if(pItem == items[0]) curSellection = new StructuredSelection(pPrjItem) ;
		String pType = (String)pItem.getData() ;

		// A failed settings read leaves a null node, which IDEProjectSettings is given as it is.
		XMLNode prjSettingsNode = null ;
		try{
			prjSettingsNode = IDEContent.getSettingNode(pPrjItem , IDEConstance.PRJ_SETTINGS_FILE) ;
		}catch(Exception e){
		}
		IDEProjectSettings settings = new IDEProjectSettings(prjSettingsNode) ;
		String webRoot = settings.getWebContentPath() ;
		String jspRoot = settings.getJspRootPath() ;
		String htmlJspRoot = settings.getHtmlJspPath() ;
		String kjavaJspRoot = settings.getKJavaJspPath() ;
		String wmlJspRoot = settings.getWmlJspPath() ;

		// Builds the HTML JSP root: with web content path WebContent, JSP root jsp and HTML path
		// html it is WebContent/jsp/html; with an empty HTML path it is WebContent/jsp.
		if(htmlJspRoot.length() > 0){
			htmlJspRoot = webRoot + "/" + jspRoot + "/" + htmlJspRoot ;
		}else{
			htmlJspRoot = webRoot + "/" + jspRoot ;
		}

		// The WML and KJava roots always append their segment, so an empty setting yields a path
		// ending in a slash, for example WebContent/jsp/.
		wmlJspRoot = webRoot + "/" + jspRoot + "/" + wmlJspRoot ;
		kjavaJspRoot = webRoot + "/" + jspRoot + "/" + kjavaJspRoot ;

		//对相关级数的菜单进行处理判断
		if("BL".equals(pType)){
			// Only folders and the type item itself are handled; for a selected file the inner
			// test fails and the method ends without refreshing anything.
			if(data != null && data instanceof IResource){
				//直接选择的是三级菜单，需要进行判断
				IResource resource = (IResource)data ;
				if(resource.getType() == IResource.FOLDER){
					//如果选择的是文件夹，则重新载入文件夹中的文件
					TreeItem[] childs = items[0].getItems() ;
					for(int i = 0 ; i < childs.length ; i++){
						childs[i].dispose();
					}
					// Files below the first level are listed with their extensions, as they were
					// at load time.
					loadFolderInfo(pPrjItem , items[0] , resource , new String[]{".mtx" , ".biz"} , mciTrxImage , null);
					// showItem scrolls to the type item rather than the refreshed folder.
					tree.showItem(pItem) ;
					return ;
				}
			}else if(items[0] == pItem){
				//如果选择的是二级菜单，需要刷新所有的信息
				TreeItem[] pItemChilds = pItem.getItems();
				for(int i = 0 ; i < pItemChilds.length ; i++){
					pItemChilds[i].dispose() ;
				}
				// loadDesignFile sets pItem's data to the MCITrxs folder, so the next line must
				// restore "BL"; otherwise later clicks would find no type string and show no menu.
				loadDesignFile(pPrjItem, pItem, "designFiles/MCITrxs", new String[]{".mtx" , ".biz"} , mciTrxImage , null);
				pItem.setData("BL") ;
				tree.showItem(pItem) ;
				return ;
			}
		}else if("html".equals(pType)){
			if(data != null && data instanceof IResource){
				IResource resource = (IResource)data ;
				if(resource.getType() == IResource.FOLDER){
					//如果选择的是文件夹，则需要判断所给定的匹配信息和图标信息
					TreeItem[] childs = items[0].getItems() ;
					for(int i = 0 ; i < childs.length ; i++){
						childs[i].dispose();
					}
					// Climbs to the item directly under the type item; its folder name decides the
					// file kind. designFiles/htmlTrxs yields "htmlTrxs" and gets .jtx and .mvc,
					// anything else counts as the JSP tree, so a JSP root whose last segment is
					// htmlTrxs would be listed as design files.
					TreeItem childItem = items[0] ;
					while(childItem.getParentItem() != pItem) childItem = childItem.getParentItem() ;
					IResource aResource = (IResource)childItem.getData() ;
					String resName = aResource.getName() ;
					if("htmlTrxs".equals(resName)){
						loadFolderInfo(pPrjItem , items[0] , resource , new String[]{".jtx" , ".mvc"} , htmlTrxImage , null) ;
					}else{
						// The JSP tree skips subfolders whose names occur in this list, such as
						// WEB-INF and CVS, by the same substring test that loadDesignFile uses.
						loadFolderInfo(pPrjItem , items[0] , resource , new String[]{".jsp"} , htmlTrxImage , "wml;kjava;WEB-INF;META-INF;theme;CVS;tellerClient;") ;
					}
					tree.showItem(items[0]);
					return ;
				}
			}else if(items[0] == pItem){
				//如果选择的是二级菜单，需要刷新所有的信息
				TreeItem[] pItemChilds = pItem.getItems();
				for(int i = 0 ; i < pItemChilds.length ; i++){
					pItemChilds[i].dispose() ;
				}
				// The type item keeps "html" as data here, because loadDesignFile writes the
				// folders into the two new child items, not into pItem.
				TreeItem designFileItem = new TreeItem(pItem , SWT.NONE) ;
				designFileItem.setText(Messages.getString("ECCIDEProjectPanel.businessLogic")) ;
				if(htmlTrxImage != null) designFileItem.setImage(htmlTrxImage) ;
				loadDesignFile(pPrjItem, designFileItem, "designFiles/htmlTrxs", new String[]{".jtx" , ".mvc"} , htmlTrxImage , null);
				TreeItem jspFileItem = new TreeItem(pItem , SWT.NONE) ;
				jspFileItem.setText(Messages.getString("ECCIDEProjectPanel.jspFiles"));
				if(htmlTrxImage != null) jspFileItem.setImage(htmlTrxImage) ;
				loadDesignFile(pPrjItem, jspFileItem, htmlJspRoot, new String[]{".jsp"} , htmlTrxImage , "wml;kjava;WEB-INF;META-INF;theme;CVS;tellerClient;") ;
				tree.showItem(pItem) ;
				return ;
			}
		}else if("wml".equals(pType)){
			if(data != null && data instanceof IResource){
				IResource resource = (IResource)data ;
				if(resource.getType() == IResource.FOLDER){
					//如果选择的是文件夹，则需要判断所给定的匹配信息和图标信息
					TreeItem[] childs = items[0].getItems() ;
					for(int i = 0 ; i < childs.length ; i++){
						childs[i].dispose();
					}
					TreeItem childItem = items[0] ;
					while(childItem.getParentItem() != pItem) childItem = childItem.getParentItem() ;
					IResource aResource = (IResource)childItem.getData() ;
					String resName = aResource.getName() ;
					// The design folder is named wmlTrxs; any other third-level folder is taken as
					// the WML JSP tree, listed without exclusions and with the HTML icon.
					if("wmlTrxs".equals(resName)){
						loadFolderInfo(pPrjItem , items[0] , resource , new String[]{".wtx"} , wapTrxImage , null) ;
					}else{
						loadFolderInfo(pPrjItem , items[0] , resource , new String[]{".jsp"} , htmlTrxImage , null);
					}
					tree.showItem(items[0]);
					return ;
				}
			}else if(items[0] == pItem){
				//如果选择的是二级菜单，需要刷新所有的信息
				TreeItem[] pItemChilds = pItem.getItems();
				for(int i = 0 ; i < pItemChilds.length ; i++){
					pItemChilds[i].dispose() ;
				}

				TreeItem wmlDesignFileItem = new TreeItem(pItem , SWT.NONE) ;
				wmlDesignFileItem.setText(Messages.getString("ECCIDEProjectPanel.businessLogic")) ;
				if(wapTrxImage != null) wmlDesignFileItem.setImage(wapTrxImage) ;
				loadDesignFile(pPrjItem, wmlDesignFileItem, "designFiles/wmlTrxs", new String[]{".wtx"} , wapTrxImage , null) ;

				TreeItem wmlJspFileItem = new TreeItem(pItem , SWT.NONE) ;
				wmlJspFileItem.setText(Messages.getString("ECCIDEProjectPanel.jspFiles")) ;
				if(htmlTrxImage != null) wmlJspFileItem.setImage(htmlTrxImage) ;
				// If wmlJspRoot names no existing folder, the JSP item stays empty and
				// loadDesignFile prints the error.
				loadDesignFile(pPrjItem, wmlJspFileItem, wmlJspRoot, new String[]{".jsp"} , htmlTrxImage , null) ;
				tree.showItem(pItem);
				return ;
			}
		}else if("kjava".equals(pType)){
			if(data != null && data instanceof IResource){
				IResource resource = (IResource)data ;
				if(resource.getType() == IResource.FOLDER){
					//如果选择的是文件夹，则需要判断所给定的匹配信息和图标信息
					TreeItem[] childs = items[0].getItems() ;
					for(int i = 0 ; i < childs.length ; i++){
						childs[i].dispose();
					}
					TreeItem childItem = items[0] ;
					while(childItem.getParentItem() != pItem) childItem = childItem.getParentItem() ;
					IResource aResource = (IResource)childItem.getData() ;
					String resName = aResource.getName() ;
					// The design folder is named kjavaTrxs; any other third-level folder is taken
					// as the KJava JSP tree.
					if("kjavaTrxs".equals(resName)){
						loadFolderInfo(pPrjItem , items[0] , resource , new String[]{".ktx"} , kjavaTrxImage , null) ;
					}else{
						loadFolderInfo(pPrjItem , items[0] , resource , new String[]{".jsp"} , htmlTrxImage , null);
					}
					tree.showItem(items[0]);
					return ;
				}
			}else if(items[0] == pItem){
				//如果选择的是二级菜单，需要刷新所有的信息
				TreeItem[] pItemChilds = pItem.getItems();
				for(int i = 0 ; i < pItemChilds.length ; i++){
					pItemChilds[i].dispose() ;
				}
				TreeItem kjavaDesignFileItem = new TreeItem(pItem , SWT.NONE) ;
				kjavaDesignFileItem.setText(Messages.getString("ECCIDEProjectPanel.businessLogic")) ;
				if(kjavaTrxImage != null) kjavaDesignFileItem.setImage(kjavaTrxImage) ;
				loadDesignFile(pPrjItem, kjavaDesignFileItem, "designFiles/kjavaTrxs", new String[]{".ktx"} , kjavaTrxImage , null) ;

				TreeItem kjavaJspFileItem = new TreeItem(pItem , SWT.NONE) ;
				kjavaJspFileItem.setText(Messages.getString("ECCIDEProjectPanel.jspFiles")) ;
				if(htmlTrxImage != null) kjavaJspFileItem.setImage(htmlTrxImage) ;
				// Same as for WML: a missing KJava JSP folder leaves this item empty.
				loadDesignFile(pPrjItem, kjavaJspFileItem, kjavaJspRoot, new String[]{".jsp"} , htmlTrxImage , null) ;
				tree.showItem(pItem);
				return ;
			}
		}else if("teller".equals(pType)){
			if(data != null && data instanceof IResource){
				//直接选择的是三级菜单，需要进行判断
				IResource resource = (IResource)data ;
				if(resource.getType() == IResource.FOLDER){
					//如果选择的是文件夹，则重新载入文件夹中的文件
					TreeItem[] childs = items[0].getItems() ;
					for(int i = 0 ; i < childs.length ; i++){
						childs[i].dispose();
					}
					// Teller folders list .ttx files only, with the teller icon.
					loadFolderInfo(pPrjItem , items[0] , resource , new String[]{".ttx"} , tellerTrxImage , null);
					tree.showItem(pItem) ;
					return ;
				}
			}else if(items[0] == pItem){
				//如果选择的是二级菜单，需要刷新所有的信息
				TreeItem[] pItemChilds = pItem.getItems();
				for(int i = 0 ; i < pItemChilds.length ; i++){
					pItemChilds[i].dispose() ;
				}
				// As with "BL", "teller" is restored right after loadDesignFile so this item keeps
				// the teller menu.
				loadDesignFile(pPrjItem, pItem, "designFiles/tellerTrxs", new String[]{".ttx"} , tellerTrxImage , null);
				pItem.setData("teller") ;
				tree.showItem(pItem) ;
				return ;
			}
		}else if("document".equals(pType)){
			if(data != null && data instanceof IResource){
				//直接选择的是三级菜单，需要进行判断
				IResource resource = (IResource)data ;
				if(resource.getType() == IResource.FOLDER){
					//如果选择的是文件夹，则重新载入文件夹中的文件
					TreeItem[] childs = items[0].getItems() ;
					for(int i = 0 ; i < childs.length ; i++){
						childs[i].dispose();
					}
					// Document folders list .doc files only, skipping subfolders whose names occur
					// in "templet;".
					loadFolderInfo(pPrjItem , items[0] , resource , new String[]{".doc"} , wordImage , "templet;");
					tree.showItem(pItem) ;
					return ;
				}
			}else if(items[0] == pItem){
				//如果选择的是二级菜单，需要刷新所有的信息
				TreeItem[] pItemChilds = pItem.getItems();
				for(int i = 0 ; i < pItemChilds.length ; i++){
					pItemChilds[i].dispose() ;
				}
				// This branch makes no showItem call, so the view is not scrolled after the
				// refresh.
				loadDesignFile(pPrjItem, pItem, "designFiles/documents", new String[]{".doc"} , wordImage , "templet;");
				// Restores "document" after loadDesignFile replaced it with the documents folder.
				pItem.setData("document") ;
				return ;
			}
		}
}

	final void importProjectSettings(){
		// Imports settings files for curSellection through the selectionChanged-then-run sequence.
		ImportSettingFilesAction action = new ImportSettingFilesAction() ;
		action.selectionChanged(null, this.curSellection);
		action.run((IAction)null);
	}

	public void dispose(){
		// Only defers to Composite; the workspace listener is removed by the dispose listener set
		// up in the constructor.
		super.dispose();
	}

	/**
	 * The empty override turns off SWT's subclassing check, which lets this class extend an SWT
	 * widget.
	 */
	protected void checkSubclass() {
	}

	/**
	 * @see ISelectionProvider#addSelectionChangedListener(ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// A listener added twice is stored twice and notified twice for each click.
		if (listeners == null)
			listeners = new ArrayList();
		listeners.add(listener);
	}

	/**
	 * @see ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		// Null until the first click on a single item.
		return curSellection;
	}

	/**
	 * @see ISelectionProvider#removeSelectionChangedListener(ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @see ISelectionProvider#setSelection(ISelection)
	 */
	public void setSelection(ISelection selection) {
	}

	/**
	 * Notifies all registered listeners of the current selection.
	 */
	private void fireSelectionChangedEvent() {
		// Nothing to do while no listener has ever registered.
		if (listeners == null)
			return;
			for (int i = 0; i < listeners.size(); i++) {
				ISelectionChangedListener listener = (ISelectionChangedListener) listeners.get(i);
				// Each listener gets its own event carrying this panel and the current
				// curSellection, in the order the listeners were added.
				listener.selectionChanged(new SelectionChangedEvent(this , curSellection));
			}
	}

	/**
	 * Any resource change anywhere in the workspace triggers a full reload of the tree, not just a
	 * change in one of the listed projects. Changes come on any thread, so the reload runs later
	 * on the UI thread.
	 */
	public void resourceChanged(IResourceChangeEvent arg0) {
		// Returns at once if the panel is already disposed, so a disposed widget is never asked
		// for its display.
		if(isDisposed()) return ;
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Checked again inside the runnable, because the panel can be disposed between the
				// change and the moment the UI thread runs it.
				if(!isDisposed()) reload() ;
			}
		});
	}

	/**
	 * Adds one item per application folder under designFiles; a subfolder counts only if it has a
	 * desc.xml that parses, whose root gives the label from its name attribute and the design
	 * folder from its id attribute.
	 */
	private void loadAppNodes(IProject prj , TreeItem pItem){
		try{
			IFolder folder = prj.getFolder("designFiles");
			// The presentation node holds the designFiles folder, not a type string, so
			// setActiveItem gives it and the items below it no context menu.
			pItem.setData(folder);
			IResource resources[] = folder.members();
			for(int i = 0 ; i < resources.length ; i++){
				IResource resource = resources[i] ;
				if(resource.getType() == IResource.FOLDER){
					IFolder childFolder = (IFolder)resource ;
					// findMember returns null when desc.xml is absent, so folders without one get
					// no application item.
					IResource descFile = childFolder.findMember("desc.xml") ;
					if(descFile != null){
						XMLNode aAppNode = loadXMLFile(descFile.getLocation().toOSString()) ;
						if(aAppNode != null){
							TreeItem appItem = new TreeItem(pItem, SWT.NONE);
							appItem.setText(aAppNode.getAttrValue("name")) ;
							// The item holds itself as data, which is neither a type string nor a
							// resource, so it gets no context menu and a double click ignores it.
							appItem.setData(appItem);
							appItem.setImage(this.taskTreeImage);
							// Example: a desc.xml whose root has id bank makes this application's
							// MVC item list designFiles/bank.
							this.loadAppPresentationNode(prj, appItem , aAppNode.getAttrValue("id")) ;
						}
					}
				}
			}
		}catch(Exception e){
		}
	}

	private XMLNode loadXMLFile(String fileName){
		// Parses a file into an XMLNode through XMLLoader with the element maker registered; any
		// failure returns null, which loadAppNodes treats as no application.
		try{
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker() );
			XMLNode node = (XMLNode)(xmlLoader.loadXMLFile(fileName));
			return node ;
		}catch(Exception e){
			return null ;
		}
	}

	private void loadEMPProjectInfo(IProject prj , TreeItem prjItem){
		// Fills a project item with four fixed children in this order: presentation, business
		// logic typed "BL", design documents typed "document", and settings. A null prjItem makes
		// a new root; an existing item is refilled, and the caller must have disposed its old
		// children first.
		TreeItem item = prjItem ;
		if(item == null){
			item = new TreeItem(tree, SWT.NONE);
			item.setText(prj.getName());
			item.setData(prj);
			if(prjImage != null) item.setImage(prjImage);
		}
		TreeItem presentationItem = new TreeItem(item, SWT.NONE) ;
		presentationItem.setText("表现逻辑") ;
		presentationItem.setImage(taskTreeImage) ;
		loadAppNodes(prj , presentationItem) ;

		TreeItem mciTrxDesignFileItem = new TreeItem(item, SWT.NONE);
		mciTrxDesignFileItem.setText(Messages.getString("ECCIDEProjectPanel.businessLogic"));
		if(mciTrxImage != null) mciTrxDesignFileItem.setImage(mciTrxImage);
		// The type string is set after loadDesignFile, which would otherwise overwrite it with the
		// MCITrxs folder.
		this.loadDesignFile(prj,mciTrxDesignFileItem, "designFiles/MCITrxs" , new String[]{".mtx" , ".biz"} , mciTrxImage , null) ;
		mciTrxDesignFileItem.setData("BL") ;

		TreeItem documentItem = new TreeItem(item, SWT.NONE);
		documentItem.setText(Messages.getString("ECCIDEProjectPanel.designDocument"));
		if(wordImage != null) documentItem.setImage(wordImage);
		// Here the exclusion is "templet" without the semicolon; under the substring test a folder
		// named templet, or any name found inside that word, is left out.
		this.loadDesignFile(prj , documentItem, "designFiles/documents", new String[]{".doc"},wordImage , "templet") ;
		documentItem.setData("document") ;

		try{
			// The settings item holds the ECCMCIProject.xml file and no type string, so it gets no
			// context menu, and a double click opens it in the settings editor.
			IResource mciPrjSetting = prj.getFile("ECCMCIProject.xml");
			TreeItem itemPrjSetting = new TreeItem(item, SWT.NONE);
			if(prjImage != null){
				itemPrjSetting.setImage(prjImage);
			}
			itemPrjSetting.setText(Messages.getString("ECCIDEProjectPanel.prjSettings"));
			itemPrjSetting.setData(mciPrjSetting);
		}catch(Exception e){
		}
	}

	private void loadAppPresentationNode(IProject prj , TreeItem pItem, String appid){
		// Gives an application item two children: its MVC design files from designFiles/<appid>
		// and the HTML JSP tree taken from the project settings.
		TreeItem designFileItem = new TreeItem(pItem , SWT.NONE) ;
		designFileItem.setText("MVC控制逻辑");
		if(htmlTrxImage != null) designFileItem.setImage(htmlTrxImage) ;
		this.loadDesignFile(prj, designFileItem, "designFiles/"+appid , new String[]{".jtx" , ".mvc"} , htmlTrxImage , null) ;
		TreeItem jspFileItem = new TreeItem(pItem , SWT.NONE);
		jspFileItem.setText(Messages.getString("ECCIDEProjectPanel.jspFiles"));
		if(htmlTrxImage != null) jspFileItem.setImage(htmlTrxImage) ;
		XMLNode prjSettingsNode = null ;
		try{
			prjSettingsNode = IDEContent.getSettingNode(prj , IDEConstance.PRJ_SETTINGS_FILE) ;
		}catch(Exception e){
		}
		IDEProjectSettings settings = new IDEProjectSettings(prjSettingsNode) ;
		String webRoot = settings.getWebContentPath() ;
		String jspRoot = settings.getJspRootPath() ;
		String htmlJspRoot = settings.getHtmlJspPath() ;
		// Every application of a project gets the same JSP folder, since this path depends only on
		// the settings and not on appid.
		if(htmlJspRoot.length() > 0){
			htmlJspRoot = webRoot + "/" + jspRoot + "/" + htmlJspRoot ;
		}else{
			htmlJspRoot = webRoot + "/" + jspRoot ;
		}
		this.loadDesignFile(prj, jspFileItem, htmlJspRoot , new String[]{".jsp"} , htmlTrxImage , "wml;kjava;WEB-INF;META-INF;theme;CVS;tellerClient;");
	}

}

/*
 * Shows each workspace project that has an ECCMCIProject.xml at its root as a tree of design-file
 * categories: MCI business logic, HTML, WML, KJava and teller transactions, design documents and
 * the settings file. It also drives the plugin's creation wizards, build actions and settings
 * dialog from context menus on that tree. loadEMPProjectInfo fills a project's branch by reading
 * its settings to find the JSP folders, then calls loadDesignFile and loadFolderInfo to list
 * folders and matching files. A single click runs setActiveItem, which stores the item's data in
 * curSellection, notifies selection listeners and picks a context menu from the String tag on the
 * item's category node; a double click opens the file in an editor chosen by its extension. The
 * menu handlers pass curSellection to wizards and actions, and refreshCurrentSelection rebuilds
 * only the branch under the selected item. Images are created once in loadIcons, shared by menu
 * items and tree items, and released in dispose.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.ide.plugin.properties.ProjectPropertyPanel;
import com.obmerex.ide.plugin.wizards.NewHtmlLayoutWizard;
import com.obmerex.ide.plugin.wizards.NewHtmlTaskInfoWizard;
import com.obmerex.ide.plugin.wizards.NewHtmlTransactionWizard;
import com.obmerex.ide.plugin.wizards.NewKJavaTransactionWizard;
import com.obmerex.ide.plugin.wizards.NewMCIActionComponentWizard;
import com.obmerex.ide.plugin.wizards.NewMCIServiceComponentWizard;
import com.obmerex.ide.plugin.wizards.NewMCITransactionWizard;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
 * Acts as an ISelectionProvider so other workbench parts can follow what is picked in the tree. It
 * also registers itself as a workspace resource listener when the tree is loaded.
 */
public class ECCIDEProjectPanel extends Composite implements
		ISelectionProvider, IResourceChangeListener {

	/**
	 * The one tree of the panel, with one root item per qualifying project. Item data is an
	 * IProject for roots, a String tag for category nodes, and an IResource for folders, files and
	 * the settings file.
	 */
	private Tree tree;
	/**
	 * Context menu for project roots; setActiveItem installs it when the selected item's data is
	 * an IProject.
	 */
	private Menu prjMenu;
	/**
	 * Context menu for every item inside the category tagged "BL", the category node included.
	 */
	private Menu mciMenu;
	/**
	 * Context menu for every item under the category tagged "html".
	 */
	private Menu htmlMenu;
	/**
	 * Context menu for every item under the category tagged "wml".
	 */
	private Menu wmlMenu;
	/**
	 * Context menu for every item under the category tagged "kjava".
	 */
	private Menu kjavaMenu;
	/**
	 * Context menu for every item under the category tagged "teller".
	 */
	private Menu tellerMenu;
	/**
	 * Context menu for the design document category; it only offers a refresh.
	 */
	private Menu documentMenu;
	/**
	 * Shared selection state that wizards, build actions, the properties dialog and selection
	 * listeners all read. It is null until the first single-item click. It then holds the clicked
	 * item's data, except that selecting a category node itself swaps in the owning project.
	 */
	private StructuredSelection curSellection;

	// Image buffers ...
	private Image folderImage;
	/**
	 * Each image is created in loadIcons and disposed in dispose. A field stays null when its icon
	 * could not be loaded, which is why every use of these images is guarded by a null check.
	 */
	private Image prjImage;
	private Image mciTrxImage;
	private Image htmlTrxImage;
	private Image kjavaTrxImage;
	private Image wapTrxImage;
	private Image tellerTrxImage;
	private Image layoutImage;
	private Image taskTreeImage;
	private Image wordImage;
	private Image importImage;
	private Image refreshImage;
	private Image runtimeImage;

	/**
	 * Raw list of ISelectionChangedListener objects, created on the first
	 * addSelectionChangedListener call; null means no listener was ever added.
	 */
	private List listeners;

	/**
	 * Builds the panel in a fixed order: the grid layout, then the tree and its listeners, then
	 * initialize. initialize needs the tree to exist, because the menus are created on it and the
	 * project items are added to it.
	 */
	public ECCIDEProjectPanel(Composite parent, int style) {
		super(parent, style);
		//
		setLayout(new GridLayout());
		//
		new Image(null, ECCIDEPlugin
				.getFile("icons/refresh.gif")).dispose();
		//
		tree = new Tree(this, SWT.BORDER);
		// A plain selection sets the active item and its context menu. A default selection (double
		// click or Enter) opens the selected file in an editor.
		tree.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				openSelectedResource();
			}

			public void widgetSelected(SelectionEvent e) {
				setActiveItem();
			}
		});
		//
		tree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		initialize();
	}

	/**
	 * Drops every item and rebuilds the whole tree from the workspace, unlike
	 * refreshCurrentSelection which rebuilds one branch. Menus, images and curSellection are left
	 * as they are.
	 */
	public void reload() {
		tree.removeAll();
		loadProjectTreeInfo();
	}

	/**
	 * Icons must be loaded before the menus and tree items are built, since both attach an image
	 * only when its field is non-null. With this order swapped, every item would be created
	 * without an icon.
	 */
	private void initialize() {
		this.loadIcons();
		this.initializeMenu();
		this.loadProjectTreeInfo();
	}

	/**
	 * Adds a root item only for projects with ECCMCIProject.xml at their root; other projects are
	 * skipped without notice. It also registers this panel as a workspace resource change
	 * listener, which dispose removes again.
	 */
	private void loadProjectTreeInfo() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.addResourceChangeListener(this);
		IProject[] projects = workspace.getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject prj = projects[i];
			IFile file = prj.getFile("ECCMCIProject.xml");
			if ((file == null) || (file.exists() == false)) {
				// IF Not Exsits ..
				continue;
			}
			// Passing null as the item makes loadEMPProjectInfo create the root item itself.
			this.loadEMPProjectInfo(prj, null);
		}
	}

	/**
	 * Init the menu
	 * 
	 */
	private void initializeMenu() {
		// Builds all seven context menus once. Each is created on the tree, but a menu becomes
		// active only when setActiveItem hands it to tree.setMenu, so at most one is in use at a
		// time. Menu items report clicks through widgetSelected, which is why every
		// widgetDefaultSelected body is left empty.
		prjMenu = new Menu(tree);
		// Cascade item whose submenu lists the creation wizards. From the project menu every one
		// of them is initialised with curSellection, which here holds the selected project.
		MenuItem newMenuItem = new MenuItem(prjMenu, SWT.CASCADE);
		newMenuItem.setText(Messages.getString("ECCIDEProjectPanel.new"));
		// ----------
		// New Menu
		// ----------
		Menu newSubMenu = new Menu(newMenuItem);
		newMenuItem.setMenu(newSubMenu);
		// ------------------
		// New Business Logic Menu Item
		// ------------------
		MenuItem newBusinessLogicItem = new MenuItem(newSubMenu, SWT.NONE);
		// Opens the same MCI transaction wizard as the create entry of the BL category menu.
		newBusinessLogicItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewBusinessLogic();
			}
		});
		newBusinessLogicItem.setText(Messages
				.getString("ECCIDEProjectPanel.businessLogic")); //$NON-NLS-1$
		if (mciTrxImage != null) {
			newBusinessLogicItem.setImage(mciTrxImage);
		}
		// -------------------
		// Action Bean Menu Item
		// -------------------
		MenuItem actionBeanMenuItem = new MenuItem(newSubMenu, SWT.NONE);
		// The MCI action and service component wizards are offered only in this project submenu;
		// no category menu calls them.
		actionBeanMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewActionBean();
			}
		});
		actionBeanMenuItem
				.setText(Messages.getString("ECCIDEProjectPanel.actionBean")); //$NON-NLS-1$
		// -------------------
		// Service Bean Menu Item
		// -------------------
		MenuItem serviceBeanMenuItem = new MenuItem(newSubMenu, SWT.NONE);
		serviceBeanMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewServiceBean();
			}
		});
		serviceBeanMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.serviceBean")); //$NON-NLS-1$
		// -------------------
		// Separator Menu Item
		// -------------------
		new MenuItem(newSubMenu, SWT.SEPARATOR);
		// -----------------------
		// Business Logic for html
		// -----------------------
		MenuItem htmlBusinessLogicMenuItem = new MenuItem(newSubMenu, SWT.NONE);
		// The HTML group has three creators: transaction, layout and task menu. All three are
		// repeated on the HTML category menu.
		htmlBusinessLogicMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewHtmlBusinessLogic();
			}
		});
		htmlBusinessLogicMenuItem.setText(Messages.getString(
				"ECCIDEProjectPanel.htmlCltBusinessLogic")); //$NON-NLS-1$
		if (htmlTrxImage != null) {
			htmlBusinessLogicMenuItem.setImage(htmlTrxImage);
		}
		// ---------------------
		// Layout Menu Item
		// ---------------------
		MenuItem htmlLayoutMenuItem = new MenuItem(newSubMenu, SWT.NONE);
		htmlLayoutMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewHtmlLayout();
			}
		});
		htmlLayoutMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.htmlLayout")); //$NON-NLS-1$
		if (layoutImage != null) {
			htmlLayoutMenuItem.setImage(layoutImage);
		}
		// --------------------
		// Html Task Menu
		// --------------------
		MenuItem htmltaskmenuMenuItem = new MenuItem(newSubMenu, SWT.NONE);
		htmltaskmenuMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewHtmlTaskMenu();
			}
		});
		htmltaskmenuMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.htmlTaskMenu")); //$NON-NLS-1$
		if (taskTreeImage != null) {
			htmltaskmenuMenuItem.setImage(taskTreeImage);
		}
		// -------------------
		// Separator Menu Item
		// -------------------
		new MenuItem(newSubMenu, SWT.SEPARATOR);
		// -------------------------
		// Business Logic for Wireless
		// -------------------------
		MenuItem wmlBusinessLogicMenuItem = new MenuItem(newSubMenu, SWT.NONE);
		// Creator for WML transactions, repeated on the WML category menu.
		wmlBusinessLogicMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewWmlBusinessLogic();
			}
		});
		wmlBusinessLogicMenuItem.setText(Messages.getString(
				"ECCIDEProjectPanel.wmlCltBusinessLogic")); //$NON-NLS-1$
		if (wapTrxImage != null) {
			wmlBusinessLogicMenuItem.setImage(wapTrxImage);
		}
		// -------------------
		// Separator Menu Item
		// -------------------
		new MenuItem(newSubMenu, SWT.SEPARATOR);
		// -----------------------
		// Business Logic for KJava
		// -----------------------
		MenuItem kjavaBusinessLogicMenuItem = new MenuItem(newSubMenu, SWT.NONE);
		// Creator for KJava transactions, repeated on the KJava category menu.
		kjavaBusinessLogicMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewKJavaBusinessLogic();
			}
		});
		kjavaBusinessLogicMenuItem.setText(Messages.getString(
				"ECCIDEProjectPanel.kjavaCltBusinessLogic")); //$NON-NLS-1$
		if (kjavaTrxImage != null) {
			kjavaBusinessLogicMenuItem.setImage(kjavaTrxImage);
		}
		// -------------------
		// Separator Menu Item
		// -------------------
		new MenuItem(newSubMenu, SWT.SEPARATOR);
		// ------------------------
		// Business Logic for Tellers
		// ------------------------
		MenuItem tellerBusinessLogicMenuItem = new MenuItem(newSubMenu, SWT.NONE);
		// Creator for teller transactions, repeated on the teller category menu.
		tellerBusinessLogicMenuItem
				.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						// Do Nothig ...
					}

					public void widgetSelected(SelectionEvent e) {
						createNewTellerBusinessLogic();
					}
				});
		tellerBusinessLogicMenuItem.setText(Messages.getString(
				"ECCIDEProjectPanel.tellerCltBusinessLogic")); //$NON-NLS-1$
		if (tellerTrxImage != null) {
			tellerBusinessLogicMenuItem.setImage(tellerTrxImage);
		}
		// ---------------------
		// Build Menu
		// ---------------------
		MenuItem buildMenuItem = new MenuItem(prjMenu, SWT.CASCADE);
		buildMenuItem.setText(Messages.getString("ECCIDEProjectPanel.build")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildMenuItem.setImage(runtimeImage);
		}
		// -----------------
		// Build Sub Menu
		// -----------------
		Menu buildSubMenu = new Menu(buildMenuItem);
		buildMenuItem.setMenu(buildSubMenu);
		// ----------------------------
		// Build Project for Business Logic
		// ----------------------------
		MenuItem projectSettingsMenuItem = new MenuItem(buildSubMenu, SWT.NONE);
		// Runs the MCI project build on the project in curSellection.
		projectSettingsMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildProjectSettings();
			}
		});
		projectSettingsMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.projectSettings")); //$NON-NLS-1$
		// ---------------------
		// Build All Business Logic 
		// ---------------------------
		MenuItem allBusinessLogicMenuItem = new MenuItem(buildSubMenu, SWT.NONE);
		// Builds every MCI transaction of the project; the same handler is reachable from the BL
		// category menu.
		allBusinessLogicMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildAllBusinessLogic();
			}
		});
		allBusinessLogicMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.allBusinessLogic")); //$NON-NLS-1$
		if (mciTrxImage != null) {
			allBusinessLogicMenuItem.setImage(mciTrxImage);
		}
		// ---------------------
		// Build Project Document
		// ---------------------
		MenuItem projectDocumentMenuItem = new MenuItem(buildSubMenu, SWT.NONE);
		// Generates the project-level design document through BuildMCIProjectDesignDocumentAction.
		projectDocumentMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildProjectDocument();
			}
		});
		projectDocumentMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.projectDocument")); //$NON-NLS-1$
		if (wordImage != null) {
			projectDocumentMenuItem.setImage(wordImage);
		}
		// ---------------------------
		// Separator Menu Item
		// ---------------------------
		new MenuItem(buildSubMenu, SWT.SEPARATOR);
		// ---------------------------
		// Build Teller Client Project Setting
		// ---------------------------
		MenuItem tellerClientProjectMenuItem = new MenuItem(buildSubMenu,
				SWT.NONE);
		// Runs the teller client project build on the selected project.
		tellerClientProjectMenuItem
				.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						// Do Nothig ...
					}

					public void widgetSelected(SelectionEvent e) {
						buildTellerProjectSettings();
					}
				});
		tellerClientProjectMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.tellerCltPrjSettings")); //$NON-NLS-1$
		// ----------------------------
		// Build Teller Client Project Document
		// ----------------------------
		MenuItem tellerClientDocumentMenuItem = new MenuItem(buildSubMenu,
				SWT.NONE);
		tellerClientDocumentMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.tellerCltPrjDocument")); //$NON-NLS-1$
		if (wordImage != null) {
			tellerClientDocumentMenuItem.setImage(wordImage);
		}
		// ----------------------------
		// Build All Teller Business Logic
		// ----------------------------
		MenuItem allTellerClientMenuItem = new MenuItem(buildSubMenu,
				SWT.NONE);
		// Builds all teller transactions of the selected project.
		allTellerClientMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildAllTellerBusinessLogic();
			}
		});
		allTellerClientMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.allTellerCltLogic")); //$NON-NLS-1$
		if (tellerTrxImage != null) {
			allTellerClientMenuItem.setImage(tellerTrxImage);
		}
		// ---------------------------
		// Separator Menu Item
		// ---------------------------
		new MenuItem(buildSubMenu, SWT.SEPARATOR);
		// ----------------------------
		// Build All HTML Business Logic
		// ----------------------------
		MenuItem allHtmlBusinessMenuItem = new MenuItem(buildSubMenu, SWT.NONE);
		// These build-all entries repeat the ones on the category menus; from the project menu
		// they always receive the project itself.
		allHtmlBusinessMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildAllHtmlBusinessLogic();
			}
		});
		allHtmlBusinessMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.allHtmlCltLogic")); //$NON-NLS-1$
		if (htmlTrxImage != null) {
			allHtmlBusinessMenuItem.setImage(htmlTrxImage);
		}
		// ---------------------------
		// Build All WML Business Logic
		// ---------------------------
		MenuItem allWmlBusinessMenuItem = new MenuItem(buildSubMenu, SWT.NONE);
		allWmlBusinessMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildAllWmlBusinessLogic();
			}
		});
		allWmlBusinessMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.allWMLCltLogic")); //$NON-NLS-1$
		if (wapTrxImage != null) {
			allWmlBusinessMenuItem.setImage(wapTrxImage);
		}
		// -----------------------------
		// Build All KJava Business Logic
		// -----------------------------
		MenuItem allKjavaBusinessMenuItem = new MenuItem(buildSubMenu, SWT.NONE);
		allKjavaBusinessMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildAllKJavaBusinessLogic();
			}
		});
		allKjavaBusinessMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.allKJavaCltLogic")); //$NON-NLS-1$
		if (kjavaTrxImage != null) {
			allKjavaBusinessMenuItem.setImage(kjavaTrxImage);
		}
		// ---------------
		// Separator Menu Item
		// ---------------
		new MenuItem(prjMenu, SWT.SEPARATOR);
		// --------------------
		// Refresh Project Settings
		// --------------------
		MenuItem refreshMenuItem = new MenuItem(prjMenu, SWT.NONE);
		// Refresh Settings runs RefreshSettingsAction on the project. The Refresh item further
		// down only rebuilds the project's tree branch from disk.
		refreshMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				reloadProjectSettings();
			}
		});
		refreshMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.refreshSettings")); //$NON-NLS-1$
		if (refreshImage != null) {
			refreshMenuItem.setImage(refreshImage);
		}
		// -----------------
		// Import Project Settings
		// -----------------
		MenuItem importMenuItem = new MenuItem(prjMenu, SWT.NONE);
		// Runs ImportSettingFilesAction with the project as its selection.
		importMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				importProjectSettings();
			}
		});
		importMenuItem.setText(Messages.getString("ECCIDEProjectPanel.import")); //$NON-NLS-1$
		if (importImage != null) {
			importMenuItem.setImage(importImage);
		}
		// ----------------
		// Refresh Project
		// ----------------
		MenuItem refreshPrjMenuItem = new MenuItem(prjMenu, SWT.NONE);
		// For a project root, refreshCurrentSelection disposes all of the root's children and
		// reloads them through loadEMPProjectInfo.
		refreshPrjMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				refreshCurrentSelection();
			}
		});
		refreshPrjMenuItem
				.setText(Messages.getString("ECCIDEProjectPanel.refresh")); //$NON-NLS-1$
		if (refreshImage != null) {
			refreshPrjMenuItem.setImage(refreshImage);
		}
		// ---------------
		// Separator Menu Item
		// ---------------
		new MenuItem(prjMenu, SWT.SEPARATOR);
		// ---------------
		// Properties Menu Item
		// ---------------
		MenuItem propertiesMenuItem = new MenuItem(prjMenu, SWT.NONE);
		// Opens the modal settings dialog. showProjectProperties casts curSellection to IProject,
		// which holds here because this menu is installed only for items whose data is an
		// IProject.
		propertiesMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				showProjectProperties();
			}
		});
		propertiesMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.properties")); //$NON-NLS-1$
		// -----------------
		// MCI Business Logic
		// -----------------
		mciMenu = new Menu(tree);
		// -----------------
		// Add New Business Logic
		// Menu Item
		// -----------------
		MenuItem addNewBusinessMenuItem = new MenuItem(mciMenu, SWT.NONE);
		// On the BL menu, create and build-all act on the project when the category node is
		// selected. Build and document go ahead only for a selected .mtx file.
		addNewBusinessMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewBusinessLogic();
			}
		});
		addNewBusinessMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.createNewBusinessLogic")); //$NON-NLS-1$
		if (mciTrxImage != null) {
			addNewBusinessMenuItem.setImage(mciTrxImage);
		}
		// --------------
		// Build All Business Logic
		// --------------
		MenuItem buildAllBusinessMenuItem = new MenuItem(mciMenu, SWT.NONE);
		// The build-all action receives either the project, when the category node is selected, or
		// the selected folder or file.
		buildAllBusinessMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildAllBusinessLogic();
			}
		});
		buildAllBusinessMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildAllBusinessLogic")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildAllBusinessMenuItem.setImage(runtimeImage);
		}
		// --------------
		// Separator Menu Item
		// --------------
		new MenuItem(mciMenu, SWT.SEPARATOR);
		// ------------------
		// Build Business Logic
		// ------------------
		MenuItem buildBusinessLogicMenuItem = new MenuItem(mciMenu, SWT.NONE);
		// buildTheBusinessLogic returns without building unless the selection is a file ending in
		// .mtx. A .biz file or a folder selection does nothing.
		buildBusinessLogicMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildTheBusinessLogic();
			}
		});
		buildBusinessLogicMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildTheBusinessLogic")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildBusinessLogicMenuItem.setImage(runtimeImage);
		}
		// ---------------------------
		// Build Business Logic Document
		// ---------------------------
		MenuItem buildBusinessLogicDocumentMenuItem = new MenuItem(mciMenu,
				SWT.NONE);
		buildBusinessLogicDocumentMenuItem
				.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						// Do Nothig ...
					}

					public void widgetSelected(SelectionEvent e) {
						// Same .mtx guard as the build above, then runs the design document action
						// for that transaction.
						buildTheBusinessLogicDocument();
					}
				});
		buildBusinessLogicDocumentMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildTheBusinessLogicDocument")); //$NON-NLS-1$
		if (wordImage != null) {
			buildBusinessLogicDocumentMenuItem.setImage(wordImage);
		}
		// -----------------------
		// MCI Business Logic Menu
		// Separator
		// -----------------------
		new MenuItem(mciMenu, SWT.SEPARATOR);
		// --------------
		// Refresh others
		// --------------
		MenuItem refreshMciMenuItem = new MenuItem(mciMenu, SWT.NONE);
		// For the BL node or one of its folders, refresh reloads the listing of .mtx and .biz
		// files.
		refreshMciMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				refreshCurrentSelection();
			}
		});
		refreshMciMenuItem
				.setText(Messages.getString("ECCIDEProjectPanel.refresh")); //$NON-NLS-1$
		if (refreshImage != null) {
			refreshMciMenuItem.setImage(refreshImage);
		}
		// ----------------
		// HTML Business
		// ----------------
		htmlMenu = new Menu(tree);
		// --------------------
		// Add New Html Business
		// --------------------
		MenuItem addNewHtmlMenuItem = new MenuItem(htmlMenu, SWT.NONE);
		// The HTML category menu repeats the three HTML creators from the project's New submenu.
		addNewHtmlMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewHtmlBusinessLogic();
			}
		});
		addNewHtmlMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.createNewHtmlBusinessLogic")); //$NON-NLS-1$
		if (htmlTrxImage != null) {
			addNewHtmlMenuItem.setImage(htmlTrxImage);
		}
		// ---------------
		// Add a new layout
		// ---------------
		MenuItem addNewHtmlLayoutMenuItem = new MenuItem(htmlMenu, SWT.NONE);
		addNewHtmlLayoutMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewHtmlLayout();
			}
		});
		addNewHtmlLayoutMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.createNewHtmlLayout")); //$NON-NLS-1$
		if (layoutImage != null) {
			addNewHtmlLayoutMenuItem.setImage(layoutImage);
		}
		// -----------------
		// Create a new task tree
		// -----------------
		MenuItem createNewHtmlMenuItem = new MenuItem(htmlMenu, SWT.NONE);
		createNewHtmlMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewHtmlTaskMenu();
			}
		});
		createNewHtmlMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.createNewHtmlTasktree")); //$NON-NLS-1$
		if (taskTreeImage != null) {
			createNewHtmlMenuItem.setImage(taskTreeImage);
		}
		// -----------------------------
		// <SEPARATOR>
		// -----------------------------
		new MenuItem(htmlMenu, SWT.SEPARATOR);
		// ---------------------------------
		// Build All Html Business
		// ---------------------------------
		MenuItem buildAllHtmlMenuItem = new MenuItem(htmlMenu, SWT.NONE);
		// Build-all receives the project when the HTML node itself is selected, and otherwise the
		// selected sub-node's folder or file.
		buildAllHtmlMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildAllHtmlBusinessLogic();
			}
		});
		buildAllHtmlMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildAllHtmlBusinessLogic")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildAllHtmlMenuItem.setImage(runtimeImage);
		}
		// -----------------------------
		// <SEPARATOR>
		// -----------------------------
		new MenuItem(htmlMenu, SWT.SEPARATOR);
		// ---------------------------------
		// Build Html Business
		// ---------------------------------
		MenuItem buildTheHtmlMenuItem = new MenuItem(htmlMenu, SWT.NONE);
		// Build and document act only on a selected .jtx file. The .mvc files and JSPs listed in
		// the same category are ignored by both.
		buildTheHtmlMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildTheHtmlBusinessLogic();
			}
		});
		buildTheHtmlMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildTheHtmlBusinessLogic")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildTheHtmlMenuItem.setImage(runtimeImage);
		}
		// --------------------------------------
		// Build The Html Business Logic Document
		// --------------------------------------
		MenuItem buildTheLogicMenuItem = new MenuItem(htmlMenu, SWT.NONE);
		buildTheLogicMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildTheHtmlBusinessLogicDocument();
			}
		});
		buildTheLogicMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildTheHtmlBusinessLogicDocument")); //$NON-NLS-1$
		if (wordImage != null) {
			buildTheLogicMenuItem.setImage(wordImage);
		}
		// --------------------------------------
		// <SEPARATOR>
		// --------------------------------------
		new MenuItem(htmlMenu, SWT.SEPARATOR);
		// ---------------------------------------
		// Refresh others
		// ---------------------------------------
		MenuItem refreshHtmlMenuItem = new MenuItem(htmlMenu, SWT.NONE);
		// Reloads the selected HTML folder, or the whole HTML category when its node is selected.
		refreshHtmlMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				refreshCurrentSelection();
			}
		});
		refreshHtmlMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.refresh")); //$NON-NLS-1$
		if (refreshImage != null) {
			refreshHtmlMenuItem.setImage(refreshImage);
		}
		// ----------------
		// Wml Business Logic
		// ----------------
		wmlMenu = new Menu(tree);
		// -------------------
		// Creat New Wml Business Logic
		// -------------------
		MenuItem createNewWmlMenuItem = new MenuItem(wmlMenu, SWT.NONE);
		// The WML category menu offers the WML transaction wizard and the WML builds.
		createNewWmlMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewWmlBusinessLogic();
			}
		});
		createNewWmlMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.createNewWMLBusinessLogic")); //$NON-NLS-1$
		if (wapTrxImage != null) {
			createNewWmlMenuItem.setImage(wapTrxImage);
		}
		// -------------------------------
		// Build All Wml Business Logic
		// -------------------------------
		MenuItem buildAllWmlMenuItem = new MenuItem(wmlMenu, SWT.NONE);
		buildAllWmlMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildAllWmlBusinessLogic();
			}
		});
		buildAllWmlMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildAllWMLBusinessLogic")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildAllWmlMenuItem.setImage(runtimeImage);
		}
		// ----------------
		// <SEPARATOR>
		// ----------------
		new MenuItem(wmlMenu, SWT.SEPARATOR);
		// ---------------------------------
		// Build Wml Business Logic
		// ---------------------------------
		MenuItem buildTheWmlMenuItem = new MenuItem(wmlMenu, SWT.NONE);
		// Only a selected .wtx file is built; a JSP selected in the same category is ignored.
		buildTheWmlMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildTheWmlBusinessLogic();
			}
		});
		buildTheWmlMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildTheWMLBusinessLogic")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildTheWmlMenuItem.setImage(runtimeImage);
		}
		// ---------------------------------
		// Build Wml Bus-Logic Document
		// ---------------------------------
		MenuItem buildTheWmlDocumentMenuItem = new MenuItem(wmlMenu, SWT.NONE);
		buildTheWmlDocumentMenuItem
				.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						// Do Nothig ...
					}

					public void widgetSelected(SelectionEvent e) {
						buildTheWmlBusinessLogicDocument();
					}
				});
		buildTheWmlDocumentMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildTheWMLBusinessLogicDocument")); //$NON-NLS-1$
		if (wordImage != null) {
			buildTheWmlDocumentMenuItem.setImage(wordImage);
		}
		// ------------------
		// Refresh others
		// ------------------
		new MenuItem(wmlMenu, SWT.SEPARATOR);
		// Refresh for the WML category: a folder reloads its contents, and the category node
		// rebuilds both of its sub-nodes.
		MenuItem refreshWmlMenuItem = new MenuItem(wmlMenu, SWT.NONE);
		refreshWmlMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				refreshCurrentSelection();
			}
		});
		refreshWmlMenuItem
				.setText(Messages.getString("ECCIDEProjectPanel.refresh")); //$NON-NLS-1$
		if (refreshImage != null) {
			refreshWmlMenuItem.setImage(refreshImage);
		}
		// ------------------
		// Kjava Business Logic
		// ------------------
		kjavaMenu = new Menu(tree);
		// -------------------
		// Creat New Kjava Business Logic
		// -------------------
		MenuItem createNewKjavaMenuItem = new MenuItem(kjavaMenu, SWT.NONE);
		// The KJava category menu mirrors the WML one with KJava wizards and actions.
		createNewKjavaMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewKJavaBusinessLogic();
			}
		});
		createNewKjavaMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.createNewKJavaBusinessLogic")); //$NON-NLS-1$
		if (kjavaTrxImage != null) {
			createNewKjavaMenuItem.setImage(kjavaTrxImage);
		}
		// -------------------------------
		// Build All Kjava Business Logic
		// -------------------------------
		MenuItem buildAllKjavaMenuItem = new MenuItem(kjavaMenu, SWT.NONE);
		buildAllKjavaMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildAllKJavaBusinessLogic();
			}
		});
		buildAllKjavaMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildAllKJavaBusinessLogic")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildAllKjavaMenuItem.setImage(runtimeImage);
		}
		// ----------------
		// <SEPARATOR>
		// ----------------
		new MenuItem(kjavaMenu, SWT.SEPARATOR);
		// ---------------------------------
		// Build Kjava Business Logic
		// ---------------------------------
		MenuItem buildTheKjavaMenuItem = new MenuItem(kjavaMenu, SWT.NONE);
		// Only a selected .ktx file is built; other selections return at once.
		buildTheKjavaMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildTheKJavaBusinessLogic();
			}
		});
		buildTheKjavaMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildTheKJavaBusinessLogic")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildTheKjavaMenuItem.setImage(runtimeImage);
		}
		// ---------------------------------
		// Build Kjava Bus-Logic Document
		// ---------------------------------
		MenuItem buildTheKjavaDocumentMenuItem = new MenuItem(kjavaMenu,
				SWT.NONE);
		buildTheKjavaDocumentMenuItem
				.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						// Do Nothig ...
					}

					public void widgetSelected(SelectionEvent e) {
						buildTheKJavaBusinessLogicDocument();
					}
				});
		buildTheKjavaDocumentMenuItem
				.setText(Messages
						.getString("ECCIDEProjectPanel.buildTheKJavaBusinessLogicDocument")); //$NON-NLS-1$
		if (wordImage != null) {
			buildTheKjavaDocumentMenuItem.setImage(wordImage);
		}
		// ------------------
		// Refresh others
		// ------------------
		new MenuItem(kjavaMenu, SWT.SEPARATOR);
		// Refresh for the KJava category follows the same rules as the WML one.
		MenuItem refreshKjavaMenuItem = new MenuItem(kjavaMenu, SWT.NONE);
		refreshKjavaMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				refreshCurrentSelection();
			}
		});
		refreshKjavaMenuItem
				.setText(Messages.getString("ECCIDEProjectPanel.refresh")); //$NON-NLS-1$
		if (refreshImage != null) {
			refreshKjavaMenuItem.setImage(refreshImage);
		}
		// ----------------------
		// Teller Business Logic
		// ----------------------
		tellerMenu = new Menu(tree);
		// -----------------------
		// Creat New Teller Business Logic
		// -----------------------
		MenuItem createNewTellerMenuItem = new MenuItem(tellerMenu, SWT.NONE);
		// The teller category has no sub-nodes, so its folders and .ttx files sit directly under
		// the category node.
		createNewTellerMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				createNewTellerBusinessLogic();
			}
		});
		createNewTellerMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.createNewTellerBusinessLogic")); //$NON-NLS-1$
		if (tellerTrxImage != null) {
			createNewTellerMenuItem.setImage(tellerTrxImage);
		}
		// -----------------------------------
		// Build All Teller Business Logic
		// -----------------------------------
		MenuItem buildAllTellerMenuItem = new MenuItem(tellerMenu, SWT.NONE);
		buildAllTellerMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildAllTellerBusinessLogic();
			}
		});
		buildAllTellerMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildAllTellerBusinessLogic")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildAllTellerMenuItem.setImage(runtimeImage);
		}
		// ----------------
		// <SEPARATOR>
		// ----------------
		new MenuItem(tellerMenu, SWT.SEPARATOR);
		// -----------------------------------
		// Build Teller Business Logic
		// -----------------------------------
		MenuItem buildTheTellerMenuItem = new MenuItem(tellerMenu, SWT.NONE);
		// Only a selected .ttx file is built or documented.
		buildTheTellerMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				buildTheTellerBusinessLogic();
			}
		});
		buildTheTellerMenuItem.setText(Messages
				.getString("ECCIDEProjectPanel.buildTheTellerBusinessLogic")); //$NON-NLS-1$
		if (runtimeImage != null) {
			buildTheTellerMenuItem.setImage(runtimeImage);
		}
		// -----------------------------------
		// Build Teller Bus-Logic Document
		// -----------------------------------
		MenuItem buildTheTellerDocumentMenuItem = new MenuItem(tellerMenu,
				SWT.NONE);
		buildTheTellerDocumentMenuItem
				.addSelectionListener(new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e) {
						// Do Nothig ...
					}

					public void widgetSelected(SelectionEvent e) {
						buildTheTellerBusinessLogicDocument();
					}
				});
		buildTheTellerDocumentMenuItem
				.setText(Messages
						.getString("ECCIDEProjectPanel.buildTheTellerBusinessLogicDocument")); //$NON-NLS-1$
		if (wordImage != null) {
			buildTheTellerDocumentMenuItem.setImage(wordImage);
		}
		// ----------------
		// Refresh others
		// ----------------
		new MenuItem(tellerMenu, SWT.SEPARATOR);
		// Refresh for the teller category reloads a folder, or refills the node from
		// designFiles/tellerTrxs.
		MenuItem refreshTellerMenuItem = new MenuItem(tellerMenu, SWT.NONE);
		refreshTellerMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				refreshCurrentSelection();
			}
		});
		refreshTellerMenuItem
				.setText(Messages.getString("ECCIDEProjectPanel.refresh")); //$NON-NLS-1$
		if (refreshImage != null) {
			refreshTellerMenuItem.setImage(refreshImage);
		}
		// ------------------------------
		// Document Menu Definition
		// ------------------------------
		documentMenu = new Menu(tree);
		// -----------------------------------
		// Document Menu refresh 
		// -----------------------------------
		MenuItem refreshDocumentMenuItem = new MenuItem(documentMenu, SWT.NONE);
		// The document category offers only a refresh. A .doc item opens through the default
		// editor on double click, because no editor id matches its extension.
		refreshDocumentMenuItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothig ...
			}

			public void widgetSelected(SelectionEvent e) {
				refreshCurrentSelection();
			}
		});
		refreshDocumentMenuItem
				.setText(Messages.getString("ECCIDEProjectPanel.refresh")); //$NON-NLS-1$
		if (refreshImage != null) {
			refreshDocumentMenuItem.setImage(refreshImage);
		}
	}

	/**
	 * Load ECC MCI Project Info
	 * 
	 */
	private void loadEMPProjectInfo(IProject prj, TreeItem prjItem) {
		// With a null prjItem, a new root item is created for the project. With an existing item
		// (the refresh path), the caller must already have disposed its children, and the root's
		// text and data are kept.
		TreeItem item = prjItem;
		if (item == null) {
			item = new TreeItem(tree, SWT.NONE);
			// Set Project Text ..
			String prjName = prj.getName();
			item.setText(prjName);
			item.setData(prj);
			if (this.prjImage != null) {
				item.setImage(this.prjImage);
			}
		}
		XMLNode prjSettingsNode = null;
		try {
			// A failure to read the settings node is swallowed, and IDEProjectSettings is then
			// built from null.
			prjSettingsNode = IDEContent.getSettingNode(prj, IDEConstance.PRJ_SETTINGS_FILE);
		} catch (Exception ec) {
		}
		IDEProjectSettings settings = new IDEProjectSettings(prjSettingsNode);
		String webRoot = settings.getWebContentPath();
		String jspRoot = settings.getJspRootPath();
		String htmlJspRoot = settings.getHtmlJspPath();
		String kjavaJspRoot = settings.getKJavaJspPath();
		String wmlJspRoot = settings.getWmlJspPath();
		// The HTML JSP root gets the HTML subpath only when one is set. With web content
		// "WebContent", JSP root "jsp" and HTML path "html" it becomes "WebContent/jsp/html"; with
		// an empty HTML path it is just "WebContent/jsp".
		if (htmlJspRoot.length() > 0) {
			htmlJspRoot = webRoot + "/" + jspRoot + "/" + htmlJspRoot;
		} else
			htmlJspRoot = webRoot + "/" + jspRoot;
		// The WML and KJava roots always append their subpath without the empty check used for
		// HTML. An empty setting therefore yields a path ending in "/".
		wmlJspRoot = webRoot + "/" + jspRoot + "/" + wmlJspRoot;
		kjavaJspRoot = webRoot + "/" + jspRoot + "/" + kjavaJspRoot;
		// MCI BUSINESS LOGIC DESIGN FILES...
		TreeItem mciTrxDesignFileItem = new TreeItem(item, SWT.NONE);
		{
			// Category node for MCI business logic; its children are the folders and .mtx or .biz
			// files under designFiles/MCITrxs.
			String pName = Messages.getString("ECCIDEProjectPanel.businessLogic"); //$NON-NLS-1$
			mciTrxDesignFileItem.setText(pName);
			if (mciTrxImage != null) {
				mciTrxDesignFileItem.setImage(mciTrxImage);
			}
			loadDesignFile(prj, mciTrxDesignFileItem,
					"designFiles/MCITrxs", new String[] {
							".mtx", ".biz" }, mciTrxImage, null);
			// This must come after loadDesignFile, which stores the folder as the item's data. The
			// "BL" tag is what setActiveItem and refreshCurrentSelection read to choose the menu
			// and the reload rules.
			mciTrxDesignFileItem.setData("BL");
		}
		// Load HTML Business Logic ...
		TreeItem htmlTrxDesignFileItem = new TreeItem(item, SWT.NONE);
		{
			String pName = Messages.getString("ECCIDEProjectPanel.htmlCltBusinessLogic"); //$NON-NLS-1$
			htmlTrxDesignFileItem.setText(pName);
			// The HTML node keeps its "html" tag, because its files load into two child nodes.
			// Those children take the htmlTrxs folder and the JSP root folder as their data.
			htmlTrxDesignFileItem.setData("html");
			if (htmlTrxImage != null) {
				htmlTrxDesignFileItem.setImage(htmlTrxImage);
			}
			TreeItem designFileItem = new TreeItem(htmlTrxDesignFileItem,
					SWT.NONE);
			pName = Messages.getString("ECCIDEProjectPanel.businessLogic"); //$NON-NLS-1$
			designFileItem.setText(pName);
			if (htmlTrxImage != null) {
				designFileItem.setImage(htmlTrxImage);
			}
			// The business logic child lists .jtx and .mvc files under designFiles/htmlTrxs.
			loadDesignFile(prj, designFileItem,
					"designFiles/htmlTrxs", new String[] {
							".jtx", ".mvc" }, htmlTrxImage, null);
			TreeItem jspFileItem = new TreeItem(htmlTrxDesignFileItem, SWT.NONE);
			pName = Messages.getString("ECCIDEProjectPanel.jspFiles"); //$NON-NLS-1$
			jspFileItem.setText(pName);
			if (htmlTrxImage != null) {
				jspFileItem.setImage(htmlTrxImage);
			}
			// Folder names skipped at every depth below the HTML JSP root. This keeps JSPs of the
			// other client types and web infrastructure folders out of the HTML list;
			// refreshCurrentSelection uses the same string.
			String excludeString = "wml;kjava;WEB-INF;META-INF;theme;CVS;tellerClient;";
			loadDesignFile(prj, jspFileItem, htmlJspRoot, new String[] { ".jsp" },
					htmlTrxImage, excludeString);
		}
		// Load WML Business Logic ...
		{
			TreeItem wmlTrxDesignFileItem = new TreeItem(item, SWT.NONE);
			String pName = Messages.getString("ECCIDEProjectPanel.wmlCltBusinessLogic"); //$NON-NLS-1$
			wmlTrxDesignFileItem.setText(pName);
			// The "wml" tag stays on the category node; its two children hold the wmlTrxs folder
			// and the WML JSP folder.
			wmlTrxDesignFileItem.setData("wml");
			if (wapTrxImage != null) {
				wmlTrxDesignFileItem.setImage(wapTrxImage);
			}
			TreeItem wmlDesignFileItem = new TreeItem(wmlTrxDesignFileItem,
					SWT.NONE);
			pName = Messages.getString("ECCIDEProjectPanel.businessLogic"); //$NON-NLS-1$
			wmlDesignFileItem.setText(pName);
			if (wapTrxImage != null) {
				wmlDesignFileItem.setImage(wapTrxImage);
			}
			loadDesignFile(prj, wmlDesignFileItem,
					"designFiles/wmlTrxs", new String[] {
							".wtx" }, wapTrxImage, null);
			TreeItem wmlJspFileItem = new TreeItem(wmlTrxDesignFileItem, SWT.NONE);
			pName = Messages.getString("ECCIDEProjectPanel.jspFiles"); //$NON-NLS-1$
			wmlJspFileItem.setText(pName);
			if (htmlTrxImage != null) {
				wmlJspFileItem.setImage(htmlTrxImage);
			}
			// WML JSPs reuse the HTML icon and are listed with no exclude list.
			loadDesignFile(prj, wmlJspFileItem, wmlJspRoot,
					new String[] { ".jsp" }, htmlTrxImage, null);
		}
		// Load KJave Business Logic ...
		TreeItem kjavaTrxDesignFileItem = new TreeItem(item, SWT.NONE);
		{
			String pName = Messages.getString("ECCIDEProjectPanel.kjavaCltBusinessLogic"); //$NON-NLS-1$
			kjavaTrxDesignFileItem.setText(pName);
			// The "kjava" tag stays on the category node; its children hold the kjavaTrxs folder
			// and the KJava JSP folder.
			kjavaTrxDesignFileItem.setData("kjava");
			if (kjavaTrxImage != null) {
				kjavaTrxDesignFileItem.setImage(kjavaTrxImage);
			}
			TreeItem kjavaDesignFileItem = new TreeItem(kjavaTrxDesignFileItem,
					SWT.NONE);
			pName = Messages.getString("ECCIDEProjectPanel.businessLogic"); //$NON-NLS-1$
			kjavaDesignFileItem.setText(pName);
			if (kjavaTrxImage != null) {
				kjavaDesignFileItem.setImage(kjavaTrxImage);
			}
			loadDesignFile(prj, kjavaDesignFileItem,
					"designFiles/kjavaTrxs",
					new String[] { ".ktx" }, kjavaTrxImage, null);
			TreeItem kjavaJspFileItem = new TreeItem(kjavaTrxDesignFileItem,
					SWT.NONE);
			pName = Messages.getString("ECCIDEProjectPanel.jspFiles"); //$NON-NLS-1$
			kjavaJspFileItem.setText(pName);
			if (htmlTrxImage != null) {
				kjavaJspFileItem.setImage(htmlTrxImage);
			}
			loadDesignFile(prj, kjavaJspFileItem, kjavaJspRoot,
					new String[] { ".jsp" }, htmlTrxImage, null);
		}
		// Load Teller Business Logic ...
		TreeItem tellerTrxDesignFileItem = new TreeItem(item, SWT.NONE);
		{
			String pName = Messages.getString("ECCIDEProjectPanel.tellerCltBusinessLogic"); //$NON-NLS-1$
			tellerTrxDesignFileItem.setText(pName);
			if (tellerTrxImage != null) {
				tellerTrxDesignFileItem.setImage(tellerTrxImage);
			}
			// Teller files load straight into the category node, so loadDesignFile replaces its
			// data with the folder.
			loadDesignFile(prj, tellerTrxDesignFileItem,
					"designFiles/tellerTrxs",
					new String[] { ".ttx" }, tellerTrxImage, null);
			// Set after loadDesignFile for the same reason as the "BL" tag.
			tellerTrxDesignFileItem.setData("teller");
		}
		// Design Document ...
		TreeItem documentItem = new TreeItem(item, SWT.NONE);
		{
			String pName = Messages.getString("ECCIDEProjectPanel.designDocument"); //$NON-NLS-1$
			documentItem.setText(pName);
			if (wordImage != null) {
				documentItem.setImage(wordImage);
			}
			// Lists .doc files under designFiles/documents and skips any folder named "templet".
			loadDesignFile(prj, documentItem,
					"designFiles/documents",
					new String[] { ".doc" }, wordImage, "templet");
			// Restores the String tag after loadDesignFile stored the folder.
			documentItem.setData("document");
		}
		// ------------------
		// Load Project Item
		// ------------------
		if (this.prjImage != null) {
			item.setImage(this.prjImage);
		}
		try {
			// data ...
			IResource mciPrjSetting = prj
					.getFile("ECCMCIProject.xml");
			// Last child of the root; its data is the handle of the project's ECCMCIProject.xml,
			// so a double click opens the settings editor. Its data is not a String, so
			// setActiveItem installs no context menu for it.
			TreeItem itemPrjSetting = new TreeItem(item, SWT.NONE);
			if (this.prjImage != null) {
				itemPrjSetting.setImage(this.prjImage);
			}
			String prjSettings = Messages
					.getString("ECCIDEProjectPanel.prjSettings"); //$NON-NLS-1$
			itemPrjSetting.setText(prjSettings);
			itemPrjSetting.setData(mciPrjSetting);
		} catch (Exception ec) {
		}
	}

	/**
	 * Binds pItem to the folder at the project-relative subFolder and adds its contents. Every
	 * folder not excluded is added, recursively through loadFolderInfo, then every file whose name
	 * ends with one of the suffixes. Folders are listed even when they hold no matching file. A
	 * missing or unreadable folder makes members() throw; the exception is printed, and pItem
	 * keeps the folder as data but gets no children.
	 */
	private void loadDesignFile(IProject prj, TreeItem pItem, String subFolder,
			String[] suffix, Image icon, String excludeFolder) {
		try {
			IFolder folder = prj.getFolder(subFolder);
			// Stored before members() so the item keeps its folder handle even when listing fails.
			// Callers that tag the item with a String must overwrite it afterwards.
			pItem.setData(folder);
			IResource[] resources = folder.members();
			for (int i = 0; i < resources.length; i++) {
				IResource resource = resources[i];
				int curType = resource.getType();
				if (curType == IResource.FOLDER) {
					String folderName = resource.getName();
					if (excludeFolder != null) {
						// Matching is by exact name against the ";"-separated list, so a folder
						// named "java", "INF" or "the" is kept.
						if ((";" + excludeFolder + ";").indexOf(";" + folderName + ";") != -1) {
							// Ignore Exclude folder.
							continue;
						}
					}
					// Folders are added in a first pass so they appear above the files of the same
					// level.
					TreeItem item = new TreeItem(pItem, SWT.NONE);
					item.setData(resource);
					item.setText(resource.getName());
					if (folderImage != null) {
						item.setImage(folderImage);
					}
					this.loadFolderInfo(prj, item, resource, suffix, icon,
							excludeFolder);
				}
			}
			for (int i = 0; i < resources.length; i++) {
				IResource resource = resources[i];
				int curType = resource.getType();
				if (curType == IResource.FILE) {
					// The break makes a file appear once even if it ends with more than one
					// suffix. Matching is case-sensitive, so "A.MTX" is not listed for ".mtx".
					for (int suffixIndex = 0; suffixIndex < suffix.length; suffixIndex++) {
						String suf = suffix[suffixIndex];
						if (resource.getName().endsWith(suf)) {
							TreeItem item = new TreeItem(pItem, SWT.NONE);
							item.setData(resource);
							if (icon != null) {
								item.setImage(icon);
							}
							item.setText(resource.getName());
							break;
						}
					}
				}
			}
		} catch (Exception ec) {
			// The failure goes to standard output, and items added before it stay in the tree.
			System.out.println(ec);
		}
	}

	/**
	 * Recursive counterpart of loadDesignFile for a folder already in the tree, with the same
	 * folder-first order, exclude rule and suffix rule. It does not set pItem's data, and it
	 * swallows failures without output. pResource must be an IFolder; otherwise the cast throws,
	 * and that exception is swallowed as well.
	 */
	private void loadFolderInfo(IProject prj, TreeItem pItem,
			IResource pResource, String[] suffix, Image icon,
			String excludeFolder) {
		try {
			IFolder folder = (IFolder) pResource;
			IResource[] resources = folder.members();
			for (int i = 0; i < resources.length; i++) {
				IResource resource = resources[i];
				int curType = resource.getType();
				if (curType == IResource.FOLDER) {
					String folderName = resource.getName();
					if (excludeFolder != null) {
						// The same exact-name rule as in loadDesignFile. The list is passed down
						// unchanged, so excluded names are skipped at every depth.
						if ((";" + excludeFolder + ";").indexOf(";" + folderName + ";") != -1) {
							// Ignore Exclude folder.
							continue;
						}
					}
					TreeItem item = new TreeItem(pItem, SWT.NONE);
					item.setData(resource);
					item.setText(resource.getName());
					if (folderImage != null) {
						item.setImage(folderImage);
					}
					this.loadFolderInfo(prj, item, resource, suffix, icon,
							excludeFolder);
				}
			}
			for (int i = 0; i < resources.length; i++) {
				IResource resource = resources[i];
				int curType = resource.getType();
				if (curType == IResource.FILE) {
					for (int suffixIndex = 0; suffixIndex < suffix.length; suffixIndex++) {
						String suf = suffix[suffixIndex];
						if (resource.getName().endsWith(suf)) {
							TreeItem item = new TreeItem(pItem, SWT.NONE);
							item.setText(resource.getName());
							item.setData(resource);
							if (icon != null) {
								item.setImage(icon);
							}
							break;
						}
					}
				}
			}
		} catch (Exception ec) {
		}
	}

	/**
	 * Load basic icons .. <br>
	 * 
	 */
	private void loadIcons() {
		// All icons load inside one try, so the first failure leaves that image and every later
		// one null. A null device tells SWT to use the current display.
		try {
			// -- loading the folder image ....
			this.folderImage = new Image(null, ECCIDEPlugin
					.getFile("icons/folder.gif")); //$NON-NLS-1$
			this.prjImage = new Image(null, ECCIDEPlugin
					.getFile("icons/addMCINature.gif")); //$NON-NLS-1$
			this.mciTrxImage = new Image(null, ECCIDEPlugin
					.getFile("icons/mciTrx.gif")); //$NON-NLS-1$
			this.htmlTrxImage = new Image(null, ECCIDEPlugin
					.getFile("icons/htmlTrx.gif")); //$NON-NLS-1$
			this.kjavaTrxImage = new Image(null, ECCIDEPlugin
					.getFile("icons/kjavaTrx.gif")); //$NON-NLS-1$
			this.wapTrxImage = new Image(null, ECCIDEPlugin
					.getFile("icons/wapTrx.gif")); //$NON-NLS-1$
			this.tellerTrxImage = new Image(null, ECCIDEPlugin
					.getFile("icons/tellerTrx.gif")); //$NON-NLS-1$
			this.layoutImage = new Image(null, ECCIDEPlugin
					.getFile("icons/newLayout.gif")); //$NON-NLS-1$
			this.taskTreeImage = new Image(null, ECCIDEPlugin
					.getFile("icons/newTaskTree.gif")); //$NON-NLS-1$
			this.wordImage = new Image(null, ECCIDEPlugin
					.getFile("icons/word.gif")); //$NON-NLS-1$
			this.importImage = new Image(null, ECCIDEPlugin
					.getFile("icons/import.gif")); //$NON-NLS-1$
			this.refreshImage = new Image(null, ECCIDEPlugin
					.getFile("icons/refresh.gif")); //$NON-NLS-1$
			this.runtimeImage = new Image(null, ECCIDEPlugin
					.getFile("icons/runtime.gif")); //$NON-NLS-1$
		} catch (Exception ec) {
		}
	}

	/**
	 * Opens the one selected file in an editor. Multiple or empty selections, items without data,
	 * projects, category tags and folders open nothing.
	 */
	final void openSelectedResource() {
		TreeItem[] items = tree.getSelection();
		if (items.length != 1) {
			// No Active Item ...
			return;
		}
		Object data = items[0].getData();
		if (data == null) {
			// Ignore . . .
			return;
		}
		// Project roots return here; String tags fail the IResource test below.
		if (data instanceof IProject) {
			return;
		}
		if ((data instanceof IResource) == false) {
			// Not Resource ..
			return;
		}
		final IResource resource = (IResource) data;
		if (resource.getType() == IResource.FOLDER)
			return;
		// -----------------
		// Editor Id ...
		// -----------------
		String id = null;
		String extention = resource.getFileExtension();
		// --
		String name = resource.getName();
		// The settings file gets its own editor id. Its extension "xml" matches none of the
		// branches below, so that id is kept.
		if ("ECCMCIProject.xml".equals(name)) {
			id = "com.obmerex.ide.plugin.editors.ECCPrjSettingsEditor";
		}
		// Extension matching ignores case, unlike the suffix filter that built the tree. When no
		// branch matches, as for a .doc file, id stays null and the workbench chooses the editor
		// from its file associations.
		if ("jsp".equalsIgnoreCase(extention)) {
			id = "com.obmerex.ide.plugin.editors.jsp.JSPEditor";
		} else if ("jtx".equalsIgnoreCase(extention)) {
			id = "com.obmerex.ide.plugin.editors.JSPTransactionEditor";
		} else if ("mvc".equalsIgnoreCase(extention)) {
			id = "com.obmerex.ide.plugin.editors.MVCModelEditor";
		} else if ("mtx".equalsIgnoreCase(extention)) {
			id = "com.obmerex.ide.plugin.editors.MCITransactionEditor";
		} else if ("biz".equalsIgnoreCase(extention)) {
			id = "com.obmerex.ide.plugin.editors.EMPBusinessLogicEditor";
		} else if ("wtx".equalsIgnoreCase(extention)) {
			id = "com.obmerex.ide.plugin.editors.WMLTransactionEditor";
		} else if ("ktx".equalsIgnoreCase(extention)) {
			id = "com.obmerex.ide.plugin.editors.KJavaTransactionEditor";
		} else if ("ttx".equalsIgnoreCase(extention)) {
			id = "com.obmerex.ide.plugin.editors.TellerTransactionEditor";
		} else if ("tsk".equalsIgnoreCase(extention)) {
			id = "com.obmerex.ide.plugin.editors.HtmlTaskInfoEditor";
		}
		final String editorId = id;
		// Opening is deferred with asyncExec so it runs after the current selection event has been
		// handled. The final copies make the resource and the editor id visible to the Runnable.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				IWorkbenchPage page = window.getActivePage();
				try {
					// Builds an IFile handle from the project and the project-relative path, since
					// the item data is typed only as IResource.
					IFile file = resource.getProject().getFile(
							resource.getProjectRelativePath());
					if (editorId != null) {
						IDE.openEditor(page, file, editorId, true);
					} else {
						IDE.openEditor(page, file, true);
					}
				} catch (PartInitException e) {
					// An editor that fails to open only prints its stack trace; no message is
					// shown to the user.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on every single click. It clears the context menu, then, for a single selection, stores
	 * the data, notifies listeners and installs the menu that matches the item.
	 */
	final void setActiveItem() {
		// Cleared first so that a multi-selection, or an item outside every category such as the
		// settings file, keeps no menu from the earlier selection.
		tree.setMenu(null);
		TreeItem[] items = tree.getSelection();
		if (items.length != 1) {
			// No Active Item ...
			return;
		}
		Object data = items[0].getData();
		curSellection = new StructuredSelection(data);
		fireSelectionChangedEvent();
		if ((data != null) && ((data instanceof IProject))) {
			tree.setMenu(prjMenu);
		} else {
			// Find the top level category item below the project item
			TreeItem pItem = items[0];
			TreeItem aItem = pItem;
			// Climbs to the root; pItem ends as the root's direct child, which is the category
			// node. For a file two folders deep under the BL node the loop runs four times and
			// pItem is the BL node. For a category node it runs once and pItem is that node.
			while (aItem.getParentItem() != null) {
				pItem = aItem;
				aItem = aItem.getParentItem();
			}
			// Entered for anything below a category, and for a category node itself because its
			// data is a String. The settings file item, a direct child with IResource data, falls
			// through with no menu.
			if ((pItem != items[0]) || (data instanceof String)) {
				String pType = (String) pItem.getData();
				if ("BL".equals(pType)) {
					tree.setMenu(mciMenu);
				} else if ("html"
						.equals(pType)) {
					tree.setMenu(htmlMenu);
				} else if ("wml".equals(pType)) {
					tree.setMenu(wmlMenu);
				} else if ("kjava"
						.equals(pType)) {
					tree.setMenu(kjavaMenu);
				} else if ("teller"
						.equals(pType)) {
					tree.setMenu(tellerMenu);
				} else if ("document"
						.equals(pType)) {
					tree.setMenu(documentMenu);
				}
				// For a category node, listeners have already been told about the String tag.
				// curSellection now becomes the parent project, which is what wizards and
				// project-level actions then receive.
				if (pItem == items[0]) {
					IProject project = (IProject) items[0].getParentItem()
							.getData();
					curSellection = new StructuredSelection(project);
				}
			}
		}
	}

	/**
	 * Each create method builds a fresh wizard and leaves initialisation, dialog display and the
	 * follow-up refresh to openTheNewWizard.
	 */
	final void createNewBusinessLogic() {
		NewMCITransactionWizard wizard = new NewMCITransactionWizard();
		openTheNewWizard(wizard);
	}

	final void createNewHtmlBusinessLogic() {
		NewHtmlTransactionWizard wizard = new NewHtmlTransactionWizard();
		openTheNewWizard(wizard);
	}

	final void createNewHtmlLayout() {
		NewHtmlLayoutWizard wizard = new NewHtmlLayoutWizard();
		openTheNewWizard(wizard);
	}

	final void createNewHtmlTaskMenu() {
		NewHtmlTaskInfoWizard wizard = new NewHtmlTaskInfoWizard();
		openTheNewWizard(wizard);
	}

	final void createNewWmlBusinessLogic() {
		NewWMLTransactionWizard wizard = new NewWMLTransactionWizard();
		openTheNewWizard(wizard);
	}

	final void createNewKJavaBusinessLogic() {
		NewKJavaTransactionWizard wizard = new NewKJavaTransactionWizard();
		openTheNewWizard(wizard);
	}

	final void createNewTellerBusinessLogic() {
		NewTellerTransactionWizard wizard = new NewTellerTransactionWizard();
		openTheNewWizard(wizard);
	}

	/**
	 * Workbench wizards get curSellection through init before create() builds their pages. The
	 * dialog is parented to the workbench window's shell rather than to this panel.
	 */
	private void openTheNewWizard(Wizard wizard) {
		if (wizard instanceof IWorkbenchWizard) {
			((IWorkbenchWizard) wizard).init(this.getWorkbench(),
					curSellection);
		}
		WizardDialog wizardDialog = new WizardDialog(this.getWorkbenchWindow()
				.getShell(), wizard);
		// create() has to run first so that getShell() returns the dialog's shell, on which the
		// title is set.
		wizardDialog.create();
		String title = wizard.getWindowTitle();
		if (title != null) {
			wizardDialog.getShell().setText(title);
		}
		// open() blocks until the wizard finishes or is cancelled. The refresh that follows
		// therefore sees any files the wizard created under the selected branch.
		wizardDialog.open();
		// This refresh resets curSellection to the selected item's own data. After a category,
		// that is the project rather than the String tag.
		this.refreshCurrentSelection();
	}

	final void createNewActionBean() {
		NewMCIActionComponentWizard wizard = new NewMCIActionComponentWizard();
		openTheNewWizard(wizard);
	}

	final void createNewServiceBean() {
		NewMCIServiceComponentWizard wizard = new NewMCIServiceComponentWizard();
		openTheNewWizard(wizard);
	}

	/**
	 * Each project-level or build-all handler makes a new action, passes curSellection through
	 * selectionChanged, then runs it with a null IAction. This is the order the workbench uses for
	 * action delegates.
	 */
	final void buildProjectSettings() {
		BuildMCIProjectAction action = new BuildMCIProjectAction();
		action.selectionChanged(null, curSellection);
		action.run((IAction) null);
	}

	final void buildAllBusinessLogic() {
		BuildAllMCITrxAction action = new BuildAllMCITrxAction();
		action.selectionChanged(null, curSellection);
		action.run((IAction) null);
	}

	/**
	 * Goes ahead only for a selected file ending in .mtx. A folder, the project (after a category
	 * node was picked) or a .biz file returns without running. curSellection must be non-null and
	 * hold an IResource, which holds when this is reached from the BL menu.
	 */
	final void buildTheBusinessLogicDocument() {
		IResource resource =(IResource)this.curSellection.getFirstElement();
		if(resource.getType()!=IResource.FILE)return;
		if(!resource.getName().endsWith(".mtx"))return;
		BuildMCITrxDesignDocumentAction action=new BuildMCITrxDesignDocumentAction();
		action.selectionChanged(null,this.curSellection);
		action.run((IAction)null);
	}
	
	/**
	 * Same guard as the document build, then runs the MCI transaction build on the selected file.
	 */
	final void buildTheBusinessLogic() {
		IResource resource =(IResource)this.curSellection.getFirstElement();
		if(resource.getType()!=IResource.FILE)return;
		if(!resource.getName().endsWith(".mtx"))return;
		BuildMCITrxAction action=new BuildMCITrxAction();
		action.selectionChanged(null,this.curSellection);
		action.run((IAction)null);
	}

	/**
	 * The .jtx guard means .mvc files from the same folder are never built here.
	 */
	final void buildTheHtmlBusinessLogic() {
		IResource resource =(IResource)this.curSellection.getFirstElement();
		if(resource.getType()!=IResource.FILE)return;
		if(!resource.getName().endsWith(".jtx"))return;
		BuildHtmlTrxAction action=new BuildHtmlTrxAction();
		action.selectionChanged(null,this.curSellection);
		action.run((IAction)null);
	}

	final void buildTheHtmlBusinessLogicDocument() {
		IResource resource =(IResource)this.curSellection.getFirstElement();
		if(resource.getType()!=IResource.FILE)return;
		if(!resource.getName().endsWith(".jtx"))return;
		BuildHtmlTrxDesignDocumentAction action=new BuildHtmlTrxDesignDocumentAction();
		action.selectionChanged(null,this.curSellection);
		action.run((IAction)null);
	}

	/**
	 * Builds only a selected .wtx file; folders, JSPs and the project are skipped.
	 */
	final void buildTheWmlBusinessLogic() {
		IResource resource =(IResource)this.curSellection.getFirstElement();
		if(resource.getType()!=IResource.FILE)return;
		if(!resource.getName().endsWith(".wtx"))return;
		BuildWMLTrxAction action=new BuildWMLTrxAction();
		action.selectionChanged(null,this.curSellection);
		action.run((IAction)null);
	}

	final void buildTheWmlBusinessLogicDocument() {
		IResource resource =(IResource)this.curSellection.getFirstElement();
		if(resource.getType()!=IResource.FILE)return;
		if(!resource.getName().endsWith(".wtx"))return;
		BuildWMLTrxDesignDocumentAction action=new BuildWMLTrxDesignDocumentAction();
		action.selectionChanged(null,this.curSellection);
		action.run((IAction)null);
	}

	/**
	 * Builds only a selected .ktx file under the same kind of guard.
	 */
	final void buildTheKJavaBusinessLogic() {
		IResource resource =(IResource)this.curSellection.getFirstElement();
		if(resource.getType()!=IResource.FILE)return;
		if(!resource.getName().endsWith(".ktx"))return;
		BuildKJavaTrxAction action=new BuildKJavaTrxAction();
		action.selectionChanged(null,this.curSellection);
		action.run((IAction)null);
	}

	final void buildTheKJavaBusinessLogicDocument() {
		IResource resource =(IResource)this.curSellection.getFirstElement();
		if(resource.getType()!=IResource.FILE)return;
		if(!resource.getName().endsWith(".ktx"))return;
		BuildKJavaTrxDesignDocumentAction action=new BuildKJavaTrxDesignDocumentAction();
		action.selectionChanged(null,this.curSellection);
		action.run((IAction)null);
	}

	/**
	 * Builds only a selected .ttx file under the same kind of guard.
	 */
	final void buildTheTellerBusinessLogic() {
		IResource resource =(IResource)this.curSellection.getFirstElement();
		if(resource.getType()!=IResource.FILE)return;
		if(!resource.getName().endsWith(".ttx"))return;
		BuildTellerTrxAction action=new BuildTellerTrxAction();
		action.selectionChanged(null,this.curSellection);
		action.run((IAction)null);
	}

	final void buildTheTellerBusinessLogicDocument() {
		IResource resource =(IResource)this.curSellection.getFirstElement();
		if(resource.getType()!=IResource.FILE)return;
		if(!resource.getName().endsWith(".ttx"))return;
		BuildTellerTrxDesignDocumentAction action=new BuildTellerTrxDesignDocumentAction();
		action.selectionChanged(null,this.curSellection);
		action.run((IAction)null);
	}

	/**
	 * Opens an application-modal 400x450 settings dialog for the project in curSellection. It runs
	 * its own event loop, so the call returns only after that shell is closed.
	 */
	final void showProjectProperties()// Properties ...
	{
		final IProject project = (IProject)this.curSellection.getFirstElement();
		XMLNode projectSettingNode = null;
		try{
			// A read failure leaves the node null, and that null is handed to the panel as is.
			projectSettingNode = IDEContent.getSettingNode( project,IDEConstance.PRJ_SETTINGS_FILE );
		}
		catch( Exception ec ){
		}

		Shell parent = this.getShell();
		final Shell shell=new Shell( parent,SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL|SWT.RESIZE );
		shell.setLayout( new GridLayout() );
		//-- set the caption ..
		String projectSettingsString = Messages.getString("ProjectPropertyPanel.projectSettings"); //$NON-NLS-1$
		shell.setText(projectSettingsString);
		//-- set the content ...
		final ProjectPropertyPanel projectPropertyPanel = new ProjectPropertyPanel( shell,SWT.NONE );
		projectPropertyPanel.setProjectSettingNode(projectSettingNode);
		//-- add the command buttons ...
		Composite composite=new Composite( shell,SWT.NONE );
		// The button row sits at the right edge; three columns of equal width give OK, default and
		// Cancel the same size.
		composite.setLayoutData( new GridData(GridData.HORIZONTAL_ALIGN_END) );
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 3;
		composite.setLayout(gridLayout);

		Button okButton = new Button(composite, SWT.NONE);
		GridData okGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		okGridData.widthHint = 80;
		okButton.setLayoutData(okGridData);
		okButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// OK saves the panel's content to the project's ECCMCIProject.xml and closes.
				// Cancel closes without saving, and the default button only reloads default values
				// into the panel.
				IResource mciPrjSetting = project.getFile("ECCMCIProject.xml");
				projectPropertyPanel.saveFileContent(mciPrjSetting);
				shell.close();
			}			
		});
		okButton.setText("OK");
		//--
		Button defaultButton = new Button(composite, SWT.NONE);
		GridData defaultGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		defaultGridData.widthHint = 80;
		defaultButton.setLayoutData(defaultGridData);
		defaultButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				projectPropertyPanel.loadDefaultValues();
			}

		});
		defaultButton.setText("default");
		//--
		Button cancelButton = new Button(composite, SWT.NONE);
		GridData cancelGridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		cancelGridData.widthHint = 80;
		cancelButton.setLayoutData(cancelGridData);
		cancelButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
			
		});
		cancelButton.setText("Cancel");
		// --------------------------------
		Rectangle rect=shell.getDisplay().getBounds();
		// Centres the dialog horizontally and places it a third of the way down. On a 1920x1080
		// display x = (1920-400)/2 = 760 and y = (1080-450)/3 = 210.
		rect.x=(rect.width-400)/2;
		rect.y=(rect.height-450)/3;
		rect.width=400;
		rect.height=450;
		shell.setBounds( rect );
		shell.open();
		//--
		Display display = parent.getDisplay();
		// Local event loop: it dispatches events until the shell is disposed and sleeps whenever
		// none are pending.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Runs RefreshSettingsAction on the current selection; the tree itself is not rebuilt.
	 */
	final void reloadProjectSettings() {
		RefreshSettingsAction action = new RefreshSettingsAction();
		action.selectionChanged(null, this.curSellection);
		action.run((IAction) null);
	}

	final void buildAllKJavaBusinessLogic() {
		BuildAllKJavaTrxAction action = new BuildAllKJavaTrxAction();
		action.selectionChanged(null, this.curSellection);
		action.run((IAction) null);
	}

	final void buildAllWmlBusinessLogic() {
		BuildAllWMLTrxAction action = new BuildAllWMLTrxAction();
		action.selectionChanged(null, this.curSellection);
		action.run((IAction) null);
	}

	final void buildAllHtmlBusinessLogic() {
		BuildAllHtmlTrxAction action = new BuildAllHtmlTrxAction();
		action.selectionChanged(null, this.curSellection);
		action.run((IAction) null);
	}

	final void buildAllTellerBusinessLogic() {
		BuildAllTellerTrxAction action = new BuildAllTellerTrxAction();
		action.selectionChanged(null, this.curSellection);
		action.run((IAction) null);
	}

	/**
	 * Runs the teller client project build with the selected project.
	 */
	final void buildTellerProjectSettings() {
		BuildTellerProjectAction action = new BuildTellerProjectAction();
		action.selectionChanged(null, this.curSellection);
		action.run((IAction) null);
	}

	final void buildProjectDocument() {
		BuildMCIProjectDesignDocumentAction action = new BuildMCIProjectDesignDocumentAction();
		action.selectionChanged(null, this.curSellection);
		action.run((IAction) null);
	}

	/**
	 * Return the workbench
	 * 
	 * @return the workbench
	 */
	protected IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/**
	 * Return the active workbench window
	 * 
	 * @return the active workbench window
	 */
	public IWorkbenchWindow getWorkbenchWindow() {
		// Prefers the active window. When none is active, it falls back to the first window whose
		// shell is not disposed, and returns null if there is none.
		IWorkbench workbench = getWorkbench();
		IWorkbenchWindow window;
		window = workbench.getActiveWorkbenchWindow();
		if (window != null) {
			return window;
		}
		IWorkbenchWindow[] wins = workbench.getWorkbenchWindows();
		for (int i = 0; i < wins.length; ++i) {
			// Return the first window whose shell is not disposed; if there
			// are none then return null
			if (!wins[i].getShell().isDisposed()) {
				return wins[i];
			}
		}
		return null;
	}

	/**
	 * Rebuilds the branch under the single selected item from disk and updates curSellection the
	 * way setActiveItem does, without notifying listeners or changing the menu. A project root
	 * reloads everything, and a category node rebuilds its fixed children. A folder reloads its
	 * own contents, and a plain file gets only the selection update.
	 */
	final void refreshCurrentSelection() {
		TreeItem[] items = tree.getSelection();
		if (items.length != 1) {
			// No Active Item ...
			return;
		}
		Object data = items[0].getData();
		// As in setActiveItem, a category selection is swapped for the project further below.
		curSellection = new StructuredSelection(data);
		if ((data != null) && (data instanceof IProject)) {
			// Children are disposed before loadEMPProjectInfo reuses the root item; without this,
			// each refresh would add a second set of categories.
			TreeItem[] childs = items[0].getItems();
			// dispose the item first ...
			for (int i = 0; i < childs.length; i++) {
				childs[i].dispose();
			}
			// Load the childs ...
			this.loadEMPProjectInfo((IProject) data, items[0]);
			tree.showItem(items[0]);
			return;
		}
		TreeItem pItem = items[0];
		TreeItem aItem = pItem;
		// Same climb as in setActiveItem: pItem becomes the category node directly under the root.
		while (aItem.getParentItem() != null) {
			pItem = aItem;
			aItem = aItem.getParentItem();
		}
		if ((pItem != items[0]) || (data instanceof String)) {
			// Refresh the type information ...
			IProject project = (IProject) pItem.getParentItem().getData();
			if (pItem == items[0]) {
				curSellection = new StructuredSelection(project);
			}
			String pType = (String) pItem.getData();
			//
			XMLNode prjSettingsNode = null;
			try {
				prjSettingsNode = IDEContent.getSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE);
			} catch (Exception ec) {
			}
			// Settings and JSP roots are derived here the same way as in loadEMPProjectInfo, so a
			// change to that derivation must be made in both places.
			IDEProjectSettings settings = new IDEProjectSettings(prjSettingsNode);
			String webRoot = settings.getWebContentPath();
			String jspRoot = settings.getJspRootPath();
			String htmlJspRoot = settings.getHtmlJspPath();
			String kjavaJspRoot = settings.getKJavaJspPath();
			String wmlJspRoot = settings.getWmlJspPath();
			if (htmlJspRoot.length() > 0) {
				htmlJspRoot = webRoot + "/" + jspRoot + "/" + htmlJspRoot;
			} else
				htmlJspRoot = webRoot + "/" + jspRoot;
			wmlJspRoot = webRoot + "/" + jspRoot + "/" + wmlJspRoot;
			kjavaJspRoot = webRoot + "/" + jspRoot + "/" + kjavaJspRoot;
			// For BL, a folder reloads its own contents. The category node is refilled from
			// designFiles/MCITrxs and then re-tagged, because loadDesignFile replaced its data
			// with the folder.
			if ("BL".equals(pType)) {
				// Business logic of MCI
				if ((data != null)
						&& ((data instanceof IResource) == true)
						&& (((IResource) data).getType() == IResource.FOLDER)) {
					TreeItem[] childs = items[0].getItems();
					for (int i = 0; i < childs.length; i++) {
						childs[i].dispose();
					}
					// Reload the item
					this.loadFolderInfo(project, items[0], (IResource) data,
							new String[] { ".mtx", ".biz" }, mciTrxImage, null);
					tree.showItem(pItem);
					return;
				} else if (items[0] == pItem) {
					TreeItem[] childs = pItem.getItems();
					for (int i = 0; i < childs.length; i++) {
						childs[i].dispose();
					}
					loadDesignFile(project, pItem,
							"designFiles/MCITrxs",
							new String[] { ".mtx", ".biz" }, mciTrxImage, null);
					pItem.setData("BL");
					tree.showItem(pItem);
					return;
				}
			} else if ("html".equals(pType)) {
				// Business Logic for HTML
				if ((data != null) && ((data instanceof IResource))) {
					IResource resource = (IResource) data;
					if (resource.getType() == IResource.FOLDER) {
						TreeItem[] childs = items[0].getItems();
						for (int i = 0; i < childs.length; i++) {
							childs[i].dispose();
						}
						TreeItem childItem = items[0];
						// Climbs to the HTML node's direct child (the business logic or JSP node),
						// whose folder name picks the filter. The htmlTrxs folder keeps .jtx and
						// .mvc files; anything else is the JSP root and gets .jsp with the exclude
						// list.
						while (childItem.getParentItem() != pItem) {
							childItem = childItem.getParentItem();
						}
						IResource aResource = (IResource) childItem.getData();
						String resName = aResource.getName();
						if ("htmlTrxs".equals(resName)) {
							loadFolderInfo(project, items[0], resource,
									new String[] { ".jtx", ".mvc" },
									htmlTrxImage, null);
						} else {
							String excludeString = "wml;kjava;WEB-INF;META-INF;theme;CVS;tellerClient;";
							loadFolderInfo(project, items[0], resource,
									new String[] { ".jsp" }, htmlTrxImage,
									excludeString);
						}
						// Reload the item
						tree.showItem(items[0]);
						return;
					}
				} else if (items[0] == pItem) {
					// Business Logic for HTML
					TreeItem[] childs = pItem.getItems();
					for (int i = 0; i < childs.length; i++) {
						childs[i].dispose();
					}
					//
					TreeItem designFileItem = new TreeItem(pItem, SWT.NONE);
					String pName = Messages.getString("ECCIDEProjectPanel.businessLogic"); //$NON-NLS-1$
					designFileItem.setText(pName);
					if (htmlTrxImage != null) {
						designFileItem.setImage(htmlTrxImage);
					}
					loadDesignFile(project, designFileItem,
							"designFiles/htmlTrxs",
							new String[] { ".jtx", ".mvc" }, htmlTrxImage, null);
					TreeItem jspFileItem = new TreeItem(pItem, SWT.NONE);
					pName = Messages.getString("ECCIDEProjectPanel.jspFiles"); //$NON-NLS-1$
					jspFileItem.setText(pName);
					if (htmlTrxImage != null) {
						jspFileItem.setImage(htmlTrxImage);
					}
					String excludeString = "wml;kjava;WEB-INF;META-INF;theme;CVS;tellerClient;";
					loadDesignFile(project, jspFileItem, htmlJspRoot,
							new String[] { ".jsp" }, htmlTrxImage,
							excludeString);
					tree.showItem(pItem);
					return;
				}
			} else if ("wml".equals(pType)) {
				// Business Logic of WML
				if ((data != null) && ((data instanceof IResource))) {
					IResource resource = (IResource) data;
					if (resource.getType() == IResource.FOLDER) {
						TreeItem[] childs = items[0].getItems();
						for (int i = 0; i < childs.length; i++) {
							childs[i].dispose();
						}
						TreeItem childItem = items[0];
						// For WML the wmlTrxs folder keeps .wtx files; the JSP side gets .jsp with
						// no exclude list.
						while (childItem.getParentItem() != pItem) {
							childItem = childItem.getParentItem();
						}
						IResource aResource = (IResource) childItem.getData();
						String resName = aResource.getName();
						if ("wmlTrxs".equals(resName)) {
							loadFolderInfo(project, items[0], resource,
									new String[] { ".wtx" }, wapTrxImage, null);
						} else {
							loadFolderInfo(project, items[0], resource,
									new String[] { ".jsp" }, htmlTrxImage, null);
						}
						// Reload the item
						tree.showItem(items[0]);
						return;
					}
				} else if (items[0] == pItem) {
					// Business Logic for WML
					TreeItem[] childs = pItem.getItems();
					for (int i = 0; i < childs.length; i++) {
						childs[i].dispose();
					}
					//
					TreeItem wmlDesignFileItem = new TreeItem(pItem, SWT.NONE);
					String pName = Messages.getString("ECCIDEProjectPanel.businessLogic"); //$NON-NLS-1$
					wmlDesignFileItem.setText(pName);
					if (wapTrxImage != null) {
						wmlDesignFileItem.setImage(wapTrxImage);
					}
					loadDesignFile(project, wmlDesignFileItem,
							"designFiles/wmlTrxs",
							new String[] { ".wtx" }, wapTrxImage, null);
					TreeItem wmlJspFileItem = new TreeItem(pItem, SWT.NONE);
					pName = Messages.getString("ECCIDEProjectPanel.jspFiles"); //$NON-NLS-1$
					wmlJspFileItem.setText(pName);
					if (htmlTrxImage != null) {
						wmlJspFileItem.setImage(htmlTrxImage);
					}
					loadDesignFile(project, wmlJspFileItem, wmlJspRoot,
							new String[] { ".jsp" }, htmlTrxImage, null);
					tree.showItem(pItem);
					return;
				}
			} else if ("kjava".equals(pType)) {
				// Business Logic for kjava
				if ((data != null) && ((data instanceof IResource))) {
					IResource resource = (IResource) data;
					if (resource.getType() == IResource.FOLDER) {
						TreeItem[] childs = items[0].getItems();
						for (int i = 0; i < childs.length; i++) {
							childs[i].dispose();
						}
						TreeItem childItem = items[0];
						// For KJava the kjavaTrxs folder keeps .ktx files; the JSP side gets .jsp
						// with no exclude list.
						while (childItem.getParentItem() != pItem) {
							childItem = childItem.getParentItem();
						}
						IResource aResource = (IResource) childItem.getData();
						String resName = aResource.getName();
						if ("kjavaTrxs".equals(resName)) {
							loadFolderInfo(project, items[0], resource,
									new String[] { ".ktx" }, kjavaTrxImage,
									null);
						} else {
							loadFolderInfo(project, items[0], resource,
									new String[] { ".jsp" }, htmlTrxImage, null);
						}
						// Reload the item
						tree.showItem(items[0]);
						return;
					}
				} else if (items[0] == pItem) {
					// Business Logic for kjava
					TreeItem[] childs = pItem.getItems();
					for (int i = 0; i < childs.length; i++) {
						childs[i].dispose();
					}
					//
					TreeItem kjavaDesignFileItem = new TreeItem(pItem, SWT.NONE);
					String pName = Messages.getString("ECCIDEProjectPanel.businessLogic"); //$NON-NLS-1$
					kjavaDesignFileItem.setText(pName);
					if (kjavaTrxImage != null) {
						kjavaDesignFileItem.setImage(kjavaTrxImage);
					}
					loadDesignFile(project, kjavaDesignFileItem,
							"designFiles/kjavaTrxs",
							new String[] { ".ktx" }, kjavaTrxImage, null);
					TreeItem kjavaJspFileItem = new TreeItem(pItem, SWT.NONE);
					pName = Messages.getString("ECCIDEProjectPanel.jspFiles"); //$NON-NLS-1$
					kjavaJspFileItem.setText(pName);
					if (htmlTrxImage != null) {
						kjavaJspFileItem.setImage(htmlTrxImage);
					}
					loadDesignFile(project, kjavaJspFileItem, kjavaJspRoot,
							new String[] { ".jsp" }, htmlTrxImage, null);
					tree.showItem(pItem);
					return;
				}
			} else if ("teller".equals(pType)) {
				// Business Logic of Teller
				if ((data != null) && ((data instanceof IResource))) {
					IResource resource = (IResource) data;
					// Teller has no sub-nodes, so a folder reloads directly with the .ttx filter.
					if (resource.getType() == IResource.FOLDER) {
						TreeItem[] childs = items[0].getItems();
						for (int i = 0; i < childs.length; i++) {
							childs[i].dispose();
						}
						// Reload the item
						loadFolderInfo(project, items[0], resource,
								new String[] { ".ttx" }, tellerTrxImage, null);
						tree.showItem(pItem);
						return;
					}
				} else if (items[0] == pItem) {
					TreeItem[] childs = pItem.getItems();
					for (int i = 0; i < childs.length; i++) {
						childs[i].dispose();
					}
					loadDesignFile(project, pItem,
							"designFiles/tellerTrxs",
							new String[] { ".ttx" }, tellerTrxImage, null);
					pItem.setData("teller");
					tree.showItem(pItem);
					return;
				}
			} else if ("document".equals(pType)) {
				// Design Document ...
				if ((data != null) && ((data instanceof IResource))) {
					IResource resource = (IResource) data;
					if (resource.getType() == IResource.FOLDER) {
						TreeItem[] childs = items[0].getItems();
						for (int i = 0; i < childs.length; i++) {
							childs[i].dispose();
						}
						// Reload the item
						loadFolderInfo(project, items[0], resource,
								new String[] { ".doc" }, wordImage, "templet;");
						tree.showItem(pItem);
						return;
					}
				} else if (items[0] == pItem) {
					TreeItem[] childs = pItem.getItems();
					for (int i = 0; i < childs.length; i++) {
						childs[i].dispose();
					}
					loadDesignFile(project, pItem,
							"designFiles/documents",
							new String[] { ".doc" }, wordImage, "templet;");
					// Re-tagged after loadDesignFile, as for the other categories.
					pItem.setData("document");
					return;
				}
			}
		}
	}

	final void importProjectSettings() {
		ImportSettingFilesAction action = new ImportSettingFilesAction();
		// Hands the current selection to the settings import action and runs it.
		action.selectionChanged(null, this.curSellection);
		action.run((IAction) null);
	}

	/**
	 * Unregisters the workspace listener and disposes every image this panel created. SWT images
	 * are not released together with the widgets that show them, so each one needs its own
	 * dispose.
	 */
	public void dispose() {
		super.dispose();
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		disposeImage(folderImage);
		disposeImage(prjImage);
		disposeImage(mciTrxImage);
		disposeImage(htmlTrxImage);
		disposeImage(kjavaTrxImage);
		disposeImage(wapTrxImage);
		disposeImage(tellerTrxImage);
		disposeImage(layoutImage);
		disposeImage(taskTreeImage);
		disposeImage(wordImage);
		disposeImage(importImage);
		disposeImage(refreshImage);
		disposeImage(runtimeImage);
	}

	/**
	 * Null-safe because loadIcons may leave any image unset.
	 */
	private static void disposeImage(Image image) {
		if (image != null) {
			image.dispose();
		}
	}

	/**
	 * Left empty so SWT's subclass check accepts this class.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Duplicate registrations are kept, so a listener added twice is notified twice.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		listeners.add(listener);
	}

	/**
	 * Returns null until the first single-item selection has been made.
	 */
	public ISelection getSelection() {
		return curSellection;
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The selection cannot be set from outside; only clicks in the tree and refreshes change
	 * curSellection.
	 */
	public void setSelection(ISelection selection) {
		// Do Nothing ...
	}

	/**
	 * Sends each registered listener a new event that carries curSellection, in registration
	 * order.
	 */
	private void fireSelectionChangedEvent() {
		if (listeners == null)
			return;
		for (int i = 0; i < listeners.size(); i++) {
			ISelectionChangedListener listener = (ISelectionChangedListener) listeners
					.get(i);
			listener.selectionChanged(new SelectionChangedEvent(this,
					curSellection));
		}
	}

	/**
	 * Only prints the event type and delta to standard output. The tree does not follow workspace
	 * changes, so it changes only through the refresh items or reload.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		System.out.println("Changed type:" + event.getType());
		System.out.println("Changed meta:" + event.getDelta());
	}

}

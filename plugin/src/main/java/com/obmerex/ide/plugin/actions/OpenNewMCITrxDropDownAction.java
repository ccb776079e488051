/*
 * Builds a drop-down menu of creation commands and enables it only when the selected project has
 * an ECCMCIProject.xml file. The workbench reports each selection change to selectionChanged,
 * which stores the selection in curSelection. getMenu builds one menu per parent on the first
 * request and returns the cached menu on later calls. When an item is chosen, it creates a new
 * wizard action, hands it curSelection as it stands at click time, and runs it. Item images are
 * freed by dispose listeners on the menu that holds them.
 */
package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.util.Hashtable;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public class OpenNewMCITrxDropDownAction extends Action implements IMenuCreator, IWorkbenchWindowPulldownDelegate2 {
	/**
	 * Holds the last non-empty structured selection, which every item handler reads when clicked.
	 * An empty selection does not clear it, so the items still have a target.
	 */
	private IStructuredSelection curSelection;
	/**
	 * Maps a parent Control or Menu to the drop-down built for it, so repeated getMenu calls for
	 * the same parent reuse one Menu instead of building its items again.
	 */
	private Hashtable menus = new Hashtable();
	/**
	 * selectionChanged resets this to false on each call and sets it when any selected element is
	 * a Java project or package fragment.
	 */
	private boolean isJava = false;
	
	/**
	 * Only this constructor registers the instance as its own menu creator, which is what makes
	 * the Action show a drop-down. The other constructors leave the menu creator unset.
	 */
	public OpenNewMCITrxDropDownAction() {
		super();
		setMenuCreator(this);
	}

	public OpenNewMCITrxDropDownAction(String text) {
		super(text);
	}

	public OpenNewMCITrxDropDownAction(String text, ImageDescriptor image) {
		super(text, image);
	}

	public OpenNewMCITrxDropDownAction(String text, int style) {
		super(text, style);
	}

	public void dispose()
	{
	}

	/**
	 * Looks up the menu for this control in menus. On a miss it builds a new Menu, fills it
	 * through createMenu and caches it, so items and images are created once per parent.
	 */
	public Menu getMenu(Control parent)
	{
		Menu fMenu = (Menu) menus.get(parent);
		if (fMenu == null)
		{
			fMenu = new Menu(parent);
			createMenu(fMenu);
			menus.put(parent,fMenu);
		}
		return fMenu;
	}

	/**
	 * Uses the same caching as the Control variant, but the new Menu is created as a drop-down
	 * child of an existing menu.
	 */
	public Menu getMenu(Menu parent)
	{
		Menu dropDownMenu = (Menu) menus.get(parent);
		if (dropDownMenu == null)
		{
			System.out.println("Create Menu for Menu: " + parent);
			dropDownMenu = new Menu(parent);
			createMenu(dropDownMenu);
			menus.put(parent,dropDownMenu);
		}
		return dropDownMenu;
	}	
	
    /**
     * Adds the items in display order: MCI transaction, action component and service component,
     * then teller transaction, then MVC model, HTML transaction, HTML task tree and HTML layout,
     * then WML, then KJava, with separators between groups. Each label comes from Messages and
     * each icon from the plugin's icons folder.
     */
    private  void createMenu (Menu parentMenu) {
        MenuItem newMCITrxItem = new MenuItem (parentMenu, SWT.NONE);
        // SWT does not reclaim image resources by itself, so disposeWithMenu frees this image when
        // parentMenu is disposed.
        Image image1 = new Image(null, ECCIDEPlugin.getFile("icons/newMCITrx.gif"));
        newMCITrxItem.setImage(image1);
        disposeWithMenu(parentMenu, image1);
		newMCITrxItem.setText(Messages.getString("OpenNewMCITrxDropDownAction.New_MCI_Trx_7")); //$NON-NLS-1$
		newMCITrxItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			// Reads curSelection at click time rather than when the menu was built, so a cached
			// menu still passes the latest selection to the wizard.
			public void widgetSelected(SelectionEvent event) {
				OpenNewMCITrxWizardAction action = new OpenNewMCITrxWizardAction();
				action.setCurrentSelection(curSelection);
				action.run();
			}
		});
		
			MenuItem newMCIActionComponentItem  = new MenuItem (parentMenu, SWT.NONE);
			Image imageCom = new Image(null, ECCIDEPlugin.getFile("icons/runtime.gif"));			
			newMCIActionComponentItem.setImage(imageCom);
			disposeWithMenu(parentMenu, imageCom);
			newMCIActionComponentItem.setText(Messages.getString("OpenNewMCITrxDropDownAction.newMCIActionComponentLabel"));
			newMCIActionComponentItem.addSelectionListener(new SelectionListener(){

				public void widgetSelected(SelectionEvent e) {
					OpenNewMCIActionComponentWizardAction action = new OpenNewMCIActionComponentWizardAction();
					action.setCurrentSelection(curSelection);
					action.run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					
				}});	
			
			MenuItem newMCIServiceComponentItem  = new MenuItem (parentMenu, SWT.NONE);
			new Image(null, ECCIDEPlugin.getFile("icons/runtime.gif")).dispose();
			// Shares imageCom with the action component item, and the listener registered above
			// frees it.
			newMCIServiceComponentItem.setImage(imageCom);
			newMCIServiceComponentItem.setText(Messages.getString("OpenNewMCITrxDropDownAction.newMCIServiceComponentLabel"));
			newMCIServiceComponentItem.addSelectionListener(new SelectionListener(){

				public void widgetSelected(SelectionEvent e) {
					OpenNewMCIServiceComponentWizardAction action = new OpenNewMCIServiceComponentWizardAction();
					action.setCurrentSelection(curSelection);
					action.run();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					
				}});	
			
		new MenuItem (parentMenu, SWT.SEPARATOR);		
        MenuItem newTellerTrxItem = new MenuItem (parentMenu, SWT.NONE);
        newTellerTrxItem.setText(Messages.getString("OpenNewMCITrxDropDownAction.New_Teller_Trx_8")); //$NON-NLS-1$
        Image image2 = new Image(null, ECCIDEPlugin.getFile("icons/newTellerTrx.gif")); //$NON-NLS-1$
        newTellerTrxItem.setImage(image2);
        disposeWithMenu(parentMenu, image2);
		newTellerTrxItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent event) {
				OpenNewTellerTrxWizardAction action = new OpenNewTellerTrxWizardAction();
				action.setCurrentSelection(curSelection);
				action.run();
			}
		});
		
		new MenuItem (parentMenu, SWT.SEPARATOR);
		MenuItem newMVCModelItem = new MenuItem (parentMenu, SWT.NONE);		
		newMVCModelItem.setText(Messages.getString("OpenNewMCITrxDropDownAction.NewMVCModel")); //$NON-NLS-1$
		Image image = new Image(null, ECCIDEPlugin.getFile("icons/newHtmlTrx.gif")); //$NON-NLS-1$
		newMVCModelItem.setImage(image);
		disposeWithMenu(parentMenu, image);
		newMVCModelItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent event) {
				OpenNewMVCModelWizardAction action = new OpenNewMVCModelWizardAction();
				action.setCurrentSelection(curSelection);
				action.run();
			}
		});
		
        MenuItem newHtmlTrxItem = new MenuItem (parentMenu, SWT.NONE);
        newHtmlTrxItem.setText(Messages.getString("OpenNewMCITrxDropDownAction.New_HTML_Trx_9")); //$NON-NLS-1$
        // Loads a separate image from the same file as the MVC model icon and registers its own
        // dispose listener for it.
        image = new Image(null, ECCIDEPlugin.getFile("icons/newHtmlTrx.gif")); //$NON-NLS-1$
        newHtmlTrxItem.setImage(image);
        disposeWithMenu(parentMenu, image);
		newHtmlTrxItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent event) {
				OpenNewHTMLTrxWizardAction action = new OpenNewHTMLTrxWizardAction();
				action.setCurrentSelection(curSelection);
				action.run();
			}
		});



				MenuItem newHtmlTaskTreeItem  = new MenuItem (parentMenu, SWT.NONE);
				newHtmlTaskTreeItem.setText(Messages.getString("OpenNewMCITrxDropDownAction.newHtmlTaskTreeLabel"));
				Image imageTaskTree = new Image(null, ECCIDEPlugin.getFile("icons/newTaskTree.gif"));			
				newHtmlTaskTreeItem.setImage(imageTaskTree);				
				disposeWithMenu(parentMenu, imageTaskTree);
				newHtmlTaskTreeItem.addSelectionListener(new SelectionListener(){

					public void widgetSelected(SelectionEvent e) {
						OpenNewHtmlTaskTreeWizardAction action = new OpenNewHtmlTaskTreeWizardAction();
						action.setCurrentSelection(curSelection);
						action.run();
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						
					}});				
				
				MenuItem newHtmlLayoutItem  = new MenuItem (parentMenu, SWT.NONE);
				newHtmlLayoutItem.setText(Messages.getString("OpenNewMCITrxDropDownAction.newHtmlLayoutLabel"));
				Image imageTaskLayout = new Image(null, ECCIDEPlugin.getFile("icons/newLayout.gif"));			
				newHtmlLayoutItem.setImage(imageTaskLayout);
				disposeWithMenu(parentMenu, imageTaskLayout);
				newHtmlLayoutItem.addSelectionListener(new SelectionListener(){

					public void widgetSelected(SelectionEvent e) {
						OpenNewHtmlLayoutWizardAction action = new OpenNewHtmlLayoutWizardAction();
						action.setCurrentSelection(curSelection);
						action.run();
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						
					}});		
		
		
		new MenuItem (parentMenu, SWT.SEPARATOR);
		MenuItem newWMLTrxItem =  new MenuItem (parentMenu, SWT.NONE);	
		newWMLTrxItem.setText(Messages.getString("create_new_WML_client_logic")); //$NON-NLS-1$
		Image imageWml = new Image(null, ECCIDEPlugin.getFile("icons/newWapTrx.gif")); //$NON-NLS-1$
        newWMLTrxItem.setImage(imageWml);
        disposeWithMenu(parentMenu, imageWml);
		newWMLTrxItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent event) {
				OpenNewWMLTrxWizardAction action = new OpenNewWMLTrxWizardAction();
				action.setCurrentSelection(curSelection);
				action.run();
			}
		});
		
		new MenuItem (parentMenu, SWT.SEPARATOR);		
		MenuItem newKJavaTrxItem =  new MenuItem (parentMenu, SWT.NONE);	
		newKJavaTrxItem.setText(Messages.getString("Create_new_KJava_client_logic")); //$NON-NLS-1$
		Image imageKJ = new Image(null, ECCIDEPlugin.getFile("icons/newKJavaTrx.gif")); //$NON-NLS-1$
		newKJavaTrxItem.setImage(imageKJ);
		disposeWithMenu(parentMenu, imageKJ);
		newKJavaTrxItem.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent event) {
				OpenNewKJavaTrxWizardAction action = new OpenNewKJavaTrxWizardAction();
				action.setCurrentSelection(curSelection);
				action.run();
			}
		});		
    }

	/**
	 * Binds the image's lifetime to the menu by disposing the image when the menu is disposed. The
	 * parameter is final so the anonymous listener can capture it.
	 */
	private static void disposeWithMenu(Menu menu, final Image image) {
		menu.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
	}

	/**
	 * init and run are empty, so clicking the button itself does nothing and all work goes through
	 * the menu items.
	 */
	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
	}

	/**
	 * A non-structured selection disables the action. An empty one keeps the previous curSelection
	 * and leaves the enabled state as it was, unless nothing has ever been selected, in which case
	 * it disables. Otherwise the selection is stored and scanned for a project, and the action is
	 * enabled only if that project has an existing ECCMCIProject.xml at its root.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		IProject project = null;
		isJava = false;
		if (!(selection instanceof IStructuredSelection)) {
			action.setEnabled(false);
			return;
		} else {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if(ssel == null || ssel.size() == 0){
				if(curSelection == null){
					action.setEnabled(false);
				}
				return;
			}else{
				curSelection = (IStructuredSelection)selection;
			}
			Object[] objs = ssel.toArray();
			// Each recognised element overwrites project, so the last one wins. For example, with
			// a file in project A selected first and project B second, only B's ECCMCIProject.xml
			// is checked. Unrecognised elements leave project unchanged.
			for (int i = 0; i < objs.length; i++) {
				Object obj = objs[i];
				if (obj instanceof org.eclipse.core.internal.resources.File) {
					org.eclipse.core.internal.resources.File file = (org.eclipse.core.internal.resources.File) obj;
					project = file.getProject();
				} else if (obj instanceof org.eclipse.core.internal.resources.Folder) {
					project = ((org.eclipse.core.internal.resources.Folder) obj).getProject();
				} else if (obj instanceof IProject) {
					project = ((IProject) obj);
				}else if (obj instanceof IJavaProject) {
					IJavaProject prj =  ((IJavaProject) obj);
					project = prj.getProject();
					isJava = true;
				}else if(obj instanceof IPackageFragment){
					IPackageFragment ip = (IPackageFragment)obj;
					IJavaProject prj = ip.getJavaProject();
					project = prj.getProject();
					isJava = true;
				}
			}
			// This branch is reached when no element was a file, folder, project, Java project or
			// package fragment.
			if (project == null) {
				action.setEnabled(false);
				return;
			}
			// getFile returns a handle whether or not the file exists, so the exists() check is
			// what decides enablement.
			IFile file = project.getFile("ECCMCIProject.xml");
			if (file != null) {
				if(file.exists()){
					action.setEnabled(true);
				}else{
					action.setEnabled(false);
				}
			} else {
				action.setEnabled(false);
			}
		}
	}
}

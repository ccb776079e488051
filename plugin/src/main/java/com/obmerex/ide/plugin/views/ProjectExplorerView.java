/*
 * Hosts a project tree (PrjViewPanel) that fills the view and registers its tree viewer as the
 * site's selection provider. It adds Refresh and "Link with Editor" toolbar actions and JDT custom
 * filter actions to the toolbar. While linking is checked, each tree selection reveals the
 * selected node's resource in the Package Explorer. The first view to create its control registers
 * a shared workspace listener for PRE_DELETE events and removes it when that view is disposed.
 * setSelectTreeNode lets outside code select a file's node; like the actions, it needs
 * createPartControl to have run.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.ui.actions.CustomFiltersActionGroup;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.ViewPart;

public class ProjectExplorerView extends ViewPart {

	/**
	 * Created in createPartControl; null before that.
	 */
	PrjViewPanel prjViewPanel = null;

	PrjViewSelectionAdapter prjViewSelectionAdapter = null;

	/**
	 * Static, so only one open view registers a listener at a time. It is bound to that view, is
	 * removed when that view is disposed and hears only PRE_DELETE events.
	 */
	static ViewResourceChangeListener rsListener = null;

	/**
	 * True only in the instance that registered rsListener, so disposing any other open view
	 * leaves the shared listener in place.
	 */
	private boolean ownsRsListener = false;

	private CustomFiltersActionGroup filtersActionGroup = null;

	/**
	 * Reveals the resource selected in the tree in the Package Explorer.
	 */
	static final class PrjViewSelectionAdapter extends SelectionAdapter {

		private PrjViewPanel prjViewPanel;
		
		public PrjViewSelectionAdapter(PrjViewPanel prjViewPanel) {
			super();
			this.prjViewPanel = prjViewPanel;
		}

		public void widgetSelected(SelectionEvent e) {

			// Assumes a non-empty selection whose first element is a PrjViewXMLNode holding an
			// IResource in obj.
			IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer()
			.getSelection();
			PrjViewXMLNode selectNode = (PrjViewXMLNode) selection.getFirstElement();
			IResource resource = (IResource) selectNode.obj;

			IWorkbenchPage workbenchPage = ECCIDEPlugin.getDefault()
					.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			// Finds the Package Explorer by its JDT view id in the active page; if that view is
			// not open, the selection is ignored.
			IViewPart pkgExplorer = workbenchPage
					.findView("org.eclipse.jdt.ui.PackageExplorer");
			if (pkgExplorer != null) {
				((ISetSelectionTarget) pkgExplorer).selectReveal(new StructuredSelection(resource));

			} 
		}
	}

	public ProjectExplorerView() {
		
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		 

		parent.setLayout(new FillLayout());

		prjViewPanel = new PrjViewPanel(parent, SWT.NONE);
		// The wizards opened from the workbench read the selected tree node from the selection.
		getSite().setSelectionProvider(prjViewPanel.getTreeViewer());
		prjViewSelectionAdapter = new PrjViewSelectionAdapter(prjViewPanel);

		// Must exist before makeActions, which calls fillActionBars on it.
		filtersActionGroup = new CustomFiltersActionGroup(this, prjViewPanel.getTreeViewer());

		makeActions();
		
		// Registers only when no view currently holds the shared listener.
		if (rsListener == null) {
			rsListener = new ViewResourceChangeListener(this);
			ownsRsListener = true;
			ResourcesPlugin.getWorkspace().addResourceChangeListener(rsListener,
					IResourceChangeEvent.PRE_DELETE);
		}
	}

	public void dispose() {
		// Clearing the static field lets the next view that creates its control register a new
		// listener; views that are already open do not register one.
		if (ownsRsListener && rsListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(rsListener);
			rsListener = null;
			ownsRsListener = false;
		}
		super.dispose();
	}

	private Action refreshAction;

	public Action syncedAction;

	private void makeActions() {
		refreshAction = new Action() {

			public void run() {
				// Reloads the whole tree, passing null to reload.
				prjViewPanel.reload(null);
			}
		};

		refreshAction.setText("Refresh");
		refreshAction.setToolTipText("Refresh");
		
		// If the icon cannot be loaded, the stack trace is printed and the action shows its text
		// only.
		try {
			URL url = ECCIDEPlugin.getDefault().find(new Path("icons/refresh.gif"));
			ImageDescriptor desc = ImageDescriptor.createFromURL(url);
			refreshAction.setImageDescriptor(desc);
		} catch (Exception e) {
			e.printStackTrace();
		}

		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager manager = bars.getToolBarManager();
		manager.add(refreshAction);

		syncedAction = new Action("Link with Editor", Action.AS_CHECK_BOX) {
			public void run() {
				// For a check-box action, the click toggles the checked state before run, so
				// isChecked gives the new state; checking attaches the reveal listener to the tree
				// and unchecking detaches it.
				if (syncedAction.isChecked()) {
					syncedAction.setChecked(true);
					prjViewPanel.getTreeViewer().getTree().addSelectionListener(
						prjViewSelectionAdapter);
				}else {
					syncedAction.setChecked(false);
					prjViewPanel.getTreeViewer().getTree().removeSelectionListener(
							prjViewSelectionAdapter);
				}
			}
		};
		// Starts unchecked, so no reveal listener is attached until the user turns linking on.
		syncedAction.setChecked(false);
		syncedAction.setText("Link with Editor");
		syncedAction.setToolTipText("Link with Editor");
		try {
			URL url = ECCIDEPlugin.getDefault().find(new Path("icons/link.png"));
			ImageDescriptor desc = ImageDescriptor.createFromURL(url);
			syncedAction.setImageDescriptor(desc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		manager.add(syncedAction);

		// Adds the filter actions to the view's bars, then prints each enabled filter id to
		// standard output.
		filtersActionGroup.fillActionBars(bars);
		String[] filters = filtersActionGroup.internalGetEnabledFilterIds();
		for ( int i = 0; i < filters.length; i++) {
			System.out.println("filters: "+filters[i]);
		}
	}

	public void setFocus() {

	}

	/**
	 * Delegates to the panel, so it needs createPartControl to have run.
	 */
	public void setSelectTreeNode(IFile file) {
		prjViewPanel.setSelectTreeNode(file);
	}
}

/*
 * Shows the plugin's build problems in a five-column table inside a workbench view. The rows come
 * from content and label providers held by the ECCIDEPlugin singleton, so problems are added and
 * cleared through that plugin rather than through this view. When the view is created, it also
 * posts the plugin's preference status as one problem entry. A single clear action is shared by
 * the context menu and the view toolbar, and a double-click opens a detail dialog for the first
 * selected problem.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * This is the entry for View which displays the problem created during the
 * running time. It displays all information about problem in Table
 * 
 */
public class BuilderProblemView extends ViewPart {
    /**
     * Package-visible. It is created in createPartControl and used afterwards by the actions, the
     * dialogs and setFocus.
     */
    TableViewer viewer;

    private Action removeAllAction;

    private Action doubleClickAction;

    /**
     * Static, so it holds the display of the most recently created view of this type; it stays
     * null until createPartControl runs.
     */
    public static Display display;

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {
        display = parent.getShell().getDisplay();
        viewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.MULTI | SWT.FULL_SELECTION);
        final Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableColumn column_marker = new TableColumn(table, SWT.NONE);
        // The first column gets a fixed width but no header text.
        column_marker.setWidth(44);

        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setWidth(221);
        column
                .setText(Messages
                        .getString("BuilderProblemView.Description_1")); //$NON-NLS-1$
        column = new TableColumn(table, SWT.NONE);
        column.setWidth(120);
        column.setText(Messages.getString("BuilderProblemView.Project_2")); //$NON-NLS-1$
        column = new TableColumn(table, SWT.NONE);
        column.setWidth(100);
        column.setText(Messages.getString("BuilderProblemView.In_Folder_3")); //$NON-NLS-1$
        column = new TableColumn(table, SWT.NONE);
        column.setWidth(100);
        column.setText(Messages.getString("BuilderProblemView.Location_4")); //$NON-NLS-1$
        viewer.setContentProvider(ECCIDEPlugin.getDefault()
                .getContentProvider());
        viewer.setLabelProvider(ECCIDEPlugin.getDefault().getLabelProvider());
        // The view site is only the input object; the rows shown are whatever the plugin's content
        // provider returns for it.
        viewer.setInput(getViewSite());

        // makeActions must come first, because the menu, toolbar and double-click hooks all use
        // the actions it creates, and the toolbar adds removeAllAction at once.
        makeActions();
        hookContextMenu();
        hookDoubleClickAction();
        contributeToActionBars();

        // Add the preference status as an entry in the list.
        String msg = ECCIDEPlugin.getDefault().getPreferenceString();
        BuildProblemObject obj = null;
        // The prefix check is case-sensitive: a status beginning "Error" becomes an ERROR entry,
        // and anything else, including one beginning "error", becomes a MESSAGE entry.
        if (msg.startsWith("Error")) {
            obj = new BuildProblemObject(BuildProblemObject.ERROR,
                    "IDE preference Settings error", msg, "e-Channels MCI IDE",
                    "", "");
        } else {
            obj = new BuildProblemObject(BuildProblemObject.MESSAGE,
                    "IDE preference settings message", msg,
                    "e-Channels MCI IDE", "", "");
        }
        ECCIDEPlugin.getDefault().addProblemElement(obj);

    }

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is emptied before each showing and refilled by the listener, so fillContextMenu
        // runs every time the menu opens.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                BuilderProblemView.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, viewer);
    }

    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillContextMenu(IMenuManager manager) {
        manager.add(removeAllAction);
        // Other plug-ins can contribute there actions here
        manager.add(new Separator("additions"));
    }

    private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(removeAllAction);
    }

    private void makeActions() {
        removeAllAction = new Action() {
            public void run() {
                // Clears the plugin's shared problem list, not just the rows of this table.
                ECCIDEPlugin.getDefault().clearProblemElement();
            }
        };
        removeAllAction
                .setText(Messages
                        .getString("BuilderProblemView.Action_1_6")); //$NON-NLS-1$
        removeAllAction
                .setToolTipText(Messages
                        .getString("BuilderProblemView.remove_all_Items_7")); //$NON-NLS-1$
        // If the icon lookup or loading throws, the stack trace is printed and the action keeps
        // only its text.
        try {
            URL url = ECCIDEPlugin.getDefault().find(
                    new Path("icons/clear_co.gif"));
            ImageDescriptor desc = ImageDescriptor.createFromURL(url);
            removeAllAction.setImageDescriptor(desc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        doubleClickAction = new Action() {
            public void run() {
                ISelection selection = viewer.getSelection();
                // With several rows selected, only the first is shown; an empty selection gives
                // null, so nothing opens.
                Object obj = ((IStructuredSelection) selection)
                        .getFirstElement();
                if (obj != null) {
                    // Assumes every row element is a BuildProblemObject as supplied by the
                    // plugin's content provider; any other type would throw ClassCastException
                    // here.
                    showMessage((BuildProblemObject) obj);
                }
            }
        };
    }

    private void hookDoubleClickAction() {
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                doubleClickAction.run();
            }
        });
    }

    private void showMessage(BuildProblemObject obj) {
        String msg = obj.getMessageStr();
        // The dialog is parented to the view's shell and receives the problem's type, message and
        // detail text.
        ProblemViewDialog dlg = new ProblemViewDialog(viewer.getControl()
                .getShell(), obj.getMessageType(), msg, obj.getDetailInfo());
        dlg.open();
    }

    private void showMessage(String message) {
        MessageDialog
                .openInformation(
                        viewer.getControl().getShell(),
                        Messages
                                .getString("BuilderProblemView.Sample_View_9"), message); //$NON-NLS-1$
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        viewer.getControl().setFocus();
    }
}

/*
 * Builds the tree's right-click menu afresh from the selected node, letting that node add its own
 * entries through addMenu. The constructor fills the menu once, then marks the manager to be
 * emptied and refilled through fillContextMenu each time it is about to show. Each fill also
 * installs a newly created SWT context menu on the tree.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.actions.ActionGroup;

/**
 * Builds the context menu of the project view tree from the selected node.
 */

public class PrjViewActionGroup extends ActionGroup {
    private TreeViewer tv = null;

    private PrjViewPanel prjViewPanel = null;

    public PrjViewActionGroup(PrjViewPanel prjViewPanel) {
        this.prjViewPanel = prjViewPanel;
        tv = prjViewPanel.getTreeViewer();

        MenuManager menuMgr = new MenuManager();
        fillContextMenu(menuMgr);
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }

        });
    }

    /**
     * The manager is cast to MenuManager, so any other IMenuManager ends in the catch with only a
     * printed stack trace.
     */
    public void fillContextMenu(IMenuManager mgr) {
        try {
            MenuManager menuMgr = (MenuManager) mgr;
            menuMgr.removeAll();
            IStructuredSelection selection = (IStructuredSelection) tv
                    .getSelection();
            Object object = selection.getFirstElement();
            // With an empty selection no entries are added, but the empty menu is still attached
            // to the tree.
            if (object != null) {
                PrjViewXMLNode e = (PrjViewXMLNode) object;
                e.addMenu(menuMgr, prjViewPanel);
            }
            Tree tree = tv.getTree();
            Menu menu = menuMgr.createContextMenu(tree);
            tree.setMenu(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

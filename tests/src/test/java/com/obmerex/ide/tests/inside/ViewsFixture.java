package com.obmerex.ide.tests.inside;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** UI steps of the views' checks: views, their tool bar drop-downs, dialogs' controls, files. */
final class ViewsFixture {
    private ViewsFixture() {}

    static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** Window > Show View; returns the view part. */
    static IViewPart show(String id) throws Exception {
        return UI.sync(() -> page().showView(id));
    }

    /**
     * Picks the item named like the project in the drop-down of the view's tool bar button, as a click
     * on the arrow and then on the item does.
     */
    static void pickFromDropDown(IViewPart view, String label) throws Exception {
        UI.sync(() -> {
            for (IContributionItem i : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
                if (!(i instanceof ActionContributionItem)) continue;
                IAction a = ((ActionContributionItem) i).getAction();
                if (a.getMenuCreator() == null) continue;
                Menu menu = a.getMenuCreator().getMenu(view.getSite().getShell());
                for (MenuItem m : menu.getItems())
                    if (m.getText().equals(label)) {
                        m.setSelection(true);
                        Display.getDefault().asyncExec(() -> m.notifyListeners(SWT.Selection, null));
                        return null;
                    }
            }
            throw new AssertionError("no drop-down item '" + label + "' in " + view.getTitle());
        });
    }

    /** The controls of the class below the composite, depth first; UI thread. */
    static <T extends Control> List<T> controls(org.eclipse.swt.widgets.Composite parent, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Control c : UI.all(parent))
            if (type.isInstance(c)) list.add(type.cast(c));
        return list;
    }

    /** The first control of the class after the label that starts with the text; UI thread. */
    static <T extends Control> T after(org.eclipse.swt.widgets.Composite parent, String label, Class<T> type) {
        List<Control> all = UI.all(parent);
        for (int i = 0; i < all.size(); i++)
            if (all.get(i) instanceof Label && ((Label) all.get(i)).getText().replace("&", "").startsWith(label))
                for (int j = i + 1; j < all.size(); j++)
                    if (type.isInstance(all.get(j))) return type.cast(all.get(j));
        throw new AssertionError("no " + type.getSimpleName() + " after '" + label + "'");
    }

    /**
     * Waits for a visible shell that is not a workbench window and has a button with the label: for
     * dialogs opened without a parent shell (UI.waitForDialog looks at child shells only).
     */
    static Shell waitForShellWithButton(String label, long ms) throws Exception {
        Shell[] found = new Shell[1];
        UI.waitFor(() -> {
            try {
                found[0] = UI.sync(() -> {
                    for (Shell s : Display.getDefault().getShells())
                        if (s.isVisible() && !(s.getData() instanceof org.eclipse.ui.IWorkbenchWindow)
                                && controls(s, org.eclipse.swt.widgets.Button.class).stream()
                                        .anyMatch(b -> b.getText().replace("&", "").trim().equals(label)))
                            return s;
                    return null;
                });
            } catch (Exception e) {
                return false;
            }
            return found[0] != null;
        }, ms, "a window with the button " + label);
        return found[0];
    }

    static void waitClosed(Shell shell, long ms) throws Exception {
        UI.waitFor(() -> {
            try {
                return UI.sync(shell::isDisposed);
            } catch (Exception e) {
                return false;
            }
        }, ms, "the dialog to close");
    }

    static IFile write(IProject p, String path, String text) throws Exception {
        return EditorsFixture.write(p.getFile(path), text, "UTF-8");
    }
}

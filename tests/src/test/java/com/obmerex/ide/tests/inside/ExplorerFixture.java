package com.obmerex.ide.tests.inside;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.plugin.views.actions.NewBizAction;
import com.obmerex.ide.plugin.views.actions.NewBizGrpAction;

/**
 * The EMP Project Explorer as a user works it: its tree, a node's context menu (built by the node as
 * PrjViewActionGroup has it built), the dialogs its actions open, and waiting for the Ant runs.
 */
public final class ExplorerFixture {
    private ExplorerFixture() {}

    static final String VIEW = "com.obmerex.ide.plugin.views.ProjectExplorerView";

    /** Shows the EMP Project Explorer and returns its tree panel. */
    public static PrjViewPanel panel() throws Exception {
        return UI.sync(() -> {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(VIEW);
            return PrjViewPanel.getPrjViewPanel();
        });
    }

    /** The shown node of the resource (a static child such as bizgrpSettings counts too), or null; UI thread. */
    static PrjViewXMLNode find(TreeViewer viewer, IResource target) {
        return find(viewer, target, null);
    }

    /** The same, of the node type if given (several static children may wrap one file). */
    static PrjViewXMLNode find(TreeViewer viewer, IResource target, String type) {
        ITreeContentProvider cp = (ITreeContentProvider) viewer.getContentProvider();
        Object[] level = cp.getElements(viewer.getInput());
        while (true) {
            PrjViewXMLNode next = null;
            for (Object o : level) {
                PrjViewXMLNode n = (PrjViewXMLNode) o;
                if (!(n.obj instanceof IResource)) continue;
                if (((IResource) n.obj).getFullPath().equals(target.getFullPath())
                        && (type == null || type.equals(n.getNodeName()))) return n;
                if (next == null && ((IResource) n.obj).getFullPath().isPrefixOf(target.getFullPath())) next = n;
            }
            if (next == null) return null;
            level = cp.getChildren(next);
        }
    }

    /** The node the tree shows for the resource, or null. */
    public static PrjViewXMLNode node(IResource resource) throws Exception {
        PrjViewPanel panel = panel();
        return UI.sync(() -> find(panel.getTreeViewer(), resource));
    }

    /** Selects the node of the resource in the tree (revealing it) as a click does; waits for the tree to show it. */
    public static PrjViewXMLNode select(IResource resource) throws Exception {
        return select(resource, null);
    }

    /** Selects the node of the resource of the type (any if null). */
    public static PrjViewXMLNode select(IResource resource, String type) throws Exception {
        PrjViewPanel panel = panel();
        PrjViewXMLNode[] found = { null };
        UI.waitFor(() -> {
            try {
                found[0] = UI.sync(() -> {
                    PrjViewXMLNode n = find(panel.getTreeViewer(), resource, type);
                    if (n != null) panel.getTreeViewer().setSelection(new StructuredSelection(n), true);
                    return n;
                });
            } catch (Exception e) {
                return false;
            }
            return found[0] != null;
        }, 10_000, "a tree node of " + resource.getFullPath());
        return found[0];
    }

    /** The context menu of the node: its actions, submenus flattened, as the node builds them. */
    public static List<IAction> menu(PrjViewXMLNode node) throws Exception {
        PrjViewPanel panel = panel();
        return UI.sync(() -> {
            MenuManager m = new MenuManager();
            node.addMenu(m, panel);
            List<IAction> actions = new ArrayList<>();
            collect(m, actions);
            return actions;
        });
    }

    private static void collect(MenuManager m, List<IAction> actions) {
        for (IContributionItem i : m.getItems()) {
            if (i instanceof ActionContributionItem) actions.add(((ActionContributionItem) i).getAction());
            else if (i instanceof MenuManager) collect((MenuManager) i, actions);
        }
    }

    /** A menu item being run. */
    public static final class Running {
        volatile boolean done;

        /** Waits until the action's run() returned (its dialogs closed), then until the Ant runs it queued are done. */
        public void await() throws Exception {
            UI.waitFor(() -> done, 30_000, "the action to return");
            antDone();
        }
    }

    /** Selects the resource's node and runs its menu item of the given action class, as a click does (later, on the UI thread). */
    public static Running run(IResource resource, Class<?> actionClass) throws Exception {
        PrjViewXMLNode node = select(resource);
        for (IAction a : menu(node))
            if (a.getClass() == actionClass) {
                Running r = new Running();
                UI.async(() -> {
                    try {
                        a.run();
                    } finally {
                        r.done = true;
                    }
                });
                return r;
            }
        throw new AssertionError(resource.getFullPath() + " has no menu item " + actionClass.getSimpleName());
    }

    private static int marks = 0;

    /**
     * Returns once the Ant runs queued so far are done, and those they started (auto-deploys of the files
     * they wrote): RunAntInIDE runs its queue in order, so a mark printed by the plug-in's own target
     * Init_EMP_IDE comes after them; twice, for the runs queued while the first mark waited.
     */
    public static void antDone() throws Exception {
        for (int i = 0; i < 2; i++) {
            String mark = "explorer-mark-" + (++marks);
            AntObject o = new AntObject("Init_EMP_IDE", "", null, null);
            o.setProperty("str", mark);
            RunAntInIDE.run(o);
            UI.waitFor(() -> PluginStartChecks.consoleText().contains(mark), 60_000, "the Ant runs (" + mark + ")");
        }
    }

    /**
     * Waits for a visible dialog whose title contains the text (any if null), also one opened without a
     * parent shell (InputDialog(null, ..), MessageDialog.openConfirm(null, ..)): a JFace window that is
     * not a workbench window.
     */
    public static Shell dialog(String title, long timeoutMs) throws Exception {
        Shell[] found = { null };
        UI.waitFor(() -> {
            try {
                found[0] = UI.sync(() -> {
                    List<Shell> windows = new ArrayList<>();
                    for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) windows.add(w.getShell());
                    Shell last = null;
                    for (Shell s : Display.getDefault().getShells())
                        if (s.isVisible() && !windows.contains(s) && s.getData() instanceof Window
                                && (title == null || s.getText().contains(title)))
                            last = dialogOnTop(s);
                    return last;
                });
            } catch (Exception e) {
                return false;
            }
            return found[0] != null;
        }, timeoutMs, "a dialog" + (title == null ? "" : " '" + title + "'"));
        return found[0];
    }

    /** The dialog itself, or the visible dialog it opened. */
    private static Shell dialogOnTop(Shell s) {
        for (Shell child : s.getShells())
            if (child.isVisible() && child.getData() instanceof Window) return dialogOnTop(child);
        return s;
    }

    /** Runs the node's action, types the text into the field of the dialog it opens and presses Finish, as a user does. */
    public static void finish(IResource resource, Class<?> actionClass, String label, String text) throws Exception {
        Running r = run(resource, actionClass);
        Shell w = dialog(null, 10_000);
        type(w, label, text);
        UI.press(w, "Finish");
        r.await();
    }

    /** Types into the text field after the label that starts with the text (without '&'), as a user does. */
    public static void type(Shell shell, String label, String text) throws Exception {
        UI.sync(() -> {
            boolean seen = false;
            for (Control c : UI.all(shell)) {
                if (c instanceof Label && ((Label) c).getText().replace("&", "").startsWith(label)) seen = true;
                else if (seen && c instanceof Text) {
                    ((Text) c).setText(text);
                    return null;
                }
            }
            throw new AssertionError("no text field after '" + label + "' in " + shell.getText());
        });
    }

    /** Chooses the item of the (read-only) combo box of the dialog. */
    public static void choose(Shell shell, String item) throws Exception {
        UI.sync(() -> {
            for (Control c : UI.all(shell))
                if (c instanceof Combo && ((Combo) c).indexOf(item) >= 0) {
                    ((Combo) c).select(((Combo) c).indexOf(item));
                    c.notifyListeners(SWT.Selection, new Event());
                    c.notifyListeners(SWT.Modify, new Event());
                    return null;
                }
            throw new AssertionError("no combo box with '" + item + "' in " + shell.getText());
        });
    }

    /** Clicks the top-level item of the dialog's tree. */
    public static void pick(Shell shell, String item) throws Exception {
        UI.sync(() -> {
            for (Control c : UI.all(shell))
                if (c instanceof Tree)
                    for (TreeItem it : ((Tree) c).getItems())
                        if (it.getText().equals(item)) {
                            ((Tree) c).setSelection(it);
                            Event e = new Event();
                            e.item = it;
                            c.notifyListeners(SWT.Selection, e);
                            return null;
                        }
            throw new AssertionError("no tree item '" + item + "' in " + shell.getText());
        });
    }

    /** The active editor of the workbench page. */
    public static IEditorPart editor() throws Exception {
        return UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
    }

    /** The text of a project file on disk. */
    public static String read(IProject p, String path) throws Exception {
        return new String(Files.readAllBytes(p.getFile(path).getLocation().toFile().toPath()), StandardCharsets.UTF_8);
    }

    /** Waits until the project file exists on disk. */
    public static void waitFile(IProject p, String path) throws Exception {
        UI.waitFor(() -> p.getFile(path).getLocation().toFile().exists(), 20_000, p.getName() + "/" + path);
    }

    /**
     * Add EMP Support on a project, as Projects.emp does it for a new Java project: the popup action
     * EMPRefAction, Finish on its wizard; returns once the module targets ran.
     */
    public static void addEmpSupport(IProject p) throws Exception {
        Projects.emp(p);
        antDone();
    }

    /** Business group designFiles/bizs/<id> made as a user does: the bizs node's 新增业务逻辑分组. */
    public static void bizGroup(IProject p, String id) throws Exception {
        if (p.getFolder("designFiles/bizs/" + id).exists()) return;
        Running r = run(p.getFolder("designFiles/bizs"), NewBizGrpAction.class);
        Shell w = dialog(null, 10_000);
        type(w, "BIZ分组ID", id);
        UI.press(w, "Finish");
        r.await();
        waitFile(p, "designFiles/bizs/" + id + "/nodeSettings.xml");
    }

    /** Business component <grp>/<id>.biz made as a user does: the group's 新增BIZ模型, from the reference if given. */
    public static void biz(IProject p, String grp, String id, String reference) throws Exception {
        if (p.getFile("designFiles/bizs/" + grp + "/" + id + ".biz").exists()) return;
        Running r = run(p.getFolder("designFiles/bizs/" + grp), NewBizAction.class);
        Shell w = dialog(null, 10_000);
        type(w, "业务构件ID", id);
        if (reference != null) choose(w, reference);
        UI.press(w, "Finish");
        r.await();
        waitFile(p, "designFiles/bizs/" + grp + "/" + id + ".biz");
    }
}

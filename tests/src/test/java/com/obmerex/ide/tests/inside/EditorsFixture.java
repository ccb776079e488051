package com.obmerex.ide.tests.inside;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.views.actions.EditAction;
import com.obmerex.ide.plugin.views.actions.RefreshAction;
import com.obmerex.ide.plugin.wizards.NewDesignFileWizard;
import com.obmerex.util.xmlloader.XMLLoader;

/** Fixture of the editor checks: files made as the program makes them, editors opened as the workbench does. */
public final class EditorsFixture {
    private EditorsFixture() {}

    /**
     * The EMP project of the class (made once, as Projects.emp does) with a business group g1 and an MVC group m1
     * serving it, made through the targets that NewBizGrpAction and NewMvcGrpAction run.
     */
    public static IProject project(String name) throws Exception {
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (p.exists()) return p;
        p = Projects.emp(name);
        ant(p, "newbizgrp", Map.of("bizGroupId", "g1"));
        ant(p, "newmvcgrp", Map.of("bizGroupId", "g1", "mvcGroupId", "m1", "urlPattern", "*.do"));
        return p;
    }

    /** Runs a target of the plug-in's buildDef/build.xml through RunAntInIDE, as the explorer actions do, and waits for its end. */
    public static void ant(IProject project, String target, Map<String, String> props) throws Exception {
        boolean[] done = { false };
        Throwable[] failure = { null };
        AntObject o = new AntObject(target, target, project, new BuildListener() {
            public void buildStarted(BuildEvent e) {}
            public void buildFinished(BuildEvent e) { failure[0] = e.getException(); done[0] = true; }
            public void targetStarted(BuildEvent e) {}
            public void targetFinished(BuildEvent e) {}
            public void taskStarted(BuildEvent e) {}
            public void taskFinished(BuildEvent e) {}
            public void messageLogged(BuildEvent e) {}
        });
        props.forEach(o::setProperty);
        UI.sync(() -> RunAntInIDE.run(o));
        UI.waitFor(() -> done[0], 60_000, "target " + target);
        if (failure[0] != null) throw new AssertionError("target " + target + " failed", failure[0]);
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
    }

    /** Creates a design file through the Finish step of the program's New wizard; closes the editor the wizard opens. */
    public static IFile newFile(NewDesignFileWizard wizard, IContainer folder, String code) throws Exception {
        IFile f = wizard.doFinish(folder, code, code + " name", new NullProgressMonitor());
        UI.waitFor(() -> {
            try {
                return UI.sync(() -> page().findEditor(new org.eclipse.ui.part.FileEditorInput(f)) != null);
            } catch (Exception e) {
                return false;
            }
        }, 30_000, "the editor the wizard opens on " + f.getName());
        UI.sync(() -> page().closeAllEditors(false));
        return f;
    }

    /** Writes a file as a user (or a tool outside the IDE) does. */
    public static IFile write(IFile file, String content, String charset) throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(charset));
        if (file.exists()) file.setContents(in, true, false, null);
        else {
            for (int i = file.getFullPath().segmentCount() - 2; i > 0; i--) {
                org.eclipse.core.resources.IFolder d = file.getProject().getFolder(file.getProjectRelativePath().uptoSegment(file.getProjectRelativePath().segmentCount() - i));
                if (!d.exists()) d.create(true, true, null);
            }
            file.create(in, true, null);
        }
        return file;
    }

    static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * Opens the file with the editor (null: the workbench's default editor for its name) and checks that the editor
     * reported no error (the EMP Build Problems list, where the editors report what fails while they load).
     */
    public static IEditorPart open(IFile file, String editorId) throws Exception {
        int before = errors().size();
        IEditorPart e = openAnyway(file, editorId);
        List<String> errors = errors();
        assertEquals(List.of(), errors.subList(before, errors.size()), "errors reported opening " + file.getName());
        return e;
    }

    /** Opens the file with the editor, whatever it reports. */
    public static IEditorPart openAnyway(IFile file, String editorId) throws Exception {
        return UI.sync(() -> editorId == null ? IDE.openEditor(page(), file, true) : IDE.openEditor(page(), file, editorId, true));
    }

    /** The errors in the EMP Build Problems list (recorded from the first call on). */
    public static List<String> errors() throws Exception {
        return UI.sync(() -> {
            List<String> l = new ArrayList<>();
            for (Object o : ECCIDEPlugin.getDefault().getContentProvider().getElements(null))
                if (((BuildProblemObject) o).getMessageType() == BuildProblemObject.ERROR)
                    l.add(((BuildProblemObject) o).getMessageStr() + "\n" + ((BuildProblemObject) o).getDetailInfo());
            return l;
        });
    }

    public static void save(IEditorPart editor) throws Exception {
        UI.sync(() -> {
            editor.doSave(new NullProgressMonitor());
            return null;
        });
    }

    public static void close(IEditorPart editor) throws Exception {
        UI.sync(() -> page().closeEditor(editor, false));
    }

    /** Changes the model in the UI thread, as a user's edit does, and checks that the editor became dirty. */
    public static void edit(IEditorPart editor, Runnable change) throws Exception {
        assertFalse(UI.sync(editor::isDirty), "dirty before the change");
        UI.sync(() -> {
            change.run();
            return null;
        });
        assertTrue(UI.sync(editor::isDirty), "dirty after the change");
    }

    /** Saves as File > Save does and checks that the editor is clean afterwards. */
    public static void saveClean(IEditorPart editor) throws Exception {
        save(editor);
        assertFalse(UI.sync(editor::isDirty), "dirty after the save");
    }

    /** Types into the visible text field that shows the old text, as a user does. */
    public static void type(String oldText, String newText) throws Exception {
        UI.sync(() -> {
            for (Control c : UI.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()))
                if (c instanceof Text && c.isVisible() && oldText.equals(((Text) c).getText())) {
                    ((Text) c).setText(newText);
                    return null;
                }
            throw new AssertionError("no field shows '" + oldText + "'");
        });
    }

    /** Waits until a visible control of the workbench window shows the text (a field, label, tab, item or cell). */
    public static void shows(String text) throws Exception {
        try {
            UI.waitFor(() -> {
                try {
                    return UI.sync(() -> texts().contains(text));
                } catch (Exception e) {
                    return false;
                }
            }, 10_000, "'" + text + "' shown");
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + UI.sync(EditorsFixture::texts));
        }
    }

    public static List<String> texts() {
        List<String> l = new ArrayList<>();
        for (Control c : UI.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell())) {
            if (!c.isVisible()) continue;
            if (c instanceof Text) l.add(((Text) c).getText());
            else if (c instanceof Label) l.add(((Label) c).getText());
            else if (c instanceof Combo) l.add(((Combo) c).getText());
            else if (c instanceof Tree) items(((Tree) c).getItems(), ((Tree) c).getColumnCount(), l);
            else if (c instanceof Table)
                for (TableItem i : ((Table) c).getItems())
                    for (int k = 0; k < Math.max(1, ((Table) c).getColumnCount()); k++) l.add(i.getText(k));
            else if (c instanceof org.eclipse.swt.widgets.List) l.addAll(List.of(((org.eclipse.swt.widgets.List) c).getItems()));
            else if (c instanceof org.eclipse.swt.custom.CTabFolder)
                for (CTabItem i : ((org.eclipse.swt.custom.CTabFolder) c).getItems()) l.add(i.getText());
            else if (c instanceof org.eclipse.swt.widgets.TabFolder)
                for (TabItem i : ((org.eclipse.swt.widgets.TabFolder) c).getItems()) l.add(i.getText());
        }
        return l;
    }

    private static void items(TreeItem[] items, int columns, List<String> l) {
        for (TreeItem i : items) {
            for (int k = 0; k < Math.max(1, columns); k++) l.add(i.getText(k));
            items(i.getItems(), columns, l);
        }
    }

    /** A control of the type below the editor's window, e.g. a panel of the editor. */
    public static <T extends Control> T control(Class<T> type) throws Exception {
        return UI.sync(() -> {
            for (Control c : UI.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()))
                if (type.isInstance(c) && c.isVisible()) return type.cast(c);
            throw new AssertionError("no visible " + type.getSimpleName());
        });
    }

    /** Every control of the type below the workbench window, shown or not. */
    public static <T extends Control> List<T> controls(Class<T> type) throws Exception {
        return UI.sync(() -> {
            List<T> l = new ArrayList<>();
            for (Control c : UI.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()))
                if (type.isInstance(c)) l.add(type.cast(c));
            return l;
        });
    }

    /** Clicks the visible tab (of a TabFolder or CTabFolder) with the text, as a user does. */
    public static void tab(String text) throws Exception {
        UI.sync(() -> {
            for (Control c : UI.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell())) {
                if (!c.isVisible()) continue;
                if (c instanceof org.eclipse.swt.widgets.TabFolder)
                    for (TabItem i : ((org.eclipse.swt.widgets.TabFolder) c).getItems())
                        if (text.equals(i.getText())) {
                            ((org.eclipse.swt.widgets.TabFolder) c).setSelection(i);
                            org.eclipse.swt.widgets.Event ev = new org.eclipse.swt.widgets.Event();
                            ev.item = i;
                            c.notifyListeners(org.eclipse.swt.SWT.Selection, ev);
                            return null;
                        }
                if (c instanceof org.eclipse.swt.custom.CTabFolder)
                    for (CTabItem i : ((org.eclipse.swt.custom.CTabFolder) c).getItems())
                        if (text.equals(i.getText())) {
                            ((org.eclipse.swt.custom.CTabFolder) c).setSelection(i);
                            org.eclipse.swt.widgets.Event ev = new org.eclipse.swt.widgets.Event();
                            ev.item = i;
                            c.notifyListeners(org.eclipse.swt.SWT.Selection, ev);
                            return null;
                        }
            }
            throw new AssertionError("no tab '" + text + "'");
        });
    }

    /** Calls a method the program keeps to its package (e.g. what a drop handler calls). */
    public static Object invoke(Object o, String name, Class<?>[] types, Object... args) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                java.lang.reflect.Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m.invoke(o, args);
            } catch (NoSuchMethodException e) {
                // up
            }
        throw new AssertionError("no method " + name + " in " + o.getClass().getName());
    }

    /** A field of the editor or panel the program keeps to itself (its model). */
    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // up
            }
        throw new AssertionError("no field " + name + " in " + o.getClass().getName());
    }

    /** The file as the program loads it. */
    public static XMLNode load(IFile file) throws Exception {
        file.refreshLocal(IResource.DEPTH_ZERO, null);
        XMLLoader loader = new XMLLoader();
        loader.addObjectMaker(new XMLElementObjectMaker());
        return (XMLNode) loader.loadXMLContent(file.getContents());
    }

    public static String text(IFile file, String charset) throws Exception {
        return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), Charset.forName(charset));
    }

    /**
     * Opens the file's node in the EMP Project Explorer with its 编辑 (EditAction), as a user does after 刷新 (the tree
     * shows a file made outside it once refreshed); checks the editor reported no error.
     */
    public static IEditorPart openFromExplorer(IResource file) throws Exception {
        int before = errors().size();
        ExplorerFixture.run(file.getParent(), RefreshAction.class).await();
        ExplorerFixture.run(file, EditAction.class).await();
        IEditorPart e = ExplorerFixture.editor();
        assertEquals(file, e.getEditorInput().getAdapter(IFile.class), "the editor opened");
        List<String> errors = errors();
        assertEquals(List.of(), errors.subList(before, errors.size()), "errors reported opening " + file.getName());
        return e;
    }

    /** Opens the file from the explorer, checks the text is shown, changes trxName in the editor's model, saves and reads it back. */
    public static void openChangeSave(IFile file, Class<?> type, String shown, String model) throws Exception {
        IEditorPart e = openFromExplorer(file);
        try {
            assertEquals(type, e.getClass());
            shows(shown);
            XMLNode node = (XMLNode) field(e, model);
            edit(e, () -> node.setAttrValue("trxName", "changed in " + type.getSimpleName()));
            saveClean(e);
            assertEquals("changed in " + type.getSimpleName(), load(file).getAttrValue("trxName"));
        } finally {
            close(e);
        }
    }
}

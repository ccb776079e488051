package com.obmerex.ide.tests.inside;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

/** Fixture of the model editors' checks: projects and files made as the program makes them, editors as the workbench opens them. */
final class ModelEditorsFixture {
    private ModelEditorsFixture() {}

    /** An EMP project with business group "b" and MVC group "m" serving it, made by the explorer's targets newbizgrp / newmvcgrp. */
    static IProject project(String name) throws Exception {
        IProject p = Projects.emp(name);
        EditorsFixture.ant(p, "newbizgrp", Map.of("bizGroupId", "b"));
        EditorsFixture.ant(p, "newmvcgrp", Map.of("bizGroupId", "b", "mvcGroupId", "m", "urlPattern", "/m/*"));
        return p;
    }

    static IFile write(IProject p, String path, String text, String charset) throws Exception {
        return EditorsFixture.write(p.getFile(path), text, charset);
    }

    static IFile write(IProject p, String path, String text) throws Exception {
        return write(p, path, text, "UTF-8");
    }

    static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** Opens the file as the workbench does: by its name (the default editor of its extension) when id is null, else with that editor. */
    static IEditorPart open(IFile file, String id) throws Exception {
        IEditorPart e = UI.sync(() -> id == null ? IDE.openEditor(page(), file, true) : IDE.openEditor(page(), file, id, true));
        UI.sync(() -> { while (PlatformUI.getWorkbench().getDisplay().readAndDispatch()) {} return null; });
        return e;
    }

    /** File > Save. */
    static void save(IEditorPart editor) throws Exception {
        UI.sync(() -> page().saveEditor(editor, false));
    }

    static void close(IEditorPart editor) throws Exception {
        UI.sync(() -> page().closeEditor(editor, false));
    }

    /** The file as the program loads it. */
    static XMLNode load(IFile file) throws Exception {
        file.refreshLocal(IResource.DEPTH_ZERO, null);
        XMLLoader loader = new XMLLoader();
        loader.addObjectMaker(new XMLElementObjectMaker());
        return (XMLNode) loader.loadXMLContent(file.getContents());
    }

    static String text(IFile file, String charset) throws Exception {
        return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), Charset.forName(charset));
    }

    /** The first visible control of the type in the active workbench window (call on the UI thread). */
    static <T> T find(Class<T> type) {
        for (Control c : UI.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()))
            if (type.isInstance(c) && c.isVisible()) return type.cast(c);
        throw new AssertionError("no visible " + type.getSimpleName());
    }

    /** Shows a page of a multi-page editor, as a click on its tab does (call on the UI thread). */
    static void showPage(IEditorPart editor, int index) throws Exception {
        java.lang.reflect.Method m = org.eclipse.ui.part.MultiPageEditorPart.class.getDeclaredMethod("setActivePage", int.class);
        m.setAccessible(true);
        m.invoke(editor, index);
    }

    /** A field the editor keeps its model or panel in. */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The workspace's error log. */
    static String log() throws Exception {
        File f = Platform.getLogFileLocation().toFile();
        return f.exists() ? Files.readString(f.toPath()) : "";
    }
}

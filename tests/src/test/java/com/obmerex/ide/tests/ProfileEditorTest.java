/*
 * Drives two SWT tools without the IDE: each test runs the tool's main on a thread of its own,
 * waits for its window, acts on widgets by sending events on that display thread, and reads the
 * saved file back from disk. sync runs a step on the display thread and carries its result or
 * failure back, waitFor polls a step until it yields non-null, and find and all walk the widget
 * tree depth first.
 */
package com.obmerex.ide.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obmerex.ide.editorprofile.ProfileEditor;
import com.obmerex.ide.visualeditor.VisualEditor;
import com.obmerex.ide.visualeditor.VisualEditorContentPanel;

/**
 * The standalone editor of editor profiles and the visual editor, started from their main as README says
 * (no IDE: each makes its own SWT display, so it runs in this JVM of its own).
 */
class ProfileEditorTest {
    /**
     * Set by window through Display.findDisplay of the tool's thread and used by sync and
     * asyncExec afterwards; JUnit makes a new instance per test method, so each test gets its own.
     */
    private Display display;

    @Test
    void profileEditorOpensChangesAndSavesAProfile(@TempDir Path dir) throws Exception {
        // The profile shipped in the installed plug-in is copied into the temp directory, so
        // saving writes the copy and leaves the installation untouched.
        Path profile = dir.resolve("TaskPropertyProfile.xml");
        Files.copy(Path.of(System.getProperty("eclipse.dir"), "plugins/com.obmerex.ide_1.0.0/profiles/TaskPropertyProfile.xml"),
                profile);
        // The tool's main creates its display on this thread, which becomes the display thread all
        // later steps are posted to.
        Thread main = new Thread(() -> ProfileEditor.main(new String[] { profile.toString() }), "ProfileEditor main");
        Shell editor = window(main, "the ProfileEditor window");
        // right-click the profile in the tree > Create new: a new element catalog
        sync(() -> {
            // With a null label, find returns the first Tree anywhere below the shell.
            Tree tree = find(editor, Tree.class, null);
            assertTrue(tree.getItem(0).getItemCount() > 0, "the profile's catalogs are not shown");
            tree.setSelection(tree.getItem(0));
            // setSelection sends no Selection event, so the listeners are notified by hand to make
            // the tree's menu act on the root item.
            tree.notifyListeners(SWT.Selection, null);
            MenuItem create = tree.getMenu().getItem(0);
            // Posted with asyncExec because the menu item opens a modal dialog whose event loop
            // would keep this syncExec from returning.
            display.asyncExec(() -> create.notifyListeners(SWT.Selection, null));
            return null;
        });
        // Returns null until the dialog shell is visible, so waitFor keeps polling every 100 ms
        // for up to 20 seconds.
        Shell catalog = waitFor(() -> sync(() -> {
            for (Shell s : display.getShells())
                if (s.isVisible() && s.getText().equals("Element catalog properties")) return s;
            return null;
        }), "the catalog dialog");
        sync(() -> {
            // Finds the first Text after the label CatalogId:, so the next line's label gives the
            // Text after it instead of this one.
            find(catalog, Text.class, "CatalogId:").setText("extra");
            find(catalog, Text.class, "CatalogName:").setText("Extra properties");
            // The button text is trimmed before comparing, so OK with spaces around it still
            // matches.
            Button ok = all(catalog).stream().filter(c -> c instanceof Button && ((Button) c).getText().trim().equals("OK"))
                    .map(Button.class::cast).findFirst().get();
            // Also posted asynchronously, since the handler closes the modal dialog from inside
            // its own event loop.
            display.asyncExec(() -> ok.notifyListeners(SWT.Selection, null));
            return null;
        });
        // Yields true once the dialog is disposed and null before, so waitFor treats an open
        // dialog as not ready yet.
        waitFor(() -> sync(() -> catalog.isDisposed() ? true : null), "the catalog dialog to close");
        // File > Save, File > Exit
        sync(() -> {
            // Save is selected inside syncExec, so the file read below relies on the save having
            // been written before sync returns.
            for (MenuItem i : editor.getMenuBar().getItem(0).getMenu().getItems())
                if (i.getText().equals("Save")) i.notifyListeners(SWT.Selection, null);
            return null;
        });
        String saved = Files.readString(profile);
        assertTrue(saved.contains("<elementCatalog id=\"extra\" name=\"Extra properties\""), saved);
        assertTrue(saved.contains("<Element id=\"TaskProperty\""), saved);
        // Exit ends the tool's event loop, so it is posted without waiting; the join below then
        // checks that main returned.
        display.asyncExec(() -> {
            for (MenuItem i : editor.getMenuBar().getItem(0).getMenu().getItems())
                if (i.getText().equals("Exit")) i.notifyListeners(SWT.Selection, null);
        });
        // Waits at most ten seconds; a thread still alive afterwards fails the assertion below.
        main.join(10_000);
        assertTrue(!main.isAlive(), "ProfileEditor did not end on File > Exit");
    }

    @Test
    void visualEditorInsertsAWidgetFromThePaletteAndSaves(@TempDir Path dir) throws Exception {
        Path view = dir.resolve("view.xml");
        // A single empty panel, so the saved file can only hold a Label if the click below
        // inserted one.
        Files.writeString(view, "<OperationPanel height=\"300\" width=\"500\" x=\"32\" y=\"32\"></OperationPanel>");
        String profile = Path.of(System.getProperty("eclipse.dir"), "plugins/com.obmerex.ide_1.0.0/profiles/viewEditorProfile.xml").toString();
        Thread main = new Thread(() -> VisualEditor.main(new String[] { profile, "false", view.toString() }), "VisualEditor main");
        Shell editor = window(main, "the VisualEditor window");
        // pick 标签 (label) in the palette, then click into the panel
        sync(() -> {
            // The palette is picked by the text of its first root item, so other trees in the
            // window are skipped.
            Tree palette = all(editor).stream().filter(c -> c instanceof Tree && ((Tree) c).getItemCount() > 0
                    && ((Tree) c).getItem(0).getText().equals("界面元素")).map(Tree.class::cast).findFirst().get();
            // The first child of the first palette group becomes the widget to insert on the next
            // click.
            palette.setSelection(palette.getItem(0).getItem(0));
            palette.notifyListeners(SWT.Selection, null);
            return null;
        });
        sync(() -> {
            // A button 1 mouse-down at x 100, y 100, sent straight to the content panel's
            // listeners.
            org.eclipse.swt.widgets.Event click = new org.eclipse.swt.widgets.Event();
            click.x = 100;
            click.y = 100;
            click.button = 1;
            find(editor, VisualEditorContentPanel.class, null).notifyListeners(SWT.MouseDown, click);
            for (MenuItem i : editor.getMenuBar().getItem(0).getMenu().getItems())
                if (i.getText().equals("Save")) i.notifyListeners(SWT.Selection, null);
            return null;
        });
        String saved = Files.readString(view);
        assertTrue(saved.contains("<Label name="), saved);
        // The shell is disposed instead of using a menu, so the tool's main can return and the
        // join can see it end.
        display.asyncExec(editor::dispose);
        main.join(10_000);
        assertTrue(!main.isAlive(), "VisualEditor did not end");
    }

    /** Starts the tool's main and waits for its window (the shell with a menu bar). */
    private Shell window(Thread main, String what) throws Exception {
        main.start();
        return waitFor(() -> {
            // findDisplay stays null until the tool's thread has made its display, and waitFor
            // then polls again.
            display = Display.findDisplay(main);
            // The tool's window is taken to be the first visible shell with a menu bar.
            return display == null ? null : sync(() -> {
                for (Shell s : display.getShells())
                    if (s.isVisible() && s.getMenuBar() != null) return s;
                return null;
            });
        }, what);
    }

    private <T> T sync(Callable<T> c) {
        // One-element arrays carry the result and failures out of the lambda that runs on the
        // display thread.
        Object[] result = new Object[1];
        RuntimeException[] failure = new RuntimeException[1];
        Error[] error = new Error[1];
        // syncExec blocks until the step has run on the display thread, so the arrays are filled
        // when it returns.
        display.syncExec(() -> {
            try {
                result[0] = c.call();
            } catch (Error e) {
                error[0] = e;
            } catch (Exception e) {
                // Checked exceptions are wrapped in a RuntimeException, which waitFor catches and
                // retries.
                failure[0] = new RuntimeException(e);
            }
        });
        if (error[0] != null) throw error[0];
        if (failure[0] != null) throw failure[0];
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    private static <T> T waitFor(Callable<T> c, String what) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            try {
                T t = c.call();
                if (t != null) return t;
            } catch (RuntimeException e) {
                // the display is still being made
            }
            Thread.sleep(100);
        }
        // Reached after 20 seconds without a non-null result.
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The first control of the class below the composite, after the label with the text when one is given. */
    private static <T extends Control> T find(Composite parent, Class<T> type, String label) {
        // Without a label the search starts at once; with one, controls before the label are
        // skipped.
        boolean after = label == null;
        for (Control c : all(parent)) {
            // Depth-first order decides what after means: for the catalog dialog, the Text after
            // CatalogName: is taken, not the one after CatalogId:.
            if (!after && c instanceof Label && ((Label) c).getText().equals(label)) after = true;
            else if (after && type.isInstance(c)) return type.cast(c);
        }
        // Also thrown when the label exists but no control of the class follows it.
        throw new AssertionError("no " + type.getSimpleName() + (label == null ? "" : " after " + label));
    }

    private static java.util.List<Control> all(Composite parent) {
        java.util.List<Control> list = new java.util.ArrayList<>();
        for (Control c : parent.getChildren()) {
            list.add(c);
            // Each child is listed before its own children, giving the depth-first order find
            // relies on.
            if (c instanceof Composite) list.addAll(all((Composite) c));
        }
        return list;
    }
}

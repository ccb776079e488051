package com.obmerex.ide.tests.inside;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** Runs inside OSGi (the plug-in's class loader): UI-thread access and waiting for the IDE. */
public final class UI {
    private UI() {}

    /** Runs the callable on the workbench's UI thread and returns its result; its exception is rethrown here. */
    public static <T> T sync(Callable<T> c) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        Error[] error = new Error[1];
        Display.getDefault().syncExec(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                failure[0] = e;
            } catch (Error e) {
                error[0] = e;
            }
        });
        if (error[0] != null) throw error[0];
        if (failure[0] != null) throw failure[0];
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /** Waits (off the UI thread) until the condition holds; fails with the message after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(100);
        }
    }

    /** Runs on the UI thread later, without waiting: for what opens a modal dialog. */
    public static void async(Runnable r) {
        Display.getDefault().asyncExec(r);
    }

    /** Waits for a visible dialog shell (not a workbench window) whose title contains the text (any title if null). */
    public static Shell waitForDialog(String title, long timeoutMs) throws Exception {
        Shell[] found = new Shell[1];
        waitFor(() -> {
            try {
                found[0] = sync(() -> {
                    for (Shell s : Display.getDefault().getShells())
                        if (s.isVisible() && s.getParent() != null && (title == null || s.getText().contains(title)))
                            return s;
                    return null;
                });
            } catch (Exception e) {
                return false;
            }
            return found[0] != null;
        }, timeoutMs, "a dialog" + (title == null ? "" : " '" + title + "'"));
        return found[0];
    }

    /** Presses the enabled button whose label (without '&' and padding) is the text, as a click does. */
    public static void press(Shell shell, String label) throws Exception {
        Button b = sync(() -> {
            for (Control c : all(shell))
                if (c instanceof Button && c.isEnabled() && ((Button) c).getText().replace("&", "").trim().equals(label))
                    return (Button) c;
            throw new AssertionError("no enabled button '" + label + "' in " + shell.getText());
        });
        async(() -> b.notifyListeners(SWT.Selection, null));
    }

    /** Every control below the composite, depth first. Call on the UI thread. */
    public static List<Control> all(Composite parent) {
        List<Control> list = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            list.add(c);
            if (c instanceof Composite) list.addAll(all((Composite) c));
        }
        return list;
    }

    public static void awaitStarted() throws Exception {
        waitFor(() -> {
            try {
                return sync(() -> !PlatformUI.getWorkbench().isStarting()
                        && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
            } catch (Exception e) {
                return false;
            }
        }, 60_000, "the workbench window");
    }

    public static void closeWorkbench() {
        Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
    }
}

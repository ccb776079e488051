package com.obmerex.ide.tests.inside;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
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

package com.obmerex.ide.tests;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the assembled IDE (runtime/target/eclipse: the application org.eclipse.ui.ide.workbench with
 * the plug-in com.obmerex.ide installed as a directory bundle) inside the test JVM, on a thread of its
 * own, as a user starts it. target/test-classes is installed as the fragment com.obmerex.ide.tests of
 * the plug-in, so the checks in package ...tests.inside run in the plug-in's class loader, wired to
 * the real bundles. One IDE per JVM (surefire: reuseForks=false).
 */
public final class Ide {
    private static final String HOST = "com.obmerex.ide";
    private static BundleContext context;
    private static Thread app;
    private static Path workspace;

    private Ide() {}

    /** Starts the IDE on a fresh workspace and returns once the workbench is up and the plug-in active. */
    public static synchronized void start(String name) throws Throwable {
        if (context != null) return;
        Path eclipseDir = Path.of(System.getProperty("eclipse.dir")).toRealPath();
        Path plugins = eclipseDir.resolve("plugins");
        Path testClasses = Path.of(System.getProperty("test.classes.dir")).toRealPath();
        Path work = Path.of(System.getProperty("test.work.dir")).resolve(name);
        deleteTree(work);
        workspace = Files.createDirectories(work.resolve("ws"));
        Path config = Files.createDirectories(work.resolve("configuration"));

        String bundles;
        try (Stream<Path> s = Files.list(plugins)) {
            bundles = s.map(p -> p.getFileName().toString())
                    .filter(n -> !n.startsWith("org.eclipse.osgi-") && !n.startsWith("org.eclipse.equinox.launcher-"))
                    .sorted()
                    .map(n -> "reference:file:" + plugins.resolve(n) + (n.endsWith(".jar") ? "" : "/") + startSpec(n))
                    .collect(Collectors.joining(","));
        }
        bundles += ",reference:file:" + testClasses + "/";

        Map<String, String> p = new HashMap<>();
        p.put("osgi.bundles", bundles);
        p.put("osgi.bundles.defaultStartLevel", "4");
        p.put("osgi.install.area", eclipseDir.toUri().toString());
        p.put("osgi.configuration.area", config.toUri().toString());
        p.put("osgi.instance.area", workspace.toUri().toString());
        p.put("eclipse.application", "org.eclipse.ui.ide.workbench");
        p.put("osgi.noShutdown", "true");
        p.put("eclipse.consoleLog", "true");
        // JUnit classes come from surefire's class path, exported by the system bundle
        p.put("org.osgi.framework.system.packages.extra",
                "org.junit.jupiter.api;version=\"5.10.2\",org.opentest4j;version=\"1.3.0\"");
        EclipseStarter.setInitialProperties(p);
        context = EclipseStarter.startup(new String[] { "-consoleLog", "-pluginCustomization",
                eclipseDir.resolve("configuration/plugin_customization.ini").toString() }, null);
        app = new Thread(() -> {
            try {
                EclipseStarter.run(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "IDE application");
        app.start();
        // the workbench is up when PlatformUI says so; the plug-in starts with it (startup extension)
        Bundle ui = bundle("org.eclipse.ui");
        Class<?> platformUI = ui.loadClass("org.eclipse.ui.PlatformUI");
        long end = System.currentTimeMillis() + 120_000;
        while (!(Boolean) platformUI.getMethod("isWorkbenchRunning").invoke(null)
                || bundle(HOST).getState() != Bundle.ACTIVE) {
            if (System.currentTimeMillis() > end || !app.isAlive())
                throw new IllegalStateException("the IDE did not start");
            Thread.sleep(100);
        }
        call("com.obmerex.ide.tests.inside.UI", "awaitStarted");
    }

    public static Path workspace() { return workspace; }

    private static Bundle bundle(String name) {
        return Arrays.stream(context.getBundles()).filter(b -> name.equals(b.getSymbolicName())).findFirst()
                .orElseThrow(() -> new IllegalStateException(name + " not installed"));
    }

    /** Calls a public static no-arg method of a class of the test fragment, in the plug-in's class loader. */
    public static Object call(String className, String method) throws Throwable {
        Class<?> c = bundle(HOST).loadClass(className);
        try {
            return c.getMethod(method).invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Closes the workbench, waits for the application to end and stops the framework. */
    public static synchronized void stop() throws Throwable {
        if (context == null) return;
        try {
            call("com.obmerex.ide.tests.inside.UI", "closeWorkbench");
            app.join(60_000);
        } finally {
            EclipseStarter.shutdown();
            context = null;
        }
    }

    /** same start levels as runtime/target/eclipse/configuration/config.ini */
    private static String startSpec(String jar) {
        if (jar.startsWith("org.apache.felix.scr-") || jar.startsWith("org.eclipse.equinox.common-")
                || jar.startsWith("org.eclipse.equinox.event-")) return "@2:start";
        if (jar.startsWith("org.eclipse.core.runtime-")) return "@4:start";
        return "";
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}

package com.obmerex.ide.tests.inside;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.popup.actions.EMPRefAction;

/** Projects as a user makes them: a Java project (File > New > Java Project), then the plug-in's own actions. */
public final class Projects {
    private Projects() {}

    /** A Java project with src/ and bin/ and the JRE. */
    public static IProject java(String name) throws Exception {
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        p.create(null);
        p.open(null);
        IProjectDescription d = p.getDescription();
        d.setNatureIds(new String[] { JavaCore.NATURE_ID });
        p.setDescription(d, null);
        IFolder src = p.getFolder("src");
        src.create(true, true, null);
        IJavaProject jp = JavaCore.create(p);
        jp.setOutputLocation(p.getFullPath().append("bin"), null);
        jp.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
                JavaRuntime.getDefaultJREContainerEntry() }, null);
        return p;
    }

    /**
     * A Java project given EMP support as a user does it: right-click > Add EMP Support (EMPRefAction),
     * Finish on its wizard with the defaults; returns once the module files are in and the group targets ran.
     */
    public static IProject emp(String name) throws Exception {
        return emp(java(name));
    }

    /** Add EMP Support on an existing project, as emp(String) does for a new one. */
    public static IProject emp(IProject p) throws Exception {
        EMPRefAction action = new EMPRefAction();
        Action a = new Action() {};
        UI.sync(() -> {
            action.selectionChanged(a, new StructuredSelection(p));
            return null;
        });
        if (!a.isEnabled()) throw new AssertionError("Add EMP Support is not enabled on " + p.getName());
        boolean[] done = { false };
        UI.async(() -> {
            action.run(a);
            done[0] = true;
        });
        Shell wizard = UI.waitForDialog(null, 30_000);
        UI.press(wizard, "Finish");
        UI.waitFor(() -> done[0], 60_000, "Add EMP Support to finish");
        UI.waitFor(() -> !ModuleUtility.addingmodule, 60_000, "the module targets");
        return p;
    }

    /** Adds emp-debug.jar, which Add EMP Support put into WEB-INF/lib, to the build path (Properties > Java Build Path > Add JARs). */
    public static void addEmpDebugJar(IProject p) throws Exception {
        IJavaProject jp = JavaCore.create(p);
        IClasspathEntry[] cp = jp.getRawClasspath();
        IClasspathEntry[] withJar = java.util.Arrays.copyOf(cp, cp.length + 1);
        withJar[cp.length] = JavaCore.newLibraryEntry(p.getFile("WebContent/WEB-INF/lib/emp-debug.jar").getFullPath(), null, null);
        jp.setRawClasspath(withJar, null);
    }
}

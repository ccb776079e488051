package com.obmerex.ide.tests.inside;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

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
}

package com.obmerex.ide.classloader;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Class loader over the run-time class path of a user's Java project: its output folders, its
 * libraries and the projects it requires, as JDT computes them for launching. Builders, format
 * generators and tag generators written in the project are loaded through it.
 * <p>
 * The parent is the plugin's own class loader and is asked first, so the plugin types the
 * callers cast to (EMPBuilder, FormatGenerator, JspTagGenerator, ...) are the same classes
 * whether or not the project also carries them.
 */
public class DynamicClassLoader extends URLClassLoader {

	public DynamicClassLoader(IProject project) {
		super(getClassPathURLs(project), DynamicClassLoader.class.getClassLoader());
	}

	/**
	 * Creates an instance of the named class from the project's class path with its no-argument
	 * constructor. A new loader is made on each call, so classes the user has just compiled are
	 * picked up. Returns null when the class cannot be found or instantiated.
	 */
	public static Object loadDynamicObject(IProject project, String className) {
		if (project == null || className == null)
			return null;
		DynamicClassLoader loader = null;
		try {
			loader = new DynamicClassLoader(project);
			Class cls = loader.loadClass(className);
			return cls.getDeclaredConstructor().newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
			if (loader != null) {
				try {
					loader.close();
				} catch (Exception closeError) {
				}
			}
		}
		return null;
	}

	/**
	 * The project's run-time class path as URLs. A project that is closed or not a Java project
	 * gives none.
	 */
	static URL[] getClassPathURLs(IProject project) {
		ArrayList urls = new ArrayList();
		try {
			if (project != null && project.isOpen() && project.hasNature(JavaCore.NATURE_ID)) {
				IJavaProject javaProject = JavaCore.create(project);
				String[] classPath = JavaRuntime.computeDefaultRuntimeClassPath(javaProject);
				for (int i = 0; i < classPath.length; i++) {
					urls.add(new File(classPath[i]).toURI().toURL());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (URL[]) urls.toArray(new URL[urls.size()]);
	}
}

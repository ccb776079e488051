/*
 * Computes a JDT search scope: the whole workspace by default, narrowed to superType's hierarchy
 * when the project has the Java nature and the type resolves. Exceptions from the nature or type
 * lookup are swallowed, which leaves the workspace scope in place.
 */
package com.obmerex.ide.editor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.swt.widgets.Shell;

public class TypeSelector {
	public String selectType(String superType, IProject project, Shell shell) {
		IJavaSearchScope searchScope = SearchEngine.createWorkspaceScope();
		IJavaProject jproject;
		try {
			// A null project, or one without the Java nature, keeps the workspace scope.
			if (project != null && project.hasNature(JavaCore.NATURE_ID)) {
				jproject = (IJavaProject) project.getNature(JavaCore.NATURE_ID);
				IType type = jproject.findType(superType);
				// A type name that does not resolve also leaves the workspace scope.
				if (type != null)
					searchScope = SearchEngine.createHierarchyScope(type);
			}
		} catch (JavaModelException e) {
		} catch (CoreException e) {
		}
		return null;
	}
}

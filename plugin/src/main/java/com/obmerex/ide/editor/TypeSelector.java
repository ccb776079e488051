/*
 * Opens the JDT type-selection dialog for classes and returns the chosen type's fully qualified
 * name. It returns null when the user cancels or the dialog fails. The search covers the hierarchy
 * of superType when that type is found in the given Java project, and the whole workspace
 * otherwise.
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
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;

public class TypeSelector {

	/**
	 * do nothing
	 */
	public TypeSelector() {

	}

	public String selectType(String superType, IProject project, Shell shell) {
		IJavaSearchScope searchScope = SearchEngine.createWorkspaceScope();

		try {

			// A null or non-Java project, an unknown superType or a failed lookup all leave the
			// workspace scope in place.
			if (project != null && project.hasNature(JavaCore.NATURE_ID)) {
				IJavaProject javaProject = (IJavaProject) project
						.getNature(JavaCore.NATURE_ID);
				IType type = javaProject.findType(superType);

				if (null != type) {

					searchScope = SearchEngine.createHierarchyScope(type);

				}

			}

		} catch (JavaModelException jme) {

		} catch (CoreException ce) {

		}

		try {

			// The last argument false makes the dialog single-select, so getResult()[0] is the one
			// chosen type.
			SelectionDialog dialog = JavaUI.createTypeDialog(shell,

			new ProgressMonitorDialog(shell),

			searchScope, IJavaElementSearchConstants.CONSIDER_CLASSES, false);

			dialog.setMessage("Select an action implementation class");

			// open() then waits until the dialog closes and returns its code.
			dialog.setBlockOnOpen(true);

			dialog.setTitle("Action Class");

			if (dialog.open() == Window.OK) {
				IType selectedType = (IType) dialog.getResult()[0];

				return selectedType.getFullyQualifiedName();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

}

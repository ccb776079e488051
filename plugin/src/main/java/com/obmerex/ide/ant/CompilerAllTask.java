/*
 * Ant task that scans the Java source folder of every workspace project and writes one editor
 * profile XML per element listed in the first project's component profile. For each listed
 * element, buildElement fills a new EditorProfile from IDEClassRefactor.createElement, using the
 * element's label as the type; the "defaultElement" entry uses a null type and a fixed file name.
 * saveProfile then writes the profile as XML. The field result is reset for each profile, while
 * files lasts the whole run.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.refactor.IDEClassRefactor;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

public class CompilerAllTask extends CommonTask {

	/**
	 * Elements collected for the profile currently being built; reset before each profile.
	 */
	Vector result = new Vector();

	/**
	 * Source files that have already produced an element during this run; never cleared, so each
	 * file contributes to at most one profile.
	 */
	Vector files = new Vector();

	String srcFile = null;

	public void execute() {
		try {

			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			IProject[] projects = root.getProjects();

			// Only the first workspace project is read. An empty workspace makes this index throw,
			// and the catch below prints the trace.
			EditorProfile interfaces = ModuleUtility.getComponentProfile(
					projects[0], 41);
			Vector elements = interfaces.getElements();
			for (int i = 0; i < elements.size(); i++) {
				Element element = (Element) elements.elementAt(i);
				if ("defaultElement".equals(element.getLabel())) {
					result = new Vector();
					EditorProfile profile = new EditorProfile();
					buildElement(profile, null);
					saveProfile(profile, "c:\\refProfile.xml");
				} else {
					result = new Vector();
					EditorProfile profile = new EditorProfile();
					buildElement(profile, element.getLabel());
					saveProfile(profile, "c:\\" + element.getLabel() + ".xml");
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Serializes the profile with toXMLString and writes it using FileWriter's default platform
	 * encoding. Write and close failures are logged, not thrown.
	 */
	public void saveProfile(EditorProfile profile,String profileFileName) {
		StringBuffer strBuf = new StringBuffer();
		profile.toXMLString(strBuf);
		FileWriter fw = null;
		try {
			fw = new FileWriter(profileFileName);
			fw.write(strBuf.toString());
		} catch (Exception e2) {
			toConsole(profileFileName + " save fail." + e2);
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception e3) {
					toConsole(profileFileName + " save fail." + e3);
				}
			}
		}
	}

	/**
	 * For each workspace project, reads the javaSrcPath property as a project-relative folder and
	 * collects elements of the given type. Each element is placed in the catalog whose name equals
	 * its destCatalog, and a catalog labelled with that name is created when missing.
	 */
	public void buildElement(EditorProfile profile, String compilerType) {

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IProject[] projects = root.getProjects();

		for (int k = 0; k < projects.length; k++) {
			IProject eclipseProject = projects[k];
			String srcPath = this.getProject().getProperty("javaSrcPath");

			IFolder folder = eclipseProject.getFolder(srcPath);

			try {
				getElements(folder, compilerType);

				// result keeps growing across projects, so this loop also revisits elements from
				// earlier projects; removing any element of the same name first keeps one copy in
				// the profile.
				for (int i = 0; i < result.size(); i++) {
					Element element = (Element) result.elementAt(i);
					ElementCatalog extendCatalog = null;
					for (int w = 0; w < profile.getCagalogs().size(); w++) {
						ElementCatalog catalog = (ElementCatalog) profile
								.getCagalogs().elementAt(w);
						if (element.destCatalog.equals(catalog
								.getCatalogName())) {
							extendCatalog = catalog;
							break;
						}
					}
					if (extendCatalog == null) {
						extendCatalog = new ElementCatalog();
						extendCatalog.setCatalogName(element.destCatalog);
						extendCatalog.setLabel(element.destCatalog);
						profile.add(extendCatalog);
					}

					String elementName = element.getElementName();
					if (profile.getElement(elementName) != null)
						profile.deleteElement(elementName);
					extendCatalog.add(element);

					XMLNode node = new XMLNode();
					node.setAttrValue("id", elementName);
					node.setAttrValue("allowedCount", "*");
					node.setAttrValue("desc", elementName);
					new ElementChild(node);
				}

			} catch (Exception e1) {
				toConsole(eclipseProject.getName() + " build fail." + e1);
			}
		}
	}

	/**
	 * Walks the folder depth-first and skips files already used by any earlier type. It logs each
	 * attempt with its type and path. A file that fails prints its trace and the walk continues;
	 * an error listing members ends this folder silently.
	 */
	private void getElements(IFolder folder, String compilerType) {

		try {

			IResource[] resources = folder.members();

			for (int i = 0; i < resources.length; i++) {
				if (resources[i] instanceof IFile) {
					try {
						if (files.contains(resources[i]))
							continue;
						this.log("TYPE:"
								+ compilerType
								+ " "
								+ ((IFile) resources[i]).getLocation()
										.toOSString());
						Object o = IDEClassRefactor.createElement(
								(IFile) resources[i], compilerType);
						if (o != null) {
							result.add(o);
							files.add(resources[i]);
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				if (resources[i] instanceof IFolder) {
					getElements((IFolder) resources[i], compilerType);
				}
			}
		} catch (Exception e) {

		}
	}
}

/*
 * Ant task that registers function elements in the project's function settings file. Elements of
 * type "Function" are made by IDEClassRefactor.createElement, either from one source file, given
 * as the srcFile attribute or property, or from every file under the javaSrcPath folder. Each
 * element replaces any existing Func with the same id and is added to the FuncGroup whose id
 * equals its destCatalog, which is created if missing. The settings are then saved. Any exception
 * ends the task without a message.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.refactor.IDEClassRefactor;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class CompilerFunctionTask extends CommonTask {

	Vector result = new Vector();

	/**
	 * Element type passed to createElement for every file.
	 */
	String compilerType = "Function";

	String srcFile = null;

	public void setSrcFile(String srcFile) {
		this.srcFile = srcFile;
	}

	public void execute() {
		IProject eclipseProject = this.getEclipseProject();
		String srcPath = this.getProject().getProperty("javaSrcPath");

		IFolder folder = eclipseProject.getFolder(srcPath);

		try {

			// The Ant attribute takes precedence; the srcFile project property is only the
			// fallback.
			if(this.srcFile == null || this.srcFile.length() == 0)
				this.srcFile = this.getProject().getProperty("srcFile");
			// In single-file mode, a file that yields no element leaves result empty, and the
			// settings are still saved.
			if (this.srcFile != null && this.srcFile.length() > 0) {
				try {
					IFile file = eclipseProject.getFile(this.srcFile);
					Element element = IDEClassRefactor.createElement(file,
							compilerType);
					if (element != null)
						result.add(element);
				} catch (Exception ee) {
				}
			} else {
				getElements(folder);
			}

			XMLNode functionDefines = IDEContent.getSettingNode(
					eclipseProject, IDEConstance.SRV_FUNCTION_FILE);
			for (int i = 0; i < result.size(); i++) {
				Element element = (Element) result.elementAt(i);
				String id = element.getElementName();

				XMLNode old = functionDefines.findIgnoreCaseThrowChildNode(
						"Func", id);
				// Detaching the old entry before adding the new one means repeated runs do not
				// duplicate a function.
				if (old != null) {
					old.getParent().remove(old);
				}
				XMLNode groupNode = null;
				for (int w = 0; w < functionDefines.getChilds().size(); w++) {
					XMLNode child = (XMLNode) functionDefines.getChilds()
							.elementAt(w);
					if ("FuncGroup".equals(child.getNodeName())
							&& element.destCatalog.equals(child
									.getAttrValue("id"))) {
						groupNode = child;
						break;
					}
				}
				if (groupNode == null) {
					groupNode = new XMLNode("FuncGroup");
					groupNode.setAttrValue("id", element.destCatalog);
					functionDefines.add(groupNode);
				}
				XMLNode function = new XMLNode("Func");
				// id and defineName both take the element name, while name takes the element's
				// label.
				function.setAttrValue("id", element.getElementName());
				function.setAttrValue("name", element.getLabel());
				function.setAttrValue("defineName", element.getElementName());
				function.setAttrValue("className", element.getImplClass());
				function.setAttrValue("document", element.getDocument());
				groupNode.add(function);
			}

			IDEContent.saveSettingNode(eclipseProject, IDEConstance.SRV_FUNCTION_FILE);
			IDEContent.getPRJSettings(eclipseProject).getWebContentPath();

		} catch (Exception ee) {
		}
	}

	/**
	 * Walks the folder depth-first with no check for repeated files. A file that fails prints its
	 * trace, and an error listing members ends this folder silently.
	 */
	private void getElements(IFolder folder) {

		try {

			IResource[] resources = folder.members();

			for (int i = 0; i < resources.length; i++) {
				if (resources[i] instanceof IFile) {
					try {
						Object o = IDEClassRefactor.createElement(
								(IFile) resources[i], compilerType);
						if (o != null)
							result.add(o);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				if (resources[i] instanceof IFolder) {
					getElements((IFolder) resources[i]);
				}
			}
		} catch (Exception e) {

		}
	}
}

/*
 * Compiles project source files into editor-profile elements and registers them in either the flow
 * profile or the service profile, chosen by compilerType, then saves that profile. Elements come
 * from one file, named by the srcFile attribute or the "srcFile" property. Otherwise getElements
 * walks the folder named by the javaSrcPath property and fills the shared result vector and msg
 * buffer. Each element is filed under the catalog named by its destCatalog and replaces any
 * element with the same name. It is then referenced as a child of the root element, "flow" or
 * "Services". Nothing is saved when no element was produced.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.refactor.IDEClassRefactor;

import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * 编译工程文件
 */
public class CompilerTask extends CommonTask {

	/**
	 * Elements gathered by execute or getElements, processed afterwards in the order they were
	 * added.
	 */
	Vector result = new Vector();

	/**
	 * 编译的类型
	 */
	String compilerType = "";

	/**
	 * 工程中文件的相对路径，必须是工程中文件的相对位置 (不指定即扫描整个源文件夹) 
	 */
	String srcFile = null;

	/**
	 * 设置工程中文件的相对路径，必须是工程中文件的相对位置
	 * @param srcFile 源文件
	 */
	public void setSrcFile(String srcFile) {
		this.srcFile = srcFile;
	}

	public void setCompilerType(String type) {
		try {
			compilerType = type;
		} catch (Exception e) {
		}
	}

	/**
	 * Holds one line per file that produced an element during the folder walk; it is logged once,
	 * after the profile is saved.
	 */
	StringBuffer msg = new StringBuffer("");

	public void execute() {
		IProject prj = getEclipseProject();

		String srcPath = getProject().getProperty("javaSrcPath");

		IFolder folder = prj.getFolder(srcPath);

		try {
			EditorProfile profile = null;
			if ("EMPAction".equals(compilerType))
				profile = IDEProfile.getEditorProfile(prj, IDEConstance.SRV_FLOW_PRF);
			if ("EMPService".equals(compilerType))
				profile = IDEProfile.getEditorProfile(prj, IDEConstance.SRV_SVC_PRF);
			
			// The attribute takes precedence; the Ant property is read only when the attribute is
			// null or empty.
			if ((srcFile == null) || (srcFile.length() == 0))
				srcFile = getProject().getProperty("srcFile");
			
			if ((srcFile != null) && (srcFile.length() > 0)) {
				try {
					IFile sf = prj.getFile(srcFile);
					// A null result or any exception from building the element leaves result
					// unchanged, so a bad file contributes nothing instead of failing the build.
					Element e = IDEClassRefactor.createElement(sf, compilerType);
					if (e != null)
						result.add(e);
				} catch (Exception ex) {
				}
			} else {
				getElements(folder, profile);
			}

			for (int i = 0; i < result.size(); i++) {
				Element ele = (Element) result.elementAt(i);

				ElementCatalog eleCatalog = null;
				// Catalogs are matched by name, and the first match wins.
				for (int w = 0; w < profile.getCagalogs().size(); w++) {
					ElementCatalog catalog = (ElementCatalog) profile.getCagalogs().elementAt(w);
					if (ele.destCatalog.equals(catalog.getCatalogName())) {
						eleCatalog = catalog;
						break;
					}
				}
				// A missing catalog is created with name and label both set to destCatalog; for
				// example, destCatalog "payment" yields a catalog named and labelled "payment".
				if (eleCatalog == null) {
					eleCatalog = new ElementCatalog();
					eleCatalog.setCatalogName(ele.destCatalog);
					eleCatalog.setLabel(ele.destCatalog);
					profile.add(eleCatalog);
				}

				String elementName = ele.getElementName();
				// Removing the old element first means compiling the same file again replaces its
				// definition instead of duplicating it.
				if (profile.getElement(elementName) != null) {
					//有同名的
					profile.deleteElement(elementName);
				}

				eleCatalog.add(ele);

				// Builds the reference node that lets the root element contain this element: id
				// and desc are the element name, and allowedCount "*" allows any number.
				XMLNode parent = new XMLNode();

				parent.setAttrValue("id", elementName);
				parent.setAttrValue("allowedCount", "*");
				parent.setAttrValue("desc", elementName);
				ElementChild child = new ElementChild(parent);
				
				String rootElement = "";
				if ("EMPAction".equals(compilerType)) rootElement = "flow";
				if ("EMPService".equals(compilerType)) rootElement = "Services";
				profile.getElement(rootElement).addChild(child);
			}
			// Returns before saving or logging, so the profile file is untouched when nothing was
			// collected.
			if (result.size() == 0) {
				return;
			}
			if ("EMPAction".equals(compilerType))
				IDEProfile.saveEditorProfile(prj, IDEConstance.SRV_FLOW_PRF, profile);
			if ("EMPService".equals(compilerType))
				IDEProfile.saveEditorProfile(prj, IDEConstance.SRV_SVC_PRF, profile);

			log(new String(msg));
		} catch (Exception ex) {
			// Any failure is wrapped so that the Ant build fails.
			throw new BuildException(ex);
		}

	}

	/**
	 * Depth-first walk: each file is tried as an element, and each subfolder is recursed into. A
	 * failure on one file is skipped. A failure listing a folder's members ends that folder's walk
	 * silently.
	 */
	private void getElements(IFolder folder, EditorProfile profile) {
		try {
			IResource[] re = folder.members();

			for (int i = 0; i < re.length; i++) {
				if (re[i] instanceof IFile) {
					try {
						Object obj = IDEClassRefactor.createElement((IFile) re[i], compilerType);
						if (obj != null) {
							// Records the file's OS path, with a leading space and a trailing
							// newline, for the log written by execute.
							msg.append(new StringBuffer(" ").append(((IFile) re[i]).getLocation().toOSString()).append("\n").toString());
							result.add(obj);
						}
					} catch (Exception ex) {
					}
				}
				if (re[i] instanceof IFolder) {
					getElements((IFolder) re[i], profile);
				}
			}
		} catch (Exception e) {
		}
	}
}

/*
 * Base class for the Ant build tasks in this package. execute resolves either a source folder
 * (srcPath) or a single file (srcFile) in the Eclipse project that CommonTask finds from the
 * projectPath property, and passes it to compile. The folder form walks the tree depth-first and
 * gives each file to the subclass's compile(IFile), which filters by extension. The class also
 * provides makeFolder, web.xml helpers that load, reorder and rewrite the descriptor, and the
 * BuildProblemReporter callbacks through which builders print errors to the Ant log.
 */
package com.obmerex.ide.ant;

import com.obmerex.emp.ide.builder.EMPBuilder;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.classloader.DynamicClassLoader;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.FileOutputStream;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public abstract class BuildTask extends CommonTask implements BuildProblemReporter {
	protected String srcPath = null;
	protected String srcFile = null;
	/**
	 * Project-relative output folder taken from the Ant attribute; subclasses read it in compile.
	 */
	protected String destPath = null;
	protected String subFolder = null;

	public void execute() {

		IProject eclipseProject = this.getEclipseProject();
		// srcPath wins when both are set. If neither is set, nothing is built, and a srcFile that
		// does not exist is skipped without a message.
		if (this.srcPath != null && this.srcPath.length() > 0) {
			IFolder folder = eclipseProject.getFolder(srcPath);
			compile(folder);
		} else if (this.srcFile != null && this.srcFile.length() > 0) {
			IFile file = eclipseProject.getFile(this.srcFile);
			if (file.exists()) {
				compile(file);
			}
		}
	}

	public void setSubFolder(String subFolder) {
		this.subFolder = subFolder;
	}

	public void setSrcFile(String srcFile) {
		this.srcFile = srcFile;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	protected void compile(IContainer folder) {
		try {
			if (folder.exists()) {
				try {
					IResource[] resources = folder.members();
					for (int i = 0; i < resources.length; i++) {
						// Folders are recursed into in member order. A file that throws is logged
						// with its name and the walk continues; an error listing members ends this
						// folder silently.
						if (resources[i] instanceof IContainer) {
							compile((IContainer) resources[i]);
						} else if (resources[i] instanceof IFile) {
							try {
								compile((IFile) resources[i]);
							} catch (Exception e) {
								this.toConsole(new StringBuffer().append("[")
										.append(resources[i].getName())
										.append("] found:").append(e.toString())
										.toString());
							}
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	protected abstract void compile(IFile file);

	/**
	 * Creates every folder on a project-relative path, parents first. Backslashes become slashes,
	 * a last segment containing a dot is treated as a file name and dropped, and leading slashes
	 * are removed. Errors print a stack trace and are not thrown.
	 */
	public static void makeFolder(IProject project, String path) {
		try {
			String tempFolderName = "";
			path = path.replace('\\', '/');
			// For example, "\gen\rpt\a.xml" becomes "gen/rpt/a.xml", then "gen/rpt", then
			// "gen/rpt/" after the slash check below.
			if (path.lastIndexOf(".") > path.lastIndexOf("/")) {
				path = path.substring(0, path.lastIndexOf("/"));
			}
			if (!path.endsWith("/"))
				path = new StringBuffer().append(path).append("/").toString();
			while (path.startsWith("/")) {
				path = path.substring(1, path.length());
			}

			// Each pass moves one segment into tempFolderName. For "gen/rpt/", the first pass
			// gives "/gen" with "rpt/" left, and the second gives "/gen/rpt" with "" left, which
			// ends the loop.
			while (path.indexOf("/") != -1) {
				tempFolderName = new StringBuffer().append(tempFolderName)
						.append("/").append(path.substring(0, path.indexOf("/")))
						.toString();
				path = path.substring(path.indexOf("/") + 1, path.length());
				IFolder folder = project.getFolder(tempFolderName);
				if (!folder.exists())
					folder.create(true, true, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries the class through this class's own loader first; on any failure, loads it from the
	 * Eclipse project through DynamicClassLoader.
	 */
	public EMPBuilder getBuilder(String className) {
		EMPBuilder builder = null;
		try {
			builder = (EMPBuilder) Class.forName(className).newInstance();
		} catch (Exception ee) {
			builder = (EMPBuilder) DynamicClassLoader.loadDynamicObject(this
					.getEclipseProject(), className);
		}
		return builder;
	}

	/**
	 * Returns the first <servlet> child whose <servlet-name> value equals servletName, or null
	 * when there is none or webxmlNode is null.
	 */
	public XMLNode getServletNode(XMLNode webxmlNode, String servletName) {
		if (webxmlNode == null)
			return null;

		Vector nodes = webxmlNode.getChilds();
		for (int i = 0; i < nodes.size(); i++) {
			XMLNode child = (XMLNode) nodes.elementAt(i);
			if ("servlet".equals(child.getNodeName())) {
				XMLNode attrNode = child.getChild("servlet-name");
				String value = attrNode.getNodeValue();
				if (value.equals(servletName))
					return child;

			}
		}
		return null;
	}

	public String getWebXmlRelaPath() {

		// Project-relative: a web content path of "WebContent" gives "WebContent/WEB-INF/web.xml".
		String webPath = "/WEB-INF/web.xml";

		IDEProjectSettings prjSettings = IDEContent
				.getPRJSettings(this.getEclipseProject());
		webPath = new StringBuffer().append(prjSettings.getWebContentPath())
				.append(webPath).toString();
		return webPath;
	}

	public XMLNode getWebXmlNode() {

		IFile file = this.getEclipseProject().getFile(this.getWebXmlRelaPath());

		// Null when the file cannot be loaded or parsed, because loadXMLContent swallows errors.
		XMLNode webNode = this.loadXMLContent(file.getLocation().toOSString());
		return webNode;
	}

	/**
	 * Reorders the children of the web-app node by the element order in NodeList, writes the tree
	 * back to web.xml in IDEConstance.encoding, refreshes WEB-INF and logs success. A write
	 * failure propagates to the caller.
	 */
	public void sortAndSaveWebXml(XMLNode webxmlNode) throws Exception {
		String[] NodeList = { "icon", "display-name", "description",
				"distributable", "context-param", "filter", "filter-mapping",
				"listener", "servlet", "servlet-mapping", "session-config",
				"mime-mapping", "welcome-file-list", "error-page", "taglib",
				"resource-env-ref", "resource-ref", "security-constraint",
				"login-config", "security-role", "env-entry", "ejb-ref",
				"ejb-local-ref" };

		Vector nodes = webxmlNode.getChilds();

		for (int j = 0; j < NodeList.length; j++) {
			for (int i = 0; i < nodes.size(); i++) {
				XMLNode node = (XMLNode) nodes.elementAt(i);
				if (NodeList[j].equals(node.getNodeName())) {
					// The name of the node's first child serves as the key, so an existing node of
					// the same type whose child of that name has the same value is removed before
					// this node is appended at the end.
					removeExistedNode(webxmlNode, node, node.getNodeName(), node
							.getFirstNode().getNodeName());
					webxmlNode.add(node);
				}
			}
		}

		StringBuffer strBuf = new StringBuffer();
		webxmlNode.toXMLContent(0, strBuf, true);

		FileOutputStream fo = new FileOutputStream(this
				.getEclipseProject().getFile(this.getWebXmlRelaPath())
				.getLocation().toOSString());

		try {
			fo.write(strBuf.toString().getBytes(IDEConstance.encoding));
		} finally {
			fo.close();
		}
		IDEProjectSettings prjSettings = IDEContent
				.getPRJSettings(this.getEclipseProject());
		try {
			this.getEclipseProject().getFolder(
					new StringBuffer().append(prjSettings.getWebContentPath())
							.append("/WEB-INF").toString()).refreshLocal(
					IResource.DEPTH_INFINITE, null);
		} catch (Exception e1) {
		}
		this.toConsole("web.xml is build succ.");
	}

	/**
	 * 
	 * 去掉webxmlnode中已经存在的对象
	 * 
	 * 
	 * 
	 * @param webxmlNode
	 * 
	 * @param removeNode
	 * 
	 * @param nodeName
	 * 
	 * @param attrName
	 */

	private void removeExistedNode(XMLNode webxmlNode, XMLNode removeNode,
			String nodeName, String attrName) {

		if (webxmlNode == null || removeNode == null)
			return;

		// 获得查找的节点对应项名

		String newServletName = removeNode.getChild(attrName).getNodeValue();

		// 获得子节点集合

		Vector nodes = webxmlNode.getChilds();

		// 循环比较，删除第一个同名节点。

		for (int i = 0; i < nodes.size(); i++) {
			XMLNode node = (XMLNode) nodes.elementAt(i);

			if (nodeName.equals(node.getNodeName())) {
				XMLNode nameNode = node.getChild(attrName);
				String value = nameNode.getNodeValue();

				if (value.equals(newServletName)) {
					webxmlNode.remove(node);
					return;
				}
			}
		}

	}

	/**
	 * Strips any directory from fileName with either separator, so "C:\src\a.rpt" becomes "a.rpt".
	 * It prints "[a.rpt] found:" with the exception only when both a file name and an exception
	 * are given, and always passes msg on, which toConsole drops when it is empty.
	 */
	public final void reportProblem(int type, String msg, String location,
			String fileName, Exception e) {
		if (fileName != null && fileName.length() > 0 && e != null) {

			if (fileName.indexOf("\\") != -1)
				fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
			if (fileName.indexOf("/") != -1)
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			this.toConsole(new StringBuffer().append("[").append(fileName)
					.append("] found:").append(e.toString()).toString());
		}
		this.toConsole(msg);
	}

	public final void reportProblem(int type, String msg, String detail) {
	}
}

/*
 * Extends Ant's Copy task and runs it once per matching subfolder of srcPath in the Eclipse
 * project. A direct subfolder matches when it contains a desc.xml whose root node name equals
 * folderType. For each match, todir is set to destPath plus the folder name and the inherited copy
 * runs, so the configured filesets are copied again with only the destination changing. The
 * project comes from the "projectPath" property.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;

import org.apache.tools.ant.taskdefs.Copy;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * 复制源文件夹下的子文件夹至目标路径
 * 参数：
 * srcPath  源文件夹路径，相对于工程根目录
 * destPath 目标路径前缀，与子文件夹名称拼接后作为复制的目标目录
 * folderType  文件夹类型，只有desc.xml根节点名称与之相同的子文件夹才被复制
 */
public class CopyToFolder extends Copy implements BuildProblemReporter{
	
	/**
	 * 源路径
	 */
	private String srcPath = null;
	/**
	 * 复制文件夹类型，只有类型一致的文件夹才会被复制
	 */
	private String folderType = "";
	/**
	 * 目标路径
	 */
	private String destPath = null;
	
	public void execute() {
		IProject project = this.getEclipseProject();
	
		IFolder bizsFolder = project.getFolder(srcPath);
		IResource[] resources = null;
		try {
			// If the folder cannot be listed, for example because it does not exist, the stack
			// trace is printed and the task ends without copying and without failing the build.
			resources = bizsFolder.members();
		} catch (CoreException e1) {
			e1.printStackTrace();
			return;
		}
		for(int i=0; i<resources.length; i++) {
			if(resources[i] instanceof IFolder) {
				IFolder bizGrpFolder = (IFolder) resources[i];
				IResource descFile = bizGrpFolder.findMember("desc.xml");
				if(descFile != null) {
					XMLNode descNode = loadXMLFile(descFile.getLocation().toOSString());
					// A desc.xml that fails to parse yields null and its folder is skipped.
					if(descNode != null && folderType.equals(descNode.getNodeName())) {
						// No separator is inserted: destPath "out/" with folder "grpA" gives
						// "out/grpA", while destPath "out" would give "outgrpA".
						String todir = destPath+bizGrpFolder.getName();
						setTodir(new File(todir));
						super.execute();
					}
				}
			}
		}
	}
	/**
	 * Both problem callbacks print only the message to standard output and ignore the other
	 * arguments.
	 */
	public void reportProblem(int type, String msg, String location,
		String fileName, Exception ex) {
		System.out.println(msg);
	}
	public void reportProblem(int type, String msg, String detail) {
		System.out.println(msg);
	}
	/**
	 * projectPath is a filesystem path. Only the part after the last separator is used as the
	 * workspace project name. Returns null when the property is empty or no project has that name.
	 */
	protected final IProject getEclipseProject() {
		String prjId = this.getProject().getProperty("projectPath");
		if (prjId == null || prjId.length() == 0) return null;
		// Takes the text after the last backslash or slash: "C:\ws\demo" has lastIndexOf('\\') =
		// 5, so the name is "demo". With no separator, both indexes are -1 and the whole string is
		// used.
		prjId = prjId.substring(Math.max(prjId.lastIndexOf('\\'), prjId.lastIndexOf('/')) + 1, prjId.length());

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();

		IProject[] prj = root.getProjects();
		for (int i = 0; i < prj.length; i++) {
			IProject p = prj[i];
			if (p.getName().equals(prjId))
				return p;
		}
		return null;
	}
	
	/**
	 * Registers XMLElementObjectMaker so that parsed elements become XMLNode objects; any load or
	 * parse failure returns null.
	 */
	private XMLNode loadXMLFile(String fileName) {
		try {
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());

			XMLNode node = (XMLNode) xmlLoader.loadXMLFile(fileName);
			return node;
		} catch (Exception ex) {
		}
		return null;
	}
	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}
	public void setFolderType(String folderType) {
		this.folderType = folderType;
	}
	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}
	
}

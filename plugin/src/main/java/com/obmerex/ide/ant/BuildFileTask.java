package com.obmerex.ide.ant;

import java.io.File;

import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * <p>
 * Description: copy the filesets to the specofied folder,just support one fileset!
 * </p>
 */

public class BuildFileTask extends Copy{
	/**
	 * Folder of sources to copy, project-relative. It must contain "designFiles", otherwise
	 * execute copies nothing.
	 */
	private String srcPath = "";
	/**
	 * Single file to copy. It is used only when srcPath is empty, and must contain "designFiles"
	 * and a backslash after it.
	 */
	private String srcFile = "";

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public void setSrcFile(String srcFile) {
		this.srcFile = srcFile;
	}


	// build all the files in the filesets
	public void execute() {
		getEclipseProject();
		if (srcPath != null && srcPath.length() > 0) {
			// Sources outside a "designFiles" folder are skipped silently.
			if(srcPath.indexOf("designFiles")==-1)
				return;
			// Keeps the part after the first "designFiles". For example, "x/designFiles/biz/a"
			// gives "/biz/a", which is then placed under destPath/webinfPath.
			String destPath = srcPath.substring(srcPath.indexOf("designFiles")+"designFiles".length(),srcPath.length());					
			// The project-relative form is used for the workspace refresh. The absolute form below
			// is the Ant target directory.
			String outPutPath = getProject().getProperty("destPath") + "/" + getProject().getProperty("webinfPath") + "/"
			+ destPath;
			destPath = getEclipseProject().getLocation().toOSString() + "/" + getProject().getProperty("destPath") + "/" + getProject().getProperty("webinfPath") + "/"
			+ destPath;		
			
			File srcDir = new File(getEclipseProject().getLocation().toOSString()+"/"+srcPath);
			File destDir = new File(destPath);
			((FileSet)filesets.elementAt(0)).setDir(srcDir);
			setTodir(destDir);
			
			super.execute();
			try {
				IFolder folder = null;
				folder = getEclipseProject().getFolder(outPutPath);
				// Depth 2 is IResource.DEPTH_INFINITE, so the workspace sees every copied file.
				folder.refreshLocal(IResource.DEPTH_INFINITE, null);				
			} catch (CoreException e) {
			}
			
		} else if (srcFile != null && srcFile.length() > 0) {
			if(srcFile.indexOf("designFiles")==-1)
				return;
			
			String destPath = srcFile.substring(srcFile.indexOf("designFiles")+"designFiles".length(),srcFile.length());						
			// Cuts at the last separator to keep only the parent folder. For example, "\biz\a.jsp"
			// gives "\biz". Without a separator, substring(0, -1) throws.
			destPath = destPath.substring(0,Math.max(destPath.lastIndexOf('\\'), destPath.lastIndexOf('/')));
			String outPutPath = getProject().getProperty("destPath") + "/" + getProject().getProperty("webinfPath") + "/"
			+ destPath;
			destPath = getEclipseProject().getLocation().toOSString() + "/" + getProject().getProperty("destPath") + "/" + getProject().getProperty("webinfPath") + "/"
			+ destPath;

			
			File srcf = new File(getEclipseProject().getLocation().toOSString()+ "/"+srcFile);
			File destDir = new File(destPath);
			((FileSet)filesets.elementAt(0)).setFile(srcf);
			setTodir(destDir);
			
			super.execute();
			
			try {
				IFolder folder = null;
				folder = getEclipseProject().getFolder(outPutPath);
				folder.refreshLocal(IResource.DEPTH_INFINITE, null);				
			} catch (CoreException e) {
			}
			
		}
	}

	protected final IProject getEclipseProject() {
		// The "projectPath" property may be a full path. Only the text after its last separator is
		// matched against workspace project names. The method returns null when the property is
		// unset or no project matches.
		String prjId = this.getProject().getProperty("projectPath");
		if (prjId == null || prjId.length() == 0)
			return null;
		prjId = prjId.substring(Math.max(prjId.lastIndexOf('\\'), prjId.lastIndexOf('/')) + 1, prjId.length());
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] projects = workspace.getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject prj = projects[i];
			if (prj.getName().equals(prjId))
				return prj;
		}
		return null;
	}	
}

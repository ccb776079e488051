/*
 * Ant Copy task run inside Eclipse that publishes files with the compileType extension or "tsk"
 * into a folder per group under destPath. execute resolves the workspace project from the
 * "projectPath" property, then either walks the srcPath folder depth-first or takes the single
 * srcFile, sending each file to compile(IFile), which subclasses override. copy reuses this task's
 * own Copy settings (target file, source file, overwrite) for one file at a time, so the task's
 * Copy state is rewritten on every file. Output folders are created with makeFolder and refreshed
 * afterwards, and reportProblem only prints the message.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.BuildProblemReporter;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.taskdefs.Copy;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class BuildJspTask extends Copy implements BuildProblemReporter {
    /**
     * This field is static and public, so a change affects every instance. It is compared
     * case-sensitively with the file extension.
     */
    public static String compileType = "jsp";
    protected String srcPath = null;
    protected String srcFile = null;
    /**
     * Project-relative prefix of every output folder.
     */
    protected String destPath = null;
    /**
     * When set, this value replaces the subfolder IDEContent derives from each file's path.
     */
    protected String subFolder = null;
    /**
     * create a build task
     */
    public BuildJspTask() {
    }

    /**
     * build all the files in the filesets
     */
    public void execute() {
        IProject eclipseProject = getEclipseProject();
        // srcPath takes precedence over srcFile. When both are null or empty, nothing is built.
        if (srcPath != null && srcPath.length() > 0) {
            IFolder folder = eclipseProject.getFolder(srcPath);
            compile(folder);
        } else if (srcFile != null && srcFile.length() > 0) {
            IFile file = eclipseProject.getFile(srcFile);
            // A srcFile that does not exist is skipped without any message.
            if (file.exists())
                compile(file);
        }
    }

  public void setSubFolder(String subFolder) {
    this.subFolder = subFolder;
  }

  /**
   * set the setSrcFile
   * @param srcFile String
   */
  public void setSrcFile(String srcFile) {
    this.srcFile = srcFile;
  }

  /**
   * set the src path
   * @param srcPath String
   */
  public void setSrcPath(String srcPath) {
    this.srcPath = srcPath;
  }

  /**
   * set the out put destination path
   * @param destPath String
   */
  public void setDestPath(String destPath) {
    this.destPath = destPath;
  }

  /**
   * build the folder
   * @param folder IContainer
   */
  protected void compile(IContainer folder) {
    // Errors while listing a folder are swallowed silently. An exception from a single file is
    // logged with that file's name, and the walk continues with the next member.
    try {
      if (!folder.exists())
        return;
      try {
        IResource[] resources = folder.members();
        for (int i = 0; i < resources.length; i++) {
          if (resources[i] instanceof IContainer)
            compile( (IContainer) resources[i]);
          else if (resources[i] instanceof IFile) {
            try {
              compile( (IFile) resources[i]);
            } catch (Exception e) {
              getProject().log("[" + resources[i].getName() + "] found:" + e, 0);
            }
          }
        }
      } catch (Exception e) {
      }
    } catch (Exception e) {
    }
  }

  /**
   * buildl the singe file
   * @param file IFile
   */
  protected void compile(IFile file) {
    // The first DefaultLogger is set to level 0 (Ant's error level) while this file is copied,
    // which hides the inner Copy's info messages. The build lines below are logged at level 0, so
    // they still appear. Level 2 (info) is set again at the end.
    Vector listeners = getProject().getBuildListeners();
    DefaultLogger logger = null;
    for (int i = 0; i < listeners.size(); i++) {
      if (listeners.elementAt(i) instanceof DefaultLogger) {
        logger = (DefaultLogger) listeners.elementAt(i);
        logger.setMessageOutputLevel(0);
        break;
      }
    }
    if (BuildJspTask.compileType.equals(file.getFileExtension())||"tsk".equals(file.getFileExtension())) {
      String fileSubFolder = (subFolder != null) ? subFolder :
          IDEContent.getSubFolder(file.getFullPath().toOSString(),
                                          file.getName());
      String groupId = IDEContent.getGroupId(file.getFullPath().toOSString());
      // Example: destPath "web", groupId "g" and subfolder "biz" give "web/g/biz/". An empty
      // subfolder gives "web/g/".
      String outputFolder = this.destPath + "/" + groupId + "/";
      if (fileSubFolder.length() > 0)
        outputFolder += (fileSubFolder + "/");
      // define all the folders
      BuildJspTask.makeFolder(getEclipseProject(), outputFolder);
      // The destination keeps the source file's name.
      boolean result = copy(file.getLocation().toOSString(), getEclipseProject().getLocation().toOSString() +
                            "/" + outputFolder + file.getName());
      RunAntInIDE.buildCounter++;
      if (result) {
        getProject().log("\"" + file.getFullPath().toOSString() +
                         "\" is build.", 0);
      } else {
        getProject().log("\"" + file.getFullPath().toOSString() +
                         "\" is build fail.", 0);
      }
      try {
        IFolder folder = null;
        folder = getEclipseProject().getFolder(outputFolder);
        folder.refreshLocal(IResource.DEPTH_INFINITE, null);
      } catch (CoreException e) {

      }
    }
    if (logger != null)
      logger.setMessageOutputLevel(2);
  }



  /**
   * create a folder in the new project
   * @param path String
   */
  public static void makeFolder(IProject project, String path) {
    try {
      // Example: "\web\g\biz" becomes "web/g/biz/", and the loop then creates "/web", "/web/g" and
      // "/web/g/biz" in that order, each only if missing.
      path = path.replace('\\', '/');
      // The trailing slash is needed because the loop consumes only segments that are followed by
      // "/". Without it, the last segment would never be created.
      if (!path.endsWith("/"))
        path += "/";
      while (path.startsWith("/"))
        path = path.substring(1, path.length());
      String tempFolderName = "";
      while (path.indexOf("/") != -1) {
        tempFolderName += ("/" + path.substring(0, path.indexOf("/")));
        path = path.substring(path.indexOf("/") + 1, path.length());
        IFolder folder = project.getFolder(tempFolderName);
        if (!folder.exists())
          folder.create(true, true, null);
      }
    } catch (Exception e) {
    }
  }

  /**
   * get the eclipseProject
   * @return IProject
   */
  protected final IProject getEclipseProject() {
    // Only the text after the last separator of "projectPath" names the workspace project. Returns
    // null when nothing matches.
    String prjId = this.getProject().getProperty("projectPath");
    if (prjId == null || prjId.length() == 0)
      return (null);
    // Example: "C:\ws\demo" gives "demo". When there is no separator, max(-1, -1) + 1 = 0 keeps
    // the whole string.
    prjId = prjId.substring(Math.max(prjId.lastIndexOf('\\'), prjId.lastIndexOf('/'))+1,prjId.length());
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IProject[] projects = workspace.getRoot().getProjects();
    for(int i=0;i<projects.length;i++){
      IProject prj = projects[i];
      if(prj.getName().equals(prjId))
        return prj;
    }
    return (null);
  }
  /**
   * Both overloads print only the message. The file name, rule name and exception are ignored.
   */
  public final void reportProblem(int problemType, String message, String
                                  fileName, String ruleName, Exception e) {
    System.out.println(message);
  }
  public final void reportProblem(int problemType, String message, String
                                  fileName) {
    System.out.println(message);
  }
  /**
   * copy a file to a new destination
   * @param srcFilePath String
   * @param destFilePath String
   * @return boolean
   */
  protected boolean copy(String srcFilePath, String destFilePath) {
    try {
      // The empty destination file is created first, so its parent folders must already exist. If
      // they do not, createNewFile throws and copy returns false.
      File file = new File(destFilePath);
      if (!file.exists()) {
        file.createNewFile();
      }
      File srcFile = new File(srcFilePath);
      setProject(getProject());
      setTofile(file);
      setFile(srcFile);
      // Overwrite is required here. The empty file just created is newer than the source, so
      // without overwrite Copy would skip it.
      setOverwrite(true);
      super.execute();
      // true only means that no exception was thrown.
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }
}

/*
 * Copies each file whose extension appears in the comma-separated fileSet list into an output
 * folder under destPath, renaming it to the targetExt extension. The inherited execute walks the
 * srcPath folder recursively, or takes the single srcFile, and hands each file to the compile
 * override here. The copy itself goes through the inherited copy, which reconfigures this Copy
 * task for one file at a time.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * <p>Description: build by rename</p>
 */
public class BuildFileTaskByRename extends BuildJspTask{
    /**
     * Comma-separated extensions without dots, for example "jsp,tsk". When empty or null,
     * getArrayFromStr returns null and compile skips every file.
     */
    private String fileSet ="";
    /**
     * Replaces the source extension in the output name. The default gives "page.jsp" ->
     * "page.xml".
     */
    private String targetExt ="xml";
    /**
     * Extra folder level placed after the group and subfolder levels. An empty value adds nothing.
     */
    private String appendPath ="";
    /**
     * builds the single file
     * @param file IFile
     */
    protected void compile(IFile file) {
        String extName = file.getFileExtension();
        // The list is parsed again for every file, so a setter call between files takes effect at
        // once.
        String[] exts = getArrayFromStr(this.fileSet);
        if (exts == null)
          return;
        // The match is exact and case-sensitive. A file with no extension has a null extName,
        // equals(null) is false, and the file is skipped.
        boolean flag = false;
        for (int i=0;i<exts.length;i++) {
            if(exts[i].equals(extName)){
                flag = true;
                break;
            }
        }
        if(flag==false)
          return;
        // Only the text after the last dot is replaced: "a.b.jsp" with targetExt "xml" becomes
        // "a.b.xml".
        String newFileName = file.getName().substring(0,file.getName().lastIndexOf(".")) + "."+this.targetExt;
        String fileSubFolder = (super.subFolder != null) ? super.subFolder :
                IDEContent.getSubFolder(file.getFullPath().toOSString(),
                file.getName());
        String groupId = IDEContent.getGroupId(file.getFullPath().toOSString());
        // Example: destPath "web/WEB-INF", groupId "g", subfolder "biz" and appendPath "x" give
        // "web/WEB-INF/g/biz/x/", relative to the project root.
        String outputFolder = this.destPath + "/" + groupId + "/";
        if (fileSubFolder.length() > 0) {
            outputFolder += (fileSubFolder + "/");
        }
        if(this.appendPath!=null&&this.appendPath.length()>0){
            outputFolder+=(this.appendPath+"/");
        }
        // Every folder level must exist before copy runs, because copy first creates an empty file
        // at the destination path.
        BuildFileTaskByRename.makeFolder(getEclipseProject(), outputFolder);
        boolean result = copy(file.getLocation().toOSString(),getEclipseProject().getLocation().toOSString()+"/"+outputFolder+newFileName);
        // The counter is incremented whether the copy succeeded or failed.
        RunAntInIDE.buildCounter++;
        if (result) {
            getProject().log("\"" + file.getFullPath().toOSString() +
                             "\" is build.", 0);
        } else {
            getProject().log("\"" + file.getFullPath().toOSString() +
                             "\" is build fail.", 0);
        }
        // The file was written through java.io, so the workspace only sees it after this refresh.
        try {
            IFolder folder = null;
            folder = getEclipseProject().getFolder(outputFolder);
            folder.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {

        }
    }

    public BuildFileTaskByRename() {
    }

    public void setFileSet(String fileSet) {
        this.fileSet = fileSet;
    }

    public void setTargetExt(String targetExt) {
        this.targetExt = targetExt;
    }

    public void setAppendPath(String appendPath) {
        this.appendPath = appendPath;
    }

    /**
     * get the array from an input String( The input String is like a,b,c....)
     * @param text String
     * @return String[]
     */
    private String[] getArrayFromStr(String text) {
        if (text == null) {
            return (null);
        }
        if (text.length() == 0) {
            return (null);
        }
        Vector temp = new Vector();
        // Pieces are not trimmed. "a, b" yields "a" and " b", and " b" never matches an extension.
        // Empty pieces are kept: "a,,b" gives three entries, and a trailing comma adds an empty
        // last entry.
        while (text.indexOf(",") != -1) {
            String value = text.substring(0, text.indexOf(","));
            temp.add(value);
            text = text.substring(text.indexOf(",") + 1);
        }
        temp.add(text);
        String[] result = new String[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
            result[i] = (String) temp.elementAt(i);
        }
        return (result);
    }
}

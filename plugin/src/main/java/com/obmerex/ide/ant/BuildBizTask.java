/*
 * Compiles each .biz file through a BIZBuilder chosen by the group id derived from the file's
 * path. The task registers itself as the builder's problem reporter. Output goes to
 * destPath/<group>/operations/. After the build it counts the file, logs success or failure, and
 * refreshes the output folder so Eclipse picks up the generated files.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.BIZBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * 编译业务设置的Ant Task
 */
public class BuildBizTask extends BuildTask {
    /**
     * Compared with getFileExtension, which has no dot. The field is public static, so a change
     * affects every instance.
     */
    public static String compileType = "biz";

    protected void compile(IFile file) {
        if (compileType.equals(file.getFileExtension())) {
            // Inherited state, overwritten for each compiled file.
            subFolder = IDEContent.getSubFolder(file.getFullPath().toOSString(), file.getName());
            String groupId = IDEContent.getGroupId(file.getFullPath().toOSString());
            BIZBuilder builder = BIZBuilder.getInstance(getEclipseProject(), groupId);
            builder.setProblemReporter(this);
            
            //得到编译输出目录
            String outputFolder = destPath + "/" + groupId + "/operations/";
            makeFolder(getEclipseProject(), outputFolder);
            //设置目标文件路径
            builder.setOutputPath(getEclipseProject().getLocation().toOSString() + "/" + outputFolder);
            
            boolean result = builder.buildMCITransaction(file.getLocation().toOSString());
            RunAntInIDE.buildCounter++;
            if (result) {
                toConsole("\"" + file.getFullPath().toOSString() + "\" is build.");
            } else {
                toConsole("\"" + file.getName() + "\" is build fail.");
            }
            
            //刷新输出目录中的文件
            try {
	            IFolder folder=null;
	            folder = getEclipseProject().getFolder(outputFolder);
	            // A refresh error is ignored because the build result has already been logged.
	            folder.refreshLocal(IFolder.DEPTH_INFINITE,null);
            } catch (CoreException ce) {
            }
        }
    }
}//BuildBizTask

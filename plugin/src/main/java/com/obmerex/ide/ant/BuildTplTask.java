/*
 * Compiles .tpl template-flow files one file at a time. The group id taken from the file's path
 * picks the project's TPLBuilder, and this task receives that builder's problem reports. The
 * output goes to destPath/<group id>/templateFlows inside the project. After each build the shared
 * counter is raised and the outcome goes to the console. The output folder is then refreshed so
 * the workspace sees the written files.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.TPLBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class BuildTplTask extends BuildTask{
	
	/**
	 * Public and static, so every BuildTplTask instance reads the same value, and changing it
	 * changes which extension all of them compile.
	 */
	static public String compileType = "tpl";
	
	/**
	 * 编译.tpl模板流文件，结果输出到 destPath/分组/templateFlows 目录下。
	 */
	protected void compile(IFile file) {

		// getFileExtension returns the text after the last dot without the dot, so "flow.tpl"
		// matches, and a file with no extension yields null, which equals rejects.
		if ( ! compileType.equals(file.getFileExtension()) ){
			return;
		}
		
		//取得分组后面的子目录名
		subFolder = IDEContent.getSubFolder(file.getFullPath().toOSString(),file.getName());
		
		String groupId = IDEContent.getGroupId(file.getFullPath().toOSString());
		TPLBuilder builder = 
		TPLBuilder.getInstance(getEclipseProject(),groupId);
		builder.setProblemReporter(this);
		
        // outputFolder is relative to the project and is used for makeFolder and for the refresh
        // below; destPath "web" and group "g1" give "web/g1/templateFlows/".
        String outputFolder = new StringBuffer(String.valueOf(destPath)).append("/")
                                  .append(groupId).append("/templateFlows/").toString();

		makeFolder(getEclipseProject(), outputFolder);
		
		// The builder gets the absolute path: the project's file-system location, then "/", then
		// the relative output folder.
		builder.setOutputPath(new StringBuffer(getEclipseProject().getLocation().toOSString()).append("/")
		                          .append(outputFolder).toString());

		boolean result = builder.buildTemplate(file.getLocation().toOSString());	
		
		++RunAntInIDE.buildCounter;
		
		if (result) { // 编译成功
			toConsole(new StringBuffer("\"").append(file.getFullPath().toOSString()).append("\" is build.").toString());
		}else {
			toConsole(new StringBuffer("\"").append(file.getName()).append("\" is build fail.").toString());
		}
		
		// 为了模板工作流编译后能即使刷新目录
		try {
			// The builder writes files straight to disk, so the folder is refreshed at full depth;
			// a CoreException from the refresh is dropped without a message.
			IFolder folder = null;
			folder = getEclipseProject().getFolder(outputFolder);
			folder.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
		}
	}
}

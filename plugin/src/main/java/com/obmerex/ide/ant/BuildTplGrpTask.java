/*
 * Compiles a template-group configuration file with TplGrpBuilder when the Ant build reaches it.
 * It handles only a file named txtflow.xml that sits in a folder, and it uses that folder's name
 * as the group id. It creates the group's output folder under WEB-INF/bizs, then builds the file
 * with the project's builder for that group. Finally it raises the shared build counter and writes
 * a message to the console.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.builder.TplGrpBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

public class BuildTplGrpTask extends BuildTask{	
	/**
	 * @param file   所有的模板分组编译文件都命名为：  txtflow.xml
	 *                   编译的结果存放在WEB-INF\bizs下
	 */
	protected void compile(IFile file) {
		
		IResource parent = file.getParent();
		
	   
		// 不是在模板分组目录下
		if (!(parent instanceof IFolder)){
			return;
		} 
		
		if ( !("txtflow.xml".equals(file.getName())) ){
			return;
		}
		
		String bizGrpId = file.getParent().getName();
		
		// String.valueOf turns a missing destPath property into the text "null" instead of
		// throwing; destPath "out", webinfPath "WEB-INF" and folder "sales" give
		// "out/WEB-INF/bizs/sales".
		String outputFolder = new StringBuffer(String.valueOf(getProject().getProperty("destPath"))).append("/")
		                          .append(getProject().getProperty("webinfPath")).append("/bizs/")
		                          .append(bizGrpId).toString();
		makeFolder(getEclipseProject(), outputFolder);
		
		//建立TplGrpBuilder对象
		TplGrpBuilder builder = 
			TplGrpBuilder.getInstance(getEclipseProject(),bizGrpId);
		
		builder.buildProject(file);
		
		++RunAntInIDE.buildCounter;
		
		boolean result = true;
		if (result) { // 编译成功
			toConsole(new StringBuffer("模版分组\"").append(bizGrpId)
					.append("\"的公共配置已经被成功编译").toString());
		}else {
			toConsole(new StringBuffer("\"").append(file.getFullPath().toOSString()).append("\" is build fail.").toString());
		}

	}

}

/*
 * BuildTask hook that does nothing for any file: each listed extension returns early, and every
 * other file reaches the same empty end.
 */
package com.obmerex.ide.ant;

import org.eclipse.core.resources.IFile;

public class LogFileNameTask extends BuildTask{
	//对各类文件均不做处理
	protected void compile(IFile file) {
		if("biz".equals(file.getFileExtension())) return;
		if("mvc".equals(file.getFileExtension())) return;
		if("jsp".equals(file.getFileExtension())) return;
		if("tsk".equals(file.getFileExtension())) return;
		if("grd".equals(file.getFileExtension())) return;
		if("acc".equals(file.getFileExtension())) return;
	}
}

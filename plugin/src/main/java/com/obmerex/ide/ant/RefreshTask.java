/*
 * Refreshes the project folder at destPath, if it exists, to the depth given by setDeep. The
 * default 2 is IResource.DEPTH_INFINITE. Errors are swallowed.
 */
package com.obmerex.ide.ant;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class RefreshTask extends CommonTask{
	
	private String destPath;
	
	private int deepth = 2;
	
	public void execute(){
		try{
			//	获取资源
			IProject project = this.getEclipseProject();
			//工程中的相对文件地址
			IFolder file = project.getFolder(destPath) ;
			if(file.exists()){
				file.refreshLocal(deepth,null);
			}
		}catch(Exception e){
		}
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	public void setDeep(String deep) {
		try{
			// A value that is not an integer leaves the previous depth in place.
			deepth = new Integer(deep).intValue();
		}catch(Exception e){
		}
	}
}

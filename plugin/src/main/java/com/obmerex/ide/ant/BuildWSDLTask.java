/*
 * Runs one Ant build step that gives each ".biz" file to WSDLBuilder.buildMCITransaction. The
 * output goes to destPath/<groupId>/operations, with the group id taken from the file's workspace
 * path. If those folders cannot be prepared, the file is logged as failed and skipped. After the
 * build, the operations folder is refreshed.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.WSDLBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class BuildWSDLTask extends BuildTask {
	public static String compileType = "biz";
	
	protected void compile(IFile file) {
    	if(compileType.equals(file.getFileExtension())) {
            
            //get groupId;
            String groupId = IDEContent.getGroupId(file.getFullPath().toOSString());
            
	        WSDLBuilder builder = WSDLBuilder.getInstance(this.getEclipseProject(),groupId);
	        builder.setProblemReporter(this);
            
	        // For destPath "gen" and group "g1", this gives "gen/g1", and then "gen/g1/operations"
	        // below. Each level is created separately because IFolder.create needs its parent to
	        // exist.
	        String outputFolder = new StringBuffer().append(destPath).append("/").append(groupId).toString();
	        IFolder folder = null;
	        try {
	            folder = this.getEclipseProject().getFolder(outputFolder);
	            if(!folder.exists())
	                folder.create(true,true,null);
	            folder = this.getEclipseProject().getFolder(new StringBuffer().append(outputFolder).append("/operations").toString());
	            if(!folder.exists())
	                folder.create(true,true,null);        
	            
	            // The builder receives the absolute OS path of the operations folder.
	            outputFolder = folder.getLocation().toOSString();
	        }catch(Exception e){
	            toConsole(file.getName() + " is build fail." + e);
	            return;
	        }
            builder.setOutputPath(outputFolder);
             
            // The result is not checked here and no build counter is incremented.
            builder.buildMCITransaction(file.getLocation().toOSString());
            
            try
            {
                   folder.refreshLocal(IResource.DEPTH_INFINITE, null);
            }
            catch (CoreException e1)
            {
            }
    	}
    }
}

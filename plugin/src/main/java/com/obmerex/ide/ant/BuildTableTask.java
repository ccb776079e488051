/*
 * Runs one Ant build step that turns each ".table" file into a table model through the project's
 * TableBuilder and logs the outcome per file. BuildTask.execute supplies the files, and any other
 * extension is skipped. Output goes under the project-relative destPath. makeFolder creates that
 * folder first, and it is refreshed afterwards so the workspace shows the results.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.TableBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class BuildTableTask extends BuildTask {
	public static String compileType = "table";
	
	protected void compile(IFile file) {
    	if(compileType.equals(file.getFileExtension())) {
			this.subFolder = IDEContent.getSubFolder(file.getFullPath().toOSString(),file.getName());
	        // One builder per project; unlike the receipt builder, no group id is involved.
	        TableBuilder builder = TableBuilder.getInstance(this.getEclipseProject());
	        builder.setProblemReporter(this);
	        String outputFolder = this.destPath;
	        makeFolder(this.getEclipseProject(),outputFolder);
	        // Absolute output path: the project location, "/", then destPath.
	        builder.setOutputPath(new StringBuffer().append(this.getEclipseProject().getLocation().toOSString()).append("/").append(outputFolder).toString());
	        
            // The builder gets the file location in portable form with forward slashes, not the OS
            // form.
            boolean result = builder.buildTableModel(file.getLocation().toString());
            // Incremented after every attempt, whatever the result.
            RunAntInIDE.buildCounter++;
            if(result)
            {
                   this.toConsole(new StringBuffer().append("\"").append(file.getFullPath().toOSString()).append("\" is build.").toString());
            }
            else
            {
                   this.toConsole(new StringBuffer().append("\"").append(file.getFullPath().toOSString()).append("\" is build fail.").toString());
            }
            try
            {
                    IFolder folder = null;
                    folder = this.getEclipseProject().getFolder(outputFolder);
                    // A refresh error is ignored; the build message has already been logged.
                    folder.refreshLocal(IResource.DEPTH_INFINITE, null);
            }
            catch (CoreException e1)
            {
            }
    	}
    }
}

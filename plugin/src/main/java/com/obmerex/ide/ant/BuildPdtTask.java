/*
 * Builds each "pdt" file into destPath with a ProductBuilder chosen by project and groupId. The
 * build result is reported on the console and the output folder is refreshed.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.ngp.builder.ProductBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * <p>
 * Description: build product task
 * </p>
 */

public class BuildPdtTask extends BuildTask {
	public static String compileType = "pdt";

	public BuildPdtTask() {
	}

	protected void compile(IFile file) {
		if (compileType.equals(file.getFileExtension())) {
			// This overwrites the inherited subFolder with each file's own subfolder, so any value
			// set earlier is replaced.
			subFolder = IDEContent.getSubFolder(file.getFullPath().toOSString(),
					file.getName());
			String groupId = IDEContent.getGroupId(file.getFullPath()
					.toOSString());
			ProductBuilder builder = ProductBuilder.getInstance(this
					.getEclipseProject(), groupId);
			builder.setProblemReporter(this);
			// Unlike the other tasks, output goes straight to destPath with no group folder.
			// groupId is passed to the builder instead.
			String outputFolder = this.destPath;
			BuildTask.makeFolder(getEclipseProject(), outputFolder);
			// The builder receives an absolute filesystem path, while makeFolder and the refresh
			// use the project-relative form.
			builder.setOutputPath(getEclipseProject().getLocation()
					.toOSString()
					+ "/" + outputFolder);
			boolean result = builder.buildProduct(file.getLocation()
					.toOSString());
			// The counter is incremented whether buildProduct returned true or false.
			RunAntInIDE.buildCounter++;
			if (result) {
				this.toConsole("\""+file.getFullPath().toOSString()+"\" is build.");
			} else {
				this.toConsole("\"" + file.getFullPath().toOSString()
						+ "\" is build fail.");
			}
			try {
				IFolder folder = null;
				folder = this.getEclipseProject().getFolder(outputFolder);
				folder.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
			}
		}
	}
}

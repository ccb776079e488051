/*
 * Builds the commons function definitions when the task reaches a file named function.xml. It
 * hands the fixed source and output locations to the project's FunctionBuilder, then refreshes the
 * output folder so the workspace shows the generated files.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.FunctionBuilder;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class BuildFuctionTask extends BuildTask {
    public BuildFuctionTask() {
    }

    protected void compile(IFile file) {
        // Triggered only by a file named exactly "function.xml". The builder then always reads
        // designFiles\commons\function.xml and writes to <web content>\WEB-INF\commons.
        if ("function.xml".equals(file.getName())) {
            FunctionBuilder builder = FunctionBuilder.getInstance(this.
                    getEclipseProject());
            IProject project = this.getEclipseProject();
            IDEProjectSettings settings = IDEContent.getPRJSettings(project);
            IFolder folder = project.getFolder(settings.getWebContentPath());
            // Built with getLocation().toString(), so it uses '/' separators, unlike the OS-form
            // input path passed to buildFunction.
            String outputSrc = folder.getLocation().toString() + "/WEB-INF/commons";
            // The folder variable is reused for the designFiles root, so the refresh below must
            // look up the output folder again rather than refresh this one.
            folder = project.getFolder("designFiles");
            // Builder problems are reported back to this task.
            builder.setProblemReporter(this);
            builder.setOutputPath(outputSrc);
            builder.buildFunction(folder.getLocation().toOSString()+"/commons/function.xml");
            toConsole("function.xml is build");
            try {
                // Refreshes the output folder under the configured
                // settings.getWebContentPath().
                folder = this.getEclipseProject().getFolder(settings.getWebContentPath() + "/WEB-INF/commons");
                folder.refreshLocal(IResource.DEPTH_INFINITE, null);
            } catch (Exception ex) {
            }

        }
    }

}

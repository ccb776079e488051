/*
 * Turns design files into PDF documents in one of two modes chosen by fileName: one whole-project
 * PDF started by a single named file, or one PDF for each .biz file. Each mode creates its output
 * folder inside the project and points the builder at that folder's absolute location. It then
 * builds, refreshes the folder so the workspace sees the output, and prints a message through
 * toConsole.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.document.PdfBIZBuilder;
import com.obmerex.ide.builder.document.PdfPrjBuilder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class BuildPdfTask extends BuildTask {
    /**
     * When set, only the file with this exact name triggers one whole-project PDF. When empty,
     * each .biz file gets its own PDF.
     */
    private String fileName = "";
    public BuildPdfTask() {
    }

    protected void compile(IFile file) {
        // A null or empty fileName selects per-file mode. In named mode every other file is
        // ignored, including .biz files.
        if(this.fileName!=null&&this.fileName.length()>0){
            if(this.fileName.equals(file.getName())){
                PdfPrjBuilder builder = PdfPrjBuilder.getInstance(this.
                    getEclipseProject());
                builder.setProblemReporter(this);
                // create folder
                String outputFolder = this.destPath + "/";
                BuildTask.makeFolder(getEclipseProject(), outputFolder);
                // The builder gets the absolute path, while makeFolder and the refresh use the
                // project-relative form. For example, destPath "doc" gives <project
                // location>/doc/.
                builder.setOutputPath(getEclipseProject().getLocation().
                                      toOSString() + "/" + outputFolder);
                // The whole project is rebuilt from the builder, not from the matched file, which
                // serves only as the trigger.
                builder.buildPdf();
                try {
                    IFolder folder = null;
                    folder = this.getEclipseProject().getFolder(outputFolder);
                    folder.refreshLocal(IResource.DEPTH_INFINITE, null);
                } catch (CoreException e) {
                }
                toConsole("\"" + file.getFullPath().toOSString() +
                          "\" is pdf.");
            }
        }else{
            if ("biz".equals(file.getFileExtension())) {
                // Assigns the inherited subFolder field, which keeps the value from the last .biz
                // file seen. The output path below does not use it.
                subFolder = IDEContent.getSubFolder(file.getFullPath().toOSString(),
                                                    file.getName());
                String groupId = IDEContent.getGroupId(file.getFullPath().
                        toOSString());
                PdfBIZBuilder builder = PdfBIZBuilder.getInstance(this.
                        getEclipseProject(), groupId);
                builder.setProblemReporter(this);
                // create folder
                String outputFolder = this.destPath + "/" + groupId + "/";
                BuildTask.makeFolder(getEclipseProject(), outputFolder);
                builder.setOutputPath(getEclipseProject().getLocation().
                                      toOSString() + "/" + outputFolder);
                builder.buildPdf(file.getLocation().toOSString());
                try {
                    IFolder folder = null;
                    folder = this.getEclipseProject().getFolder(outputFolder);
                    folder.refreshLocal(IResource.DEPTH_INFINITE, null);
                } catch (CoreException e) {
                }
                toConsole("\"" + file.getFullPath().toOSString() +
                          "\" is pdf.");
            }
            if ("mvc".equals(file.getFileExtension())) {

            }

        }
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

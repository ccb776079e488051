/*
 * Builds Word design documents with Word templates, in one of two modes chosen by the fileName
 * attribute. When fileName is set, only the file with that name builds one document for the whole
 * project. When it is not set, each .biz file gets its own document, stored in a folder named
 * after its group. In both modes a Word session opens a template, the builder fills the document,
 * both are closed in finally blocks, and the output folder is then refreshed.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.DocBIZBuilder;
import com.obmerex.ide.builder.document.DocPrjBuilder;
import com.obmerex.ide.document.word.MSWord;
import com.obmerex.ide.document.word.WordDocument;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * 生成设计文档的Ant Task
 */
public class BuildDocTask extends BuildTask {
    /**
     * An empty or null value selects per-.biz mode.
     */
    private String fileName = "";

    /**
     * When fileName is set, only the file with that name is built, and it produces the whole
     * project document. All other files, including .biz ones, are skipped by the return below.
     * Otherwise each .biz file gets its own document.
     */
    protected void compile(IFile file) {
        if (fileName != null && fileName.length() > 0) {
            if (fileName.equals(file.getName())) {
                DocPrjBuilder builder = DocPrjBuilder.getInstance(getEclipseProject());
                builder.setProblemReporter(this);

                //得到存放文档的目录
                String outputFolder = destPath + "/";
                makeFolder(getEclipseProject(), outputFolder);
                //设置目标文件路径
                builder.setOutputPath(getEclipseProject().getLocation().toOSString() + "/"
                        + outputFolder);
                toConsole("Load the WordDocument library:[IDEWordDocument.dll]...");
                MSWord word = new MSWord();
                // The project document starts from a template in the plugin's "templets"
                // directory.
                WordDocument document = word.createWordDocumentFromTemplet(ECCIDEPlugin.getDir("templets")
                        + "/MCI\u9879\u76ee\u8bbe\u8ba1\u6587\u6863\u6a21\u72482.dot");
                toConsole("Load the WordDocument library:[IDEWordDocument.dll]ok");
                toConsole("doc...");
                try {
                    builder.buildDoc(document);
                } finally {
                    // The document is closed before the Word session that created it.
                    document.close();
                    word.close();
                }
                
                //刷新输出目录中的文件
                try {
		            IFolder folder=null;
		            folder = getEclipseProject().getFolder(outputFolder);
		            // A failed refresh is ignored because the document has already been written;
		            // the message below is still printed.
		            folder.refreshLocal(IFolder.DEPTH_INFINITE,null);
                } catch (CoreException ce) {
                }
                toConsole("\"" + file.getFullPath().toOSString() + "\" is doc.");
            }
            return;
        }
        if ("biz".equals(file.getFileExtension())) {
            // This sets the inherited subFolder field from the file's workspace path as a side
            // effect.
            subFolder = IDEContent.getSubFolder(file.getFullPath().toOSString(), file.getName());
            String groupId = IDEContent.getGroupId(file.getFullPath().toOSString());
            DocBIZBuilder builder = DocBIZBuilder.getInstance(getEclipseProject(), groupId);
            builder.setProblemReporter(this);

            //得到存放文档的目录
            String outputFolder = destPath + "/" + groupId + "/";
            makeFolder(getEclipseProject(), outputFolder);
            //设置目标文件路径
            builder.setOutputPath(getEclipseProject().getLocation().toOSString() + "/"
                    + outputFolder);
            MSWord word = new MSWord();
            WordDocument document = word.createWordDocumentFromTemplet(ECCIDEPlugin.getDir("templets")
                    + "/EMP\u4e1a\u52a1\u903b\u8f91\u6784\u4ef6\u8bbe\u8ba1\u6587\u6863\u6a21\u72482.dot");
            
            // The finally block closes the document and then the Word session, even when buildDoc
            // throws.
            try {
                builder.buildDoc(file.getLocation().toOSString(), document);
            } finally {
                document.close();
                word.close();
            }
            
            //刷新输出目录中的文件
            try {
	            IFolder folder=null;
	            folder = getEclipseProject().getFolder(outputFolder);
	            folder.refreshLocal(IFolder.DEPTH_INFINITE,null);
            } catch (CoreException ce) {
            }
            toConsole("\"" + file.getFullPath().toOSString() + "\" is doc.");
        }
        if ("mvc".equals(file.getFileExtension())) {
        }
    }

    /**
     * Ant calls this for the fileName attribute; a non-empty value switches compile into project
     * mode.
     */
    public void setFileName(String value) {
        fileName = value;
    }
}//BuildDocTask

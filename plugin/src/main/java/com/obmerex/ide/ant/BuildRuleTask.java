/*
 * Runs one Ant build step that converts each serialized rule set (a ".rs" file) into an XML
 * ".rule" file. The file is read as a single Java-serialized RuleSetWrapper. Its publishSource
 * result is passed through a JAXP identity Transformer into destPath/<rule set name>.rule. The
 * output folder is prepared inside the project first and refreshed after writing. Any exception
 * raised by the step is caught and logged as one "build fail" line.
 */
package com.obmerex.ide.ant;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;

import java.io.InputStream;
import java.io.ObjectInputStream;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class BuildRuleTask extends BuildTask {
    public static String compileType = "rs";

    protected void compile(IFile file) {

        if (compileType.equals(file.getFileExtension())) {

            try {
                String outputFolder = new StringBuffer().append(destPath).append("/")
                        .toString();
                IFolder folder = null;
                try {
                    folder = this.getEclipseProject().getFolder(outputFolder);
                    // makeFolder creates each segment of the path; the exists check below creates
                    // the folder directly if it is still missing.
                    BuildTask.makeFolder(this.getEclipseProject(), outputFolder);
                    if (!folder.exists()) {
                        folder.create(true, true, null);
                    }

                    folder = this.getEclipseProject().getFolder(outputFolder);
                    if (!folder.exists()) {
                        folder.create(true, true, null);
                    }

                    outputFolder = folder.getLocation().toOSString();
                } catch (Exception e) {
                }

                InputStream contents = file.getContents();
                RuleSetWrapper ruleSet;
                try {
                    // The whole file must hold exactly one serialized RuleSetWrapper; a wrong
                    // class or a bad stream raises an exception, which reaches the outer catch.
                    ObjectInputStream in = new ObjectInputStream(contents);

                    ruleSet = (RuleSetWrapper) in.readObject();
                } finally {
                    // Closed in finally, so the stream is released even when deserialization
                    // fails.
                    contents.close();
                }
                Source source = ruleSet.publishSource();
                outputFolder = new StringBuffer().append(outputFolder).append("/").append(
                        ruleSet.getName()).append(".rule").toString();
                StreamResult streamResult = new StreamResult();
                streamResult.setSystemId(outputFolder);
                TransformerFactory factory = TransformerFactory.newInstance();
                // newTransformer with no stylesheet is the identity transform, so the published
                // source is written out as XML unchanged.
                Transformer transfer = factory.newTransformer();
                transfer.transform(source, streamResult);

                try {
                    folder.refreshLocal(IResource.DEPTH_INFINITE, null);
                } catch (CoreException e1) {
                }
            } catch (Exception e) {
                toConsole(file.getName() + " is build fail." + e);
            }
        }
    }
}

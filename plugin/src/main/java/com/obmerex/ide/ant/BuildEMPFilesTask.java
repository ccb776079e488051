/*
 * Compiles EMP XML sources whose extension equals the configured compileType. For each matching
 * file it makes sure the destPath folder exists and loads the source. If the root has a builder
 * attribute, it instantiates that EMPBuilder and saves <name>.xml into the folder. Files without a
 * builder attribute are still counted and logged as built. Each successful pass ends by refreshing
 * the output folder.
 */
package com.obmerex.ide.ant;

import com.obmerex.emp.ide.builder.EMPBuilder;
import com.obmerex.ide.classloader.DynamicClassLoader;
import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * 编译EMP各种XML文件的Ant Task
 */
public class BuildEMPFilesTask extends BuildTask {
    /**
     * compile calls equals on this value, so it must be set before any file is compiled.
     */
    private String compileType;
    private String outputFolder;

    public void setOutputFolder(String value) {
        outputFolder = value;
    }

    public void setCompileType(String value) {
        compileType = value;
    }

    protected void compile(IFile file) {
        if (compileType.equals(file.getFileExtension())) {
            IFolder folder = null;
            try {
				//设置编译输出目录
				folder = getEclipseProject().getFolder(destPath);
	            makeFolder(getEclipseProject(),destPath);
	            if ( !folder.exists() ){
	                folder.create(true,true,null); 
	            }
	            if ( !folder.exists() ){
	            	folder.create(true,true,null);
	            }
	            outputFolder = folder.getLocation().toOSString();
            } catch (Exception e) {
                toConsole(file.getName() + " is build fail." + e);
                return;
            }

			// 获取源文件xml
			XMLNode curNode = loadXMLContent(file.getLocation().toOSString());

            if (curNode.getAttrValue("builder") != null) {
                try {
                    String fileId = file.getName();
                    // Only the last extension is cut off: cfg.v1.emp gives the id cfg.v1, which
                    // the builder receives as the file id.
                    fileId = fileId.substring(0, fileId.lastIndexOf('.'));
                    String className = curNode.getAttrValue("builder");
					
                    EMPBuilder builder = null;
                    try {
                        // Class.forName first uses this class's own loader. Any failure, including
                        // a ClassCastException for a class that is not an EMPBuilder, falls back
                        // to DynamicClassLoader for classes defined in the Eclipse project.
                        builder = (EMPBuilder) (Class.forName(className).newInstance());
                    } catch (Exception e) {
                        //通过自定义的classloader得到项目中的自定义资源构造器
                        builder = (EMPBuilder) DynamicClassLoader.loadDynamicObject(getEclipseProject(),className);
                    }

					//得到文件名
                    String fileName = file.getName();
					
                    //去掉文件扩展名
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
					//得到输出的新xml文件
                    String outputFileName = folder.getLocation().toOSString() + "/" + fileName
                            + ".xml";
					//建立新xml，并保存
                    builder.saveXMLFile(getEclipseProject(), outputFileName, curNode, fileId);
                 
                } catch (Exception e) {
                    // Builder failures return before the counter and the refresh, so a failed file
                    // is never counted.
                    toConsole(file.getName() + " is build fail." + e);
                    return;
                }
            }

            // Reached when the builder succeeded or the root had no builder attribute.
            RunAntInIDE.buildCounter++;
            toConsole("\"" + file.getFullPath().toOSString() + "\" is build.");
            
            //刷新输出目录中的文件
            try {
                folder.refreshLocal(IFolder.DEPTH_INFINITE,null);
            } catch (CoreException ce) {
            }
            
        }
    }
}//BuildEMPFilesTask

/*
 * Creates a rule set file. It takes the "ruleName" property, a file name with an extension, and
 * strips the extension to name a new RuleSetWrapper. It writes the wrapper with Java object
 * serialization to destPath/ruleName, then refreshes the project.
 */
package com.obmerex.ide.ant;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 *   创建ruleSet定义文件。
 */

public class CreateRuleSetTask extends CommonTask {
   //规则集文件目录
   private String destPath = null;

   /**
    * 设置规则集文件目录。
    * 
    * @param destPath - 规则集文件目录
    */
   public void setDestPath(String destPath) {
      this.destPath = destPath;
   }

   /**
    * 使用规则集文件名称创建新的规则集文件。
    */
   public void execute() throws BuildException {
      //获取参数
      String fileName = this.getProject().getProperty("ruleName");
      String templateFile = this.getProject().getProperty("templateFile");
      // Cuts at the last dot: "credit.rule" gives "credit". A name without a dot makes substring
      // throw here, before the try block, so it is not wrapped in BuildException.
      String ruleName = fileName.substring(0, fileName.lastIndexOf("."));
      IProject project = getEclipseProject();

      RuleSetWrapper rsWrapper = RuleSetWrapper.createRuleSet(ruleName, ruleName);
      try {
         // An existing file of that name is overwritten.
         fileName = destPath + "/" + fileName;

         File file = new File(fileName);
         if (!file.exists()) {
            file.createNewFile();
         }

         FileOutputStream stream = new FileOutputStream(fileName);
         try {
            ObjectOutputStream objOut = new ObjectOutputStream(stream);
            objOut.writeObject(rsWrapper);

            stream.flush();

            objOut.close();
         } finally {
            // Closing the object stream already closes the file stream; this close also runs when
            // serialization fails.
            stream.close();
         }
         // Needed because the file was written through java.io, outside the workspace API.
         project.refreshLocal(IResource.DEPTH_INFINITE, null);
      } catch (Exception e) {
         e.printStackTrace();
         throw new BuildException(e);
      }
   }

}

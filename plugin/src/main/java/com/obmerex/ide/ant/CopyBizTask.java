/*
 * Creates a new .biz file named after the bizId property. It loads the template named by
 * templateFile, sets trxCode and trxName to bizId and writes the XML into the srcPath folder under
 * the project location. It then refreshes the project so the workspace picks up the file.
 */
package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class CopyBizTask extends CommonTask {

   public void execute() {
      //获取参数
      String bizId = getProject().getProperty("bizId");
      String templateFile = getProject().getProperty("templateFile");
      
      //读取模板文件，生成目标目录下的新文件
      IProject project = getEclipseProject();
      IFile tfile = IDEContent.getFile(project, templateFile, "biz");
      XMLNode bizNode = loadXMLContent(tfile.getLocation().toOSString());
      bizNode.setAttrValue("trxCode", bizId);
      bizNode.setAttrValue("trxName", bizId);
      
      String srcPath = getProject().getProperty("srcPath");

      try {
         // Plain concatenation: bizId "B001" with srcPath "src/biz" gives "<project
         // location>/src/biz/B001.biz". Because FileOutputStream truncates, an existing file is
         // overwritten.
         String fileName = project.getLocation().toOSString() +"/" + srcPath +"/" + bizId + "." + "biz";
         File file = new File(fileName);
         if (!file.exists()) {
            file.createNewFile();
         }
         StringBuffer strBuf = new StringBuffer();
         IDEProjectSettings prjSettings = IDEContent.getPRJSettings(project);
         String xmlEncoding = prjSettings.getXMLEncoding();
         // The encoding declaration is changed only when manual XML encoding is enabled. The
         // bytes, however, use the project XML encoding whenever it is non-null, falling back to
         // IDEConstance.encoding.
         if(prjSettings.getSetXMLEncodeManually()){
         	bizNode.setEncoding(prjSettings.getXMLEncoding());
         }
         bizNode.toXMLContent(0, strBuf, true);
         FileOutputStream fo = new FileOutputStream(fileName);
         try {
         if(xmlEncoding != null){
        	 fo.write(strBuf.toString().getBytes(xmlEncoding));
         }else{
        	 fo.write(strBuf.toString().getBytes(IDEConstance.encoding));
         }
         } finally {
            fo.close();
         }
         // Needed because the file was written through java.io, outside the workspace API.
         project.refreshLocal(IResource.DEPTH_INFINITE, null);         

      } catch (Exception e) {
         throw new BuildException(e);
      }
   }
}

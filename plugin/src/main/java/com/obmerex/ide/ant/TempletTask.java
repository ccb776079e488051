package com.obmerex.ide.ant;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.templet.TempletImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 生成模板文件。
 * <p>
 * 根据模板id及引用参数，生成工程中的目标文件。
 */
public class TempletTask extends CommonTask {
   /**
    * 模板引用参数的列表。从xml文件中解析得来。
    */
   private Vector properties = new Vector();
   /**
    * 模板文件参数列表。从xml文件中解析得来。
    */
   private Vector item = new Vector();
   /**
    * execute1使用的属性文件。
    */
   private String propertyFile = null;

   /**
    * 创建模板引用参数实例，并加入参数列表。
    */
   public TempletProperty createTempletProperty() {
      TempletProperty property = new TempletProperty();
      properties.add(property);
      return property;
   }

   /**
    * 创建模板文件实例，并加入模板文件列表。
    */
   public TempletFile createTempletFile() {
      TempletFile file = new TempletFile();
      item.add(file);
      return file;
   }

   /**
    * 设置execute1使用的属性文件。
    */
   public void setPropertyFile(String propertyFile) {
      this.propertyFile = propertyFile;
   }

   /**
    * 文件生成方法
    * <p>
    * 通过配置文件中引用的文件id，以及引用参数的值，在后台生成文件。
    */
   public void execute() {
      try {
         TempletImpl impl = new TempletImpl("http://127.0.0.1:" + this.getProject().getProperties().get("templetPort") + "/");
         
         Hashtable paras = new Hashtable();
         for (int i = 0; i < properties.size(); i++) {
            TempletProperty property = (TempletProperty) properties.elementAt(i);
            String value = getProject().getProperty(property.id);
            // An undefined Ant property yields a null value, and Hashtable.put rejects null with
            // NullPointerException, which ends the whole task at the catch below.
            paras.put(property.id, value);
         }
         for (int i = 0; i < this.item.size(); i++) {
            TempletFile file = (TempletFile) item.elementAt(i);
            String content = impl.getXMLContent(file.templetId, paras);
            
            // Parent folders are created before the file is written.
            BuildTask.makeFolder(this.getEclipseProject(),file.tofile);

            String fileName = this.getEclipseProject().getLocation().toOSString()+"/"+file.tofile;
            File f = new File(fileName);
            if (!f.exists()){
            	f.createNewFile();
            }
      
            FileOutputStream fo = new FileOutputStream(fileName);
            try {
               // An existing file is overwritten. Content is always encoded with
               // IDEConstance.encoding, not the project XML setting.
               fo.write(content.getBytes(IDEConstance.encoding));
            } finally {
               fo.close();
            }
            this.toConsole("\""+file.tofile + "\" is added.");
         }

      } catch (Exception e) {
         // Errors are only printed, so the Ant build does not fail, and any remaining entries are
         // skipped.
         e.printStackTrace();
      }
   }

   public void execute1() {
      try {
         TempletImpl impl = new TempletImpl("http://127.0.0.1:" + this.getProject().getProperties().get("templetPort") + "/");
         for (int i = 0; i < this.item.size(); i++) {
            TempletFile file = (TempletFile) item.elementAt(i);
            // The content comes from the property file rather than Ant properties. tofile is
            // resolved against the process working directory, and no folders are created.
            String content = impl.getXMLContent(file.templetId, propertyFile);
            FileOutputStream fo =new FileOutputStream(file.tofile);
            try {
               fo.write(content.getBytes(IDEConstance.encoding));
            } finally {
               fo.close();
            }
	          this.toConsole("\""+file.tofile + "\" is added.");   		     
         }
      } catch (Exception e) {
      }
   }
}

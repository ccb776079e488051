/*
 * Holds one output entry for a template task: the template id, the target path relative to the
 * project, and the write mode used when the target exists. Same-package tasks read the protected
 * fields directly.
 */
package com.obmerex.ide.ant;

/**
 * Title: 本类对应着带模板文件生成功能的ant任务的一个文件配置。
 * <p>
 * 其内容为：1、模板文件id
 *          2、模板文件生成的目标文件路径。
 */
public class TempletFile {
   protected String templetId = "";
   protected String tofile = "";
   /**
    * 模板文件生成的目标文件如果已经存在时的写入方式，默认为"OVERWRITE"。
    */
   protected String writeType = "OVERWRITE";

   public void setTempletId(String templetId) {
      this.templetId = templetId;
   }

   public void setTofile(String tofile) {
      this.tofile = tofile;
   }

   public String getWriteType() {
      return writeType;
   }

   public void setWriteType(String writeType) {
      this.writeType = writeType;
   }
}

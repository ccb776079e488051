/*
 * Template file entry that can be copied field by field.
 */
package com.obmerex.ide.ant;

/**
 * 本类对应着带模板文件生成功能的ant任务的一个引用文件配置。
 * 中的内容为：1、模板文件id。
 *            2、模板文件生成的目标文件相对路径。
 */
public class TempletRefFile extends TempletFile {
   //该对象中所包含的属性值类型全部为不变的String，所以浅度克隆即可。

   public Object clone() throws CloneNotSupportedException {
      // Builds a new instance instead of calling super.clone, so no CloneNotSupportedException is
      // thrown and the copy is always a TempletRefFile.
      TempletRefFile refFile = new TempletRefFile();

      refFile.templetId = this.templetId;
      refFile.tofile = this.tofile;
      refFile.writeType = this.writeType;
      return refFile;
   }
}

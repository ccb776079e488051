package com.obmerex.ide.ant;

/**
 * Title: 本类对应着带模板文件生成功能的ant任务配置中的引用参数定义
 * <p>
 * 本类对应着原有ant行属性值部分。
 * <p>
 * 要求create()方法被调用后生成的TempletProperty实例中要有一个id属性，对应
 * 原有ant行中的id属性，而元素的value属性值可以通过此id去得到。
 */
public class TempletProperty {
   /**
    * Returns a new instance with an empty id. The id names an Ant property whose value is handed
    * to the template.
    */
   public Object create() {
      return new TempletProperty();
   }

   /**
    * 本参数对应原有ant中行的参数id。
    */
   protected String id = "";

   public void setId(String id) {
      this.id = id;
   }
}

/*
 * Two sample checks for RunValidate.main. validateTest1 only prints and passes. validateTest2
 * throws a ValidateError whose summary message RunValidate adds to its list, which gives one
 * marker for a real file and a false result.
 */
package com.obmerex.ide.validater;

/**
 * 开始调用一致性校验测试类，此类本身没有任何实际的校验工作，此类仅仅是
 * 一个测试调用类，实际上立即对相应的类进行校验调用就可以了
 * 1.Validater类是整个校验器的基类，任何更新在此类中没有处理的，
 * 都必须对注意此类的处理变化，以便更新整个校验体系
 * 2.ValidateError类是传出的异常类，每个校验方法处理了返回异常类调用后，
 * 就会调用addMark来标上更新错误到GUI界面上
 * 3.每一个校验器子类构建规则是，每个子类负责某类资源文件的校验，在每
 * 个子类方法中，该方法的功能只要名称起得好，就是要完成的校验。
 * @see RunValidate#validateFile
 */
 
public class TestValidater extends Validater{

    /**
     * TestValidater构造函数
     */

    public TestValidater(){
    }

  
    public void validateTest1() throws ValidateError{
     System.out.println("test1");
    }

    public void validateTest2() throws ValidateError{
       System.out.println("test2");
       throw new ValidateError("test2 error");
    }

}

package com.obmerex.ide.validater;

import java.util.ArrayList;
import java.util.List;

/**
 * 效验错误类，是所有校验效验过程中发生异常的打包类，
 * 任何异常或者一定数量的异常，都会打包到这个类中，外面的校验器
 * 必须接受这个异常，然后完成外部画面的输出
 */

public class ValidateError extends Exception{

    /**
     * 一个校验错误的概要错误信息
     * @see ValidateError#getValidateMsg
     */ 

    private String msg;

    /**
     * 每个校验异常发生时，每个校验异常错误信息打包的队列
     * @see ValidateError#addValidateMsg
     * @see ValidateError#getValidateMsgList
     */

    private List msgList = new ArrayList();

    /**
     * 无参数构造函数
     */

    public ValidateError(){
    }

    /**
     * ValidateError构造函数，只是对msg进行初始化
     * @param msg 初始化msg内容
     */

    public ValidateError(String msg){
        // msg is kept apart from msgList. Validators that collect messages leave it null.
        this.msg = msg;
    }

    /**
     * 对msgList内容进行加入操作
     * @see Validater#checkAttrs
     * @param validateMsg 异常加入
     */

    public void addValidateMsg(String validateMsg){
        // Duplicates are kept, and null is accepted.
        msgList.add(validateMsg);
    }

    //返回概要错误信息
    public String getValidateMsg(){
        return this.msg;
    }

    /**
     * 队列得到取得操作
     * @return 返回msgList[List]类型的列表
     */

    public List getValidateMsgList(){
        // Returns the live list. Validators test it for emptiness before throwing, and RunValidate
        // adds to it.
        return this.msgList;
    }
}

/*
 * Runs a Validater subclass over one file by reflection and turns its failures into problem
 * markers. validateFile creates the subclass through its no-argument constructor, hands it the
 * file and project, and optionally clears the file's existing problem markers. It then invokes
 * each public method whose name starts with "validate", with no arguments. A ValidateError becomes
 * one marker per message, and any other exception from a check becomes one marker with its text.
 * The result is true only when no invoked check failed this way.
 */
package com.obmerex.ide.validater;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * 开始调用一致性校验测试类，此类本身没有任何实际的校验工作，此类仅仅是
 * 一个测试调用类，实际上立即对相应的类进行校验调用就可以了
 * 1.Validater类是整个校验器的基类，任何更新在此类中没有处理的，
 * 都必须对注意此类的处理变化，以便更新整个校验体系
 * 2.ValidateError类是传出的异常类，每个校验方法处理了返回异常类调用后，
 * 就会调用addMark来标上更新错误到GUI界面上
 * 3.每一个校验器子类构建规则是，每个子类负责某类资源文件的校验，在每
 * 个子类方法中，该方法的功能只要名称起得好，就是要完成的校验。
 * @see #validateFile
 */

public class RunValidate{

    /**
     * Method name prefix that marks a check; a name such as disableValidateMVCModelUpdater does
     * not match.
     */
    private static String prefix = "validate";

    /**
     * RunValidate构造函数
     */

    public RunValidate(){
    }

    /**
     * 测试main函数
     * @param args java的参数进入
     */

    public static void main(String[] args){
        try{
            // holdMark is true, so deleteMarkers is not called on the null file, and addMark
            // returns at once for it; the only output is the printed lines.
            validateFile(null,null,Class.forName("com.obmerex.ide.validater.TestValidater"),true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 入口点，参数是校验资源的文件对象，校验资源项目，
     * 以及Validate类对象
     * @param file 需要被校验的文件对象
     * @param project 需要被校验的项目
     * @param validateClass Validater子类的类类型，反射格式
     */

    public static boolean validateFile(IFile file,IProject project,Class validateClass){
        // Without holdMark, the file's existing problem markers, including those on child
        // resources, are removed before the checks run.
        return validateFile(file,project,validateClass,false);
    }

    public static boolean validateFile(IFile file,IProject project,Class validateClass, boolean holdMark){
        if (validateClass==null) return false;
        try{
            Object obj = validateClass.newInstance();
            // A class that is not a Validater, or one that cannot be instantiated, gives false
            // without running any check.
            if (!(obj instanceof Validater)) return false;
            Validater validater = (Validater)obj;
            validater.setIFile(file);
            validater.setIProject(project);

            IFile targetFile = null;
            if (targetFile==null) targetFile = file;
            if(!holdMark){
              targetFile.deleteMarkers(IMarker.PROBLEM,true,IResource.DEPTH_INFINITE);
            }
            boolean validateSucceed = true;
            // getMethods lists public methods, inherited ones included, in no guaranteed order, so
            // checks must not depend on each other's order.
            Method methods[] = validateClass.getMethods();
            for (int i=0;i<methods.length;i++){
                Method method = methods[i];
                String methodName = method.getName();
                if (methodName.startsWith(prefix)){//以validate为必要开头标记的方法校验，不是就不校验
                    // A check that needs arguments fails here with IllegalArgumentException rather
                    // than InvocationTargetException, so it is passed over and does not change the
                    // result.
                    try{
                        //使用反射，多态的方法执行
                        method.invoke(validater,new Object[0]);
                    }
                    catch(Exception e){
                        //执行出现异常
                        if (e instanceof InvocationTargetException){
                            Throwable te = ((InvocationTargetException)e).getTargetException();
                            // A ValidateError gives its messages as markers. Any other exception
                            // a check throws is one marker with its text; both count as failure.
                            if (te instanceof ValidateError){
                                String msg = ((ValidateError)te).getValidateMsg();
                                // The summary message from the ValidateError(String) constructor
                                // is appended so it is shown too. validateTest2's "test2 error"
                                // with an empty list becomes one marker.
                                if (msg!=null){//将单个异常消息加入队列中
                                    ((ValidateError)te).addValidateMsg(msg);
                                }
                                List msgList = ((ValidateError)te).getValidateMsgList();
                                addMark(targetFile,msgList);
                                validateSucceed = false;
                            }else{
                                addMark(targetFile,Collections.singletonList("Exception in Validater:" + te));
                                validateSucceed = false;
                            }
                        }
                    }
                }
            }
            return validateSucceed;
        }
        catch(Exception e){
            // Reached when instantiation, setup or deleteMarkers throws; no markers are added
            // then.
            return false;
        }
    }

    /**
     * 将校验后，返回的错误消息列表加入到GUI窗口
     * @param file 需要被加入错误信息的文件对象
     * @param msgList 需要加入的错误消息列表
     */

    private static void addMark(IFile file,List msgList){
        try{
            //增加标签，这个项目没有生成显示工具，使用名为org.eclipse.core.resources.problemmarker的默认右侧工具
            if (file==null) return;
            for (int i=0;i<msgList.size();i++){
                IMarker m = file.createMarker("org.eclipse.core.resources.problemmarker");
                m.setAttribute("lineNumber", 1);
                m.setAttribute("message", (String)msgList.get(i));
                m.setAttribute("priority", IMarker.PRIORITY_HIGH);
                m.setAttribute("severity", IMarker.SEVERITY_ERROR);
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 校验通用function，但是必须在校验器的子类方法中调用
     * 自己定义好工作方法，然后在调用这个通用方法就可以了
     * @param validater 调用该方法的校验器对象
     * @param fileName 需要被校验的文件对象的相对工程根目录的路径
     * @return 错误存储信息
     */

    public static String checkFileExist(Validater validater,String fileName) throws ValidateError{
      String errorStr = "";
      return errorStr;
    }

    /**
     * 校验通用function，但是必须在校验器的子类方法中调用
     * 自己定义好工作方法，然后在调用这个通用方法就可以了
     * @param validater 调用该方法的校验器对象
     * @param fileNode 需要被校验的文件对象的XML节点，里面包括定义条目，作引用检查
     * @param nodeName 是被检查的SUBNODE的名字
     * @return 错误存储信息
     */

    public static String checkDefined(Validater validater,XMLNode fileNode,String nodeName) throws ValidateError{
      String errorStr = "";
      return errorStr;
    }

    /**
     * 校验通用function，但是必须在校验器的子类方法中调用
     * 自己定义好工作方法，然后在调用这个通用方法就可以了
     * @param validater 调用该方法的校验器对象
     * @param dataName 需要被校验的数据名称
     * @return 错误存储信息
     */

    public static String checkDataDict(Validater validater,String dataName) throws ValidateError{
      String errorStr = "";
      return errorStr;
    }

    /**
     * 校验通用function，但是必须在校验器的子类方法中调用
     * 自己定义好工作方法，然后在调用这个通用方法就可以了
     * @param validater 调用该方法的校验器对象
     * @param dataName 需要被校验的数据字典描述对象
     * @return 错误存储信息
     */

    public static String checkDataAccess(Validater validater,String dataName) throws ValidateError{
      String errorStr = "";
      return errorStr;
    }

    /**
     * 校验通用function，但是必须在校验器的子类方法中调用
     * 自己定义好工作方法，然后在调用这个通用方法就可以了
     * @param validater 调用该方法的校验器对象
     * @param compNode 需要被校验的组件的XML节点
     * @param profile 校验组件内容的的对照profile
     * @return 错误存储信息
     */

    public static String checkProfile(Validater validater,XMLNode compNode,EditorProfile profile) throws ValidateError{
      String errorStr = "";
      return errorStr;
    }

}

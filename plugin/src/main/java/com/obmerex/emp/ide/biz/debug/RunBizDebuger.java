/*
 * Command-line entry that runs one business operation for debugging. args[0] is a directory prefix
 * holding biz_run.properties, args[1] the business id and args[2] the operation id; the properties
 * name the BizDebuggerImpl class to load and carry the serialized input under "kcoll", along with
 * the settings that class reads. Start and finish banners frame the logged input and output.
 */
package com.obmerex.emp.ide.biz.debug;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.DataElementSerializer;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.log.EMPLog;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * 对业务逻辑进行调试
 */
public class RunBizDebuger {
    //获取当前的时间
    private static String getTime(){
        Date date = new Date();
        // The formatter is created with an empty pattern and given the real one on the next line.
        SimpleDateFormat formatter = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        formatter.applyPattern("yyyy年MM月dd日HH时mm分ss秒");
        String time = formatter.format(date);
        return time;
    }
    
    public static void main(String[] args) {
        try {

            String argstr = "";
            // With fewer than three arguments this throws, and the outer catch logs it before the
            // finish banner.
            argstr += "BIZ ID:" + args[1] + "\n";
            argstr += "OP  ID:" + args[2] + "\n";

            EMPLog.log(
                "UNITTEST",
                EMPLog.INFO,
                0,
                "\n\n"
                    + "|-----------------------------------------------|\n"
                    + "|                Debug EMP BIZ                  |\n"
                    + "|-----------------------------------------------|\n"
                    + getTime() + "\n"
                    + argstr);

            // 读取调试配置文件
            Properties properties = getProperties(args[0]);
            BizDebuggerImpl start = null;
            //实例化类, 类名在参数中获得, 以便调用该类中的方法
            String className = properties.getProperty("class");
            try {
                // The class needs a public no-argument constructor and must implement
                // BizDebuggerImpl; a failure is logged with the class name.
                start = (BizDebuggerImpl) Class.forName(className).newInstance();
            } catch (Exception e) {
                EMPLog.log("UNITTEST", EMPLog.ERROR, 0, "Class [" + className + "] instance exception!" + e.toString());
            }
            // The whole properties set is handed over, so settings such as rootPath and
            // factoryName come from the same file.
            start.contextInitialized(properties);

            //获得输入参数
            String kcollstr = properties.getProperty("kcoll");
            // 转换为KeyedCollection
            KeyedCollection input = (KeyedCollection) DataElementSerializer.serializeFrom(kcollstr);
            // The input was deserialized from the kcoll property text just above.
            EMPLog.log("UNITTEST", EMPLog.INFO, 0, "Call :" + args[1] + "." + args[2] + "\nINPUT Datas:\n" + input.toString() + "\n");
            //调试执行业务逻辑
            KeyedCollection kcoll = start.runBiz(args[1], args[2], input);
            //打印返回值
            EMPLog.log("UNITTEST", EMPLog.INFO, 0, "\nOUTPUT Datas:\n" + kcoll.toString()+ "\n");
        } catch (Exception ex) {
            EMPLog.log(EMPConstance.EMP_CORE, EMPLog.ERROR, 0, ex.toString());
            ex.printStackTrace();
        }
        // Logged after the try block, so it appears whether the run succeeded or failed.
        EMPLog.log("UNITTEST", EMPLog.INFO, 0, "\n\n"
                + "|-----------------------------------------------|\n"
                + "|                Debug EMP BIZ FINISHED         |\n"
                + "|-----------------------------------------------|\n"
                + getTime() + "\n");
    }

    /**
     * 获取调试配置文件
     * @param path      配置文件所在路径
     * @return  Properties      参数键值对
     * @exception Exception 
     */
    public static Properties getProperties(String path) throws Exception {
        // path is used as a plain prefix and must end with a separator, e.g. "/work/dbg/" gives
        // "/work/dbg/biz_run.properties" and the log file "/work/dbg/emp.log".
        System.setProperty("logFile", path + "emp.log");
        File file = new File(path + "biz_run.properties");
        FileInputStream is = new FileInputStream(file);
        Properties properties = new Properties();
        try {
            properties.load(is);
        } finally {
            // The stream is closed in finally even when load fails.
            is.close();
        }
        return properties;

    }
}

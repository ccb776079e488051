/*
 * Loads an EMP flow component factory and function definitions from a properties set, then runs
 * one operation of a business flow against caller-supplied input for debugging.
 * contextInitialized(Properties) fills in defaults and passes everything to the string overload,
 * which sets the ROOTPATH property, optionally starts logging, builds the factory held in the
 * public field and loads the functions. runBiz needs that factory: it clones the flow's context,
 * copies and converts the declared input fields through updateContextWithKeyedCollection, executes
 * the operation and returns the context's data. Input problems are logged and do not stop the
 * execution.
 */
package com.obmerex.emp.ide.biz.debug;

import com.obmerex.emp.component.factory.ComponentFactory;
import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.component.xml.GeneralComponentParser;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.datatype.DataType;
import com.obmerex.emp.datatype.InvalidDataException;
import com.obmerex.emp.flow.EMPBusinessLogic;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.util.formula.function.FunctionManager;

import java.util.Map;
import java.util.Properties;

/**
 * 对业务构件进行调试
 */
public class DefaultBizDebuggerImpl implements BizDebuggerImpl {
    /** 流程构件工厂 */
    public EMPFlowComponentFactory factory;

    /**
     * 根据配置属性初始化
     * @param properties
     * @exception Exception
     */
    public void contextInitialized(Properties properties) throws Exception {
        /**
         * 根目录
         */
        String rootPath = properties.getProperty("rootPath");
        /**
         * 日志配置
         */
        String logImplClass = properties.getProperty("logImplClass", "com.obmerex.emp.log.EMPLog4jLog");
        // There is no default here: when logSettingFile is absent, the log setup step is skipped
        // entirely.
        String logSettingFile = properties.getProperty("logSettingFile");
        /**
         * 上下文构件工厂（场景）名称
         */
        String factoryName = properties.getProperty("factoryName");
        /**
         * 业务场景配置文件
         */
        String empIniFileName = properties.getProperty("empIniFileName", "WEB-INF/bizs/" + factoryName + "/settings.xml");
        /**
         * 根上下文名称
         */
        String rootContextName = properties.getProperty("rootContextName", "rootCtx");
        /**
         * 程序资源重用配置文件
         */
        String resourceFileName = properties.getProperty("resourceFileName", "WEB-INF/commons/resource.xml");
        /**
         * 函数配置文件
         */
        String functionFileName = properties.getProperty("functionFileName", "WEB-INF/commons/function.xml");
        // Every value resolved above, defaults included, goes to the overload; e.g. without a
        // factoryName property the ini default becomes "WEB-INF/bizs/null/settings.xml", but the
        // null factoryName still skips factory setup there.
        contextInitialized(rootPath, logImplClass, logSettingFile, factoryName, empIniFileName, rootContextName, resourceFileName, functionFileName);
    }

    
    /**
     * 初始化根目录，日志和构件工厂
     */
    public void contextInitialized(String rootPath, String logImplClass, String logSettingFile, String factoryName, String empIniFileName,
            String rootContextName, 
            String resourceFileName, String functionFileName) 
    {
        // Stored as a system property before logging and factory setup begin.
        System.setProperty("ROOTPATH", rootPath);

        // 初始化EMP日志
        if (logSettingFile != null) {
            try {
                EMPLog.log(EMPConstance.EMP_CORE, EMPLog.INFO, 0, "Initialize emp log from:" + logSettingFile);
                EMPLog.init(logImplClass, logSettingFile);
            } catch (Exception err) {
                // A log setup failure is only printed; factory and function loading still go
                // ahead.
                err.printStackTrace();
            }
        }
        // 初始化EMP构件工厂
        if (factoryName != null && empIniFileName != null) {
            // Reached only when both factoryName and empIniFileName are non-null; otherwise the
            // field keeps its previous value (null on a fresh instance), which runBiz
            // dereferences.
            factory = new EMPFlowComponentFactory();
            EMPLog.log(EMPConstance.EMP_CORE, EMPLog.INFO, 0, "Initialize EMP Flow Context from " + empIniFileName);
            factory.setName(factoryName);
            factory.setRootContextName(rootContextName);
            // rootPath and the ini path are joined with no separator, so one of them must supply
            // it, e.g. "/app/" + "WEB-INF/bizs/demo/settings.xml".
            factory.initializeComponentFactory(factoryName, rootPath+empIniFileName);
            // Asks for the root context once at start-up; a failure is logged and does not abort
            // initialization.
            try {
                // 获取根上下文
                factory.getContextNamed(rootContextName);
            } catch (Exception err) {
                EMPLog.log(EMPConstance.EMP_CORE, EMPLog.ERROR, 0, "StartupListener Failed to get rootContext!", err);
            }
        }
        // Unlike the ini path, a "/" is inserted here, e.g. "/app" + "/" +
        // "WEB-INF/commons/function.xml"; this step runs even when no factory was built.
        initializeFunctionDef(rootPath + "/" + functionFileName);
    }

    /**
     * 加载函数定义
     * @param fileName
     */
    private void initializeFunctionDef(String fileName) {
        EMPLog.log(EMPConstance.EMP_CORE, EMPLog.INFO, 0, "Initialize Function define from " + fileName + " ...");
        try {
            // A separate factory using the general parser reads the function file under the name
            // "functions".
            ComponentFactory factory = new ComponentFactory();
            GeneralComponentParser parser = new GeneralComponentParser();
            factory.setComponentParser(parser);
            factory.initializeComponentFactory("functions", fileName);
            // The "functions" entry is removed from the static registry by name before the
            // "Functions" component is read from this local instance.
            ComponentFactory.removeComponentFactory("functions");
            FunctionManager fMgr = (FunctionManager) factory.getComponent("Functions");
            EMPLog.log(EMPConstance.EMP_CORE, EMPLog.INFO, 0, "Initialize Function define from " + fileName + " OK!");
        } catch (Exception ex) {
            // Any failure is logged with its cause and swallowed, so initialization still
            // completes.
            EMPLog.log(EMPConstance.EMP_CORE, EMPLog.ERROR, 0, "Initialize Function define from " + fileName + " failed.", ex);
        }
    }


    /**
     * 执行业务动作
     * @param bizId
     * @param opId
     * @param input
     * @return
     * @throws Exception
     */
    public KeyedCollection runBiz(String bizId, String opId, KeyedCollection input) throws Exception {
        // Requires an earlier contextInitialized call that built the factory; the flow is looked
        // up by bizId.
        EMPFlow biz = factory.getEMPFlow(bizId);
        // The operation runs on this clone, not on the object the flow returns from getContext.
        Context context = (Context) biz.getContext().clone();
        try 
        {
            // The flow must be an EMPBusinessLogic; getInput gives the fields declared for opId,
            // and only those are copied from the input.
            KeyedCollection kColl = ((EMPBusinessLogic) biz).getInput(opId);
            updateContextWithKeyedCollection(input, kColl, context, factory.getDataTypeDefine());
        } catch(Exception err){
            // Conversion and required-field errors from the copy are logged and swallowed, so the
            // operation below still runs with whatever values were copied.
            EMPLog.log(EMPConstance.EMP_CORE, EMPLog.ERROR, 0, err.toString());
            err.printStackTrace();
        }
        
        biz.execute(context, opId);
        
        // The result is the clone's data element cast to KeyedCollection, so the output comes from
        // the same context the input was written into.
        return (KeyedCollection) context.getDataElement();
    }
    
    static Class indexedCollectionClass;
    /**
     * For each field the operation declares, reads the same-named value from inputKColl and writes
     * it into the matching context field, converting it through the field's DataType when one is
     * named. Problems with single fields are flagged and the loop goes on; one EMPException is
     * thrown at the end if any were flagged.
     */
    private static void updateContextWithKeyedCollection(KeyedCollection inputKColl, KeyedCollection kColl,
            Context context, Map dataTypeDefs) throws EMPException {
        boolean haveInputException = false;
        Object objs[] = kColl.keySet().toArray();

        for (int i = 0; i < objs.length; i++) {
            String name = (String) objs[i];
            DataElement dEle = kColl.getDataElement(name);
            // ///该处解析上下文时，会丢失Indexedcollection的处理结果RR//

            Class c = indexedCollectionClass;
            if (c == null) {
                try {
                    // Resolved by name on first use and kept in the static field; a missing class
                    // becomes a NoClassDefFoundError.
                    c = indexedCollectionClass = Class.forName("com.obmerex.emp.data.IndexedCollection");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
            }
            // Indexed collections are cast but their values are not copied; only DataField entries
            // reach the branch below.
            if (c.isAssignableFrom(dEle.getClass())) {
                IndexedCollection iColl = (IndexedCollection) dEle;
            } else {
                DataField dField = (DataField) dEle;
                // 获得所取的域值
                String dataName = dEle.getName();
                Object value = inputKColl.getValueAt(dataName);
                // 获得上下文中对应的域
                String dstFieldName = dField.getName();
                // The target is looked up in the context under the same name and must be a
                // DataField there.
                DataField dstDataElement = (DataField) context.getDataElement(dstFieldName);
                // Reads as (non-null and non-empty) or not required. A required field posted as ""
                // falls to the else branch and is flagged; an optional field with a null value
                // passes and, as the value is null, is stored as null by the plain set below.
                if (value != null && !"".equals(value) || !dField.isRequired()) {
                    String dataType = dstDataElement.getDataType();
                    if (dataType != null && value != null) {
                        try {
                            // Type definitions come from the factory's map keyed by type name; a
                            // name with no entry raises an EMPException naming the type and the
                            // field.
                            DataType dataTypeDef = (DataType) dataTypeDefs.get(dataType);
                            if (dataTypeDef == null)
                                throw new EMPException("DataType named [" + dataType
                                        + "] not defined in update dataModel for data [" + dataName + "]!");
                            // Conversion always starts from the value's string form; the second
                            // argument is passed as null.
                            Object objValue = dataTypeDef.convertFromString(value.toString(), null);
                            context.setDataValue(dstFieldName, objValue);
                        } catch (InvalidDataException e) {
                            // A conversion failure is logged at debug level and flagged, and the
                            // remaining fields are still processed.
                            haveInputException = true;
                            // FIXME 对输入异常处理
                            e.getMessage();
                            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Invalid dataValue DataField  " + dataName
                                    + " = " + value, e);
                        }
                    } else {
                        // Reached when the context field names no data type or the value is null;
                        // the raw value is stored unconverted.
                        context.setDataValue(dstFieldName, value);
                    }
                    EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Posted DataField  " + name + " = " + value);
                } else {// 必输域的输入数据为空时处理
                    haveInputException = true;
                    EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Required field  " + dataName + "Not posted!");
                }
            }
        }
        // Thrown only after every field was visited, so all valid values are already in the
        // context; the message is empty and the per-field details are in the debug log.
        if (haveInputException) {
            throw new EMPException("");
        }
    }
}

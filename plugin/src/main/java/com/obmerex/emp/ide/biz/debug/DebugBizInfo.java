/*
 * Plain holder for one debug run: component id, operation id, serialized input and test class.
 */
package com.obmerex.emp.ide.biz.debug;

public class DebugBizInfo {

	public String bizId;
	
	public String opId;
	
	public String inputDatas;
	
	public String testClassName;
	
	public static String defaultTestClass = "com.obmerex.emp.ide.biz.debug.RunBizDebuger";
}

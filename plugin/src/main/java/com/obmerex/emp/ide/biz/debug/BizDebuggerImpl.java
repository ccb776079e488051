/*
 * Debugger backend contract: set up a context from properties, then run one component operation on
 * keyed input, returning keyed output.
 */
package com.obmerex.emp.ide.biz.debug;

import com.obmerex.emp.data.KeyedCollection;

import java.util.Properties;

public interface BizDebuggerImpl {
	void contextInitialized(Properties props) throws Exception; //初始化context
	KeyedCollection runBiz(String bizId, String opId, KeyedCollection input) throws Exception;  //执行构件逻辑
}

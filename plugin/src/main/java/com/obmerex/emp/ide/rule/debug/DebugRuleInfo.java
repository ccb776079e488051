/*
 * Carries one rule debug session's settings between the wizard and its page: rule set id, chosen
 * rule, parameter test values, runner class and config folder.
 */
package com.obmerex.emp.ide.rule.debug;

import java.util.HashMap;

public class DebugRuleInfo {

	// ruleset id
	public String ruleSetId = null;

	// 业务规则
	public String ruleId = null;

	// 参数名/值
	public HashMap paramValues = new HashMap();

	// 运行类
	public String testClassName = null;

	// 配置路径
	public String tempPath = null;

	// 默认运行类
	public static String defaultTestClass = "com.obmerex.emp.ide.rule.debug.ShuffleTest";
}

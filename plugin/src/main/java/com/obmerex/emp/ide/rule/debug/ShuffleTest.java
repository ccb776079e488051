/*
 * Command-line runner that executes one rule of a rule set. It takes the rule file path, rule set
 * name, rule name and a properties folder, loads that folder's properties file for the rule set
 * into the input map, refreshes the rule file through RuleFileListener, fires the named rule and
 * prints the returned map. It exits with status 1 when the properties cannot be read, and with 0
 * after printing.
 */
package com.obmerex.emp.ide.rule.debug;

import com.obmerex.shuffle.rule.RuleFileListener;
import com.obmerex.shuffle.upgrade.RuleSetInstance;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 业务规则仿真
 */
public class ShuffleTest {

	public static void main(String[] args) {
		String rulePath = args[0]; //仿真规则文件路径
		// The engine gets the upper-cased name, while the properties file below is found by
		// args[1] as given.
		String ruleSetName = args[1].toUpperCase(); //仿真规则集
		String ruleName = args[2]; //仿真规则
        String propertiesFilePath = args[3]; //规则集参数列表路径
        

		HashMap inputValueMap = new HashMap();

		try {
			Properties properties = new Properties();
            File propertyFile = new File(propertiesFilePath + "/" +
                    args[1] + ".properties");
			properties.load(new FileInputStream(propertyFile));
			Enumeration enu = properties.keys();
			while (enu.hasMoreElements()) {
				Object key = enu.nextElement();
				inputValueMap.put(key, properties.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		RuleSetInstance engine = new RuleSetInstance(ruleSetName);
		
		RuleFileListener.getInstance().refreshSingleRule(rulePath);
		engine = new RuleSetInstance(ruleSetName);
		engine.addResourceObject("obj", new Object());
		Map outPutValue = engine.fireTargetRules(ruleName, inputValueMap);
		
		System.out.println(outPutValue);
		
		System.exit(0);
	}
}

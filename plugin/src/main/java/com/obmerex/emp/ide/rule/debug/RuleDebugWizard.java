/*
 * Drives a one-page debug wizard for a serialized rule set file. getDebugBizInfo deserializes the
 * RuleSetWrapper, restores the last runner class and parameter values from properties files under
 * the project's designFiles/.debug/rules folder, then opens the dialog and blocks until it closes.
 * On finish the page's values are checked and written back to the same files: rule_run.properties
 * for the class and a file named after the rule set for the parameters. The caller receives the
 * DebugRuleInfo on OK, and null on cancel or when the file cannot be read.
 */
package com.obmerex.emp.ide.rule.debug;

import com.obmerex.shufflestudio.editor.RuleSetWrapper;
import com.obmerex.shufflestudio.editor.param.Parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class RuleDebugWizard extends Wizard {

	private RuleDebugPage ruleDebugPage = null;

	private DebugRuleInfo ruleInfo = null;

	private IProject project = null;

	private RuleSetWrapper ruleSet = null;

	/**
	 * Wizard入口
	 * 
	 */
	public DebugRuleInfo getDebugBizInfo(IFile ruleFile) {
		project = ruleFile.getProject();
		
		try {
			InputStream contents = ruleFile.getContents();
			try {
				ObjectInputStream in = new ObjectInputStream(contents);
				// Any read or cast failure is swallowed, leaving ruleSet null.
				ruleSet = (RuleSetWrapper) in.readObject();
			} finally {
				contents.close();
			}
		} catch (Exception e) {
		}
		
		// A missing rule set ends here without a dialog; otherwise ruleInfo is loaded before the
		// page is built, since the page keeps and edits that very instance.
		if(ruleSet==null) return null;

		// 加载原来的数据
		loadDebugRuleInfo();

		// 创建页面
		ruleDebugPage = new RuleDebugPage(project, ruleSet, ruleInfo);
		addPage(ruleDebugPage);
		// 创建对话框
		WizardDialog dialog = new WizardDialog(getShell(), this);
		// open blocks until the dialog closes; OK comes back only after performFinish has accepted
		// the values.
		int retValue = dialog.open();
		if (retValue == Window.OK)
			return ruleInfo;
		else
			return null;
	}

	public boolean performFinish() {
		ruleInfo = ruleDebugPage.getDebugRuleInfo();
		// An empty or missing class name keeps the dialog open with a message, and nothing is
		// saved.
		if (ruleInfo.testClassName != null && ruleInfo.testClassName.length() != 0) {
			saveDebugRuleInfo();
			return true;
		}
		MessageDialog.openInformation(getShell(), "提示", "请选择测试实现类名！");
		return false;

	}

	public boolean isSelfWizard() {
		return true;
	}

	/**
	 * Returning null means there is never a next page, so the single page is the whole wizard.
	 */
	public IWizardPage getNextPage(IWizardPage apage) {
		return null;
	}

	/**
	 * 加载调试数据
	 * 
	 */
	private void loadDebugRuleInfo() {
		ruleInfo = new DebugRuleInfo();
		Properties commonProp = getProperties("rule_run");
		// getProperties creates a missing file, so null here means an I/O failure; ruleInfo then
		// stays partly filled and the dialog still opens.
		if (commonProp == null) {
			MessageDialog.openError(getShell(), "错误", "路径配置不正确");
			return;
		}

		String testClassName = commonProp.getProperty("class",
				DebugRuleInfo.defaultTestClass);
		ruleInfo.testClassName = testClassName;
		ruleInfo.tempPath = getTempPath();

		ruleInfo.ruleSetId = ruleSet.getName();
		Properties ruleSetProp = getProperties(ruleSet.getName());
		if (ruleSetProp == null) {
			MessageDialog.openError(getShell(), "错误", "路径配置不正确");
			return;
		}
		// Values are matched by parameter name and stored under the Parameter object; names absent
		// from the file get no entry. For example, a line amount=5 in the rule set's file gives
		// the parameter named amount the value "5".
		for(int i=0;i<ruleSet.getParamWrapper().getParamListSize();i++){
			String key = ruleSet.getParamWrapper().getParamListValue(i).getName();
			String value = ruleSetProp.getProperty(key);
			if (value != null){
				ruleInfo.paramValues.put(ruleSet.getParamWrapper().getParamListValue(i),
						value);
			}
		}
		
	}

	/**
	 * 保存调试数据
	 * 
	 */
	private void saveDebugRuleInfo() {
		// 公共属性
		Properties commonProp = new Properties();
		// rule_run.properties is rewritten holding only the class key.
		commonProp.setProperty("class", ruleInfo.testClassName);

		saveProperties(commonProp, "rule_run");

		// ruleset属性
		Properties ruleSetProp = new Properties();
		// Only parameters that have a value are written, so the rule set file ends up holding
		// exactly the current map contents.
		Iterator it = ruleInfo.paramValues.keySet().iterator();
		while (it.hasNext()) {
			Parameter key = (Parameter) it.next();
			String value = (String) ruleInfo.paramValues.get(key);
			ruleSetProp.setProperty(key.getName(), value);
		}
		// ruleSetId comes from the page's id field, which shows the rule set name, so this is the
		// same file that loadDebugRuleInfo read.
		saveProperties(ruleSetProp, ruleInfo.ruleSetId);
	}

	/**
	 * 得到properties
	 * 
	 * @param name
	 */
	private Properties getProperties(String name) {
		try {
			Properties properties = new Properties();

			File propertyFile = new File(getTempPath() + "/" + name
					+ ".properties");
			// A missing file is created empty, so a first run yields empty Properties rather than
			// null; any other exception gives null.
			if (!propertyFile.exists()) {
				propertyFile.createNewFile();
			}
			FileInputStream is = new FileInputStream(propertyFile);
			try {
				properties.load(is);
			} finally {
				is.close();
			}

			return properties;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 保存properties
	 * 
	 * @param properties
	 * @param name
	 */
	private void saveProperties(Properties properties, String name) {
		// Write failures are swallowed, so the caller cannot tell whether the values were saved.
		try {
			File propertyFile = new File(getTempPath() + "/" + name
					+ ".properties");
			if (!propertyFile.exists()) {
				propertyFile.createNewFile();
			}

			FileOutputStream os = new FileOutputStream(propertyFile);
			try {
				properties.store(os, "");

				os.flush();
			} finally {
				os.close();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 获得路径
	 */
	private String getTempPath() {
		// Project-relative debug folder, created on each call if it is missing.
		String path=project.getLocation().toOSString()+"/designFiles/.debug/rules/";
		File folder = new File(path);
		if (!folder.exists())
			folder.mkdirs();

		return path;
	}
}

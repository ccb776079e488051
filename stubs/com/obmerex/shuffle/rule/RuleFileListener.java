/*
 * Stand-in for the rule file loader of the maker's rule engine (com.obmerex.shuffle), which is not
 * available. Written from its caller in this tree (the rule debugger ShuffleTest) and from the
 * .rule XML that BuildRuleTask publishes from a rule set.
 */
package com.obmerex.shuffle.rule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Keeps the rule sets loaded from .rule files, by rule set name in upper case (the rule debugger
 * asks for the name in upper case).
 * <p>
 * A .rule file holds one rule set:
 * 
 * <pre>
 * &lt;ruleSet name="LOAN" desc="..."&gt;
 *   &lt;param name="age"/&gt;
 *   &lt;rulesTree name="grade"&gt;
 *     &lt;node if="age &amp;lt; 18"&gt;&lt;result name="grade" value="none"/&gt;&lt;/node&gt;
 *     &lt;node if="income &amp;gt;= 5000"&gt;&lt;result name="grade" value="A"/&gt;
 *       &lt;node if="age &amp;gt; 60"&gt;&lt;result name="grade" value="B"/&gt;&lt;/node&gt;
 *     &lt;/node&gt;
 *     &lt;node&gt;&lt;result name="grade" value="C"/&gt;&lt;/node&gt;
 *   &lt;/rulesTree&gt;
 *   &lt;rulesFlow name="all"&gt;&lt;fire rule="grade"/&gt;&lt;fire rule="limit"/&gt;&lt;/rulesFlow&gt;
 * &lt;/ruleSet&gt;
 * </pre>
 * 
 * How rules are evaluated is described in RuleSetInstance.
 */
public class RuleFileListener {

	private static RuleFileListener instance = new RuleFileListener();

	private Map ruleSets = new HashMap();

	public static RuleFileListener getInstance() {
		return instance;
	}

	/**
	 * Loads (again) the rule set of the file, replacing a loaded one of the same name. A file that
	 * cannot be read is reported on standard error and leaves the loaded rule sets as they are.
	 */
	public void refreshSingleRule(String path) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
					.getDocumentElement();
			if (!"ruleSet".equals(root.getTagName()) || root.getAttribute("name").length() == 0) {
				throw new IllegalArgumentException("no <ruleSet name=...> root element");
			}
			synchronized (ruleSets) {
				ruleSets.put(root.getAttribute("name").toUpperCase(), root);
			}
		} catch (Exception e) {
			System.err.println("Failed to load rule file [" + path + "]: " + e);
		}
	}

	/**
	 * The root element of the loaded rule set of this name (any case), or null.
	 */
	public Element getRuleSet(String name) {
		synchronized (ruleSets) {
			return (Element) ruleSets.get(name.toUpperCase());
		}
	}
}

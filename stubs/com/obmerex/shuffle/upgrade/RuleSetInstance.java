/*
 * Stand-in for the rule evaluation of the maker's rule engine (com.obmerex.shuffle), which is not
 * available. Written from its caller in this tree (the rule debugger ShuffleTest) and from the
 * .rule XML that BuildRuleTask publishes (format in RuleFileListener).
 */
package com.obmerex.shuffle.upgrade;

import com.obmerex.shuffle.rule.RuleFileListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs the rules of one loaded rule set.
 * <p>
 * A rule tree is read from the top: of the {@code <node>} children of a level, the first whose
 * {@code if} condition holds (a node without one always holds) is taken; its {@code <result name
 * value>} entries are set, then its own child nodes are read the same way. A rule flow fires its
 * {@code <fire rule>} entries (trees or flows) in order. Results set earlier can be tested by later
 * conditions. A condition compares a variable with a constant: {@code name op value} with op one of
 * = == != &lt; &lt;= &gt; &gt;=; the constant may be quoted ('..' or ".."); two numbers compare
 * as numbers, otherwise as text; a variable that has no value makes the condition false. Variables
 * are the results set so far, then the input values, then the resource objects.
 */
public class RuleSetInstance {

	private static final Pattern CONDITION = Pattern
			.compile("\\s*([\\w.]+)\\s*(==|!=|<=|>=|=|<|>)\\s*(?:'([^']*)'|\"([^\"]*)\"|(\\S+))\\s*");

	private String ruleSetName;

	private Map resources = new HashMap();

	public RuleSetInstance(String ruleSetName) {
		this.ruleSetName = ruleSetName;
	}

	public void addResourceObject(String name, Object resource) {
		resources.put(name, resource);
	}

	/**
	 * Fires the rule tree or rule flow of this name with the input values and returns the results
	 * set, by name, in the order they were first set.
	 * 
	 * @throws IllegalStateException when the rule set is not loaded
	 * @throws IllegalArgumentException when it has no such rule or a condition cannot be read
	 */
	public Map fireTargetRules(String ruleName, HashMap inputs) {
		Element ruleSet = RuleFileListener.getInstance().getRuleSet(ruleSetName);
		if (ruleSet == null) {
			throw new IllegalStateException("Rule set [" + ruleSetName + "] is not loaded");
		}
		Map variables = new HashMap(resources);
		if (inputs != null) {
			variables.putAll(inputs);
		}
		Map results = new LinkedHashMap();
		fire(ruleSet, ruleName, variables, results, new HashSet());
		return results;
	}

	private void fire(Element ruleSet, String ruleName, Map variables, Map results, Set active) {
		Element rule = findRule(ruleSet, ruleName);
		if (rule == null) {
			throw new IllegalArgumentException("Rule set [" + ruleSetName + "] has no rule [" + ruleName + "]");
		}
		if (!active.add(ruleName)) {
			throw new IllegalArgumentException("Rule [" + ruleName + "] fires itself");
		}
		if ("rulesFlow".equals(rule.getTagName())) {
			for (Node n = rule.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "fire".equals(((Element) n).getTagName())) {
					fire(ruleSet, ((Element) n).getAttribute("rule"), variables, results, active);
				}
			}
		} else {
			readLevel(rule, variables, results);
		}
		active.remove(ruleName);
	}

	private void readLevel(Element parent, Map variables, Map results) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"node".equals(((Element) n).getTagName())) {
				continue;
			}
			Element node = (Element) n;
			String condition = node.getAttribute("if");
			if (condition.trim().length() > 0 && !holds(condition, variables)) {
				continue;
			}
			for (Node r = node.getFirstChild(); r != null; r = r.getNextSibling()) {
				if (r instanceof Element && "result".equals(((Element) r).getTagName())) {
					String name = ((Element) r).getAttribute("name");
					String value = ((Element) r).getAttribute("value");
					results.put(name, value);
					variables.put(name, value);
				}
			}
			readLevel(node, variables, results);
			return;
		}
	}

	private boolean holds(String condition, Map variables) {
		Matcher m = CONDITION.matcher(condition);
		if (!m.matches()) {
			throw new IllegalArgumentException("Cannot read condition [" + condition + "]");
		}
		Object actual = variables.get(m.group(1));
		if (actual == null) {
			return false;
		}
		String expected = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
		int comparison;
		try {
			comparison = new BigDecimal(actual.toString().trim()).compareTo(new BigDecimal(expected.trim()));
		} catch (NumberFormatException e) {
			comparison = actual.toString().compareTo(expected);
		}
		String op = m.group(2);
		if ("=".equals(op) || "==".equals(op)) {
			return comparison == 0;
		}
		if ("!=".equals(op)) {
			return comparison != 0;
		}
		if ("<".equals(op)) {
			return comparison < 0;
		}
		if ("<=".equals(op)) {
			return comparison <= 0;
		}
		if (">".equals(op)) {
			return comparison > 0;
		}
		return comparison >= 0;
	}

	private static Element findRule(Element ruleSet, String ruleName) {
		for (Node n = ruleSet.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				if (("rulesTree".equals(e.getTagName()) || "rulesFlow".equals(e.getTagName()))
						&& e.getAttribute("name").equals(ruleName)) {
					return e;
				}
			}
		}
		return null;
	}
}

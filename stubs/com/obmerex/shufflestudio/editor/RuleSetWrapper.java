/*
 * Stand-in for the rule studio model of the maker's rule engine (com.obmerex.shufflestudio), which
 * is not available. Written from its callers in this tree: CreateRuleSetTask writes a new rule set
 * (.rs) with Java serialization, BuildRuleTask publishes it as the .rule XML that the rule engine
 * reads, the rule debugger lists its parameters, rule flows and rule trees. The studio's editors
 * are not part of this tree, so a rule set made here holds no parameters, flows or trees.
 */
package com.obmerex.shufflestudio.editor;

import com.obmerex.shufflestudio.editor.param.Parameter;
import com.obmerex.shufflestudio.editor.param.ParametersWrapper;
import com.obmerex.shufflestudio.editor.rulesflow.model.RulesFlowWrapper;
import com.obmerex.shufflestudio.editor.rulestree.model.RulesTreeWrapper;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A rule set as the studio keeps it: name, description, parameters, rule flows and rule trees.
 */
public class RuleSetWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String desc;

	private ParametersWrapper paramWrapper = new ParametersWrapper();

	private ArrayList rulesFlowList = new ArrayList();

	private ArrayList rulesTreeList = new ArrayList();

	/**
	 * A new, empty rule set.
	 */
	public static RuleSetWrapper createRuleSet(String name, String desc) {
		RuleSetWrapper ruleSet = new RuleSetWrapper();
		ruleSet.name = name;
		ruleSet.desc = desc;
		return ruleSet;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public ParametersWrapper getParamWrapper() {
		return paramWrapper;
	}

	public int sizeRulesFlowList() {
		return rulesFlowList.size();
	}

	public Object getRulesFlowListValue(int index) {
		return rulesFlowList.get(index);
	}

	public int sizeRulesTreeList() {
		return rulesTreeList.size();
	}

	public Object getRulesTreeListValue(int index) {
		return rulesTreeList.get(index);
	}

	/**
	 * The rule set as the XML that the rule engine reads (see RuleFileListener):
	 * {@code <ruleSet name desc><param name/>...<rulesFlow name/>...<rulesTree name/>...</ruleSet>}.
	 */
	public Source publishSource() {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e.toString());
		}
		Element root = doc.createElement("ruleSet");
		setAttribute(root, "name", name);
		setAttribute(root, "desc", desc);
		doc.appendChild(root);
		for (int i = 0; i < paramWrapper.getParamListSize(); i++) {
			Parameter param = paramWrapper.getParamListValue(i);
			Element element = doc.createElement("param");
			setAttribute(element, "name", param.getName());
			root.appendChild(element);
		}
		for (int i = 0; i < rulesFlowList.size(); i++) {
			Element element = doc.createElement("rulesFlow");
			setAttribute(element, "name", (String) ((RulesFlowWrapper) rulesFlowList.get(i)).getName());
			root.appendChild(element);
		}
		for (int i = 0; i < rulesTreeList.size(); i++) {
			Element element = doc.createElement("rulesTree");
			setAttribute(element, "name", (String) ((RulesTreeWrapper) rulesTreeList.get(i)).getName());
			root.appendChild(element);
		}
		return new DOMSource(doc);
	}

	private static void setAttribute(Element element, String attr, String value) {
		if (value != null) {
			element.setAttribute(attr, value);
		}
	}
}

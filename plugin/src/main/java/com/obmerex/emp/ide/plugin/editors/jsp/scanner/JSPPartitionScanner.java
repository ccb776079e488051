package com.obmerex.emp.ide.plugin.editors.jsp.scanner;

import com.obmerex.emp.ide.plugin.editors.jsp.tagrule.TagRule;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits a JSP page into the partitions the source viewer colours: markup comments, Java code
 * between "&lt;%" and "%&gt;" (directives, expressions and JSP comments included), tags, and the
 * rest (text, processing instructions) in the default partition.
 */
public class JSPPartitionScanner extends RuleBasedPartitionScanner {

	public static final String XML_COMMENT = "__xml_comment";
	public static final String XML_TAG = "__xml_tag";
	public static final String JAVA_SOURCE = "__java_source";

	public static final String[] TYPES = { XML_COMMENT, XML_TAG, JAVA_SOURCE };

	public JSPPartitionScanner() {
		setPredicateRules(new IPredicateRule[] {
				new MultiLineRule("<!--", "-->", new Token(XML_COMMENT)),
				new MultiLineRule("<%", "%>", new Token(JAVA_SOURCE)),
				new TagRule(new Token(XML_TAG)) });
	}
}

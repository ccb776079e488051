/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger) and from the flow XML the IDE's
 * builders write (BIZBuilder, BizGrpBuilder).
 */
package com.obmerex.emp.flow;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.component.xml.GeneralComponentParser;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.log.EMPLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An executable flow: operations ({@code <operation id refFlowId>}) whose {@code <flow>} holds
 * steps ({@code <action id implClass ...>} or {@code <validator ...>}) with
 * {@code <transition dest condition>} children.
 * <p>
 * A run starts at the first step. A step with child steps runs them as a nested flow; a step with
 * an implClass creates that EMPAction, passes it the step's attributes and executes it; a step
 * with neither (a start or end marker) does nothing. The first transition whose condition holds
 * (an empty condition always holds) names the next step; without one the run ends. Conditions
 * have the form the builders write, {@code $retValue='ok'}, also with another data name, "==" or
 * "!=". An operation with a refFlowId runs that common flow of operations.xml, with the
 * operation's own steps in place of the common steps of the same id.
 */
public class EMPFlow {

	private static final Pattern CONDITION = Pattern
			.compile("\\s*\\$([\\w.]+)\\s*(==|!=|=)\\s*(?:'([^']*)'|\"([^\"]*)\")\\s*");

	protected String id;

	protected Element definition;

	protected Element fileRoot;

	protected Context context;

	protected EMPFlowComponentFactory factory;

	public EMPFlow(String id, Element definition, Element fileRoot, Context context, EMPFlowComponentFactory factory) {
		this.id = id;
		this.definition = definition;
		this.fileRoot = fileRoot;
		this.context = context;
		this.factory = factory;
	}

	/**
	 * The flow's own context, as defined; runs work on a clone of it.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Runs the operation's flow on the context.
	 */
	public void execute(Context ctx, String opId) throws EMPException {
		Element operation = getOperation(opId);
		Element flow = child(operation, "flow");
		List steps;
		Map overrides = new HashMap();
		String refFlowId = operation.getAttribute("refFlowId");
		if (refFlowId.length() > 0) {
			Element common = factory.getCommonFlow(refFlowId);
			if (common == null) {
				throw new EMPException("Common flow [" + refFlowId + "] of operation [" + id + "." + opId + "] not defined!");
			}
			steps = steps(common);
			if (flow != null) {
				for (Iterator it = steps(flow).iterator(); it.hasNext();) {
					Element step = (Element) it.next();
					overrides.put(step.getAttribute("id"), step);
				}
			}
		} else {
			if (flow == null) {
				throw new EMPException("Operation [" + id + "." + opId + "] has no flow!");
			}
			steps = steps(flow);
		}
		EMPLog.log(EMPConstance.EMP_CORE, EMPLog.INFO, 0, "Execute [" + id + "." + opId + "]");
		String retValue = runSteps(steps, overrides, ctx);
		EMPLog.log(EMPConstance.EMP_CORE, EMPLog.INFO, 0, "Finished [" + id + "." + opId + "], return value: " + retValue);
	}

	protected Element getOperation(String opId) throws EMPException {
		for (Node n = definition.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "operation".equals(((Element) n).getTagName())
					&& opId != null && opId.equals(((Element) n).getAttribute("id"))) {
				return (Element) n;
			}
		}
		throw new EMPException("Operation [" + opId + "] not defined in [" + id + "]!");
	}

	private String runSteps(List steps, Map overrides, Context ctx) throws EMPException {
		if (steps.isEmpty()) {
			return null;
		}
		Map byId = new HashMap();
		for (Iterator it = steps.iterator(); it.hasNext();) {
			Element step = (Element) it.next();
			byId.put(step.getAttribute("id"), step);
		}
		String retValue = null;
		Element current = (Element) steps.get(0);
		while (current != null) {
			String stepId = current.getAttribute("id");
			Element step = overrides.containsKey(stepId) ? (Element) overrides.get(stepId) : current;
			retValue = runStep(step, ctx);
			EMPLog.log(EMPConstance.EMP_CORE, EMPLog.DEBUG, 0, "Step [" + stepId + "] returned " + retValue);
			List transitions = children(step, "transition");
			if (transitions.isEmpty()) {
				transitions = children(current, "transition");
			}
			Element next = null;
			for (Iterator it = transitions.iterator(); it.hasNext();) {
				Element transition = (Element) it.next();
				String condition = transition.getAttribute("condition");
				if (condition.trim().length() == 0 || holds(condition, retValue, ctx, stepId)) {
					String dest = transition.getAttribute("dest");
					next = (Element) byId.get(dest);
					if (next == null) {
						throw new EMPException("Transition of step [" + stepId + "] goes to unknown step [" + dest + "]!");
					}
					break;
				}
			}
			current = next;
		}
		return retValue;
	}

	private String runStep(Element step, Context ctx) throws EMPException {
		String stepId = step.getAttribute("id");
		List nested = steps(step);
		if (!nested.isEmpty()) {
			return runSteps(nested, new HashMap(), ctx);
		}
		String implClass = step.getAttribute("implClass");
		if (implClass.length() == 0) {
			EMPLog.log(EMPConstance.EMP_CORE, EMPLog.DEBUG, 0, "Step [" + stepId + "] has no implClass, nothing to run");
			return null;
		}
		Object action = GeneralComponentParser.newInstance(implClass);
		if (!(action instanceof EMPAction)) {
			throw new EMPException("Class [" + implClass + "] of step [" + stepId + "] is not an EMPAction!");
		}
		GeneralComponentParser.setProperties(action, step, new String[] { "implClass" });
		return ((EMPAction) action).execute(ctx);
	}

	private boolean holds(String condition, String retValue, Context ctx, String stepId) throws EMPException {
		Matcher m = CONDITION.matcher(condition);
		if (!m.matches()) {
			throw new EMPException("Unsupported condition [" + condition + "] of step [" + stepId + "]!");
		}
		String name = m.group(1);
		String expected = m.group(3) != null ? m.group(3) : m.group(4);
		Object actual;
		if ("retValue".equals(name)) {
			actual = retValue;
		} else {
			Object element = ctx.getDataElement(name);
			actual = element instanceof DataField ? ((DataField) element).getValue() : element;
		}
		boolean equal = actual != null && expected.equals(actual.toString());
		return "!=".equals(m.group(2)) ? !equal : equal;
	}

	/**
	 * The step children (action, validator) of an element.
	 */
	private static List steps(Element parent) {
		List result = new ArrayList();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element
					&& ("action".equals(((Element) n).getTagName()) || "validator".equals(((Element) n).getTagName()))) {
				result.add(n);
			}
		}
		return result;
	}

	private static List children(Element parent, String tag) {
		List result = new ArrayList();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
				result.add(n);
			}
		}
		return result;
	}

	protected static Element child(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
				return (Element) n;
			}
		}
		return null;
	}
}

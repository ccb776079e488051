/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger) and from the business logic XML the
 * IDE's BIZBuilder writes (operations/<trxCode>.xml).
 */
package com.obmerex.emp.flow;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.KeyedCollection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A business logic: a flow whose operations declare their input data ({@code <operation><input>
 * <field id dataType/>...</input>}).
 */
public class EMPBusinessLogic extends EMPFlow {

	public EMPBusinessLogic(String id, Element definition, Element fileRoot, Context context,
			EMPFlowComponentFactory factory) {
		super(id, definition, fileRoot, context, factory);
	}

	/**
	 * The input definition of the operation as a keyed collection named "input" (empty when the
	 * operation declares no input).
	 */
	public KeyedCollection getInput(String opId) throws EMPException {
		KeyedCollection input = new KeyedCollection("input");
		Element inputDef = child(getOperation(opId), "input");
		if (inputDef != null) {
			for (Node n = inputDef.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					DataElement element = factory.createDataElement((Element) n, fileRoot);
					if (element != null) {
						input.addDataElement(element);
					}
				}
			}
		}
		return input;
	}
}

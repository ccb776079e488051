/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger and the generated EMPAction classes).
 */
package com.obmerex.emp.core;

import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.KeyedCollection;

/**
 * The data a flow works on: a named keyed collection, chained to a parent context (an operation
 * context to its channel or root context). Names are looked up in this context's data first, then
 * in the parents'. Dotted names ("acct.name") go through nested keyed collections.
 */
public class Context implements Cloneable {

	private String name;

	private KeyedCollection data;

	private Context parent;

	public Context(String name, KeyedCollection data, Context parent) {
		this.name = name;
		this.data = data != null ? data : new KeyedCollection(name);
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public Context getParent() {
		return parent;
	}

	/**
	 * This context's own data (not the parents').
	 */
	public Object getDataElement() {
		return data;
	}

	/**
	 * The element with this (possibly dotted) name, from this context or its parents.
	 * 
	 * @throws EMPException when no context in the chain holds it
	 */
	public Object getDataElement(String dataName) throws EMPException {
		for (Context ctx = this; ctx != null; ctx = ctx.parent) {
			DataElement element = ctx.data.getDataElement(dataName);
			if (element != null) {
				return element;
			}
		}
		throw new EMPException("Data element [" + dataName + "] not found in context [" + name + "]!");
	}

	/**
	 * Sets the value of the field with this (possibly dotted) name, in the first context of the
	 * chain that holds it.
	 * 
	 * @throws EMPException when there is no such element or it is not a field
	 */
	public void setDataValue(String dataName, Object value) throws EMPException {
		Object element = getDataElement(dataName);
		if (!(element instanceof DataField)) {
			throw new EMPException("Data element [" + dataName + "] in context [" + name + "] is not a field!");
		}
		((DataField) element).setValue(value);
	}

	/**
	 * A copy with its own copy of this context's data; the parent context is shared.
	 */
	public Object clone() {
		return new Context(name, (KeyedCollection) data.clone(), parent);
	}
}

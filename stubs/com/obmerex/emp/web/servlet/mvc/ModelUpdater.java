/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from the model updater classes that the IDE's component wizard generates
 * (componentwizard.TypeModel, type 9003).
 */
package com.obmerex.emp.web.servlet.mvc;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPFlow;

/**
 * Copies the data of a request into the context, with the data type definitions by id; with a flow
 * and operation id, for that operation's input; with append, rows are added to the collections
 * instead of replacing them.
 */
public interface ModelUpdater {

	/**
	 * The view shown after the update, or null.
	 */
	String getViewName();

	void updateModel(HttpServletRequest request, Context context, EMPFlow flow, String opId, Map dataTypeDefs,
			boolean append) throws EMPException;

	void updateModel(HttpServletRequest request, Context context, Map dataTypeDefs, boolean append) throws EMPException;

	void updateModel(HttpServletRequest request, Context context, EMPFlow flow, String opId, Map dataTypeDefs)
			throws EMPException;

	void updateModel(HttpServletRequest request, Context context, Map dataTypeDefs) throws EMPException;
}

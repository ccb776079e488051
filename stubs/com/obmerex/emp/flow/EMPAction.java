/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from the classes that the IDE's action wizards generate (NewMCIActionComponentWizard,
 * componentwizard.TypeModel) and from the profile generator, which reads an action's attributes
 * from its setters.
 */
package com.obmerex.emp.flow;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;

/**
 * A step of a business logic flow. The step's XML attributes are passed to the setters of the
 * class before {@link #execute(Context)} runs; the returned string selects the transition
 * ({@code condition="$retValue='0'"}).
 */
public abstract class EMPAction {

	/**
	 * Runs the step on the context and returns its result value.
	 */
	public abstract String execute(Context context) throws EMPException;
}

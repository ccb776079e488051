/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from the access controller classes that the IDE's component wizard generates
 * (componentwizard.TypeModel, type 9005).
 */
package com.obmerex.emp.accesscontrol;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;

/**
 * Decides whether a request may be served: checkAccess before the action of this id runs,
 * beginAccess and endAccess around it (endAccess with the time in milliseconds it began).
 */
public interface AccessController {

	void beginAccess(Object accessInfo);

	/**
	 * The access information handed to beginAccess and endAccess; throws when access is refused.
	 */
	Object checkAccess(Context context, Object requestObj, String actionId) throws EMPException;

	void endAccess(Object accessInfo, long beginTimeStamp);
}

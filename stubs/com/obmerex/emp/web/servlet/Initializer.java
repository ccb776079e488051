/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from the initializer classes that the IDE's component wizard generates
 * (componentwizard.TypeModel, type 9001).
 */
package com.obmerex.emp.web.servlet;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;

/**
 * Runs once when a business group's flow factory has been set up.
 */
public interface Initializer {

	void initialize(EMPFlowComponentFactory factory) throws Exception;
}

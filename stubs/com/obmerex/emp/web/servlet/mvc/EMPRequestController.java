/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from the MVC controller classes that the IDE's component wizard generates
 * (componentwizard.TypeModel, type 9002).
 */
package com.obmerex.emp.web.servlet.mvc;

/**
 * A controller of an MVC model. The controller's XML attributes are passed to the setters of the
 * subclass.
 */
public abstract class EMPRequestController {
}

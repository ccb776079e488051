/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from the service classes that the IDE's component wizard generates (componentwizard.TypeModel,
 * type 13) and from the component compiler (CompilerTask), which enters a subclass of EMPService
 * in the service profile.
 */
package com.obmerex.emp.service;

/**
 * A service that actions use, defined in the services of a business logic. The service's XML
 * attributes are passed to the setters of the subclass.
 */
public abstract class EMPService {
}
